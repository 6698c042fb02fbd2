// Stand-in for the workbench host's javax.baja.sys.Type: a class with its type spec
// ("module:Name" from the META-INF/baja.types lists) and its static slots, found under their field
// names.
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import javax.baja.registry.TypeInfo;

public final class Type
{
  Type(Class cls, String spec)
  {
    this.cls = cls;
    this.spec = spec;
    this.info = new TypeInfo(this);
  }

  public String getTypeSpec() { return spec; }

  public String getTypeName() { return spec.substring(spec.indexOf(':') + 1); }

  public BModule getModule() { return Sys.getModule(spec.substring(0, spec.indexOf(':'))); }

  public TypeInfo getTypeInfo() { return info; }

  public boolean is(Type t) { return t.cls.isAssignableFrom(cls); }

  /**
   * The host's Type.getInstance gives a simple's DEFAULT instance, but this stub always calls the
   * no-argument constructor, so for simples such as BInteger, BString or BBoolean, which have
   * none, it throws IllegalStateException.
   */
  public BObject getInstance()
  {
    try
    {
      java.lang.reflect.Constructor c = cls.getDeclaredConstructor();
      c.setAccessible(true);
      return (BObject)c.newInstance();
    }
    catch (Exception e)
    {
      throw new IllegalStateException("Cannot make " + spec + ": " + e);
    }
  }

  /**
   * The static Property, Action and Topic fields of the class and its superclasses, superclass
   * slots first, each named by its field.
   */
  public synchronized Slot[] getSlots()
  {
    if (slots == null)
    {
      ArrayList list = new ArrayList();
      if (cls.getSuperclass() != null && BObject.class.isAssignableFrom(cls.getSuperclass()))
      {
        Slot[] sup = Sys.loadType(cls.getSuperclass()).getSlots();
        for (int i = 0; i < sup.length; ++i) list.add(sup[i]);
      }
      Field[] fields = cls.getDeclaredFields();
      for (int i = 0; i < fields.length; ++i)
      {
        if (!Modifier.isStatic(fields[i].getModifiers()) || !Slot.class.isAssignableFrom(fields[i].getType())) continue;
        try
        {
          fields[i].setAccessible(true);
          Slot s = (Slot)fields[i].get(null);
          if (s == null) continue;
          s.name = fields[i].getName();
          list.add(s);
        }
        catch (IllegalAccessException e) { throw new IllegalStateException(e.toString()); }
      }
      slots = (Slot[])list.toArray(new Slot[list.size()]);
    }
    return slots;
  }

  public Property[] getProperties()
  {
    Slot[] all = getSlots();
    ArrayList list = new ArrayList();
    for (int i = 0; i < all.length; ++i)
      if (all[i] instanceof Property) list.add(all[i]);
    return (Property[])list.toArray(new Property[list.size()]);
  }

  public Slot getSlot(String name)
  {
    Slot[] all = getSlots();
    for (int i = 0; i < all.length; ++i)
      if (all[i].getName().equals(name)) return all[i];
    return null;
  }

  public String toString() { return spec; }

  private final Class cls;
  private final String spec;
  private final TypeInfo info;
  private Slot[] slots;
}
