/*
 * Command-line flasher front end. main opens a serial port through the platform serial service at
 * 38400 baud, 8N1, optionally runs a byte-level handshake on it to enter program mode, then hands
 * the port's streams and a line reader of script commands to JenFlasher.programTheFlash. The
 * script comes from standard input, from a script that JenFlashScripter generates out of a .zip
 * archive, or from a plain text file. The port is kept in the static field ourPort, which
 * JenFlashLauncherD2xx shares. startSerialPort must run before jenserProgramMode or any send or
 * receive, and stopSerialPort clears the field.
 */
package com.tridium.platJen6lp.jenFlasher;

import com.tridium.platSerial.BSerialPortPlatformService;
import com.tridium.sys.Nre;

import java.io.IOException;

import javax.baja.serial.BISerialService;
import javax.baja.serial.BSerialBaudRate;
import javax.baja.serial.BSerialDataBits;
import javax.baja.serial.BSerialFlowControlMode;
import javax.baja.serial.BSerialParity;
import javax.baja.serial.BSerialStopBits;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class JenFlashLauncher
{

    /**
     * Gives two lowercase hex digits: masking with 0xFF drops sign extension, so (byte)-1 gives
     * "ff", and 5 gives "5", which is padded to "05".
     */
    static String tHS(byte b)
  {
    String s = Integer.toHexString(b & 0xFF);
    if (s.length() == 1) {
      return "0"+s;
    }
    return s;
  }

  /**
   * Maps a signed byte into 0..255; for example, -1 becomes 255.
   */
  static int unsgn(byte b)
  {
    return (b < 0) ? b+256 : b;
  }

  /**
   * Printable ASCII (32..126) is shown as the character itself; any other byte, for example 0x0a,
   * is shown as <0x0a>.
   */
  static String safeprint(byte b)
  {
      if (unsgn(b) < 32 || unsgn(b) >= 127) {
          return "<0x"+tHS(b)+">";
      }
      return ""+(char)b;
  }


  /**
   * Sleep interruptable for given number of millisecs.
   */
    static void pause(int millisecs)
  {
      try
      {
	  Thread.sleep(millisecs);
      }
      catch(InterruptedException e)
      {
	  // An interrupt is only logged and not raised again, so the sleep may end early and the
	  // caller carries on regardless.
	  System.out.println("Sleep interrupted by exception "+e);
      }
  }

  /**
   * Null means commands are read interactively from System.in; otherwise it holds the second
   * command-line argument.
   */
  static String scriptFilename = null;
  /**
   * The one open port; it is non-null only between a successful startSerialPort and the next
   * stopSerialPort.
   */
  static javax.baja.serial.BISerialPort ourPort;


  public static void main(String args[]) throws Exception
  {
      boolean putInProgramMode = false;
      // args[0] is required. A trailing '-' requests the handshake, so "COM3-" opens COM3 and then
      // runs jenserProgramMode.
      String portName = args[0];
      if (portName.endsWith("-"))
      {
	  putInProgramMode = true;
	  portName = portName.substring(0,portName.length()-1);
      }

      if (args.length > 1) {
	  scriptFilename = args[1];
      }

      // On an OS without a supported serial service, startSerialPort swallows the exception and
      // leaves ourPort null, which the following check reports.
      startSerialPort( portName );
    
      if ( ourPort == null )
      {
	  System.out.println("Could not open port.");
	  System.exit(0);
      }

      java.io.BufferedReader inConsole = null;

      if (scriptFilename == null) 
      {
	  inConsole = new java.io.BufferedReader(
						 new java.io.InputStreamReader(System.in));
      }
      else if (scriptFilename.endsWith(".zip"))
      {
	  // The archive's manifest names the script entry, and the generated text is then read line by
	  // line as if it had been typed.
	  inConsole = new java.io.BufferedReader(
						 new java.io.StringReader( JenFlashScripter.sedonaScriptGenFromArchive(scriptFilename) ));
      }
      else 
      {
	  inConsole = new java.io.BufferedReader(new java.io.FileReader(scriptFilename));
      }

      if (inConsole == null)
      {
	  System.out.println("No console available.");
	  stopSerialPort();
	  System.exit(0);
      }

      if (putInProgramMode) 
      {
	  // The handshake switches the baud rate for a while and restores 38400 before JenFlasher
	  // receives the port streams.
	  jenserProgramMode();
      }

      JenFlasher.BiDirPort jif = new JenFlasher.BiDirPort( ourPort.getInputStream(),ourPort.getOutputStream(), ourPort.getOsPortName() );
      // The third argument is true only when commands come from System.in.
      int retval = JenFlasher.programTheFlash( jif, inConsole, (scriptFilename==null) );

      if (retval == JenFlasher.FAILED)
      {
	  System.out.println("JenFlashLauncher: JenFlasher returned error.");
      }
      
      inConsole.close();
      stopSerialPort();
  }


  /**
   * Logs every byte in hex, then writes the whole array in one call.
   */
  static void sendData( javax.baja.serial.BISerialPort ourPort, byte data[] )
    throws java.io.IOException
  {
    System.out.print("Sending: [");
    for (int i=0; i<data.length; i++)
    {
      System.out.print(" 0x"+tHS(data[i]));
    }
    System.out.println(" ]");

    ourPort.getOutputStream().write( data );
  }

  /**
   * Polls without waiting: returns null when available() reports nothing, otherwise a buffer sized
   * to what was available at that moment, logged through safeprint.
   */
  static byte[] recvData( javax.baja.serial.BISerialPort ourPort )
    throws java.io.IOException
  {
    java.io.InputStream istream = ourPort.getInputStream();
    int bytes = istream.available();

    if (bytes<=0) return null;

    byte recvBuf[] = new byte[bytes];
    bytes = istream.read(recvBuf);

    if (bytes<0)  return null;

    System.out.print("Response: [");
    for (int i=0; i<bytes; i++)
    {
      System.out.print(" "+safeprint(recvBuf[i]));
    }
    System.out.println(" ]");
    return recvBuf;
  }




  public static void startSerialPort(String portName) throws Exception
  {
      // A second call while a port is open does nothing.
      if ( ourPort != null )
      {
	  return;
      }
	
      try
      { 
	  BISerialService serialService = getSerialService();		   
	  ((BComponent)serialService).lease(); // keep service alive while any serial ports are open
	  serialService.checkPropertiesLoaded();
	
	  ourPort = serialService.openPort( portName, "JenFlasher "+portName );
	
	  if ( ourPort == null )
	  {
	      throw new Exception("Failed to open serial port: " + portName);
	  }
	
	  ourPort.setSerialPortParams(BSerialBaudRate.baud38400,  
				      BSerialDataBits.dataBits8, 
				      BSerialStopBits.stopBit1, 
				      BSerialParity.none);
	  
	  ourPort.setFlowControlMode(BSerialFlowControlMode.none);
	  
	  ourPort.disableReceiveTimeout();

      }
      catch (UnsupportedOperationException e)
      {
	  // UnsupportedOperationException, which getSerialService raises on an unsupported OS, ends
	  // here and leaves ourPort null for the caller's check. Other exceptions, such as a failed
	  // openPort, propagate.
	  stopSerialPort();
      }
  }





  public static void stopSerialPort() throws UnsupportedOperationException
  {
      try
      {
	  if(ourPort != null )
	  {
	      ourPort.close();
	  }
      }
      finally
      {
	  // The field is cleared in finally, so a close that throws still leaves the launcher closed
	  // and a later startSerialPort can reopen a port.
	  ourPort = null;
      }
  }
  
  public static BSerialPortPlatformService getSerialService() throws Exception
  {
      String os = System.getProperty("os.name");
      
      Type serialServiceType = null;
      
      // Only an OS name containing "win" gets a service type; Linux and every other OS end in
      // UnsupportedOperationException.
      if(os.toLowerCase().indexOf("win")>-1)
      { 
	  serialServiceType = Sys.getType("platSerialWin32:SerialPortPlatformServiceWin32");
      }
      else if(os.toLowerCase().indexOf("linux")>-1)
      { 
	  throw new UnsupportedOperationException("Linux Serial service not supported.");
      }
      
      if(serialServiceType == null)
      {
	  throw new UnsupportedOperationException("No serial service is available for OS: " + os);
      }
      
      BSerialPortPlatformService serialService = null;
      
      try
      {
	  // Reuses a service that is already registered. On ServiceNotFoundException a new one is
	  // created, registered, started and made to load its port list.
	  serialService = (BSerialPortPlatformService) Nre.serviceManager.getService( serialServiceType.getTypeSpec().toString() );
      }
      catch(javax.baja.sys.ServiceNotFoundException e)
      {
	  serialService = (BSerialPortPlatformService) serialServiceType.getInstance();
	  Nre.serviceManager.register(serialService);
	  serialService.start();
	  serialService.checkPropertiesLoaded(); // ensure that port list is populated
      }
      
      return serialService;
  }



        /*******************************************************************
     *  Takes Jennic 6LP mote (not COOs!) from RESET mode into
     *  JEnSER mode (aka boot mode or JenFlasher mode) via
     *  the "honest UART" handshake.
     *******************************************************************/
    private static void jenserProgramMode() throws IOException, UnsupportedOperationException
    {
	// Both frames are sent as they stand at 57600 baud, and their replies are drained without
	// being checked.
	byte[] cmd0 = { 0x55,(byte)0xff,0x00,0x09,0x00,0x01,0x03,(byte)0x9d,0x04,0x5c,(byte)0xb6 };

	byte[] cmd1 = { 0x55,(byte)0xff,0x00,0x09,0x00,0x01,0x01,0x62,0x09,(byte)0xb9,0x6d };

	
	try
	{
	    // If the baud change fails, the port is closed and the error is raised again with the OS
	    // port name, so ourPort is null afterwards.
	    ourPort.setSerialPortParams(BSerialBaudRate.baud57600,  
					BSerialDataBits.dataBits8, 
					BSerialStopBits.stopBit1, 
					BSerialParity.none);
	}
	catch (UnsupportedOperationException e)
	{
	    String osPortName = ourPort.getOsPortName();
	    stopSerialPort();
	    throw new UnsupportedOperationException("Error changing baud to 57600 on port "+osPortName+": "+e);
	}

	pause(500);
	sendData( ourPort, cmd0 );
	pause(2000);

	   /****************************
        * Cmd0 response might be all over the place, so we'll just eat it.
        */
	while (recvData( ourPort ) != null)
	{
	}

	pause(500);
	sendData( ourPort, cmd1 );
	pause(1000);

	// discard the cmd1 response
	while (recvData( ourPort ) != null)
	{
	}
	try
	    {
		// Returns the port to the 38400 rate that startSerialPort configured.
		ourPort.setSerialPortParams(BSerialBaudRate.baud38400,  
					    BSerialDataBits.dataBits8, 
					    BSerialStopBits.stopBit1, 
					    BSerialParity.none);
	    }
	    catch (UnsupportedOperationException e)
	    {
		String osPortName = ourPort.getOsPortName();
		stopSerialPort();
		throw new UnsupportedOperationException("Error changing baud to 38400 on port "+osPortName+": "+e);
	    }
	    
	pause(500);
    }

}
