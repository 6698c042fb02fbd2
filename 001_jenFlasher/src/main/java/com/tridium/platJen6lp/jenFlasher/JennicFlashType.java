package com.tridium.platJen6lp.jenFlasher;

/**
 * The serial flash chips the boot loader can drive. A chip is found by the manufacturer and
 * device (electronic signature) bytes its datasheet gives; its type code is what the select flash
 * type request sends.
 */
public class JennicFlashType
{
	public static final byte ST_M25P10A   = 0;
	public static final byte SST_25VF010A = 1;
	public static final byte ATMEL_25F512 = 2;
	public static final byte ST_M25P40    = 3;

	//                        type code      manufacturer, device, sector size, sectors
	static final int[][] chips = {
		{ ST_M25P10A,   0x20, 0x10, 0x8000,  4 },
		{ SST_25VF010A, 0xBF, 0x49, 0x8000,  4 },
		{ ATMEL_25F512, 0x1F, 0x65, 0x8000,  2 },
		{ ST_M25P40,    0x20, 0x12, 0x10000, 8 },
	};
	static final String[] names = { "ST M25P10-A", "SST 25VF010A", "Atmel AT25F512", "ST M25P40" };

	/**
	 * Returns the type code, or -1 for an unknown chip.
	 */
	public static byte getType(byte manufacturerId, byte deviceId)
	{
		for( int i=0; i<chips.length; i++) {
			if( chips[i][1]==(manufacturerId&0xFF) && chips[i][2]==(deviceId&0xFF))  return (byte)chips[i][0];
		}
		return -1;
	}

	static int[] chip(int type)
	{
		if( type<0 || type>=chips.length)  return null;
		return chips[type];
	}

	/**
	 * Returns -1 for an unknown type.
	 */
	public static int getSectorSize(int type)
	{
		int[] c = chip(type);
		return c==null ? -1 : c[3];
	}

	/**
	 * Returns 0 for an unknown type.
	 */
	public static int getNumSectors(int type)
	{
		int[] c = chip(type);
		return c==null ? 0 : c[4];
	}

	public static String toString(int type)
	{
		if( chip(type)==null)  return "unknown ("+type+")";
		return names[type];
	}
}
