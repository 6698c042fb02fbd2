package com.tridium.platJen6lp.jenFlasher;

/**
 * The Jennic parts JenFlasher knows, with the layout of their flash images.
 *
 * Sector 0 holds the boot image. Its code starts at the reset address 0x80; the bytes before it
 * hold the 8-byte MAC address at 0x30 and the 64-byte tridium region at 0x40, whose first bytes
 * take the file header of the boot image (4-byte magic number, type, flags, 16-bit length).
 * Addresses are offsets into a sector. Lookups of a part not listed give null or -1.
 */
public class JennicPartNumber
{
	static final JennicPartNumber[] parts = {
		new JennicPartNumber("JN5139T01"),
	};

	String name;
	int resetAddr        = 0x80;
	int sectorSize       = 0x10000;
	int macRegionAddr    = 0x30;
	int macRegionSize    = 8;
	int tridRegionAddr   = 0x40;
	int tridRegionSize   = 64;
	int magicNumber      = 0x4A4E3531;   // "JN51"
	int magicWidth       = 4;
	int extraBootFileBytes = 0;          // leading bytes of a boot image file not written to flash

	JennicPartNumber(String name)
	{
		this.name = name;
	}

	/**
	 * Returns null for a part that is not supported.
	 */
	public static JennicPartNumber getPart(String partNum)
	{
		if( partNum==null)  return null;
		for( int i=0; i<parts.length; i++) {
			if( parts[i].name.equalsIgnoreCase(partNum.trim()))  return parts[i];
		}
		return null;
	}

	public static int getResetAddr(String partNum)
	{
		JennicPartNumber p = getPart(partNum);
		return p==null ? -1 : p.resetAddr;
	}

	public static int getSectorSize(String partNum)
	{
		JennicPartNumber p = getPart(partNum);
		return p==null ? -1 : p.sectorSize;
	}

	public static int getMacRegionAddr(String partNum)
	{
		JennicPartNumber p = getPart(partNum);
		return p==null ? -1 : p.macRegionAddr;
	}

	/**
	 * Where the MAC region lies in a boot image file: its flash offset plus the leading file bytes
	 * that are not written.
	 */
	public static int getMacRegionAddrInFile(String partNum)
	{
		JennicPartNumber p = getPart(partNum);
		return p==null ? -1 : p.macRegionAddr + p.extraBootFileBytes;
	}

	public static int getMacRegionSize(String partNum)
	{
		JennicPartNumber p = getPart(partNum);
		return p==null ? -1 : p.macRegionSize;
	}

	public static int getTridRegionAddr(String partNum)
	{
		JennicPartNumber p = getPart(partNum);
		return p==null ? -1 : p.tridRegionAddr;
	}

	public static int getTridRegionAddrInFile(String partNum)
	{
		JennicPartNumber p = getPart(partNum);
		return p==null ? -1 : p.tridRegionAddr + p.extraBootFileBytes;
	}

	public static int getTridRegionSize(String partNum)
	{
		JennicPartNumber p = getPart(partNum);
		return p==null ? -1 : p.tridRegionSize;
	}

	public static int getMagicNumber(String partNum)
	{
		JennicPartNumber p = getPart(partNum);
		return p==null ? -1 : p.magicNumber;
	}

	public static int getMagicWidth(String partNum)
	{
		JennicPartNumber p = getPart(partNum);
		return p==null ? -1 : p.magicWidth;
	}

	public static int getExtraBootFileBytes(String partNum)
	{
		JennicPartNumber p = getPart(partNum);
		return p==null ? -1 : p.extraBootFileBytes;
	}
}
