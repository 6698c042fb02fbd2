// Stand-in for the workbench host's javax.baja.ui.wizard.BWizardHeader: the image, title and
// description above a wizard step; nothing is painted, so it keeps none of them.
package javax.baja.ui.wizard;

import javax.baja.gx.BImage;
import javax.baja.ui.BWidget;

public class BWizardHeader
  extends BWidget
{
  public BWizardHeader(BImage image, String title, String description) {}
}
