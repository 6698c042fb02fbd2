// Stand-in for the workbench host's javax.baja.ui.pane.BEdgePane: widgets at the top, center and
// bottom.
package javax.baja.ui.pane;

import javax.baja.ui.BWidget;

public class BEdgePane
  extends BWidget
{
  public BWidget getTop() { return (BWidget)get("top"); }
  public void setTop(BWidget w) { setChild("top", w); }

  public BWidget getCenter() { return (BWidget)get("center"); }
  public void setCenter(BWidget w) { setChild("center", w); }

  public BWidget getBottom() { return (BWidget)get("bottom"); }
  public void setBottom(BWidget w) { setChild("bottom", w); }
}
