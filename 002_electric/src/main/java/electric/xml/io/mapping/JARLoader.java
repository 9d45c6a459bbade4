/*
 * Reads every entry whose name ends in .map, ignoring case, from a zip or jar archive opened as a
 * "file:/" URL stream, and parses each into a Document. Failures are absorbed rather than thrown.
 * An archive that cannot be opened gives an empty array, and an entry that fails to parse is
 * skipped. An IOException stops the scan but keeps the documents already parsed, so callers may
 * get a partial array.
 */
package electric.xml.io.mapping;

import electric.util.ArrayUtil;
import electric.util.classloader.ClassLoaders;
import electric.util.io.Streams;
import electric.util.log.Log;
import electric.xml.Document;
import electric.xml.ParseException;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class JARLoader implements ILoader, ILoaderConstants 
{
    private static final Document[] NO_DOCUMENTS = new Document[ 0 ];

    public Document[] loadMappings( String path ) throws IOException, ParseException 
    {
        String url = "file:/"+ path;

        InputStream stream;
        try
        {
            // Only failure to open is caught here. The stream is closed in the finally below once
            // the scan is done.
            stream = ClassLoaders.getInputStream( url );
        }
        catch ( IOException e )
        {
            if ( Log.isLogging( MAPPING_EVENT ) )
                Log.log( MAPPING_EVENT, "no mappings loaded from: "+ path );
            return NO_DOCUMENTS;
        }

        try
        {
            return loadMappings( path, stream );
        }
        finally
        {
            stream.close();
        }
    }

    private Document[] loadMappings( String path, InputStream in )
    {
        Document[] contents = new Document[ 0 ];

        ZipInputStream zip = null;
        ZipEntry entry = null;
        try
        {
            // Counts matching entries, including ones that later fail to parse. The closing log
            // therefore fires only when the archive held no .map entry at all.
            int found = 0;
            zip = new ZipInputStream( in );
            while (( entry = zip.getNextEntry()) != null )
            {
                if ( entry.getName().toLowerCase().endsWith( MAP_EXT ))
                {
                    found++;
                    try
                    {
                        Document mapEntry = getMapEntry( zip, entry );
                        contents = (Document[])ArrayUtil.addElement( contents, mapEntry );
                    }
                    catch ( ParseException pe )
                    {
                        // only this entry is omitted; the entries after it are still read
                        if ( Log.isLogging( MAPPING_EVENT ) )
                            Log.log( MAPPING_EVENT, "the map file "+ entry.getName() +
                                            " does not parse correctly. mapping omitted.");
                    }
                }
            }

            if ( found == 0 && Log.isLogging( MAPPING_EVENT ) )
                Log.log( MAPPING_EVENT, "no mappings loaded from: "+ path);
        }
        catch ( IOException ioe )
        {
            if ( Log.isLogging( MAPPING_EVENT ) )
                Log.log( MAPPING_EVENT, "IOException reading "+ ( entry == null ? path : entry.getName() ) +". "+
                				"these mappings will be omitted."); 
        }

        return contents;
    }

    private Document getMapEntry( ZipInputStream zip, ZipEntry entry ) throws IOException, ParseException
    {
        if ( Log.isLogging( MAPPING_EVENT ) )
        {
            Log.log( MAPPING_EVENT, "load map file "+ entry.getName());
        }

        try
        {
            // Reading the zip stream stops at the end of the current entry. closeEntry in finally
            // readies the stream for getNextEntry even when parsing throws.
            return new Document( Streams.readFully( zip ));
        }
        finally
        {
            zip.closeEntry();
        }
    }

}
