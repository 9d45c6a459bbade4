/*
 * Exposes an entry's Identifier array through a single getter.
 */
package electric.uddi.util;

import electric.uddi.Identifier;

public interface IIdentified
{
  public Identifier[] getIdentifiers();
}
