// Stand-in for the workbench host's javax.baja.ui.CommandEvent: the event that invoked a command.
package javax.baja.ui;

public class CommandEvent
{
}
