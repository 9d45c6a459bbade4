/*
 * Shared contract of the directory, single-file and archive loaders: a path goes in and an array
 * of mapping Documents comes out.
 */
package electric.xml.io.mapping;

import electric.xml.Document;
import electric.xml.ParseException;

import java.io.IOException;

public interface ILoader 
{
    public Document[] loadMappings( String path ) throws IOException, ParseException;
}
