// Stand-in for the workbench host's javax.baja.ui.table.TableCellRenderer: the sizes of a table's
// cells (a cell as wide as its text in the cell font, plus 8). The stand-in table never paints, so
// the paint methods are only there to be overridden.
package javax.baja.ui.table;

import com.tridium.ui.theme.Theme;

import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;
import javax.baja.gx.BFont;
import javax.baja.gx.Graphics;

public class TableCellRenderer
{
  public double getPreferredCellWidth(Cell cell) { return getFont(cell).width(String.valueOf(cell.value)) + 8; }

  public double getCellHeight() { return Theme.table().getCellFont().getHeight() + 4; }

  public void paintCell(Graphics g, Cell cell) {}

  public void paintCellBackground(Graphics g, Cell cell) {}

  public BFont getFont(Cell cell) { return Theme.table().getCellFont(); }

  public BBrush getForeground(Cell cell) { return BColor.black.toBrush(); }

  public TableController getController() { return table.getController(); }

  /**
   * A cell of the table, with its value and size.
   */
  public static class Cell
  {
    public Cell(int row, int column, Object value, double width, double height)
    {
      this.row = row;
      this.column = column;
      this.value = value;
      this.width = width;
      this.height = height;
    }

    public final int row, column;
    public final Object value;
    public final double width, height;
  }

  BTable table;
}
