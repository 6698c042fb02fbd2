// Stand-in for the workbench host's javax.baja.ui.BButton: a button with its text, and the command
// it invokes when pressed. Nothing is painted, so its style is not kept.
package javax.baja.ui;

import javax.baja.ui.enums.BButtonStyle;

public class BButton
  extends BWidget
{
  public BButton(Command command)
  {
    this(command.getLabel());
    this.command = command;
  }

  public BButton(String text) { this.text = text; }

  public Command getCommand() { return command; }

  public String getText() { return text; }
  public void setText(String v) { text = v; }

  public void setButtonStyle(BButtonStyle v) {}

  public String toString(javax.baja.sys.Context cx) { return text; }

  private Command command;
  private String text;
}
