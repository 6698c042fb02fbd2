// Stand-in for the workbench host's javax.baja.ui.table.TableSelection: the selected rows of a
// table. Every select fires the table's selectionModified; a row past the table's rows is not
// selected.
package javax.baja.ui.table;

import java.util.TreeSet;

public class TableSelection
{
  public void select(int row) { select(row, true); }

  public void select(int row, boolean selected)
  {
    synchronized (this)
    {
      if (!selected) rows.remove(Integer.valueOf(row));
      else
      {
        if (!multiple) rows.clear();
        if (row >= 0 && row < table.getModel().getRowCount()) rows.add(Integer.valueOf(row));
      }
    }
    table.fire(BTable.selectionModified, null, null);
  }

  public synchronized boolean isSelected(int row) { return rows.contains(Integer.valueOf(row)); }

  /**
   * The first selected row, or -1.
   */
  public synchronized int getRow() { return rows.isEmpty() ? -1 : ((Integer)rows.first()).intValue(); }

  synchronized void dropFrom(int rowCount) { rows.tailSet(Integer.valueOf(rowCount)).clear(); }

  private final TreeSet rows = new TreeSet();
  BTable table;
  boolean multiple;
}
