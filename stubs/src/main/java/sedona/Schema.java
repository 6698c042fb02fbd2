// Stand-in for a Sedona schema (sedona.Schema): the types an app uses, by qualified name.
package sedona;

import java.util.HashMap;

public class Schema
{
  /**
   * Null when the app uses no such type.
   */
  public Type type(String qname)
  {
    return (Type)types.get(qname);
  }

  /**
   * The type of that name, made on first use with the types it is.
   */
  public Type define(String qname, String[] bases)
  {
    Type t = type(qname);
    if (t != null) return t;
    Type[] b = new Type[bases.length];
    for (int i = 0; i < bases.length; ++i)
      b[i] = define(bases[i], new String[0]);
    types.put(qname, t = new Type(qname, b));
    return t;
  }

  private final HashMap types = new HashMap();
}
