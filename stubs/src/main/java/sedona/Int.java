// Stand-in for the Sedona integer value (sedona.Int).
package sedona;

public final class Int
  extends Value
{
  public static Int make(int val) { return new Int(val); }

  private Int(int val) { this.val = val; }

  public String toString() { return String.valueOf(val); }

  public final int val;
}
