/*
 * Describes an object built by calling a named factory method on a class with string arguments.
 * load builds a root element holding a factory element with class, method and args children, then
 * hands it to Creator.newInstance with the given loader. writeDescriptor writes the same factory
 * element into the caller's element.
 */
package electric.application.service;

import electric.util.reflect.Creator;
import electric.xml.Element;
import electric.xml.Parent;

public class Factory extends Instantiator
{
public String methodName;

public Factory()
{
}

public Factory( String methodName )
{
this.methodName = methodName;    
}

public Factory( Element element )
{
super( element );

// A missing method child makes getElement return null, so this call throws.
methodName = element.getElement("method").getString();
}

public Object load( ClassLoader classLoader ) throws Throwable
{
Element element = new Element("root");
Parent factory = element.addElement("factory");
factory.addElement("class").setText( className );
factory.addElement("method").setText( methodName );
Parent argElements = factory.addElement("args");
for ( int i=0; i<args.length; i++ )
{
	argElements.addElement("arg").setText( args[i] );
}

return Creator.newInstance( element, classLoader );
}

public void writeDescriptor( Element element )
{
Parent factory = element.addElement("factory");
factory.addElement("class").setText( className );
factory.addElement("method").setText( methodName );
Parent argElements = factory.addElement("args");
for ( int i=0; i<args.length; i++ )
{
	argElements.addElement("arg").setText( args[i] );
}
}
}
