/*
 * Variant of JenFlashLauncher.main that enters program mode with the jd2xx bit-bang sequence
 * instead of the serial handshake. It prepares the first matching USB device, opens args[0]
 * unchanged (a trailing '-' gets no special handling) and picks the script source the same way as
 * the parent. It then runs JenFlasher, closes the port and finally releases the device by the
 * index found at the start. It shares the parent's static ourPort and scriptFilename.
 */
package com.tridium.platJen6lp.jenFlasher;

public class JenFlashLauncherD2xx extends JenFlashLauncher
{

    public static void main(String args[]) throws Exception
    {
	String portName = args[0];

	if (args.length > 1) {
	    scriptFilename = args[1];
	}

	    // Runs before the serial port opens. A result of -1 means no device matched, which skips
	    // the exit step at the end and prints an error.
	    int devIndx = JenFlashJd2xx.putInProgramMode();
	   
	    startSerialPort( portName );
    
	    if ( ourPort == null )
	    {
		System.out.println("Could not open port.");
		System.exit(0);
	    }

	    java.io.BufferedReader inConsole = null;

	    if (scriptFilename == null) 
	    {
		inConsole = new java.io.BufferedReader(new java.io.InputStreamReader(System.in));
	    }
	    else if (scriptFilename.endsWith(".zip"))
	    {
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

	
	    JenFlasher.BiDirPort jif = new JenFlasher.BiDirPort( ourPort.getInputStream(),ourPort.getOutputStream(), ourPort.getOsPortName() );
	    int retval = JenFlasher.programTheFlash( jif, inConsole, (scriptFilename==null) );

	    if (retval == JenFlasher.FAILED)
	    {
		System.out.println("JenFlashLauncherD2xx: JenFlasher returned error.");
	    }
	    inConsole.close();
	    stopSerialPort();
	    // The serial port is closed first. Program mode is then left by enumerating again and
	    // checking the device at devIndx.
	    if (devIndx < 0 || JenFlashJd2xx.exitProgramMode(devIndx) < 0) 
	    {
		System.out.println("JenFlashLauncher: Error getting device out of pgm mode.");
	    } 
	
    } /* main */
}
