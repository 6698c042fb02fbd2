// Stand-in for the workbench host's javax.baja.gx.BImage: the address of an image; nothing is
// loaded or painted. Its size is that of its icon folder (x16, x32), else 16.
package javax.baja.gx;

import javax.baja.sys.BIcon;
import javax.baja.sys.BObject;

public final class BImage
  extends BObject
{
  public static BImage make(String uri) { return new BImage(uri); }

  public static BImage make(BIcon icon) { return new BImage(icon.getImageUri()); }

  private BImage(String uri)
  {
    this.uri = uri;
    int x = uri.indexOf("/x");
    int size = 16;
    try { if (x >= 0) size = Integer.parseInt(uri.substring(x + 2, uri.indexOf('/', x + 1))); }
    catch (RuntimeException e) { }
    this.size = size;
  }

  public double getWidth() { return size; }

  public double getHeight() { return size; }

  public String getUri() { return uri; }

  public String toString(javax.baja.sys.Context cx) { return uri; }

  private final String uri;
  private final int size;
}
