package com.tridium.platJen6lp.jenFlasher;

import java.io.IOException;

/*
 * JennicBootLdr is the interface class for the various functions supported
 * by the boot loader commands: read, write and run.
 * 
 * All communication with the boot loader is done through
 * a JenFlasher.BiDirPort.
 * 
 */


public class JennicBootLdr
{
	static final int SUCCESS = 0;
	static final int FAILED = -1;
	
	static final int FL_BASE_ADDRESS = 0;
	/**
	 * One packet is at most 128 bytes. A program request frame is then 5 + 128 + 1 = 134 bytes,
	 * and a read length of 128 fits the single length byte of a read request.
	 */
	static final int FL_MAX_PKT_SIZE = 128;
	
// Set to 100% initially, so if a user interrupts within
// an attempt to get the progress, the value appears
// reasonable, as if all read done, or write done.

	static int readProgress = 100;
	static int writeProgress = 100;

	static JenFlashScripter.ProgressListener progListener = null;

	/**
	 * -1 means unknown. Sector geometry and every range check depend on this value, so
	 * doReadAndSetFlashType must run before any read, write or erase.
	 */
	static int flashTypeCode = -1;   // unknown flash type

    // Status values.
    public final static byte STATUS_OK = 0x00; // Operation succeeded

    /**
     * Status bytes are sign-extended when compared as ints, so a received 0xFE equals
     * STATUS_WRITE_FAIL.
     */
    public final static byte STATUS_NOT_SUPPORTED = -1; // Operation not supported
    public final static byte STATUS_WRITE_FAIL = -2; // Writing to a block failed
    public final static byte STATUS_INAVLID_RESPONSE = -3; // Bad response => CRC failure or unexpected format
    public final static byte STATUS_CRC_ERROR = -4; // CRC mismatch
    public final static byte STATUS_ASSERT_FAIL = -5; // Address in PtrArgs was out of range
    public final static byte STATUS_USER_INTERRUPT = -6; // Command was aborted
    public final static byte STATUS_READ_FAIL = -7; // Error reading memory flash
    public final static byte STATUS_TST_ERROR = -8;
    public final static byte STATUS_AUTH_ERROR = -9;
    public final static byte STATUS_NO_RESPONSE = -10;

    /**
     * Codes not listed return null, which then prints as "null" in messages.
     */
    public static String statusString(int s)
    {
    	switch(s) {
    		case STATUS_OK :					return "STATUS_OK";
    		case STATUS_NOT_SUPPORTED :			return "STATUS_NOT_SUPPORTED";
    		case STATUS_WRITE_FAIL :			return "STATUS_WRITE_FAIL";
    		case STATUS_INAVLID_RESPONSE :		return "STATUS_INAVLID_RESPONSE";
    		case STATUS_CRC_ERROR :				return "STATUS_CRC_ERROR";
    		case STATUS_ASSERT_FAIL :			return "STATUS_ASSERT_FAIL";
    		case STATUS_USER_INTERRUPT :		return "STATUS_USER_INTERRUPT";
    		case STATUS_READ_FAIL :				return "STATUS_READ_FAIL";
    		case STATUS_TST_ERROR :				return "STATUS_TST_ERROR";
    		case STATUS_AUTH_ERROR :			return "STATUS_AUTH_ERROR";
    		case STATUS_NO_RESPONSE :			return "STATUS_NO_RESPONSE";
    		default :							return null;
    	}
    }
    
    /**
     * Two-digit lower-case hex of the unsigned byte value, for example -1 gives "ff" and 10 gives
     * "0a".
     */
    static String tHS(byte b)
    {
    	String s = Integer.toHexString(0xFF&b);
    	if( s.length() == 1)  s = "0"+s;
		return s;
    }
    
    /**
     * For example, -1 gives 255.
     */
    static int unsgn(byte b)
    {
    	if( b < 0)  return b+256;
    	else        return b;
    }
  
    
	/**
	 * An interrupt ends the sleep early and is only logged.
	 */
	static void pause(int ms)
	{
	    try { Thread.sleep(ms); }
	    catch (InterruptedException e) {
  	        System.out.println("Sleep interrupted by exception "+e);
	    }
	}
	
	static int getSectorSize()
	{
		return JennicFlashType.getSectorSize(flashTypeCode);
	}
	
	static int getNumSectors()
	{
		return JennicFlashType.getNumSectors(flashTypeCode);
	}
	
	/**
	 * One past the last valid address. For example, 4 sectors of 0x10000 give 0x40000.
	 */
	static long getMaxAddr()
	{
		return FL_BASE_ADDRESS + getSectorSize() * getNumSectors();
	}
	
	public static boolean isValidSector(int sector)
	{
		if( sector<0 || sector>=getNumSectors())  return false;
		
		return true;
	}

	public static boolean isValidAddr(long addr)
	{
		if( addr<0 || addr>=getMaxAddr())  return false;
		
		return true;
	}
	
	/**
	 * Returns -1 for an out-of-range sector. For example, sector 2 with 0x8000-byte sectors gives
	 * 0x10000.
	 */
	public static long getSectorAddr(int sector)
	{
		if( !isValidSector(sector))  return -1;
		return FL_BASE_ADDRESS + sector*getSectorSize();
	}
	
	public static int getReadProgress()
	{
		return readProgress;
	}

	public static int getWriteProgress()
	{
		return writeProgress;
	}

	static int processBulkEraseRequest(JenFlasher.BiDirPort port) throws JennicBootLdrException
	{
		byte[] rspArray;
		byte[] reqArray;
		int len;
		int waitTime;   // in secs

		len = 1;
		reqArray = new byte[len];

		reqArray[0] = BootLdrMsgType.BULK_ERASE_REQ;

		System.out.println("Sending bulk erase request - waiting for reply");

		sendFlashRequest(port, reqArray, len);

		// One second per 128 KiB, plus one. For example, 256 KiB of flash gives 3 seconds.
		waitTime = getNumSectors()*getSectorSize()/(128*1024) + 1;
		System.out.println("\t(timeout in "+waitTime+" secs)");

		// This wait also bounds each gap between response bytes.
		rspArray = getSerialResponse(port, waitTime*1000);
		// Every response starts with its type byte, the request type plus one (as for all requests in
		// this class), followed by a status byte.
		if( rspArray==null) {
			throw new JennicBootLdrException("No response from bulk erase request");
		}
		else if ( rspArray[0] != BootLdrMsgType.BULK_ERASE_RSP) {
			throw new JennicBootLdrException("Error in response code, received 0x"+tHS(rspArray[0]));
		}
		else if( rspArray[1] != STATUS_OK) {
			throw new JennicBootLdrException("Bulk erase failed (" + statusString(rspArray[1]) +")");
		}
		return SUCCESS;
	}

	static int processSectorEraseRequest(JenFlasher.BiDirPort port, int sector)
				throws IOException
	{
		byte[] rspArray;
		byte[] reqArray;
		int len;

		if( sector<0 || sector>=getNumSectors()) {
			throw new JennicBootLdrException("Invalid sector number "+sector);
		}

		len = 2;
		reqArray = new byte[len];

		reqArray[0] = BootLdrMsgType.SECTOR_ERASE_REQ;
		// The sector number goes out as a single byte.
		reqArray[1] = (byte)sector;

System.out.println("Sending sector "+sector+" erase request");

		sendFlashRequest(port, reqArray, len);

		rspArray = getSerialResponse(port, 2000);
		if( rspArray==null) {
			throw new JennicBootLdrException("No response from sector erase request");
		}
		else if( rspArray[0] != BootLdrMsgType.SECTOR_ERASE_RSP) {
			throw new JennicBootLdrException("Error in response code, received 0x"+tHS(rspArray[0]));
		}
		else if( rspArray[1] != STATUS_OK) {
			throw new JennicBootLdrException("Sector erase failed (" + statusString(rspArray[1]) +")");
		}
		return SUCCESS;
	}


// Write flash
//
// The indexInData is used to tell the routine that the data array may be larger
// than the number of bytes to be written, and the data should start at the given
// index.
//
	static int doWriteFlashMemory(JenFlasher.BiDirPort port, long flashAddr, byte[] data, int indexInData)
		throws IOException
	{
		long startAddr = flashAddr;
		long endAddr   = flashAddr;  // Initial value to avoid warnings.
		int segments;
		int segmentLen;
		int writeLen;
		int dataIndex = indexInData;
		long addr;

		System.out.println("Programming flash starting at addr 0x"+Long.toHexString(flashAddr));

		// Only bytes from indexInData to the end of data are written. Zero bytes skip the loop, so
		// the progress division never sees zero.
		writeLen   = data.length - indexInData;
		segmentLen = FL_MAX_PKT_SIZE;
		// segments only feeds the message below, because avoidBadBoundary can split the data
		// further. For example, 300 bytes at 0x1F0 go as 16, 128, 128 and 28 bytes: 4 requests,
		// not the 3 computed here.
		segments   = writeLen/segmentLen;
		if( segmentLen*segments < writeLen)  segments++;

		if( segments>1) {
			System.out.print("Splitting "+writeLen+" bytes of data into ");
			System.out.println(segments+" segments.");
		}

		startAddr = flashAddr;
		// endAddr is one past the last byte written.
		endAddr  = flashAddr + writeLen;

		if( endAddr > getMaxAddr()) {
			throw new JennicBootLdrException("Data will not fit in flash.");
		}

		writeProgress = 0;

// Initialize the listener, if any, then update it after each segment is processed.

		if( progListener!=null)  progListener.progress(writeProgress);

		addr = flashAddr;
		// The loop ends on address rather than segment count, since segment lengths vary.
		for( int n=0; addr<endAddr; n++) {
			segmentLen = Math.min(data.length-dataIndex, FL_MAX_PKT_SIZE);
			// Each program request stays within one 256-byte block.
			segmentLen = avoidBadBoundary(addr, segmentLen);

			byte[] segmentData = new byte[segmentLen];
			System.arraycopy(data, dataIndex, segmentData, 0, segmentLen);

// The \r on the following print means return carriage without linefeed.
// The space at the end is so that if there are progress percentages
// printed, then the line length does not shrink.

			System.out.print("Segment "+n+" addr 0x"+Long.toHexString(addr));
			System.out.print("  ("+writeProgress+" %)    \r");

			// A request that fails throws; here that counts as a negative result, so it is retried.
			int result;
			try { result = processProgramFlashRequest(port, addr, segmentData); }
			catch (JennicBootLdrException e) { result = FAILED; }
			if( result < 0) {

// Retry up to 20 times.

				int cnt    = 0;
				int maxCnt = 20;
				// At most 20 further attempts, 21 in all, and only while the result is negative.
				while( result < 0 && cnt++<maxCnt) {
					try { result = processProgramFlashRequest(port, addr, segmentData); }
					catch (JennicBootLdrException e) { result = FAILED; }
				}
			}
			if( result < 0) {
				throw new JennicBootLdrException("\nFailed writing flash at address 0x" +Long.toHexString(addr));
			}

			addr += segmentLen;
			dataIndex += segmentLen;
			// The cast applies to the address difference only. For example, 64 of 256 bytes gives
			// 25.
			writeProgress = (int)(addr - startAddr)*100/writeLen;
			if( progListener!=null)  progListener.progress(writeProgress);
		}
		System.out.println("Write progress = "+writeProgress+" %          ");

		writeProgress = 100;
		if( progListener!=null)  progListener.progress(writeProgress);

		System.out.println("\nDone sending data to flash.");
		return SUCCESS;
	}


// Send a program flash command to BL for programming flash at the
// given address with the given data.
//
	static int processProgramFlashRequest(JenFlasher.BiDirPort port, long flashAddr, byte[] data)
				throws IOException
	{
		int d = 0;
		byte[] rspArray;
		byte[] reqArray;
		int len;

		if( flashAddr<0 || data==null) {
			throw new JennicBootLdrException("Bad program flash request");
		}

		len = 5 + data.length;
		reqArray = new byte[len];

		reqArray[0] = BootLdrMsgType.PROGRAM_REQ;

		// The address is sent little-endian in 32 bits, so 0x00012345 goes as 45 23 01 00.
		d = (int)flashAddr;
		reqArray[1] = (byte)( (d>> 0)&0x0FF);
		reqArray[2] = (byte)( (d>> 8)&0x0FF);
		reqArray[3] = (byte)( (d>>16)&0x0FF);
		reqArray[4] = (byte)( (d>>24)&0x0FF);

		System.arraycopy(data, 0, reqArray, 5, data.length);

		sendFlashRequest(port, reqArray, len);

		rspArray = getSerialResponse(port, 1000);
		if( rspArray==null) {
			throw new JennicBootLdrException("No response from program flash request");
		}
		else if( rspArray[0] != BootLdrMsgType.PROGRAM_RSP) {
			throw new JennicBootLdrException("Error in response code, received 0x"+tHS(rspArray[0]));
		}
		else if( rspArray[1] != STATUS_OK) {
			throw new JennicBootLdrException("Program flash failed (" + statusString(rspArray[1]) +")"
					+ " at address 0x" + Long.toHexString(flashAddr));
		}
		return SUCCESS;
	}


// Read flash data

	static byte[] doReadFlashMemory(JenFlasher.BiDirPort port, long flashAddr, int length)
		throws IOException
	{
		byte[] buf = null;
		long startAddr;
		long addr;
		int segments;
		int segmentLen;
		int bufLen;
		int bufIndex;
		byte[] bytesRead;

		if( length<0)  return null;

		addr = flashAddr;
		// Only the start address is checked against the flash size.
		if( addr <0 || addr >= getMaxAddr())  return null;

		// A length of 0 gives an empty array and sends no requests.
		buf = new byte[length];

		startAddr = flashAddr;

		bufLen   = buf.length;
		segmentLen = FL_MAX_PKT_SIZE;
		segments   = bufLen/segmentLen;
		if( segmentLen*segments < bufLen)  segments++;

		if( segments>1) {
			System.out.print("Splitting "+bufLen+" byte request into ");
			System.out.println(segments+" segments.");
		}

		bufIndex = 0;

		readProgress = 0;

// Initialize the listener, if any, then update it after each segment is read.

		if( progListener!=null)  progListener.progress(readProgress);

		for( int n=0; n<segments; n++) {
			segmentLen = Math.min(buf.length - bufIndex, FL_MAX_PKT_SIZE);

// The \r on the following print means return carriage without linefeed.
// The space at the end is so that if there are progress percentages
// printed, then the line length does not shrink.

			System.out.print("Segment "+n+" addr 0x"+Long.toHexString(addr));
			System.out.print("  ("+readProgress+" %)    \r");

			// Reads are not split at 256-byte boundaries, unlike writes.
			bytesRead = processReadFlashRequest(port, addr, segmentLen);
			if( bytesRead==null) {
				throw new JennicBootLdrException("\nError reading flash at address 0x" +Long.toHexString(addr));
			}
			else {
				System.arraycopy(bytesRead, 0, buf, bufIndex, bytesRead.length);
				// Advance by the number of bytes actually returned.
				addr += bytesRead.length;
				bufIndex += bytesRead.length;

				readProgress = (int)(addr - startAddr)*100/length;
				if( progListener!=null)  progListener.progress(readProgress);
			}
		}
		System.out.println("Read progress = "+readProgress+" %          ");

		readProgress = 100;
		if( progListener!=null)  progListener.progress(readProgress);

		System.out.println("\nDone reading data from flash.");
		return buf;
	}


	static byte[] processReadFlashRequest(JenFlasher.BiDirPort port, long flashAddr, int readlen)
				throws IOException
	{
		int d = 0;

		byte[] req;
		byte[] rspArray;
		int len;

		len = 6;

		req = new byte[len];

		req[0] = BootLdrMsgType.READ_REQ;

		d = (int)flashAddr;
		req[1] = (byte)( (d>> 0) & 0x0FF);
		req[2] = (byte)( (d>> 8) & 0x0FF);
		req[3] = (byte)( (d>>16) & 0x0FF);
		req[4] = (byte)( (d>>24) & 0x0FF);

		// Only the low byte of readlen is sent, and 128 fits.
		req[5] = (byte)(readlen & 0x0FF);

		sendFlashRequest(port, req, len);

		rspArray = getSerialResponse(port, 3000);
		if( rspArray==null) {
			throw new JennicBootLdrException("No response from read flash request");
		}
		else if( rspArray[0] != BootLdrMsgType.READ_RSP) {
			throw new JennicBootLdrException("Error in response code, received 0x"+tHS(rspArray[0]));
		}
		else if( rspArray.length > 2) {
			byte[] retArray = new byte[rspArray.length-2];
			System.arraycopy(rspArray, 2, retArray, 0, retArray.length);
			return retArray;
		}
		else return null;
	}
	
	static int processRunRequest( JenFlasher.BiDirPort port, long flashAddr)
			throws IOException
	{
		byte[] rspArray;
		byte[] req;
		int len;

		len = 5;

		req = new byte[len];

		req[0] = BootLdrMsgType.RUN_REQ;

		// The run address uses the same little-endian layout, taken straight from the long.
		req[1] = (byte)( (flashAddr>> 0) & 0x0FF);
		req[2] = (byte)( (flashAddr>> 8) & 0x0FF);
		req[3] = (byte)( (flashAddr>>16) & 0x0FF);
		req[4] = (byte)( (flashAddr>>24) & 0x0FF);

		sendFlashRequest(port, req, len);

		// With trace off, CRC mismatches and truncation are not printed for this reply.
		rspArray = getSerialResponse(port, 3000, false);

		if (rspArray == null || rspArray.length < 2)
			throw new JennicBootLdrException("No response from Run request");
		if (rspArray[0] != BootLdrMsgType.RUN_RSP)
			throw new JennicBootLdrException("Error in response code, received 0x" + tHS(rspArray[0]));
		else {
System.out.println("Received response from run request.");		
			if (rspArray[1] != STATUS_OK)
				throw new JennicBootLdrException("Error in Run request: " + statusString(rspArray[1]));
			else {
System.out.println("Status==OK after run request.");
				return SUCCESS;
			}
		}
	}
	

// Read the flash identification from the flash chip to verify
// the flash type for the module.
//
// Then select the flash type on the remote boot loader.
//
// Then enable writing to flash.

	static int doReadAndSetFlashType(JenFlasher.BiDirPort port)
			throws IOException
	{
		byte flashID;

		flashID = processReadFlashIdRequest(port);
		// The byte widens with sign, so an ID of 0xFF becomes -1, the unknown code.
		flashTypeCode = flashID;

		if( flashTypeCode == -1)
			throw new JennicBootLdrException("Unknown flash type");

		// Printed only after flashTypeCode is set, because the sizes depend on it.
		System.out.print("\nFlash type "+JennicFlashType.toString(flashTypeCode));
		System.out.println(":\tSector size = 0x"+Integer.toHexString(getSectorSize())+", "+getNumSectors()+" sectors");

// The flash base address is hardcoded to zero here.

		if( processSelectFlashTypeRequest(port, 0, flashTypeCode) != SUCCESS) {
			throw new JennicBootLdrException("Could not set flash type for boot loader");
		}
		System.out.println("Successfully set flash type for boot loader.\n");

		if( doEnableFlashWrites(port) != SUCCESS) {
			throw new JennicBootLdrException("Failed to enable writing to flash.");
		}
		return SUCCESS;	
	}


// Send the Read Flash ID request to the target
// and read back the manufacturer ID byte and the
// flash type as a flash ID.

	static byte processReadFlashIdRequest(JenFlasher.BiDirPort port)
			throws IOException
	{
		byte[] rspArray;
		byte[] req;
		int len;

		len = 1;

		req = new byte[len];

		req[0] = BootLdrMsgType.READ_ID_REQ;

		sendFlashRequest(port, req, len);

		rspArray = getSerialResponse(port, 3000);

		if (rspArray == null || rspArray.length < 2)
			throw new JennicBootLdrException("No response from read flash ID request");
		if (rspArray[0] != BootLdrMsgType.READ_ID_RSP)
			throw new JennicBootLdrException("Error in response code, received 0x" + tHS(rspArray[0]));
		else if (rspArray[1] != STATUS_OK)
			throw new JennicBootLdrException("Flash ID request failed (" + statusString(rspArray[1]) +")");
		else if (rspArray.length > 3) {
			// The two bytes after the status byte go to JennicFlashType.getType.
			return JennicFlashType.getType(rspArray[2], rspArray[3]);
		}
		else 
			throw new JennicBootLdrException("Unexpected error in response.");
	}



	static int processSelectFlashTypeRequest(JenFlasher.BiDirPort port, long pFlashBase, int flashID)
			throws IOException
	{
		int d = 0;
		byte[] rspArray;
		byte[] req;
		int len;

		len = 6;

		req = new byte[len];

		req[0] = BootLdrMsgType.SELECT_TYPE_REQ;
		// The flash type code is one byte, followed by the base address little-endian.
		req[1] = (byte)(flashID & 0x0FF);

		d = (int)pFlashBase;
		req[2] = (byte)( (d>> 0) & 0x0FF);
		req[3] = (byte)( (d>> 8) & 0x0FF);
		req[4] = (byte)( (d>>16) & 0x0FF);
		req[5] = (byte)( (d>>24) & 0x0FF);

		sendFlashRequest(port, req, len);

		rspArray = getSerialResponse(port, 3000);
		if (rspArray == null || rspArray.length < 2) 
			throw new JennicBootLdrException("No response from select flash type request");
		else if (rspArray[0] != BootLdrMsgType.SELECT_TYPE_RSP)
			throw new JennicBootLdrException("Error in response code, received 0x"+tHS(rspArray[0]));
		else if (rspArray[1] != STATUS_OK)
			throw new JennicBootLdrException("Error in flash ID request: "+statusString(rspArray[1]));
		return SUCCESS;
	}
	


	static int doEnableFlashWrites(JenFlasher.BiDirPort port)
			throws IOException
	{
		byte[] rspArray;
		byte[] req;
		int len;

		len = 2;

		req = new byte[len];

		req[0] = BootLdrMsgType.WRITE_SR_REQ;
		req[1] = (byte)0; // All protection bits cleared

		sendFlashRequest(port, req, len);

		rspArray = getSerialResponse(port, 3000);
		if (rspArray == null || rspArray.length < 2) 
			throw new JennicBootLdrException("No response from write SR request");
		else if (rspArray[0] != BootLdrMsgType.WRITE_SR_RSP)
			throw new JennicBootLdrException("Error in response code, received 0x"+tHS(rspArray[0]));
		else if (rspArray[1] != STATUS_OK)
			throw new JennicBootLdrException("Error in write SR request: " + statusString(rspArray[1]));
		return SUCCESS;
	}
	


	static void sendFlashRequest(JenFlasher.BiDirPort port, byte[] req, int len)
	{
		int i         = 0;
		byte checksum = 0;

		if (req == null) return;
		if ( len   <= 0) return;

		// The checksum is the XOR of the length byte and every payload byte. For req {7} the
		// length byte is 2 and the checksum is 2^7 = 5.
		for( i=0, checksum=(byte)(len+1); i<len; i++)
			checksum ^= req[i];

		// The length byte counts the payload plus the trailing checksum byte.
		writePort(port, len+1);

		writePortArray(port, req);

		writePort(port, checksum);
	}



	static int getAvailBytesWait(JenFlasher.BiDirPort port, int millisecs)
				throws IOException
	{
		int bytesAvail;
		int n = 0;

		int loopTime = 20; // Poll interval in ms
		int maxLoops;

		// A non-positive wait means 1000 ms.
		if( millisecs<=0)  millisecs = 1000;
		// Polls every 20 ms, so 3000 ms allows up to 150 polls. Returns 0 on timeout.
		maxLoops = millisecs/loopTime;

		bytesAvail = port.getInputStream().available();
		while( bytesAvail<=0 && n++<maxLoops) {  // Timeout if at least millisecs passed
			pause(loopTime);
			bytesAvail = port.getInputStream().available();
		}
		return bytesAvail;
	}


	static byte[] getSerialResponse(JenFlasher.BiDirPort port, int maxWait) {
		return getSerialResponse(port, maxWait, true);
	}

	static byte[] getSerialResponse(JenFlasher.BiDirPort port, int maxWait, boolean trace)
	{
	    boolean debug = false;   // enables a byte-level dump of the response
	    
		int byteCount = 0;

		byte[] buf = null;
		byte crc,rCrc;
		int rspLen = -1;

		int bytesRead = 0;

		try {
			byteCount = getAvailBytesWait(port, maxWait);
			if( byteCount <= 0) {
				System.out.println(" === No bytes found on port");
				return null;
			}

// First byte should be the rcv length byte (data bytes plus crc byte).

			rspLen = port.getInputStream().read();
			// A zero length byte means no response.
			if( rspLen==0x0) {
				System.out.println(" === Null byte found on port (no response)");
				return null;
			}
			byteCount--;
			bytesRead++;

			// Seed the XOR with the length byte, the same way sendFlashRequest builds its
			// checksum.
			crc = (byte)rspLen;

			if( debug) {
				System.out.println(" === Receiving "+(rspLen-1)+" byte response");  // minus 1 for crc byte
			}

			if( debug)  System.out.println("--------------------------------");

			// buf holds type, status and data, but not the checksum byte. A length byte of 1 gives
			// an empty buf.
			buf = new byte[rspLen-1];  // minus 1 for crc byte

			for( int n=0; n<rspLen-1; n++) {   // minus 1 for crc byte
				if( byteCount > 0) {
					byteCount--;
					bytesRead++;

					buf[n] = (byte)port.getInputStream().read();
					crc ^= buf[n];

					if( debug) {
						if( n == 0)  System.out.print(" "+BootLdrMsgType.toString(buf[0]));
						else         System.out.print(" "+tHS(buf[n]));
					}
				}
				else {
// Wait up to maxWait ms to receive next byte.

					byteCount = getAvailBytesWait(port, maxWait);

					if( byteCount > 0) {
						byteCount--;
						bytesRead++;

						buf[n] = (byte)port.getInputStream().read();
						crc ^= buf[n];

						if( debug) {
							if( n == 0)  System.out.print(" "+BootLdrMsgType.toString(buf[0]));
							else         System.out.print(" "+tHS(buf[n]));
						}
					}
					else break;
				}
			}

			if( debug)  System.out.println();

			if( byteCount <= 0) {

// One more chance to receive the checksum byte, else the reply counts as truncated.

				byteCount = getAvailBytesWait(port, maxWait);
			}

			if( byteCount > 0) {
				rCrc = (byte)port.getInputStream().read();
				byteCount--;
				bytesRead++;

				if( crc != rCrc) {

// A CRC mismatch returns no data, as if there were no response.

					if( trace) {
						System.out.println("CRC mismatch error ("+tHS(crc)+" != "+tHS(rCrc)+")");
					}
					return null;
				}
				else if( debug) {
					System.out.println("CRC matched ("+tHS(crc)+")");
				}
			}
		}
		catch (IOException e) {
			System.out.println("Exception reading serial port "+port.getName()+": "+e);
		}

		// A complete reply reads the length byte, rspLen-1 data bytes and the checksum, so
		// bytesRead-1 equals rspLen.
		if( bytesRead-1 < rspLen) {  // bytesRead-1 to exclude the length byte
			if( trace)  System.out.println("TRUNCATED RESPONSE: Expected "+rspLen+" bytes, got "+(bytesRead-1));
			return null;
		}

		if( debug)  System.out.println("-------- Total "+bytesRead+" bytes --------");
		// Null comes from no bytes at all, a zero length byte, a short reply (an IOException always
		// leaves one) or a checksum mismatch, so callers see only complete, checked replies.
		return buf;
	}


	static int processSerialInput(JenFlasher.BiDirPort port)
		throws IOException
	{
		int byteCount = 0;
		int readByte;
		
		try {
			// Drains only bytes already available, without waiting. Zero bytes are counted but not
			// printed.
			byteCount = port.getInputStream().available();
			if( byteCount <= 0) {
				return SUCCESS;
			}
			System.out.println("Port appears to have "+byteCount+" bytes available.");
			System.out.println("------------------------------");

			for( int n=0; n<byteCount; n++) {
				readByte=port.getInputStream().read();
				if( readByte >0)  System.out.print(" "+tHS((byte)readByte));
			}
			System.out.println();
		}
		catch (IOException e) {
			System.out.println("Exception reading serial port "+port.getName()+": "+e);
			return FAILED;
		}
		
		System.out.println("-------- recd "+byteCount+" bytes --------");
		return SUCCESS;
	}
	
	
	// Limits len so that a write starting at addr does not cross a 256-byte boundary.
	static int avoidBadBoundary(long addr, int len)
	{
		// Worked example: addr 0x1F0 with len 128 gives 16, while addr 0x200 with len 128 gives
		// 128.
		int nextBoundary = 256 * (int)(1 + addr/256);

		int newLen = nextBoundary - (int)addr;

		if( newLen > len)  return len;
		else               return newLen;
	}



/* -----------------------------------------------------------------------------
 * Write a byte to the serial output
 */

	static int   writePort(JenFlasher.BiDirPort port, int b)
	{
		if( port == null) {
 			System.out.println("writePort : port not open");
			return FAILED;
		}

		try {
			// OutputStream.write sends only the low 8 bits, so the int length and the
			// sign-extended checksum each go out as one byte.
			port.getOutputStream().write(b);
		}
		catch (IOException e) {
			System.out.println("Error writing to port "+port.getName()+": "+e);
			return FAILED;
		}

		return SUCCESS;
	}
 

	/**
	 * The lock is on the class. An empty array returns FAILED, and writing stops at the first failed
	 * byte.
	 */
	static synchronized int writePortArray(JenFlasher.BiDirPort port, byte[] data)
	{
		if( port == null) {
 			System.out.println("writePortArray : port not open");
			return FAILED;
		}

		if( data.length <= 0)  return FAILED;
		
		for( int n=0; n<data.length; n++) {
			if( writePort(port, data[n])== FAILED)  return FAILED;
		}
		return SUCCESS;
	}
 

}
