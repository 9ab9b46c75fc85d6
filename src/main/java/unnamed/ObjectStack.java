/*
 * A growable array of objects. It starts with room for 5 and grows by 5 each time a push finds it
 * full. get reads any index without checking it against size. removeAt shifts the later items left
 * and nulls the freed last slot. clear nulls every used slot and resets size to 0.
 */
package unnamed;

public class ObjectStack
{
  private Object[] items = new Object[5];
  private int size;
  private Class itemType = null;

  public ObjectStack()
  {
    this.size = 0;
  }

  public final int getSize()
  {
    return this.size;
  }

  public final void removeAt(int index)
  {
    for (int i = index; ; i++)
    {
      // E.g. size 3, removeAt(0): items 1 and 2 move to slots 0 and 1, size becomes 2 and slot 2
      // is set to null.
      if (i >= -1 + this.size)
      {
        this.size = (-1 + this.size);
        this.items[this.size] = null;
        return;
      }
      this.items[i] = this.items[(i + 1)];
    }
  }

  public final void push(Object item)
  {
    if (this.size >= this.items.length)
    {
      Object[] arrayOfObject = new Object[5 + this.items.length];
      System.arraycopy(this.items, 0, arrayOfObject, 0, this.items.length);
      this.items = arrayOfObject;
    }
    if (this.size < this.items.length)
    {
      this.items[this.size] = item;
      this.size = (1 + this.size);
    }
  }

  public final Object get(int index)
  {
    return this.items[index];
  }

  /** The same as getSize, get and push, under the names PageController2 calls. */
  public final int size()
  {
    return getSize();
  }

  public final Object elementAt(int index)
  {
    return get(index);
  }

  public final void add(Object item)
  {
    push(item);
  }

  public final void clear()
  {
    for (int i = 0; ; i++)
    {
      if (i >= this.size)
      {
        this.size = 0;
        return;
      }
      this.items[i] = null;
    }
  }
}
