// Stand-in for the workbench host's javax.baja.ui.table.BTable: a table of a model's rows, with a
// controller that handles the mouse, a selection that fires selectionModified, and a renderer that
// gives the cells' sizes (cells side by side, rows one cell height each, no header). The user's
// mouse is mousePressed at a point of the table. Nothing is painted.
package javax.baja.ui.table;

import javax.baja.gx.RectGeom;
import javax.baja.sys.Topic;
import javax.baja.ui.BScrollBar;
import javax.baja.ui.BWidget;
import javax.baja.ui.event.BMouseEvent;

public class BTable
  extends BWidget
{
  public static final Topic selectionModified = newTopic(0, null);

  public BTable(TableModel model, TableController controller, TableSelection selection)
  {
    this.model = model;
    this.selection = selection;
    this.controller = controller;
    model.table = this;
    controller.table = this;
    selection.table = this;
    setCellRenderer(new TableCellRenderer());
    hbar.setVisible(false);
    vbar.setVisible(false);
  }

  public TableModel getModel() { return model; }

  public TableController getController() { return controller; }

  public TableSelection getSelection() { return selection; }

  public void setMultipleSelection(boolean v) { selection.multiple = v; }

  public void setCellRenderer(TableCellRenderer r)
  {
    renderer = r;
    r.table = this;
  }

  public BScrollBar getHscrollBar() { return hbar; }

  public BScrollBar getVscrollBar() { return vbar; }

  /**
   * The widest of the column's cells, as the renderer prefers them.
   */
  public double getCellWidth(int col)
  {
    double w = 0;
    for (int row = 0; row < model.getRowCount(); ++row)
      w = Math.max(w, renderer.getPreferredCellWidth(new TableCellRenderer.Cell(row, col, model.getValueAt(row, col), 0, renderer.getCellHeight())));
    return w;
  }

  public RectGeom getCellBounds(int row, int col)
  {
    double x = 0;
    for (int c = 0; c < col; ++c) x += getCellWidth(c);
    double h = renderer.getCellHeight();
    return new RectGeom(x, row * h, getCellWidth(col), h);
  }

  /**
   * The user presses the mouse at the event's point: the controller gets cellPressed.
   */
  public void mousePressed(BMouseEvent event)
  {
    int[] cell = cellAt(event);
    if (cell != null) controller.cellPressed(event, cell[0], cell[1]);
  }

  private int[] cellAt(BMouseEvent event)
  {
    int row = (int)Math.floor(event.getY() / renderer.getCellHeight());
    if (row < 0 || row >= model.getRowCount()) return null;
    double x = event.getX();
    for (int col = 0; col < model.getColumnCount() && x >= 0; ++col)
    {
      x -= getCellWidth(col);
      if (x < 0) return new int[] { row, col };
    }
    return null;
  }

  private final TableModel model;
  private final TableController controller;
  private final TableSelection selection;
  private TableCellRenderer renderer;
  private final BScrollBar hbar = new BScrollBar();
  private final BScrollBar vbar = new BScrollBar();
}
