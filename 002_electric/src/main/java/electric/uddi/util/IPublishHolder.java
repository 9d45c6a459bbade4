/*
 * Gives access to an IPublish implementation through a single getter.
 */
package electric.uddi.util;

public interface IPublishHolder
{
   public IPublish getIPublish();
}
