// Stand-in for the workbench host's javax.baja.util.Array: a growable list typed by its element class.
package javax.baja.util;

import java.util.ArrayList;

public final class Array
{
  public Array(Class cls) { this.cls = cls; }

  public synchronized void add(Object o) { list.add(o); }

  public synchronized int size() { return list.size(); }

  public synchronized Object get(int i) { return list.get(i); }

  public synchronized void remove(Object o) { list.remove(o); }

  /**
   * The elements as an array of the element class.
   */
  public synchronized Object trim()
  {
    return list.toArray((Object[])java.lang.reflect.Array.newInstance(cls, list.size()));
  }

  private final Class cls;
  private final ArrayList list = new ArrayList();
}
