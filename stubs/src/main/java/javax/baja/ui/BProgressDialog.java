// Stand-in for the workbench host's javax.baja.ui.BProgressDialog: a dialog with a progress bar,
// a message label and a button, in which a worker runs. open() runs the worker to its end on the
// caller's thread; a failure of the worker is thrown to the caller.
package javax.baja.ui;

public class BProgressDialog
  extends BDialog
{
  public static void open(BWidget owner, String title, Worker worker)
    throws Exception
  {
    BProgressDialog dialog = new BProgressDialog(title);
    worker.dialog = dialog;
    System.out.println("Progress [" + title + "]");
    dialog.open();
    try
    {
      worker.doRun();
    }
    finally
    {
      dialog.close();
    }
  }

  BProgressDialog(String title)
  {
    super(title);
    add("bar", new BProgressBar());
    add("message", new BLabel(""));
    add("button", new BButton("Cancel"));
  }

  public BProgressBar getProgressBar() { return (BProgressBar)get("bar"); }

  public BLabel getMessageLabel() { return (BLabel)get("message"); }

  /**
   * The work that a progress dialog runs.
   */
  public static abstract class Worker
  {
    public abstract void doRun() throws Exception;

    public abstract void doCancel() throws Exception;

    public BProgressDialog getDialog() { return dialog; }

    public void updateProgress(int value) { dialog.getProgressBar().setValue(value); }

    public void updateProgress(int value, String message)
    {
      updateProgress(value);
      dialog.getMessageLabel().setText(message);
    }

    BProgressDialog dialog;
  }
}
