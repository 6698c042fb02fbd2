// Stand-in for the workbench host's javax.baja.registry.TypeInfo: a registry entry of a Type.
package javax.baja.registry;

import javax.baja.sys.BObject;
import javax.baja.sys.Type;

public final class TypeInfo
{
  public TypeInfo(Type type) { this.type = type; }

  public boolean is(Type t) { return type.is(t); }

  public BObject getInstance() { return type.getInstance(); }

  public String getTypeSpec() { return type.getTypeSpec(); }

  public String toString() { return type.getTypeSpec(); }

  private final Type type;
}
