// Stand-in for the workbench host's file utilities (javax.baja.file.FileUtil).
package javax.baja.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtil
{
  /**
   * The text after the last dot, or null when there is none.
   */
  public static String getExtension(String name)
  {
    int dot = name.lastIndexOf('.');
    return dot < 0 ? null : name.substring(dot + 1);
  }

  /**
   * The name without its extension.
   */
  public static String getBase(String name)
  {
    int dot = name.lastIndexOf('.');
    return dot < 0 ? name : name.substring(0, dot);
  }

  /**
   * Copies the input to its end into the output; neither is closed.
   */
  public static void pipe(InputStream in, OutputStream out) throws IOException
  {
    byte[] buf = new byte[4096];
    for (int n = in.read(buf); n >= 0; n = in.read(buf)) out.write(buf, 0, n);
  }
}
