// Stand-in for the workbench host's javax.baja.ui.Command: a user command with its label from the
// owner module's lexicon (key + ".label"). invoke() runs doInvoke unless it is
// disabled.
package javax.baja.ui;

import javax.baja.sys.BModule;
import javax.baja.util.Lexicon;

public class Command
{
  public Command(BWidget owner, BModule module, String lexKey)
  {
    this(owner, Lexicon.make(module, null).getText(lexKey + ".label", lexKey));
  }

  public Command(BWidget owner, String label)
  {
    this.owner = owner;
    this.label = label;
  }

  public BWidget getOwner() { return owner; }

  public String getLabel() { return label; }

  public boolean isEnabled() { return enabled; }
  public void setEnabled(boolean v) { enabled = v; }

  /**
   * A failure of doInvoke is printed, not thrown, as the host reports it to the user.
   */
  public CommandArtifact invoke()
  {
    if (!enabled) return null;
    try
    {
      return doInvoke(new CommandEvent());
    }
    catch (Exception e)
    {
      System.out.println("Command " + label + " failed: " + e);
      e.printStackTrace(System.out);
      return null;
    }
  }

  public CommandArtifact doInvoke(CommandEvent event) throws Exception { return doInvoke(); }

  public CommandArtifact doInvoke() throws Exception { return null; }

  public String toString() { return label; }

  private final BWidget owner;
  private final String label;
  private boolean enabled = true;
}
