// Stand-in for the workbench host's runtime (com.tridium.sys.Nre): only its service manager, which
// Sys.getService reads too.
package com.tridium.sys;

import java.util.ArrayList;

import javax.baja.sys.BComponent;
import javax.baja.sys.ServiceNotFoundException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class Nre
{
  public static final ServiceManager serviceManager = new ServiceManager();

  public static final class ServiceManager
  {
    public synchronized void register(BComponent service) { services.add(service); }

    public BComponent getService(String typeSpec) { return getService(Sys.getType(typeSpec)); }

    /**
     * The first registered service of that type.
     */
    public synchronized BComponent getService(Type type)
    {
      for (int i = 0; type != null && i < services.size(); ++i)
      {
        BComponent s = (BComponent)services.get(i);
        if (s.getType().is(type)) return s;
      }
      throw new ServiceNotFoundException(String.valueOf(type));
    }

    private final ArrayList services = new ArrayList();
  }
}
