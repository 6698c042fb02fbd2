// Stand-in for the workbench host's Bog file writer. The format is the stand-in's own, one line
// per value after the header line "bog-stand-in 1":
//   c <depth> <name> <class>            a component; its slots follow at depth + 1
//   s <depth> <name> <class> <value>    a simple, its text URL-encoded
package javax.baja.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URLEncoder;

import javax.baja.sys.BComponent;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;

public class BogEncoder
{
  public BogEncoder(File file) throws IOException
  {
    out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
    out.println(BogDecoder.HEADER);
  }

  public void encodeDocument(BValue doc) throws IOException { encode(0, "doc", doc); }

  private void encode(int depth, String name, BValue v) throws IOException
  {
    if (v instanceof BSimple)
    {
      out.println("s " + depth + " " + name + " " + v.getClass().getName() + " "
        + URLEncoder.encode(((BSimple)v).encodeToString(), "UTF-8"));
      return;
    }
    BComponent c = (BComponent)v;
    out.println("c " + depth + " " + name + " " + v.getClass().getName());
    Property[] props = c.getPropertiesArray();
    for (int i = 0; i < props.length; ++i)
      encode(depth + 1, props[i].getName(), c.get(props[i]));
    String[] names = c.getChildNames();
    for (int i = 0; i < names.length; ++i)
      encode(depth + 1, names[i], c.get(names[i]));
  }

  public void close() throws IOException
  {
    out.close();
    if (out.checkError()) throw new IOException("Write failed");
  }

  private final PrintWriter out;
}
