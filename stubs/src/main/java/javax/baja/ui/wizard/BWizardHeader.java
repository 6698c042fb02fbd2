// Stand-in for the workbench host's javax.baja.ui.wizard.BWizardHeader: the image, title and
// description above a wizard step.
package javax.baja.ui.wizard;

import javax.baja.gx.BImage;
import javax.baja.ui.BWidget;

public class BWizardHeader
  extends BWidget
{
  public BWizardHeader(BImage image, String title, String description)
  {
    this.image = image;
    this.title = title;
    this.description = description;
  }

  public String getTitle() { return title; }

  public String getDescription() { return description; }

  private final BImage image;
  private final String title;
  private final String description;
}
