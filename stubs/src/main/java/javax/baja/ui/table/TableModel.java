// Stand-in for the workbench host's javax.baja.ui.table.TableModel: the rows and columns a table
// shows. updateTable() is the model's change: the table then drops a selection past its rows.
package javax.baja.ui.table;

import javax.baja.gx.BImage;

public abstract class TableModel
{
  public abstract int getRowCount();

  public abstract int getColumnCount();

  public abstract String getColumnName(int col);

  public abstract Object getValueAt(int row, int col);

  public BImage getRowIcon(int row) { return null; }

  public TableSelection getSelection() { return table.getSelection(); }

  public TableController getController() { return table.getController(); }

  public void updateTable() { updateTable(true); }

  public void updateTable(boolean relayout)
  {
    if (table != null) table.getSelection().dropFrom(getRowCount());
  }

  BTable table;
}
