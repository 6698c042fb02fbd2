/*
 * Holds the boot loader's message type codes and turns a code into its name for messages. Each
 * response code is its request code plus one, so a request and its reply sit next to each other in
 * the table and in the switch below.
 */
package com.tridium.platJen6lp.jenFlasher;

/**
 * Names of the boot loader message types. A response type is its request type plus one.
 */
public class BootLdrMsgType
{
	/**
	 * Codes run from 7 to 16 in request and response pairs, then jump to the pairs at 33, 37 and
	 * 44. toString prints any code in the gaps in hex.
	 */
	public static final byte BULK_ERASE_REQ   = 7;
	public static final byte BULK_ERASE_RSP   = 8;
	public static final byte PROGRAM_REQ      = 9;
	public static final byte PROGRAM_RSP      = 10;
	public static final byte READ_REQ         = 11;
	public static final byte READ_RSP         = 12;
	public static final byte SECTOR_ERASE_REQ = 13;
	public static final byte SECTOR_ERASE_RSP = 14;
	public static final byte WRITE_SR_REQ     = 15;
	public static final byte WRITE_SR_RSP     = 16;
	public static final byte RUN_REQ          = 33;
	public static final byte RUN_RSP          = 34;
	public static final byte READ_ID_REQ      = 37;
	public static final byte READ_ID_RSP      = 38;
	public static final byte SELECT_TYPE_REQ  = 44;
	public static final byte SELECT_TYPE_RSP  = 45;

	/**
	 * Unknown types give their hex value, e.g. 0x63.
	 */
	public static String toString(byte type)
	{
		// A switch on a byte works here because every case is a compile-time byte constant. Two
		// constants with the same value would stop the switch from compiling.
		switch(type) {
			case BULK_ERASE_REQ :	return "BULK_ERASE_REQ";
			case BULK_ERASE_RSP :	return "BULK_ERASE_RSP";
			case PROGRAM_REQ :		return "PROGRAM_REQ";
			case PROGRAM_RSP :		return "PROGRAM_RSP";
			case READ_REQ :			return "READ_REQ";
			case READ_RSP :			return "READ_RSP";
			case SECTOR_ERASE_REQ :	return "SECTOR_ERASE_REQ";
			case SECTOR_ERASE_RSP :	return "SECTOR_ERASE_RSP";
			case WRITE_SR_REQ :		return "WRITE_SR_REQ";
			case WRITE_SR_RSP :		return "WRITE_SR_RSP";
			case RUN_REQ :			return "RUN_REQ";
			case RUN_RSP :			return "RUN_RSP";
			case READ_ID_REQ :		return "READ_ID_REQ";
			case READ_ID_RSP :		return "READ_ID_RSP";
			case SELECT_TYPE_REQ :	return "SELECT_TYPE_REQ";
			case SELECT_TYPE_RSP :	return "SELECT_TYPE_RSP";
			// Any code not listed above lands here, negative bytes included. JennicBootLdr.tHS
			// gives the digits.
			default :				return "0x"+JennicBootLdr.tHS(type);
		}
	}
}
