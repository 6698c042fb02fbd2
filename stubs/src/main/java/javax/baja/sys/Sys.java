// Stand-in for the workbench host's javax.baja.sys.Sys: the type registry, built from every
// classpath resource META-INF/baja.types (lines "module:TypeName class.Name", # comments), the
// services, the homes (settings baja.user.home and baja.home) and the licence manager.
package javax.baja.sys;

import com.tridium.sys.Nre;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Iterator;

import javax.baja.license.LicenseManager;

public final class Sys
{
  public static synchronized Type loadType(Class cls)
  {
    Type t = (Type)byClass.get(cls);
    if (t == null)
    {
      String spec = (String)specOfClass().get(cls.getName());
      if (spec == null) spec = "stubs:" + cls.getName().substring(cls.getName().lastIndexOf('.') + 1);
      t = new Type(cls, spec);
      byClass.put(cls, t);
    }
    return t;
  }

  /**
   * Null when the spec is not in any module's type list.
   */
  public static Type getType(String spec)
  {
    Iterator it = specOfClass().entrySet().iterator();
    while (it.hasNext())
    {
      java.util.Map.Entry e = (java.util.Map.Entry)it.next();
      if (e.getValue().equals(spec)) return loadType(classOf((String)e.getKey()));
    }
    return null;
  }

  /**
   * Every type that the modules' type lists name.
   */
  public static Type[] getTypes()
  {
    ArrayList list = new ArrayList();
    Iterator it = specOfClass().keySet().iterator();
    while (it.hasNext()) list.add(loadType(classOf((String)it.next())));
    return (Type[])list.toArray(new Type[list.size()]);
  }

  static synchronized BModule getModule(String name)
  {
    BModule m = (BModule)modules.get(name);
    if (m == null) modules.put(name, m = new BModule(name));
    return m;
  }

  public static BObject getService(Type type) { return Nre.serviceManager.getService(type); }

  public static File getUserHome() { return new File(System.getProperty("baja.user.home", System.getProperty("user.home"))); }

  public static File getBajaHome() { return new File(System.getProperty("baja.home", System.getProperty("user.dir"))); }

  public static LicenseManager getLicenseManager() { return licenseManager; }

  private static Class classOf(String name)
  {
    try { return Class.forName(name); }
    catch (ClassNotFoundException e) { throw new NoClassDefFoundError(name); }
  }

  private static synchronized HashMap specOfClass()
  {
    if (specs == null)
    {
      specs = new LinkedHashMap();
      try
      {
        Enumeration urls = Sys.class.getClassLoader().getResources("META-INF/baja.types");
        while (urls.hasMoreElements())
        {
          BufferedReader in = new BufferedReader(new InputStreamReader(((URL)urls.nextElement()).openStream(), "UTF-8"));
          for (String line = in.readLine(); line != null; line = in.readLine())
          {
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#")) continue;
            String[] parts = line.split("\\s+");
            specs.put(parts[1], parts[0]);
          }
          in.close();
        }
      }
      catch (java.io.IOException e)
      {
        throw new IllegalStateException("Cannot read type lists: " + e);
      }
    }
    return specs;
  }

  private static HashMap specs;
  private static final HashMap byClass = new HashMap();
  private static final HashMap modules = new HashMap();
  private static final LicenseManager licenseManager = new LicenseManager();
}
