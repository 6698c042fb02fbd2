// Stand-in for the workbench host's javax.baja.ui.BSeparator: a divider in a tool bar.
package javax.baja.ui;

public class BSeparator
  extends BWidget
{
}
