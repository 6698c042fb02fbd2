// Stand-in for a Sedona type (sedona.Type): its qualified name and the types it is.
package sedona;

public class Type
{
  Type(String qname, Type[] bases)
  {
    this.qname = qname;
    this.bases = bases;
  }

  /**
   * This type, or one of those it is.
   */
  public boolean is(Type t)
  {
    if (t == this) return true;
    for (int i = 0; i < bases.length; ++i)
      if (bases[i] == t) return true;
    return false;
  }

  public String toString() { return qname; }

  public final String qname;
  public final Type[] bases;
}
