// Stand-in for the workbench host's javax.baja.ui.pane.BSplitPane: two widgets split at a
// percentage; nothing is painted, so the orientation and percentage are not kept.
package javax.baja.ui.pane;

import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BOrientation;

public class BSplitPane
  extends BWidget
{
  public BSplitPane(BOrientation orientation, double percent) {}

  public BWidget getWidget1() { return (BWidget)get("widget1"); }
  public void setWidget1(BWidget w) { setChild("widget1", w); }

  public BWidget getWidget2() { return (BWidget)get("widget2"); }
  public void setWidget2(BWidget w) { setChild("widget2", w); }
}
