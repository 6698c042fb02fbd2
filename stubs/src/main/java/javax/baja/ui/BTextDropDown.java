// Stand-in for the workbench host's javax.baja.ui.BTextDropDown: a text with a list of choices
// below it.
package javax.baja.ui;

import javax.baja.ui.list.BList;

public class BTextDropDown
  extends BWidget
{
  public BList getList() { return list; }

  public String getText() { return text; }
  public void setText(String v) { text = v; }

  private final BList list = new BList();
  private String text = "";
}
