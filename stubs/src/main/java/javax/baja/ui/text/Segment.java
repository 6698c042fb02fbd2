// Stand-in for the workbench host's javax.baja.ui.text.Segment: a run of text that a renderer
// colours. The stand-in editor paints nothing, so it makes no segments.
package javax.baja.ui.text;

public class Segment
{
}
