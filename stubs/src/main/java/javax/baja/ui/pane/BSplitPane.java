// Stand-in for the workbench host's javax.baja.ui.pane.BSplitPane: two widgets split at a
// percentage.
package javax.baja.ui.pane;

import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BOrientation;

public class BSplitPane
  extends BWidget
{
  public BSplitPane(BOrientation orientation, double percent)
  {
    this.orientation = orientation;
    this.percent = percent;
  }

  public BWidget getWidget1() { return (BWidget)get("widget1"); }
  public void setWidget1(BWidget w) { setChild("widget1", w); }

  public BWidget getWidget2() { return (BWidget)get("widget2"); }
  public void setWidget2(BWidget w) { setChild("widget2", w); }

  private final BOrientation orientation;
  private final double percent;
}
