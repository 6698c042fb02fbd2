// Stand-in for the workbench host's javax.baja.sys.Action: invoking it calls the component's
// method named "do" + the action's name.
package javax.baja.sys;

public final class Action
  extends Slot
{
  Action(int flags, BValue param, BFacets facets)
  {
    super(flags, facets);
    this.param = param;
  }

  final BValue param;
}
