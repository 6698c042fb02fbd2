// Stand-in for the workbench host's javax.baja.sys.BModule: a module named in a META-INF/baja.types list.
package javax.baja.sys;

public final class BModule
  extends BObject
{
  BModule(String name) { this.name = name; }

  public String getModuleName() { return name; }

  public String toString(Context cx) { return name; }

  private final String name;
}
