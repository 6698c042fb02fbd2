// Stand-in for the workbench host's file system (javax.baja.file.BFileSystem): the files of this
// machine, addressed by ords "file:" + absolute path.
package javax.baja.file;

import java.io.File;

import javax.baja.naming.BOrd;
import javax.baja.sys.BObject;

public final class BFileSystem
  extends BObject
{
  public static final BFileSystem INSTANCE = new BFileSystem();

  public BOrd localFileToOrd(File file) { return BOrd.make("file:" + file.getAbsolutePath()); }

  public File pathToLocalFile(String path) { return new File(path); }

  /**
   * The file that an ord resolves to.
   */
  public BIFile makeFile(final File file)
  {
    return new LocalFile(file.getAbsolutePath());
  }

  static final class LocalFile
    extends BObject
    implements BIFile
  {
    LocalFile(String path) { this.path = path; }

    public String getFilePath() { return path; }

    public String toString() { return path; }

    private final String path;
  }
}
