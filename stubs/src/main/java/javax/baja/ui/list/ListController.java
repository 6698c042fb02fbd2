// Stand-in for the workbench host's javax.baja.ui.list.ListController: the mouse handling of a list.
package javax.baja.ui.list;

import javax.baja.ui.event.BMouseEvent;

public class ListController
{
  public ListSelection getSelection() { return list.getSelection(); }

  /**
   * The mouse moved over the item.
   */
  protected void itemEntered(BMouseEvent event, int index) {}

  BList list;
}
