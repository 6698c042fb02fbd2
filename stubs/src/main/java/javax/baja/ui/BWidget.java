// Stand-in for the workbench host's javax.baja.ui.BWidget: a component that holds its child widgets
// and its state. Nothing is painted.
package javax.baja.ui;

import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;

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

  /**
   * A widget has one parent: added here, it leaves the one it had.
   */
  public void add(String name, BValue v)
  {
    if (v instanceof BWidget && ((BWidget)v).getParent() != null) ((BWidget)v).getParent().remove(v);
    super.add(name, v);
  }

  /**
   * Puts the widget (or none) in the named child slot, in place of the one there.
   */
  protected void setChild(String name, BWidget w)
  {
    remove(name);
    if (w != null) add(name, w);
  }

  private boolean visible = true;
  private boolean enabled = true;
}
