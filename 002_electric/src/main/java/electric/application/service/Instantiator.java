/*
 * Holds a class name and string constructor arguments for creating an object. The element
 * constructor reads the class and args children. load resolves the class through ClassLoaders with
 * the given loader and passes args to Creator.newInstance. writeDescriptor writes both back as a
 * constructor element.
 */
package electric.application.service;

import electric.util.classloader.ClassLoaders;
import electric.util.reflect.Creator;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.Parent;

/**
 * details of how to load an object
 */

public class Instantiator
{
public String className;
public String args[] = new String[0];

public Instantiator()
{
}

public Instantiator( Element element )
{
className = element.getElement("class").getString();
args = getArgs( element );
}

/**
@exclude
**/

public void writeDescriptor( Element element )
{
Parent constructor = element.addElement("constructor");
constructor.addElement("class").setText( className );
Parent argElements = constructor.addElement("args");
// With null args an empty args element is still written.
if ( args == null )
	return;

for ( int i=0; i<args.length; i++ )
{
	argElements.addElement("arg").setText( args[i] );
}
}

public Object load( ClassLoader classLoader ) throws Throwable
{
return Creator.newInstance( ClassLoaders.loadClass(className,classLoader), args );
}

protected static String[] getArgs( Element element )
{
Parent argsElement = element.getElement("args");

String args[] = new String[0];
// A missing args child yields an empty array, never null.
if ( argsElement == null )
	return args;

Elements argElements = argsElement.getElements();
args = new String[ argElements.size() ];
// Every child of args becomes one string in document order, whatever its tag; for example, two arg
// children a and b yield {"a","b"}.
for ( int i=0; argElements.hasMoreElements(); i++ )
{
	args[i] = argElements.next().getString();
}

return args;
}
}
