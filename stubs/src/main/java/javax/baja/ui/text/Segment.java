// Stand-in for the workbench host's javax.baja.ui.text.Segment: a run of text that a renderer
// colours, from start to end.
package javax.baja.ui.text;

public class Segment
{
  public Segment(Position start, Position end)
  {
    this.start = start;
    this.end = end;
  }

  public final Position start;
  public final Position end;
}
