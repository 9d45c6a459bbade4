/*
 * Holds shared names for finding mappings: the default ';'-separated search path, the standard map
 * location, the extensions used to choose a loader, and the log code under which every loader
 * logs.
 */
package electric.xml.io.mapping;

import electric.util.Context;
import electric.util.log.Log;
import electric.util.path.Paths;

import java.io.File;

public interface ILoaderConstants 
{
	public static final String MAPPINGS_PATH = "electric.mappings";

    public static final String FILE_SEPARATOR = Context.getSystemProperty( "file.separator");
   	/**
   	 * Builds two entries joined by ';': the working directory, then a maps folder under the
   	 * WEB-INF path. This is the form that MappingReader.readMappings splits.
   	 */
   	public static final String DEFAULT_MAPPATH = new StringBuffer()
		.append( "." + File.separator).append( ";")		// look for maps immediately from working directory
		.append( Paths.getElectricWebInfPath()).append( "maps")	// maps folder under the electric WEB-INF path
		.toString();

	public static final String STANDARDMAP = new StringBuffer()
		.append( Paths.getElectricWebInfPath()) // standard map file
		.append( "maps")
		.append( File.separator )
		.append( "standard")
		.append( ".map" )
		.toString();

    public static final String MAP_EXT = ".map";
    public static final String ZIP_EXT = ".zip";
    public static final String JAR_EXT = ".jar";

    public static final long MAPPING_EVENT = Log.getCode( "MAPPING");
}
