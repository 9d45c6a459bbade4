package electric.util.path;

import electric.util.Context;
import electric.util.classpath.ClassPath;

import java.io.File;

public class Paths
{
    private static String appPath;
    private static String electricHome;
    
    private static final String ELECTRIC_HOME        = File.separator + "electric" + File.separator;
    private static final String[] JARS_WITH_CONFIG   = { "glue-std.jar", "glue-pro.jar", "exml-plus.jar" };
    
    /**
     * A null appPath falls back to the current app path, or else to the common directory. The
     * result always ends with a separator.
     */
    public static String getWebInfPath( String appPath )
    {
        String path;
        Object o = null;

        if ( appPath == null ) {
            path = getWebInfPath();
        } 
        else {
            if ( appPath.endsWith(File.separator)) {
                path = appPath+"WEB-INF";
            }
            else {
                path = appPath + File.separator + "WEB-INF";
            }
        }

        if ( !path.endsWith( File.separator ) ) {
            path += File.separator;
        }

        return path;
    }    
    
    /**
     * returns the electric home path, if not previously set, the system property  
     * electric.home is used, if that is not set then the application context property
     * electric.home is used, and if that is not set either we try to find the electric install 
     * from the classpath. We look for the first of the jars in JARS_WITH_CONFIG that is on
     * the classpath. If that jar is found at the classpath root then the current directory is
     * the electric home, and if that jar has lib as a parent then we consider the grandparent
     * the electric home. If we still haven't a place, or the place found has no
     * common/WEB-INF/config.xml, then we default to /electric/
     */
    public static synchronized String getElectricHome()
    {
        // The result is cached in a static field, so the lookup runs once and later changes to
        // the properties have no effect.
        if ( electricHome != null ) {
            return electricHome;
        }
        
        electricHome = Context.getSystemProperty("electric.home");
        
        if ( electricHome == null ) {			
            electricHome = (String)Context.application().getProperty("electric.home");
        }
        
        if ( electricHome == null ) {
            for( int i=0; i<JARS_WITH_CONFIG.length; i++ ) {
                String path = ClassPath.getJarPath(JARS_WITH_CONFIG[i]);
                if ( path == null ) {
                    continue;
                }
                // Cuts the jar name off the end, leaving its directory with a trailing separator;
                // for "lib/glue-std.jar" this leaves "lib/". An empty result means the jar was
                // named bare at the classpath root.
                path = path.substring( 0, path.length()-JARS_WITH_CONFIG[i].length() );

                if ( path.length() == 0 ) {
                    electricHome = "." + File.separator;
                    break;
                }
                // Both slash styles are checked, since the classpath path may use either. Taking
                // off 4 characters strips "lib" and its separator, so "/opt/x/lib/" becomes
                // "/opt/x/", and a bare "lib/" leaves the current directory.
                if ( path.endsWith( "lib/" ) || path.endsWith( "lib\\" ) ) {
                    electricHome = ( path.length() == 4 )? "." + File.separator : path.substring( 0, path.length()-4 );
                }
                // Only the first jar found on the classpath is considered. If it sits in some
                // directory not named lib, electricHome stays null and the default below is used.
                break;
            }
        }
        
        if ( electricHome == null ) {
            electricHome = ELECTRIC_HOME;
        }
        
        //  verify
        try {
            String path = electricHome;		
            if ( !path.endsWith(File.separator)) {
                path += File.separator;
            }
            path += "common"+File.separator+"WEB-INF"+File.separator+"config.xml"; 
        
            if ( !new File( path ).exists() ) {
                electricHome = ELECTRIC_HOME;
            }
        } 
        catch (Exception e) {
            if ( electricHome == null ) {
                electricHome = ELECTRIC_HOME;
            }
        }
        
        if ( !electricHome.endsWith( File.separator ) ) {
            electricHome += File.separator;
        }
        
        return electricHome;
    }
    
    public static String getCommonPath()
    {
        return getElectricHome() + "common" + File.separator;
    }
    
    public static String getElectricWebInfPath()
    {
        return getCommonPath() + "WEB-INF" + File.separator;
    }
    
    /**
     * Uses the path from setAppPath, or common/ under the electric home when none was set.
     */
    public static String getWebInfPath()
    {
        String appPath = getAppPath();
        if ( appPath == null ) {
            appPath = getCommonPath();
        }
        if ( !appPath.endsWith(File.separator)) {
            appPath = appPath + File.separator;
        }
        return appPath + "WEB-INF" + File.separator;
    }
    
    public static String getAppPath()
    {
        return appPath;
    }
    
    public static void setAppPath( String newAppPath )
    {
        appPath = Paths.normalizeSlashes( newAppPath);
    }

    /**
     * An existing path is returned with only its slashes normalized. A missing one is taken as
     * relative to WEB-INF, so "/x.xml" becomes WEB-INF path + "x.xml".
     */
    public static String normalizePath( String path )
    {
        path = Paths.normalizeSlashes( path);
        
        File file = new File( path );
        if ( !file.exists() ) {
            if ( path.startsWith(File.separator) ) {
                path = path.substring(1);
            }			
            return getWebInfPath() + path;
        }
        
        return path;
    }

    public static String normalizeSlashes( String path )
    {
        // Null is passed through so that setAppPath(null) clears the app path.
        if ( path == null ) return null;
        
        // Both '/' and '\\' become the platform separator, so either style of input works on any
        // OS.
        return path.replace('/', File.separatorChar ).replace( '\\', File.separatorChar); 
    }    
}
