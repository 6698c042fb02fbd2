// Stand-in for the workbench host's javax.baja.ui.file.ExtFileFilter: a file chooser's filter of
// one file extension.
package javax.baja.ui.file;

public class ExtFileFilter
{
  public ExtFileFilter(String description, String extension)
  {
    this.description = description;
    this.extension = extension;
  }

  public String getDescription() { return description; }

  public String getExtension() { return extension; }

  private final String description;
  private final String extension;
}
