// Stand-in for the workbench host's javax.baja.util.TextUtil.
package javax.baja.util;

import java.util.ArrayList;

public final class TextUtil
{
  public static String[] splitAndTrim(String s, char sep)
  {
    ArrayList list = new ArrayList();
    int start = 0;
    for (int i = s.indexOf(sep); i >= 0; i = s.indexOf(sep, start))
    {
      list.add(s.substring(start, i).trim());
      start = i + 1;
    }
    list.add(s.substring(start).trim());
    return (String[])list.toArray(new String[list.size()]);
  }
}
