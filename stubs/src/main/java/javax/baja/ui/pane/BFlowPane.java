// Stand-in for the workbench host's javax.baja.ui.pane.BFlowPane: widgets in a row, in the order
// added; nothing is painted, so the alignment is not kept.
package javax.baja.ui.pane;

import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BHalign;

public class BFlowPane
  extends BWidget
{
  public void setAlign(BHalign v) {}
}
