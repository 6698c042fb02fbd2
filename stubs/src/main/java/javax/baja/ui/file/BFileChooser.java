// Stand-in for the workbench host's javax.baja.ui.file.BFileChooser: a dialog that lets the user
// pick a file. show() prints the title and the folder it starts in, and answers the file named by
// the setting stubs.fileChooser.file, as a file ord; unset or empty, the user cancels (null). Its
// filters are not kept.
package javax.baja.ui.file;

import java.io.File;

import javax.baja.file.BFileSystem;
import javax.baja.naming.BOrd;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;

public class BFileChooser
  extends BDialog
{
  public static BFileChooser makeOpen(BWidget owner) { return new BFileChooser(); }

  public void setCurrentDirectory(BOrd dir) { currentDirectory = dir; }

  public void addFilter(ExtFileFilter filter) {}

  public BOrd show()
  {
    String file = System.getProperty("stubs.fileChooser.file", "");
    BOrd ord = file.length() == 0 ? null : BFileSystem.INSTANCE.localFileToOrd(new File(file));
    System.out.println("File chooser [" + getTitle() + "] in " + currentDirectory + " -> " + ord);
    return ord;
  }

  private BOrd currentDirectory;
}
