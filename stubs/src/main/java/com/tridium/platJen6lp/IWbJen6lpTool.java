// Stand-in for the 6LoWPAN stack's mark of a workbench tool that serves it
// (com.tridium.platJen6lp.IWbJen6lpTool).
package com.tridium.platJen6lp;

public interface IWbJen6lpTool
{
}
