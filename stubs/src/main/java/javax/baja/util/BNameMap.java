// Stand-in for the workbench host's javax.baja.util.BNameMap: an immutable map of names to formats.
package javax.baja.util;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;

/**
 * Immutable sorted map of names to BFormat values: make copies the base map and adds one entry,
 * and the string form is sorted URL-encoded name=value pairs that decodeFromString rebuilds from
 * DEFAULT.
 */
public final class BNameMap
  extends BSimple
{
  public static final BNameMap DEFAULT = new BNameMap(new TreeMap());

  public static BNameMap make(BNameMap base, String name, String value)
  {
    TreeMap m = new TreeMap(base.map);
    m.put(name, BFormat.make(value));
    return new BNameMap(m);
  }

  private BNameMap(TreeMap map) { this.map = map; }

  public BFormat get(String name) { return (BFormat)map.get(name); }

  public boolean equals(Object o) { return o instanceof BNameMap && ((BNameMap)o).map.equals(map); }

  public int hashCode() { return map.hashCode(); }

  /**
   * name=value pairs, URL-encoded and separated by '&'.
   */
  public String toString(Context cx)
  {
    StringBuffer sb = new StringBuffer();
    try
    {
      for (Iterator it = map.entrySet().iterator(); it.hasNext(); )
      {
        Map.Entry e = (Map.Entry)it.next();
        if (sb.length() > 0) sb.append('&');
        sb.append(URLEncoder.encode((String)e.getKey(), "UTF-8")).append('=')
          .append(URLEncoder.encode(((BFormat)e.getValue()).getFormat(), "UTF-8"));
      }
    }
    catch (java.io.UnsupportedEncodingException e) { throw new IllegalStateException(e.toString()); }
    return sb.toString();
  }

  public BObject decodeFromString(String s) throws Exception
  {
    BNameMap m = DEFAULT;
    String[] pairs = s.length() == 0 ? new String[0] : s.split("&");
    for (int i = 0; i < pairs.length; ++i)
    {
      int eq = pairs[i].indexOf('=');
      m = make(m, URLDecoder.decode(pairs[i].substring(0, eq), "UTF-8"), URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8"));
    }
    return m;
  }

  private final TreeMap map;
}
