// Stand-in for the Sedona file utilities (sedona.util.FileUtil).
package sedona.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil
{
  public static void copyFile(File from, File to) throws IOException
  {
    InputStream in = new FileInputStream(from);
    try
    {
      OutputStream out = new FileOutputStream(to);
      try
      {
        byte[] buf = new byte[4096];
        for (int n = in.read(buf); n >= 0; n = in.read(buf)) out.write(buf, 0, n);
      }
      finally { out.close(); }
    }
    finally { in.close(); }
  }
}
