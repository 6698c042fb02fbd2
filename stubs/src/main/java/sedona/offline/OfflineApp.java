// Stand-in for a Sedona app read from its file (sedona.offline.OfflineApp): components by id,
// each with a type and int slots. The app file (.sab) is in the stand-in's own text encoding,
// UTF-8 lines after the header line "sab-stand-in 1":
//   c <id> <type> [<type it is> ...]             a component; it is every type listed
//   s <id> <slot name> <slot type> <int value>   a slot of the component of that id
package sedona.offline;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.TreeMap;

import sedona.Int;
import sedona.Schema;
import sedona.Slot;

public class OfflineApp
{
  private static final String HEADER = "sab-stand-in 1";

  /**
   * Fails unless the input is such an app.
   */
  public static OfflineApp decodeAppBinary(InputStream in) throws IOException
  {
    BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
    if (!HEADER.equals(r.readLine())) throw new IOException("Not an app file");
    OfflineApp app = new OfflineApp();
    for (String line = r.readLine(); line != null; line = r.readLine())
    {
      String[] t = line.trim().split("\\s+");
      if (t[0].length() == 0) continue;
      try
      {
        Integer id = Integer.valueOf(t[1]);
        if (t[0].equals("c") && !app.comps.containsKey(id))
        {
          String[] bases = new String[t.length - 3];
          System.arraycopy(t, 3, bases, 0, bases.length);
          app.comps.put(id, new OfflineComponent(id.intValue(), app.schema.define(t[2], bases)));
          continue;
        }
        OfflineComponent c = app.lookup(id.intValue());
        if (t[0].equals("s") && t.length == 5 && c != null && c.slot(t[2]) == null)
        {
          c.add(new Slot(t[2], app.schema.define(t[3], new String[0])), Int.make(Integer.parseInt(t[4])));
          continue;
        }
      }
      catch (RuntimeException e) { }
      throw new IOException("Bad app line: " + line);
    }
    return app;
  }

  public ByteArrayOutputStream encodeAppBinary() throws IOException
  {
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    PrintWriter out = new PrintWriter(new OutputStreamWriter(buf, "UTF-8"));
    out.println(HEADER);
    for (Iterator it = comps.values().iterator(); it.hasNext(); )
    {
      OfflineComponent c = (OfflineComponent)it.next();
      StringBuffer sb = new StringBuffer("c ").append(c.id).append(' ').append(c.type.qname);
      for (int i = 0; i < c.type.bases.length; ++i) sb.append(' ').append(c.type.bases[i].qname);
      out.println(sb);
      Slot[] slots = c.slots();
      for (int i = 0; i < slots.length; ++i)
        out.println("s " + c.id + " " + slots[i].name + " " + slots[i].type.qname + " " + c.get(slots[i].name));
    }
    out.close();
    return buf;
  }

  public int maxId()
  {
    return comps.isEmpty() ? -1 : ((Integer)comps.lastKey()).intValue();
  }

  /**
   * Null when no component has that id.
   */
  public OfflineComponent lookup(int id)
  {
    return (OfflineComponent)comps.get(Integer.valueOf(id));
  }

  public final Schema schema = new Schema();
  private final TreeMap comps = new TreeMap();
}
