// Stand-in for the workbench host's javax.baja.ui.wizard.BWizard: the dialog that shows a wizard
// model's steps. open() shows it and runs the model's init; the user's buttons are finish() and
// cancel(). Nothing is painted, so whether it is resizable is not kept.
package javax.baja.ui.wizard;

import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;

public class BWizard
  extends BDialog
{
  public static BWizard open(BWidget owner, WizardModel model)
  {
    BWizard w = new BWizard(model);
    model.wizard = w;
    w.open();
    model.init();
    return w;
  }

  BWizard(WizardModel model)
  {
    super(model.getTitle());
    this.model = model;
    add("finish", new BButton("Finish"));
    add("cancel", new BButton("Cancel"));
  }

  public BButton getFinishButton() { return (BButton)get("finish"); }

  public void setResizable(boolean v) {}

  void setButtons(int buttons) { getFinishButton().setEnabled((buttons & WizardModel.FINISH) != 0); }

  /**
   * The user presses Finish, when it is enabled.
   */
  public void finish()
  {
    if (getFinishButton().isEnabled() && model.finish()) close();
  }

  /**
   * The user presses Cancel.
   */
  public void cancel()
  {
    if (model.cancel()) close();
  }

  private final WizardModel model;
}
