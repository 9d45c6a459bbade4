/*
 * Gives access to an IInquire implementation through a single getter.
 */
package electric.uddi.util;

public interface IInquireHolder
{
   public IInquire getIInquire();
}
