// Stand-in for the workbench host's javax.baja.ui.pane.BGridPane: widgets in rows of a number of
// columns, in the order added.
package javax.baja.ui.pane;

import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BValign;

public class BGridPane
  extends BWidget
{
  public BGridPane(int columns) { this.columns = columns; }

  public int getColumnCount() { return columns; }

  public void removeAll()
  {
    String[] names = getChildNames();
    for (int i = 0; i < names.length; ++i) remove(names[i]);
  }

  public void setHalign(BHalign v) { halign = v; }

  public void setValign(BValign v) { valign = v; }

  public void setRowAlign(BValign v) { rowAlign = v; }

  public void setColumnGap(double v) { columnGap = v; }

  private final int columns;
  private BHalign halign;
  private BValign valign;
  private BValign rowAlign;
  private double columnGap;
}
