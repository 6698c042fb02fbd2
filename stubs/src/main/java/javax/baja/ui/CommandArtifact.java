// Stand-in for the workbench host's javax.baja.ui.CommandArtifact: what a command leaves for undo.
package javax.baja.ui;

public interface CommandArtifact
{
}
