// Stand-in for the workbench host's javax.baja.workbench.CannotSaveException: an editor or view
// could not save what the user entered.
package javax.baja.workbench;

public class CannotSaveException
  extends Exception
{
  public CannotSaveException(String msg) { super(msg); }

  public CannotSaveException(String msg, Throwable cause) { super(msg, cause); }
}
