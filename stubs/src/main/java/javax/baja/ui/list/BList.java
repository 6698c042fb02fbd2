// Stand-in for the workbench host's javax.baja.ui.list.BList: a list of items (an optional icon and
// a value, shown as its text) with a selection. pick(index) is the user's click on an item: it
// selects the item and fires actionPerformed. Nothing is painted.
package javax.baja.ui.list;

import java.util.ArrayList;

import javax.baja.gx.BImage;
import javax.baja.sys.Topic;
import javax.baja.ui.BWidget;
import javax.baja.ui.event.BWidgetEvent;

public class BList
  extends BWidget
{
  public static final Topic actionPerformed = newTopic(0, null);

  public void addItem(Object value) { addItem(null, value); }

  public synchronized void addItem(BImage icon, Object value) { items.add(new ListRenderer.Item(icon, value)); }

  public synchronized int getItemCount() { return items.size(); }

  public synchronized Object getItem(int index) { return ((ListRenderer.Item)items.get(index)).value; }

  public ListSelection getSelection() { return selection; }

  public void setMultipleSelection(boolean v) { selection.multiple = v; }

  public void setSelectedIndex(int index)
  {
    selection.deselectAll();
    selection.select(index);
  }

  /**
   * The value of the selected item, or null.
   */
  public synchronized Object getSelectedItem()
  {
    int i = selection.getIndex();
    return i >= 0 && i < items.size() ? getItem(i) : null;
  }

  public void setController(ListController c) { c.list = this; }

  public void setRenderer(ListRenderer r) {}

  /**
   * The user clicks the item.
   */
  public void pick(int index)
  {
    setSelectedIndex(index);
    fire(actionPerformed, new BWidgetEvent(), null);
  }

  private final ArrayList items = new ArrayList();
  private final ListSelection selection = new ListSelection();
}
