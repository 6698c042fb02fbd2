// Stand-in for the workbench host's javax.baja.sys.Slot: a static Property, Action or Topic of a
// class. Its name is the name of the static field that holds it, found by Type.
package javax.baja.sys;

public abstract class Slot
{
  Slot(int flags, BFacets facets)
  {
    this.flags = flags;
    this.facets = facets == null ? BFacets.NULL : facets;
  }

  public String getName() { return name; }

  public BFacets getFacets() { return facets; }

  public String toString() { return name; }

  String name;
  final int flags;
  final BFacets facets;
}
