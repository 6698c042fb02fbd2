// Stand-in for the workbench host's javax.baja.ui.pane.BGridPane: widgets in rows of a number of
// columns, in the order added; nothing is painted, so only the widgets are kept.
package javax.baja.ui.pane;

import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BValign;

public class BGridPane
  extends BWidget
{
  public BGridPane(int columns) {}

  public void removeAll()
  {
    String[] names = getChildNames();
    for (int i = 0; i < names.length; ++i) remove(names[i]);
  }

  public void setHalign(BHalign v) {}

  public void setValign(BValign v) {}

  public void setRowAlign(BValign v) {}

  public void setColumnGap(double v) {}
}
