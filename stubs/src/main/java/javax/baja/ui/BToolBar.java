// Stand-in for the workbench host's javax.baja.ui.BToolBar: a row of widgets; a command added to it
// becomes a button.
package javax.baja.ui;

public class BToolBar
  extends BWidget
{
  public void add(String name, Command command) { add(name, new BButton(command)); }
}
