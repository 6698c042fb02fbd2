// Stand-in for the workbench host's javax.baja.ui.event.BWidgetEvent: an event of a widget,
// carried as the argument of the actions linked to it.
package javax.baja.ui.event;

import javax.baja.sys.BValue;

public class BWidgetEvent
  extends BValue
{
}
