// Stand-in for the workbench host's selection of a list (javax.baja.ui.list): the selected item
// indexes.
package javax.baja.ui.list;

import java.util.TreeSet;

public class ListSelection
{
  public synchronized void select(int index)
  {
    if (!multiple) indexes.clear();
    indexes.add(Integer.valueOf(index));
  }

  public synchronized void deselectAll() { indexes.clear(); }

  /**
   * The first selected index, or -1.
   */
  public synchronized int getIndex() { return indexes.isEmpty() ? -1 : ((Integer)indexes.first()).intValue(); }

  private final TreeSet indexes = new TreeSet();
  boolean multiple;
}
