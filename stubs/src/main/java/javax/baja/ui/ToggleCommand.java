// Stand-in for the workbench host's javax.baja.ui.ToggleCommand: a command with a selected state
// that each invoke flips before doInvoke runs.
package javax.baja.ui;

import javax.baja.sys.BModule;

public class ToggleCommand
  extends Command
{
  public ToggleCommand(BWidget owner, BModule module, String lexKey) { super(owner, module, lexKey); }

  public boolean isSelected() { return selected; }
  public void setSelected(boolean v) { selected = v; }

  public CommandArtifact invoke()
  {
    if (!isEnabled()) return null;
    selected = !selected;
    return super.invoke();
  }

  private boolean selected;
}
