// Stand-in for the workbench host's javax.baja.sys.BEnumRange: the instances of a frozen enum.
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;

public final class BEnumRange
{
  static synchronized BEnumRange of(Class cls)
  {
    BEnumRange r = (BEnumRange)ranges.get(cls);
    if (r == null)
    {
      r = new BEnumRange();
      Field[] fields = cls.getDeclaredFields();
      for (int i = 0; i < fields.length; ++i)
      {
        if (!Modifier.isStatic(fields[i].getModifiers()) || fields[i].getType() != cls) continue;
        try
        {
          fields[i].setAccessible(true);
          BFrozenEnum e = (BFrozenEnum)fields[i].get(null);
          if (e == null || r.tags.containsKey(e)) continue;
          r.tags.put(e, fields[i].getName());
          r.values.add(e);
        }
        catch (IllegalAccessException ex) { throw new IllegalStateException(ex.toString()); }
      }
      ranges.put(cls, r);
    }
    return r;
  }

  public BFrozenEnum get(int ordinal, boolean unused)
  {
    for (int i = 0; i < values.size(); ++i)
      if (((BFrozenEnum)values.get(i)).getOrdinal() == ordinal) return (BFrozenEnum)values.get(i);
    throw new IllegalArgumentException("ordinal " + ordinal);
  }

  public BFrozenEnum get(String tag)
  {
    for (int i = 0; i < values.size(); ++i)
      if (tagOf((BFrozenEnum)values.get(i)).equals(tag)) return (BFrozenEnum)values.get(i);
    throw new IllegalArgumentException("tag " + tag);
  }

  String tagOf(BFrozenEnum e) { return (String)tags.get(e); }

  private final HashMap tags = new HashMap();
  private final ArrayList values = new ArrayList();
  private static final HashMap ranges = new HashMap();
}
