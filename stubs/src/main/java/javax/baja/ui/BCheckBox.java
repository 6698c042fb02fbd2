// Stand-in for the workbench host's javax.baja.ui.BCheckBox: a check box showing a toggle
// command's selected state.
package javax.baja.ui;

public class BCheckBox
  extends BWidget
{
  public BCheckBox(ToggleCommand command) { this.command = command; }

  public ToggleCommand getCommand() { return command; }

  public boolean isSelected() { return command.isSelected(); }

  private final ToggleCommand command;
}
