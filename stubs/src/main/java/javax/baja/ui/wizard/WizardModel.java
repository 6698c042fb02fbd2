// Stand-in for the workbench host's javax.baja.ui.wizard.WizardModel: the steps of a wizard. It
// shows a step with update(content, buttons) and enables the buttons of the mask (FINISH) with
// update(buttons).
package javax.baja.ui.wizard;

import javax.baja.gx.Size;
import javax.baja.ui.BWidget;

public abstract class WizardModel
{
  public static final int FINISH = 4;

  public abstract String getTitle();

  public abstract void init();

  public void back() {}

  public void next() {}

  /**
   * The user pressed Finish; true closes the wizard.
   */
  public boolean finish() { return true; }

  /**
   * The user pressed Cancel; true closes the wizard.
   */
  public boolean cancel() { return true; }

  public Size getPreferredSizeOfSteps() { return null; }

  public BWizard getWizard() { return wizard; }

  public void update(BWidget content, int buttons)
  {
    wizard.setContent(content);
    update(buttons);
  }

  public void update(int buttons) { wizard.setButtons(buttons); }

  BWizard wizard;
}
