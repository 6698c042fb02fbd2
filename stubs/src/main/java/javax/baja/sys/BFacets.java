// Stand-in for the workbench host's javax.baja.sys.BFacets: named values describing a slot
// (radix, min, max, fieldEditor).
package javax.baja.sys;

import java.util.LinkedHashMap;

public final class BFacets
  extends BSimple
  implements Context
{
  public static final BFacets NULL = new BFacets(new LinkedHashMap());

  public static BFacets make(String key, BObject value) { return NULL.with(key, value); }

  public static BFacets make(String key, int value) { return make(key, BInteger.make(value)); }

  public static BFacets make(String key, String value) { return make(key, BString.make(value)); }

  public static BFacets make(String k1, BObject v1, String k2, BObject v2) { return make(k1, v1).with(k2, v2); }

  private BFacets(LinkedHashMap map) { this.map = map; }

  private BFacets with(String key, BObject value)
  {
    LinkedHashMap m = new LinkedHashMap(map);
    m.put(key, value);
    return new BFacets(m);
  }

  public BObject get(String key) { return (BObject)map.get(key); }

  public String toString(Context cx) { return map.toString(); }

  /**
   * This stub always throws here, unlike the host's BFacets, which decodes facets from their
   * encoded string.
   */
  public BObject decodeFromString(String s) { throw new UnsupportedOperationException(); }

  private final LinkedHashMap map;
}
