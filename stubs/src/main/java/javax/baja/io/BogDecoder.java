// Stand-in for the workbench host's Bog file reader; reads what BogEncoder writes and fails on
// anything else.
package javax.baja.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.ArrayList;

import javax.baja.sys.BComponent;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;

public class BogDecoder
{
  static final String HEADER = "bog-stand-in 1";

  public BogDecoder(File file) { this.file = file; }

  public BValue decodeDocument() throws Exception
  {
    BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
    try
    {
      // A Bog file written by the host fails this header check, since the host's Bog format is XML
      // rather than this line format.
      if (!HEADER.equals(in.readLine())) throw new IOException("Not a bog file: " + file);
      ArrayList stack = new ArrayList();
      BValue doc = null;
      for (String line = in.readLine(); line != null; line = in.readLine())
      {
        String[] f = line.split(" ", 5);
        int depth = Integer.parseInt(f[1]);
        Class cls = Class.forName(f[3]);
        BValue v;
        if (f[0].equals("s"))
          v = (BValue)((BSimple)cls.getField("DEFAULT").get(null)).decodeFromString(URLDecoder.decode(f[4], "UTF-8"));
        else if (f[0].equals("c"))
          v = (BValue)Sys.loadType(cls).getInstance();
        else
          throw new IOException("Bad line: " + line);
        if (depth == 0) doc = v;
        else
        {
          BComponent parent = (BComponent)stack.get(depth - 1);
          if (parent.getSlot(f[2]) instanceof Property) parent.set((Property)parent.getSlot(f[2]), v);
          else parent.add(f[2], v);
        }
        while (stack.size() > depth) stack.remove(stack.size() - 1);
        stack.add(v);
      }
      if (doc == null) throw new IOException("Empty bog file: " + file);
      return doc;
    }
    finally
    {
      in.close();
    }
  }

  private final File file;
}
