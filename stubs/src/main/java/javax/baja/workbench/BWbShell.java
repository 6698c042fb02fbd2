// Stand-in for the workbench host's javax.baja.workbench.BWbShell: the window that shows one view
// at a time, with the Save and Refresh commands acting on that view. Nothing is painted.
package javax.baja.workbench;

import javax.baja.sys.BObject;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.workbench.view.BWbView;

public class BWbShell
  extends BWidget
{
  /**
   * Shows the view on the value, as a hyperlink does: the view shown before is deactivated and
   * unlinked first. A view whose load fails is not kept, and the failure is thrown.
   */
  public void open(BWbView view, BObject value)
    throws Exception
  {
    if (activeView != null)
    {
      activeView.deactivated();
      activeView.unlinkAll();
      remove(activeView);
      activeView = null;
    }
    add("view", view);
    try
    {
      view.loadValue(value, null);
    }
    catch (Exception e)
    {
      remove(view);
      throw e;
    }
    activeView = view;
  }

  public BWbView getActiveView() { return activeView; }

  public Command getSaveCommand() { return saveCommand; }

  public Command getRefreshCommand() { return refreshCommand; }

  /**
   * Saves the active view when it is modified.
   */
  class Save
    extends Command
  {
    Save() { super(BWbShell.this, "Save"); }

    public CommandArtifact doInvoke()
      throws Exception
    {
      if (activeView != null && activeView.isModified()) activeView.saveValue();
      return null;
    }
  }

  /**
   * Opens the active view's value again, in a new view of the same type.
   */
  class Refresh
    extends Command
  {
    Refresh() { super(BWbShell.this, "Refresh"); }

    public CommandArtifact doInvoke()
      throws Exception
    {
      if (activeView != null) open((BWbView)activeView.getType().getInstance(), activeView.getCurrentValue());
      return null;
    }
  }

  private BWbView activeView;
  private final Command saveCommand = new Save();
  private final Command refreshCommand = new Refresh();
}
