// Stand-in for the workbench host's javax.baja.workbench.tool.BWbTool: a tool of the Tools menu.
// The installed tools are the types of the modules' type lists that are tools.
package javax.baja.workbench.tool;

import java.util.ArrayList;

import javax.baja.registry.TypeInfo;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.CommandArtifact;
import javax.baja.workbench.BWbShell;

public class BWbTool
  extends BComponent
{
  public static final Type TYPE = Sys.loadType(BWbTool.class);

  public static TypeInfo[] getInstalled()
  {
    Type[] types = Sys.getTypes();
    ArrayList list = new ArrayList();
    for (int i = 0; i < types.length; ++i)
      if (types[i].is(TYPE)) list.add(types[i].getTypeInfo());
    return (TypeInfo[])list.toArray(new TypeInfo[list.size()]);
  }

  /**
   * The user picked the tool from the Tools menu of the shell.
   */
  public CommandArtifact invoke(BWbShell shell)
    throws Exception
  {
    return null;
  }
}
