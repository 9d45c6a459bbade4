/*
 * Loads a single map file as a one-element Document array through ClassLoaders.loadResource with a
 * "file:/" URL. It tries the path as given first, then its absolute form. When neither location is
 * found it logs and returns null instead of throwing. Parse errors and IOExceptions other than
 * FileNotFoundException still reach the caller.
 */
package electric.xml.io.mapping;

import electric.util.classloader.ClassLoaders;
import electric.util.log.Log;
import electric.xml.Document;
import electric.xml.ParseException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class FileLoader implements ILoader, ILoaderConstants 
{
    public Document[] loadMappings( String path ) throws IOException, ParseException
    {
        if ( Log.isLogging( MAPPING_EVENT ) )
            Log.log( MAPPING_EVENT, "load map file "+ path);

        // try the path as given first
        String url = "file:/"+ path;
        try
        {
            byte[] contents = ClassLoaders.loadResource( url );
            return new Document[]{ new Document( contents )};
        }
        catch ( FileNotFoundException e )
        {
            // try an absolute location
            try
            {
                // Take a relative path x\a.map that becomes C:\cwd\x\a.map. The absolute form has
                // ':' at index 1 and the original does not, so only the text from the first
                // separator is kept: \cwd\x\a.map. Any exception while building this path ends the
                // load with null.
                String absolutepath = new File( path ).getAbsolutePath();
                // strip the drive letter when the original path had none
                if ( absolutepath.charAt( 1 ) == ':' && path.charAt( 1 ) != ':')
                    absolutepath = absolutepath.substring( absolutepath.indexOf( File.separator ));
                url = "file:/"+ absolutepath;
            }
            catch( Exception e2 )
            {
                if ( Log.isLogging( MAPPING_EVENT ) )
                    Log.log( MAPPING_EVENT, "unable to locate mappath resource "+ path);
                return null;
            }

            // This is the last attempt. A FileNotFoundException here returns null, while other
            // IOExceptions and ParseExceptions propagate.
            try
            {
                byte[] contents = ClassLoaders.loadResource( url );
                return new Document[]{ new Document( contents )};
            }
            catch ( FileNotFoundException e2 )
            {
                if ( Log.isLogging( MAPPING_EVENT ) )
                    Log.log( MAPPING_EVENT, "unable to locate mappath resource "+ path);
                return null;
            }
        }
    }

}
