// Stand-in for the workbench host's javax.baja.ui.BWidget: a component that holds its child widgets
// and its state. Nothing is painted.
package javax.baja.ui;

import javax.baja.sys.BComponent;

public class BWidget
  extends BComponent
{
  public BWidget getParentWidget()
  {
    return getParent() instanceof BWidget ? (BWidget)getParent() : null;
  }

  public boolean isVisible() { return visible; }
  public void setVisible(boolean v) { visible = v; }

  public boolean isEnabled() { return enabled; }
  public void setEnabled(boolean v) { enabled = v; }

  public void requestFocus() {}

  public void computePreferredSize() {}

  private boolean visible = true;
  private boolean enabled = true;
}
