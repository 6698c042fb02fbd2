// Stand-in for the workbench host's javax.baja.ui.file.ExtFileFilter: a file chooser's filter of
// one file extension; the stand-in chooser filters nothing, so it keeps neither.
package javax.baja.ui.file;

public class ExtFileFilter
{
  public ExtFileFilter(String description, String extension) {}
}
