package electric.application.service.initializer;

import electric.application.service.IInitializer;
import electric.application.service.ServiceDescriptor;
import electric.util.Context;

/**
 * Copies the settings of a service descriptor into the Context the service is published with,
 * under the element names, where ObjectService, WSDL, the SOAP interceptors and the data
 * handlers read them. Settings the descriptor leaves out are not set.
 */
public class ContextProperties implements IInitializer
{
  public void create( ServiceDescriptor descriptor, ClassLoader loader ) throws Throwable
  {
    // The values go into the descriptor's own context, so later initializers and the published
    // service see them.
    Context context = descriptor.getContext();

    set( context, "activation", descriptor.activation );
    set( context, "dataDirectory", descriptor.dataDirectory );
    set( context, "description", descriptor.description );
    set( context, "endpoint", descriptor.endpoint );
    set( context, "namespace", descriptor.namespace );
    set( context, "soapAction", descriptor.soapAction );
    set( context, "style", descriptor.style );
    set( context, "targetNamespace", descriptor.targetNamespace );

    // Lists are added one value at a time under one name, so every repeated element is kept.
    add( context, "interface", descriptor.intf );
    add( context, "xmlInclude", descriptor.xmlInclude );
    add( context, "inboundSoapRequestInterceptor", descriptor.inboundSoapRequestInterceptor );
    add( context, "outboundSoapResponseInterceptor", descriptor.outboundSoapResponseInterceptor );
  }

  private static void set( Context context, String name, String value )
  {
    // A null setting leaves any value already in the context untouched.
    if( value != null )
      context.setProperty( name, value );
  }

  private static void add( Context context, String name, String[] values )
  {
    // A null or empty list adds nothing.
    if( values == null )
      return;

    for( int i = 0; i < values.length; i++ )
      context.addProperty( name, values[ i ] );
  }
}
