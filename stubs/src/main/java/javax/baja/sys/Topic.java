// Stand-in for the workbench host's javax.baja.sys.Topic: an event a component fires to the actions
// linked to it.
package javax.baja.sys;

public final class Topic
  extends Slot
{
  Topic(int flags, BFacets facets) { super(flags, facets); }
}
