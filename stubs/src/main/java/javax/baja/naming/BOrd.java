// Stand-in for the workbench host's object address (javax.baja.naming.BOrd): its text. An ord
// "file:" + a path addresses that file of this machine, which get() resolves to a BIFile.
package javax.baja.naming;

import java.io.File;
import java.io.FileNotFoundException;

import javax.baja.file.BFileSystem;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;

public final class BOrd
  extends BSimple
{
  public static final BOrd NULL = new BOrd("null");

  /**
   * An empty text, or "null", gives NULL.
   */
  public static BOrd make(String s)
  {
    if (s == null || s.length() == 0 || s.equals(NULL.s)) return NULL;
    return new BOrd(s);
  }

  private BOrd(String s) { this.s = s; }

  public boolean isNull() { return s.equals(NULL.s); }

  /**
   * The file a "file:" ord addresses; any other ord, or a missing file, does not resolve.
   */
  public BObject get() throws Exception
  {
    if (!s.startsWith("file:")) throw new IllegalStateException("Cannot resolve " + s);
    File f = new File(s.substring("file:".length()));
    if (!f.exists()) throw new FileNotFoundException(s);
    return (BObject)BFileSystem.INSTANCE.makeFile(f);
  }

  public String toString(Context cx) { return s; }

  public BObject decodeFromString(String s) { return make(s); }

  private final String s;
}
