// Stand-in for the workbench host's javax.baja.workbench.view.BWbView: a view of one value in a
// shell. loadValue and saveValue drive the view's doLoadValue and doSaveValue; the view keeps the
// widget it is given as its content and a modified state. Nothing is painted.
package javax.baja.workbench.view;

import javax.baja.sys.Action;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.ui.BWidget;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.CannotSaveException;

public class BWbView
  extends BWidget
{
  /**
   * Marks the view modified; editors link their pluginModified topic to it.
   */
  public static final Action setModified = newAction(0, null);

  /**
   * The user pressed Enter in an editor of the view: the shell saves it.
   */
  public static final Action actionPerformed = newAction(0, null);

  public void doSetModified() { modified = true; }

  public void doActionPerformed()
  {
    BWbShell shell = getWbShell();
    if (shell != null) shell.getSaveCommand().invoke();
  }

  public boolean isModified() { return modified; }

  public void clearModified() { modified = false; }

  public final void loadValue(BObject value, Context cx)
    throws Exception
  {
    this.value = value;
    this.cx = cx;
    doLoadValue(value, cx);
    modified = false;
  }

  public final BObject saveValue()
    throws CannotSaveException, Exception
  {
    BObject saved = doSaveValue(value, cx);
    modified = false;
    return saved;
  }

  protected void doLoadValue(BObject value, Context cx)
    throws Exception
  {
  }

  protected BObject doSaveValue(BObject value, Context cx)
    throws CannotSaveException, Exception
  {
    return value;
  }

  public BObject getCurrentValue() { return value; }

  public Context getCurrentContext() { return cx; }

  /**
   * The shell that holds this view, or null.
   */
  public BWbShell getWbShell()
  {
    for (BWidget w = getParentWidget(); w != null; w = w.getParentWidget())
      if (w instanceof BWbShell) return (BWbShell)w;
    return null;
  }

  public void setContent(BWidget content) { setChild("content", content); }

  public BWidget getContent() { return (BWidget)get("content"); }

  /**
   * Called when the shell stops showing this view.
   */
  public void deactivated()
  {
  }

  private BObject value;
  private Context cx;
  private boolean modified;
}
