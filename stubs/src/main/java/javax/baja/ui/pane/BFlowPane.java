// Stand-in for the workbench host's javax.baja.ui.pane.BFlowPane: widgets in a row, in the order
// added.
package javax.baja.ui.pane;

import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BHalign;

public class BFlowPane
  extends BWidget
{
  public BHalign getAlign() { return align; }
  public void setAlign(BHalign v) { align = v; }

  private BHalign align = BHalign.left;
}
