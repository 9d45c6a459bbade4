/*
 * When the descriptor has an instantiator, loads the service object with the given class loader
 * and stores it on the descriptor.
 */
package electric.application.service.initializer;

import electric.application.service.IInitializer;
import electric.application.service.ServiceDescriptor;

public class Constructor implements IInitializer
{
  public void create( ServiceDescriptor descriptor, ClassLoader loader ) throws Throwable
  {
    if( descriptor.instantiator != null )
      descriptor.setObject( descriptor.instantiator.load( loader ) );
  }
}
