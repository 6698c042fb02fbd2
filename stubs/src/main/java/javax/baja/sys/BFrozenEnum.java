// Stand-in for the workbench host's javax.baja.sys.BFrozenEnum: its range is the class's static
// instances, each tagged by its field name.
package javax.baja.sys;

public abstract class BFrozenEnum
  extends BSimple
{
  protected BFrozenEnum(int ordinal) { this.ordinal = ordinal; }

  public int getOrdinal() { return ordinal; }

  public BEnumRange getRange() { return BEnumRange.of(getClass()); }

  public String getTag() { return getRange().tagOf(this); }

  public String getDisplayTag(Context cx)
  {
    return javax.baja.util.Lexicon.make(getClass()).getText(getTag() + ".displayName", getTag());
  }


  public String toString(Context cx) { return getTag(); }

  public BObject decodeFromString(String s) { return getRange().get(s); }

  private final int ordinal;
}
