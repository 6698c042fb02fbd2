// Stand-in for the workbench host's javax.baja.ui.event.BWindowEvent: a window opened or closing.
package javax.baja.ui.event;

public class BWindowEvent
  extends BWidgetEvent
{
}
