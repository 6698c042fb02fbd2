// Stand-in for the workbench host's main window (com.tridium.workbench.shell.BNiagaraWbShell): a
// plain shell that asks before it leaves a modified view.
package com.tridium.workbench.shell;

import javax.baja.ui.BDialog;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.view.BWbView;

public class BNiagaraWbShell
  extends BWbShell
{
  /**
   * True when the shell may leave the active view: it is not modified, or the user answers Yes
   * (the view is saved) or No; Cancel, or a save that fails, stays.
   */
  public boolean confirmHyperlink()
  {
    BWbView view = getActiveView();
    if (view == null || !view.isModified()) return true;
    int answer = BDialog.open(this, "Save", "Save changes?", BDialog.YES | BDialog.NO | BDialog.CANCEL, BDialog.WARNING_ICON);
    if (answer == BDialog.CANCEL) return false;
    if (answer != BDialog.YES) return true;
    try
    {
      view.saveValue();
      return true;
    }
    catch (Exception e)
    {
      BDialog.error(this, "Save", "Cannot save", e);
      return false;
    }
  }
}
