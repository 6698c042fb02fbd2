// Stand-in for the workbench host's javax.baja.sys.Context: the caller's context, here only passed on.
package javax.baja.sys;

public interface Context
{
}
