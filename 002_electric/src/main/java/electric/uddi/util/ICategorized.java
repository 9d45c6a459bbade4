/*
 * Exposes an entry's Category array through a single getter.
 */
package electric.uddi.util;

import electric.uddi.Category;

public interface ICategorized
{
  public Category[] getCategories();
}
