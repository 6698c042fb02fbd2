// Stand-in for the workbench host's file (javax.baja.file.BIFile): its path.
package javax.baja.file;

public interface BIFile
{
  String getFilePath();
}
