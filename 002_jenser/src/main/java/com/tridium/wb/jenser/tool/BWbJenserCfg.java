/*
 * Keeps the per-port serial settings as a component tree in a bog file under the user home, with
 * each child a BWbJenserPort named by its port name. load reads that file, or starts empty, and
 * attaches the owning tool. rationalize must run only after the tool's serial service is set,
 * because it reads tool.serialService to add newly detected ports and drop vanished ones. save
 * writes the whole tree back to the same file.
 */
package com.tridium.wb.jenser.tool;

import com.tridium.wb.jenser.tool.ports.BCoordinatorPort;
import com.tridium.wb.jenser.tool.ports.BWbJenserPort;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.baja.io.BogDecoder;
import javax.baja.io.BogEncoder;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Array;
import javax.baja.util.SortUtil;

import sedona.util.FileUtil;

/**
 * Workbench configuration for the Jenser application.  The configuration
 * defines the configuration of serial ports for Jennic Lightning programming
 * adapters or network coordinators.
 * 
 */
 public class BWbJenserCfg
   extends BComponent
 { 
   
   ////////////////////////////////////////////////////////////////
   // Tool
   ////////////////////////////////////////////////////////////////
      
  /**
   * Construct initial configuration.
   */ 
  public BWbJenserCfg()
  {
  }
  
  /**
   * With no file, a new empty config is returned. A file that fails to decode is copied to
   * wbJenserCfg.bog.bkup, replacing any older backup, and then deleted, so the next save writes a
   * fresh file instead of failing again.
   */
  public static BWbJenserCfg load(BWbJenserTool tool)
    throws Exception
  {
    File file = new File(Sys.getUserHome(),"wbJenserCfg.bog");
    
    BWbJenserTool.log.message("Loading " + file);
    BWbJenserCfg cfg = null;
    
    if (!file.exists())
    {
      // just return a default cfg
      cfg = new BWbJenserCfg();
    }
    else
    {
      try
      {
        cfg = (BWbJenserCfg)new BogDecoder(file).decodeDocument();
      }
      catch (Exception e)
      {
        BWbJenserTool.log.error("Failed to load: " + file + ". Backing up and creating empty wbJenserCfg.bog", e);
        
        final File back = new File(Sys.getUserHome(), "wbJenserCfg.bog.bkup");
        if (back.exists())
        {
          back.delete();
        }
        FileUtil.copyFile(file, back);
        file.delete();
        
        cfg = new BWbJenserCfg();
      }
    }
    
    // Set on every path because rationalize dereferences tool to reach the serial service.
    cfg.tool = tool;
    return cfg;
  }
  
  public void save()
    throws Exception
  {
    File file = new File(Sys.getUserHome(),"wbJenserCfg.bog");
    // Writes to the same path load reads, so this is how settings carry over to the next start.
    BogEncoder out = new BogEncoder(file);
    out.encodeDocument(this);
    out.close();
    BWbJenserTool.log.message("Saved: " + file);
  }
  

  ///////////////////////////////////////////////////////////////////////
  // Public
  ///////////////////////////////////////////////////////////////////////
  
  public BWbJenserPort getJenserPort(String portName)
  {
    return (BWbJenserPort)get(portName);
  }
  
  public void addJenserPort(BWbJenserPort port)
  {
    // The slot name is the port name, which is what lets getJenserPort and changePortType find the
    // port again by name alone.
    add(port.getPortName(), port);
  }
  
  public void removeJenserPort(BWbJenserPort port)
  {
    remove(port);
  }
  
  /**
   * The old port is stopped first, and a stop failure is only printed so the swap still happens.
   * The replacement comes from make with just the name and new type, and set puts it into the same
   * named slot.
   */
  public void changePortType(BWbJenserPort jenserPort, BPortType portType)
  {
    try
    {
      jenserPort.stopSerialPort();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    
    BWbJenserPort copy = BWbJenserPort.make(jenserPort.getPortName(), portType);
    set(jenserPort.getPortName(), copy);
  }
  
  public BWbJenserPort[] getJenserPorts()
  {
    BWbJenserPort[] ports = (BWbJenserPort[])getChildren(BWbJenserPort.class);
    // Sorted so that callers, autostart and shutdown all walk the ports in a consistent order.
    SortUtil.sort(ports);
    return ports;
  }
  
  public BCoordinatorPort[] coordinators()
  {
    Array array = new Array(BCoordinatorPort.class);
    BWbJenserPort[] ports = getJenserPorts();
    for (int i = 0; i < ports.length; i++)
      if (ports[i].isCoordinator())
        array.add(ports[i]);
    // trim returns an array exactly as long as the matches; the cast holds because the Array was
    // built for BCoordinatorPort.
    return (BCoordinatorPort[])array.trim();
  }
  
  public void rationalize()
  {
    // add newly detected ports and remove ports that are no longer present
    BWbJenserPort[] jenserPorts = getJenserPorts();
    // Every port the serial service still reports is removed from this map, so whatever is left
    // afterwards is configured but gone. Example: configured COM1 and COM3, reported COM1 and
    // COM4; COM4 is added as unknown, COM1 leaves the map, and COM3 remains and is removed from
    // the config.
    Map currPorts = new HashMap(jenserPorts.length);
    for(int i=0; i<jenserPorts.length; ++i)
      currPorts.put(jenserPorts[i].getPortName(), jenserPorts[i]);
    
    String[] names = tool.serialService.getPortNames();
    for(int i=0; i<names.length; ++i)
    {
      if (!currPorts.containsKey(names[i]))
      {
        BWbJenserTool.log.message("Adding newly detected serial port: " + names[i]);
        addJenserPort(BWbJenserPort.make(names[i], BPortType.unknown));
      }
      else
        currPorts.remove(names[i]);
    }
    
    Set missingSet = currPorts.keySet();
    for(Iterator iter = missingSet.iterator(); iter.hasNext(); )
    {
      String portName = (String)iter.next();
      BWbJenserTool.log.warning("Configured serial port [" + portName + "] is no longer present.");
      // Removal acts on the component, not on currPorts, so iterating the map's key set here is
      // not disturbed.
      removeJenserPort((BWbJenserPort)currPorts.get(portName));
    }
  }
  
  public void dump()
  {
    BWbJenserPort[] jenserPorts = getJenserPorts();
    System.out.println("WB Jenser Ports:");
    for(int i=0; i<jenserPorts.length; ++i)
      System.out.println("\t" + jenserPorts[i].toDebugString());
    System.out.println("Done.");
  }

  public Type getType() {return TYPE;}
  public static final Type TYPE = Sys.loadType(BWbJenserCfg.class);
  private BWbJenserTool tool;
 }
