// Stand-in for the workbench host's javax.baja.ui.BDialog: a dialog window; its static dialogs
// print their title and message (and an exception's message) to stdout, and a question is
// answered from the setting stubs.dialog.answer: a number, or ok, cancel, yes or no (OK when
// unset).
package javax.baja.ui;

public class BDialog
  extends BFrame
{
  public static final int OK = 1;
  public static final int CANCEL = 2;
  public static final int YES = 4;
  public static final int NO = 8;

  public static final int WARNING_ICON = 2;

  public BDialog() {}

  public BDialog(String title) { super(title); }

  /**
   * Asks the question, offering the buttons (OK | CANCEL ...), and answers the setting.
   */
  public static int open(BWidget owner, String title, String message, int buttons, int icon)
  {
    String s = System.getProperty("stubs.dialog.answer", "ok").trim().toLowerCase();
    int answer;
    if (s.equals("ok")) answer = OK;
    else if (s.equals("cancel")) answer = CANCEL;
    else if (s.equals("yes")) answer = YES;
    else if (s.equals("no")) answer = NO;
    else answer = Integer.parseInt(s);
    System.out.println("Dialog [" + title + "] " + message + " -> " + answer);
    return answer;
  }

  public static void message(BWidget owner, String message)
  {
    System.out.println("Dialog [] " + message);
  }

  public static void error(BWidget owner, String title, String message, Throwable e)
  {
    System.out.println("Dialog [" + title + "] " + message + (e != null ? " (" + e.getMessage() + ")" : ""));
  }
}
