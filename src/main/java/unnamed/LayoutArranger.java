/*
 * Hook that arranges an object given two lists, a parent element and two positions.
 */
package unnamed;

import java.util.ArrayList;

public abstract interface LayoutArranger
{
  public abstract void arrange(Object obj, ArrayList arrayList1, ArrayList arrayList2, LayoutElement parent, TabPosition previousPosition, TabPosition nextPosition);
}
