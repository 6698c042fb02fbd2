// Stand-in for the workbench host's javax.baja.util.Lexicon: the texts of a module, read from the
// classpath resource META-INF/<module>.lexicon (properties format), with {0}, {1}... arguments.
package javax.baja.util;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

import javax.baja.sys.BModule;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;

public final class Lexicon
{
  public static Lexicon make(Class cls) { return make(Sys.loadType(cls).getModule(), null); }

  public static synchronized Lexicon make(BModule module, Context cx)
  {
    String name = module.getModuleName();
    Lexicon lex = (Lexicon)cache.get(name);
    if (lex == null)
    {
      lex = new Lexicon();
      try
      {
        InputStream in = Lexicon.class.getClassLoader().getResourceAsStream("META-INF/" + name + ".lexicon");
        if (in != null) { lex.props.load(new java.io.InputStreamReader(in, "UTF-8")); in.close(); }
      }
      catch (java.io.IOException e)
      {
        throw new IllegalStateException("Cannot read lexicon of " + name + ": " + e);
      }
      cache.put(name, lex);
    }
    return lex;
  }

  /**
   * The text of the key, or the key itself when the lexicon lacks it.
   */
  public String getText(String key) { return getText(key, key); }

  public String getText(String key, String def) { return props.getProperty(key, def); }

  public String getText(String key, Object[] args)
  {
    String s = getText(key);
    for (int i = 0; args != null && i < args.length; ++i)
      s = s.replace("{" + i + "}", String.valueOf(args[i]));
    return s;
  }

  private final Properties props = new Properties();
  private static final HashMap cache = new HashMap();
}
