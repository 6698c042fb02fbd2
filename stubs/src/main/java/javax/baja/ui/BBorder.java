// Stand-in for the workbench host's javax.baja.ui.BBorder: the kind of border drawn around a pane;
// nothing is drawn.
package javax.baja.ui;

import javax.baja.sys.BObject;
import javax.baja.sys.Context;

public final class BBorder
  extends BObject
{
  public static final BBorder solid = new BBorder("solid");
  public static final BBorder inset = new BBorder("inset");

  private BBorder(String kind) { this.kind = kind; }

  public String toString(Context cx) { return kind; }

  private final String kind;
}
