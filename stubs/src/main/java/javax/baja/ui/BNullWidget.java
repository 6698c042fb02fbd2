// Stand-in for the workbench host's javax.baja.ui.BNullWidget: an empty widget.
package javax.baja.ui;

public class BNullWidget
  extends BWidget
{
}
