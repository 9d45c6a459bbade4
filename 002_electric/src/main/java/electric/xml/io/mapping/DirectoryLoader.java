/*
 * Collects mapping documents from every file ending in ".map" that is listed directly in a
 * directory. Each such file goes to a shared FileLoader, and the arrays it returns are
 * concatenated. A path that is not an existing directory yields an empty array rather than an
 * error.
 */
package electric.xml.io.mapping;

import electric.util.ArrayUtil;
import electric.util.log.Log;
import electric.xml.Document;
import electric.xml.ParseException;

import java.io.File;
import java.io.IOException;

public final class DirectoryLoader implements ILoader, ILoaderConstants 
{
    private static final FileLoader fileLoader = new FileLoader();
    private static final Document[] NO_DOCUMENTS = new Document[ 0 ];

    /**
     * A missing path or a non-directory gives the shared empty array, so this public method never
     * returns null itself.
     */
    public Document[] loadMappings( String path ) throws IOException, ParseException 
    {
        File directory = new File( path );
        if ( directory.exists() && directory.isDirectory())
        {
            return loadMappings( directory );
        }
        else
        {
            return NO_DOCUMENTS;
        }
    }

    private Document[] loadMappings( File directory ) throws IOException, ParseException
    {
        String path = directory.getPath();
        String files[] = directory.list();
        Document[] docs = new Document[ 0 ];
        for ( int i=0; i < files.length; i++ )
        {
            String filename = files[ i ];
            // The suffix test is case-sensitive, and only names returned by list() for this one
            // directory are checked.
            if ( filename.endsWith( ".map") )
            {
                String fullpath = path + File.separator + filename;
                Document doc[] = fileLoader.loadMappings( fullpath );
                // FileLoader signals a file it cannot locate with null. That file is only logged
                // and skipped, so the files after it still load.
                if ( doc == null )
                {
                    if ( Log.isLogging( MAPPING_EVENT ) )
                        Log.log( MAPPING_EVENT, "no mappings could be loaded from path "+ fullpath);
                }
                else
                    docs = (Document[]) ArrayUtil.addElements( docs, doc );
            }
        }
        return docs;
    }

}
