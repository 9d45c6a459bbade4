/*
 * Command-line tool that writes Java source for holder classes of the named classes. main hands
 * the arguments to processArgs, which fills the static classNames and dir. holder() then reads
 * that state, so processArgs must run first. For each class name, writeHolder asks Holders for an
 * out-holder and an in-out-holder, and saves each one that exists as a .java file.
 */
package electric.holder.tools;

import electric.holder.Holders;
import electric.util.ArrayUtil;
import electric.util.Strings;
import electric.util.io.FileUtil;

import java.io.File;
import java.io.IOException;

public class Holder
{
/**
 * Collects every argument that does not start with a dash, in order. If only options are given it
 * stays empty, and holder() writes nothing.
 */
private static String classNames[] = new String[ 0 ];
/**
 * Stays empty unless -d is given. Once set, it always ends in a separator, so FileUtil.saveFile
 * can prefix file names with it.
 */
private static String dir = "";

public static void main( String args[] )
  {
  // With no arguments the usage is printed and the program exits normally, not with status -1.
  if( args.length == 0 )
    {
    printUsage();
    return;
    }

  try
    {
    processArgs( args );
    holder();
    }
  catch( Throwable e )
    {
    // Any failure, whether in argument parsing or in generation, prints the trace and usage, then
    // exits with status -1.
    e.printStackTrace();
    printUsage();
    System.exit( -1 );
    }
  }

private static void printUsage()
  {
  System.out.println( "usage: holder classname+ [-d directory]" );
  System.out.println();
  System.out.println( "where:" );
  System.out.println( "  classname    = name of java class (can end with [], [][], etc.)" );
  System.out.println( "  -d directory = output directory, '.' by default" );
  System.out.println();
  System.out.println( "examples:" );
  System.out.println();
  System.out.println( "holder -d \\electric\\src\\examples\\holders examples.holders.Foo" );
  System.out.println( "  create holders for examples.holders.Foo, place in specified directory" );
  System.out.println();
  System.out.println( "holder examples.holders.Foo[]" );
  System.out.println( "  create holders for array of examples.holders.Foo, place in current directory" );
  }

private static void processArgs( String args[] )
  throws Throwable
  {
  for( int i=0; i<args.length; i++ )
    {
    if( !args[i].startsWith( "-" ) )
      {
      // if doesnt start with - then must be classname
      classNames = (String[])ArrayUtil.addElement( classNames, args[i] );
      continue;
      }

    // A lone "-" is rejected here, before charAt(1) could fail.
    if( args[i].length() == 1 ) throw new IllegalArgumentException( "a plain - is not a valid argument" );

    // Only the second character is checked, so "-dir out" is handled the same as "-d out".
    switch( args[i].charAt( 1 ) )
      {
      // The increment both selects the value after -d and makes the loop skip it as a class name.
      case 'd': i++;
                dir = Strings.getString( "d", args, i );
                if( !dir.endsWith( "/" ) && !dir.endsWith( "\\" ) )
                  {
                  // For example, "out" becomes "out/" on a platform whose separator is '/'.
                  dir = dir+File.separator;
                  }
                break;

      default:  throw new IllegalArgumentException( "illegal argument "+args[i].charAt( 1 ) );
      }
    }
  }

private static void holder()
  throws IOException
  {
  for( int i=0; i<classNames.length; i++ )
    {
    writeHolder( classNames[i] );
    }
  }

private static void writeHolder( String className )
  throws IOException
  {
  String holderClassName;
  String localJavaName;
  
  // Each holder kind is written only when Holders gives a class name for it. The file is named by
  // that class's local Java name plus ".java".
  holderClassName = Holders.getOutHolderClassName( className );
  if( holderClassName != null )
    {
    localJavaName = Strings.getLocalJavaName( holderClassName );
    FileUtil.saveFile( dir, localJavaName, Holders.getOutHolderJava( className ), ".java" );
    }

  holderClassName = Holders.getInOutHolderClassName( className );
  if( holderClassName != null )
    {
    localJavaName = Strings.getLocalJavaName( holderClassName );
    FileUtil.saveFile( dir, localJavaName, Holders.getInOutHolderJava( className ), ".java" );
    }
  }
}
