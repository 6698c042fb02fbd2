// Stand-in for the workbench host's javax.baja.ui.table.TableController: the mouse handling of a
// table. It keeps the cell under the mouse, and a press selects the pressed row.
package javax.baja.ui.table;

import javax.baja.ui.event.BMouseEvent;

public class TableController
{
  public BTable getTable() { return table; }

  public TableModel getModel() { return table.getModel(); }

  public TableSelection getSelection() { return table.getSelection(); }

  public int getMouseOverRow() { return overRow; }

  public int getMouseOverColumn() { return overCol; }

  protected void cellEntered(BMouseEvent event, int row, int col)
  {
    overRow = row;
    overCol = col;
  }

  protected void cellExited(BMouseEvent event, int row, int col)
  {
    overRow = -1;
    overCol = -1;
  }

  protected void cellPressed(BMouseEvent event, int row, int col)
  {
    getSelection().select(row, true);
  }

  BTable table;
  private int overRow = -1;
  private int overCol = -1;
}
