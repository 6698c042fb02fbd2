// Stand-in for the workbench host's javax.baja.sys.Property: a slot with a default value.
package javax.baja.sys;

public final class Property
  extends Slot
{
  Property(int flags, BValue def, BFacets facets)
  {
    super(flags, facets);
    this.def = def;
  }

  final BValue def;
}
