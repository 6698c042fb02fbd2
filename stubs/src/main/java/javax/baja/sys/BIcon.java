// Stand-in for the workbench host's javax.baja.sys.BIcon: the address of an icon image; nothing is painted.
package javax.baja.sys;

public final class BIcon
  extends BSimple
{
  public static BIcon std(String name) { return make("module://icons/x16/" + name); }

  public static BIcon make(String uri) { return new BIcon(uri); }

  private BIcon(String uri) { this.uri = uri; }

  public String getImageUri() { return uri; }

  public String toString(Context cx) { return uri; }

  public BObject decodeFromString(String s) { return make(s); }

  private final String uri;
}
