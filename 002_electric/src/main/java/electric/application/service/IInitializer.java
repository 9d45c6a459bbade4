package electric.application.service;

/**
 * One step in preparing a service from its descriptor before it is published. Initializers
 * run in the order ServiceDescriptor keeps them and need a public no-arg constructor.
 */
public interface IInitializer
{
  /**
   * May throw any Throwable, so callers must catch errors as well as exceptions.
   */
  public void create( ServiceDescriptor descriptor, ClassLoader loader ) throws Throwable;
}
