// Stand-in for the workbench host's javax.baja.util.SortUtil: sorts objects by their text.
package javax.baja.util;

import java.util.Arrays;
import java.util.Comparator;

public final class SortUtil
{
  public static void sort(Object[] a)
  {
    Arrays.sort(a, new Comparator() {
      public int compare(Object x, Object y) { return String.valueOf(x).compareTo(String.valueOf(y)); }
    });
  }
}
