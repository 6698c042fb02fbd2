// The workbench host's part of a session, as an example: it starts the Jennic serial tool through
// the service manager, opens the configuration view on it in a shell, and invokes the New
// Coordinator Wizard tool, printing what each shows. Like the host, it finds the plug-in's types
// in the registry (the modules' META-INF/baja.types lists), so it is not compiled against them.
package stubs;

import com.tridium.workbench.shell.BNiagaraWbShell;

import javax.baja.registry.TypeInfo;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.ui.BButton;
import javax.baja.ui.BCheckBox;
import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;
import javax.baja.ui.table.BTable;
import javax.baja.workbench.tool.BWbNavNodeTool;
import javax.baja.workbench.tool.BWbService;
import javax.baja.workbench.tool.BWbTool;
import javax.baja.workbench.view.BWbView;

public class WorkbenchExample
{
  public static void main(String[] args)
    throws Exception
  {
    TypeInfo toolType = Sys.getType("wbSerialJennic:WbJenserTool").getTypeInfo();
    BWbService tool = (BWbService)BWbNavNodeTool.make(toolType.getTypeSpec());
    StateWatch watch = new StateWatch();
    watch.linkTo(tool, tool.getSlot("stateChanged"), StateWatch.changed);

    System.out.println("== Tools > " + tool.getDisplayName(null) + ": start");
    BWbService.getManager().start(toolType);
    watch.await(2, 5000);

    System.out.println("== The configuration view on it");
    BNiagaraWbShell shell = new BNiagaraWbShell();
    shell.open((BWbView)Sys.getType("wbSerialJennic:ConfigurationView").getInstance(), tool);
    print(shell.getActiveView(), "");

    TypeInfo[] tools = BWbTool.getInstalled();
    for (int i = 0; i < tools.length; ++i)
    {
      if (!tools[i].getTypeSpec().equals("wbSerialJennic:NewCoordinatorWizard")) continue;
      BWbTool wizard = (BWbTool)tools[i].getInstance();
      System.out.println("== Tools > " + wizard.getDisplayName(null));
      wizard.invoke(shell);
    }

    shell.getActiveView().deactivated();
    BWbService.getManager().stop(tool);
    System.exit(0);
  }

  /**
   * A widget and the widgets inside it, one a line, with their texts.
   */
  static void print(BWidget w, String indent)
  {
    String s = w.getClass().getName();
    s = s.substring(s.lastIndexOf('.') + 1);
    if (w instanceof BLabel)
      s += " \"" + ((BLabel)w).getText() + "\"" + (((BLabel)w).getImage() == null ? "" : " " + ((BLabel)w).getImage().getUri());
    if (w instanceof BButton)
      s += " [" + ((BButton)w).getText() + (w.isEnabled() && (((BButton)w).getCommand() == null || ((BButton)w).getCommand().isEnabled()) ? "" : ", disabled") + "]";
    if (w instanceof BCheckBox)
      s += " [" + ((BCheckBox)w).getCommand() + (((BCheckBox)w).isSelected() ? ": on" : ": off") + "]";
    System.out.println(indent + s);
    if (w instanceof BTable)
    {
      BTable t = (BTable)w;
      for (int row = 0; row < t.getModel().getRowCount(); ++row)
      {
        StringBuffer sb = new StringBuffer(indent + "  |");
        for (int col = 0; col < t.getModel().getColumnCount(); ++col)
          sb.append(' ').append(t.getModel().getValueAt(row, col)).append(" |");
        System.out.println(sb);
      }
    }
    BValue[] kids = w.getChildren(BWidget.class);
    for (int i = 0; i < kids.length; ++i)
      print((BWidget)kids[i], indent + "  ");
  }

  /**
   * Counts the tool's state changes, as the host's views watch them.
   */
  public static class StateWatch
    extends BComponent
  {
    public static final Action changed = newAction(0, null);

    public synchronized void doChanged()
    {
      ++count;
      notifyAll();
    }

    synchronized void await(int n, long millis)
      throws InterruptedException
    {
      long end = System.currentTimeMillis() + millis;
      while (count < n && System.currentTimeMillis() < end)
        wait(100);
    }

    private int count;
  }
}
