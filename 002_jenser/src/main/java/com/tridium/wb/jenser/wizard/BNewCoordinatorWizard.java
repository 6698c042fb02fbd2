package com.tridium.wb.jenser.wizard;

import com.tridium.workbench.shell.BNiagaraWbShell;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.CommandArtifact;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.tool.BWbTool;

/**
 * Workbench tool that launches the new coordinator wizard,
 * optionally for a given COM port.
 */
public class BNewCoordinatorWizard
  extends BWbTool
{
////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////  
  
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNewCoordinatorWizard.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
  
////////////////////////////////////////////////////////////////
// BWbTool
////////////////////////////////////////////////////////////////    
  
  public CommandArtifact invoke(BWbShell wbShell) 
    throws Exception
  {
    // comPort is null here.
    return this.invoke(wbShell, null);
  }
  
  public CommandArtifact invoke(BWbShell wbShell, String comPort)
    throws Exception
  {
    // The port is stored on the tool before kickIt, because the tool itself is handed to the
    // wizard. It stays set until the next invoke overwrites it.
    this.comPort = comPort;
    // The cast throws ClassCastException unless the shell is a BNiagaraWbShell.
    NewCoordinatorWizard.kickIt((BNiagaraWbShell) wbShell, this);
    // No CommandArtifact is returned.
    return null;
  }

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////      

  String comPort;
}
