package com.tridium.platJen6lp.jenFlasher;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Programs flash on Jennic device.
 */
public class JenFlasher
{

// Constants
public final static int SUCCESS = 0;
public final static int FAILED = -1;
public final static int EXIT_NOW = 1;
static String bootImageTypes = "sS";

/**
 * One shared file image: 'n' and 't' set it, 'c' patches it, and 'f' and 'z' write it to flash.
 */
static JenFlashFile inputFile = new JenFlashFile();
static String EnvVarDelimiters = "%";  // delimits names of system properties to substitute


/**
 * Every region address, size and header lookup below uses this part number, so 'u' changes them
 * for all later commands.
 */
static String jenPartNum = "JN5139T01";  // default part

/**
 * The caches are static. They persist across commands and included scripts until a later 'k'
 * replaces them.
 */
static FlashDataCache macCache = null;
static FlashDataCache tridCache = null;
static FlashDataCache sectorCache = null;
static FlashDataCache rangeCache = null;

/**
 * Sector base address plus the part's region offset.
 */
public static
long getMacRegionAddr(int sector) { return JennicBootLdr.getSectorAddr(sector) + JennicPartNumber.getMacRegionAddr(jenPartNum); }
public static
int getMacLocationInFile() { return JennicPartNumber.getMacRegionAddrInFile(jenPartNum); }
public static
int getMacSize() { return JennicPartNumber.getMacRegionSize(jenPartNum); }
public static
long getTridRegionAddr(int sector) { return JennicBootLdr.getSectorAddr(sector) + JennicPartNumber.getTridRegionAddr(jenPartNum); }
public static
int getTridLocationInFile() { return JennicPartNumber.getTridRegionAddrInFile(jenPartNum); }
public static
int getTridSize() { return JennicPartNumber.getTridRegionSize(jenPartNum); }
public static
int getWriteProgress() { return JennicBootLdr.getWriteProgress(); }
/**
 * Magic width plus 4 bytes: type, flags and 16-bit size.
 */
public static
int getFileHdrSize() { return JennicPartNumber.getMagicWidth(jenPartNum) + JenFlashFile.HDR_DATA_WIDTH; }
/**
 * 's' and 'S' mark boot images.
 */
public static
boolean isBootImageType(int ft) { return bootImageTypes.indexOf(ft) >= 0; }
public static
int getBootImageOffset() {
    // A negative value from the part table is clamped to 0.
    int ret = JennicPartNumber.getExtraBootFileBytes(jenPartNum);
    if (ret < 0) ret = 0;
    return ret;
}


/**
 * It is concatenated directly, so it needs its own trailing separator.
 */
static String globalPath = "";               // this abs path is prepended to all relative paths
static String archFilename = null;           // archive searched for subsequent filenames
/**
 * Incremented for each 'i' include and decremented when an include's EXIT_NOW reaches the
 * enclosing loop.
 */
static int includeLevel = 0;                 // notes nesting level of input scripts

static JenFlashScripter.ProgressListener nameListener = null;           // for progress callbacks


/**
 * Always two lowercase hex digits: -1 gives "ff" and 5 gives "05".
 */
static String tHS(byte b) { String s = Integer.toHexString(b&0xFF); if (s.length()==1) return "0"+s; return s; }
/**
 * For example, -1 gives 255.
 */
static int unsgn(byte b) { return b < 0 ? b + 256 : b; }
/**
 * Screens the subcommand letter. An empty argument fails, so a bare 'a', 'c', 'd', 'k' or 'm' does
 * nothing.
 */
static boolean argStringOk(String arg, String firstByteAllowed) {
    if (arg == null || arg.length() <= 0) return false;  // null or no args
    if (firstByteAllowed == null) return true;           // no screening wanted
    if (firstByteAllowed.indexOf(arg.charAt(0)) >= 0) return true;  // 1st char in allowed list
    return false;       // no match found
}

static
void formatHex(byte[] b) {

    if (b == null) return;
    for (int i = 0; i < b.length; i++) {
        // A new line comes before every group of 8 bytes, the first included.
        if (i%8 == 0) System.out.println();
        System.out.print(" " + tHS(b[i]));
    }
    System.out.println();
}

static
String pchar(byte b) {
    int i = unsgn(b);
    // Only printable ASCII is shown; everything else prints as '.'.
    if (i >= 32 && i <= 126) return ""+(char)i;
    return ".";
}

static
void formatHexAsc(byte[] b) {
    formatHexAsc(b, -1);
}

/**
 * Prints the bytes as hex and ascii, 16 per line.  If 'organizeTo' is not negative, lines are
 * aligned to that address and labelled with it; otherwise the data is printed from position 0.
 */
static
void formatHexAsc(byte[] b, long organizeTo) {

    if (b == null) return;
    int consecutive = 16;

    // With organizeTo = 0x1005 and 20 bytes, lines start at 0x1000 and the end is 0x1000 + 5 + 20
    // = 0x1019, rounded up to 0x1020. That gives two lines: 5 blank slots, then 20 data bytes,
    // then 7 blank slots.
    long startWriteAt = organizeTo < 0 ? 0 : organizeTo - (organizeTo % consecutive);  // rounds down to line start
    long endWriteAt = startWriteAt + (organizeTo % consecutive) + b.length;  // 1st byte just off end of array
    if (organizeTo >= 0) {      // expand if necessary for fix width
        if (endWriteAt % consecutive != 0) endWriteAt += consecutive - (endWriteAt % consecutive);
    }
    else endWriteAt = b.length;     // if no organizing requested, write exactly our data
    long dataStart = organizeTo < 0 ? 0 : organizeTo;  // first position holding data

    int dataloc = 0;  // runs thru b[]
    Long lastlin = null;
    String hexstr = "";
    String ascstr = "";
    System.out.println();
    for (long src=startWriteAt; src<endWriteAt; src++) {  // src runs thru written elements
        if (src % consecutive == 0) {  // write it out
            if (lastlin != null) {   // at every line boundary, except, of course, the first
                System.out.printf("%08x:    %s    %s\n", lastlin, hexstr, ascstr);
            }
            lastlin = src;  // setup for next line
            hexstr = "";
            ascstr = "";
        }
        if (src < dataStart || src >= (dataStart + b.length)) {       // write 3 spaces at beginning or end to keep it aligned
            hexstr += "   ";
            ascstr += " ";
            continue;
        }
        hexstr += " " + tHS(b[dataloc]);
        ascstr += pchar(b[dataloc]);
        dataloc ++;
    }
    System.out.printf("%08x:    %s    %s\n", lastlin, hexstr, ascstr);  // write last chunk
}

/**
 * Reads the available contents of the stream.
 * @return the bytes read, or null if nothing could be read
 */
public static
byte[] readAllInput(InputStream in) throws IOException {

    // The buffer is sized by available() at entry. A stream reporting nothing yet returns null
    // rather than blocking. Reading goes in chunks of at most that size until end of stream or
    // until count reaches avail.
    int avail = in.available();
    if (avail <= 0) return null;
    int count = 0;
    byte[] buf = new byte[avail];
    ByteArrayOutputStream bos = new ByteArrayOutputStream(avail);
    int read;
    while (count < avail) {
        read = in.read(buf);
        if (read < 0) break;
        bos.write(buf, 0, read);
        count += read;
    }
    if (count <= 0) return null;
    return bos.toByteArray();
}


public static
class BiDirPort
{
    InputStream in = null;
    OutputStream out = null;
    String name = "NoName";

    public
    BiDirPort(InputStream istr, OutputStream ostr, String name) throws IOException
    {
        in = istr;
        out = ostr;
        this.name = name;
    }

    public InputStream getInputStream() { return in; }
    public OutputStream getOutputStream() { return out; }
    public String getName() { return name; }
}


public static
int programTheFlash(BiDirPort port, BufferedReader instr, boolean interactive, JenFlashScripter.ProgressListener lstnr) throws IOException, JenFlasherException {

    // Both listeners are static and stay set for later calls made without a listener.
    nameListener = lstnr;
    JennicBootLdr.progListener = lstnr;
    return programTheFlash(port, instr, interactive);
}

public static
int programTheFlash(BiDirPort port, BufferedReader instr, boolean interactive) throws IOException, JenFlasherException {

    // This runs on every call, so each 'i' include reinitializes the boot loader before its first
    // command.
    int ret = JennicBootLdr.doReadAndSetFlashType(port);
    int level = includeLevel;  // this loop's own include level
    if (ret != SUCCESS)  {
        System.out.println("Could not initialize boot loader.  Exiting.");
        return FAILED;
    }
    System.out.println("Jennic module type currently set to default: " + JenFlasher.jenPartNum);  // remind
    String cmd;
    // Any result other than SUCCESS, FAILED or EXIT_NOW, ends the loop even in interactive mode. In
    // script mode processCmd has already turned FAILED into an exception.
    while (ret == SUCCESS) {
        if (interactive) System.out.println("\nEnter command when ready (h for help):  ");
        cmd = instr.readLine();

        // End of input counts as quit.
        if (cmd == null) return EXIT_NOW;
        if (!interactive && cmd.length() > 0 && cmd.charAt(0) != '#') System.out.println();  // print blank line for each cmd
        try {
            ret = JenFlasher.processCmd(port, cmd, interactive);
        } catch (JenFlasherException | RuntimeException e) {
            // Scripts stop at the first command error. Interactive sessions print the error, a
            // command missing its argument included, and keep reading.
            if (!interactive) throw e;
            System.out.println("JenFlasher command error: " + e);
        }
        // An included script ends with EXIT_NOW, either at end of input or on 'q'. In the loop that
        // ran the include, that only pops one include level and the enclosing script keeps going,
        // so 'q' inside an include does not end the outer session.
        if (ret == EXIT_NOW && includeLevel > level) {
            includeLevel --;
            ret = SUCCESS;
        }
        // This runs after every line, blank ones included, so bytes the device sends unasked are
        // shown between commands, as the help text says.
        JennicBootLdr.processSerialInput(port);
    }
    return ret;
}



/**
 * Returns exactly 'numArgs' bytes, or null if any of them is negative.
 */
static
byte[] extractHexData(String line, int startArg, int numArgs) throws JenFlasherException {

    byte[] bytes = new byte[numArgs];
    long l;
    for (int i = 0; i < numArgs; i++) {
        l = extractArg(line, i+startArg, 16);
        // A negative value aborts the whole array. Values above 0xff keep only their low 8 bits,
        // so 0x1ff gives 0xff.
        if (l < 0) return null;
        else bytes[i] = (byte)l;
    }
    return bytes;
}

/**
 * Arguments are counted from 1 over whitespace-separated tokens. A leading blank makes one empty
 * token, which is skipped. So for the 'r' argument " 1000 16" arg 1 is "1000", but for "b 2" (from
 * "ab 2") arg 1 is the subcommand letter and the sector is arg 2. Long.parseLong accepts a sign,
 * so negative values come through.
 */
static
long extractArg(String line, int argNum, int radix) throws JenFlasherException {
    long ret = -1;
    String[] args = line.split("\\s+");
    int startArgNum = 0;
    if (startArgNum + argNum > args.length) {
        throw new JenFlasherException("Not enough arguments to extract arg " + argNum);
    }
    for (; startArgNum < argNum && args[startArgNum].trim().length() == 0; startArgNum++) ;  // skip leading empty strings
    if (startArgNum + argNum > args.length) {
        throw new JenFlasherException("Not enough valid arguments");
    }
    String arg = args[startArgNum + argNum - 1];  // where we want to be!

    try {
        ret = Long.parseLong(arg, radix);
    } catch (NumberFormatException e) {
        throw new JenFlasherException("Invalid argument '" + arg + "'");
    }
    return ret;
}

static
int processCmd(BiDirPort p, String cmd, boolean interactive) throws IOException {

    if (cmd == null || cmd.length() == 0) return SUCCESS;  // in this app, null cmds are ok
    String arg = cmd.substring(1);
    String[] whiteSpaceArg;
    int ret = SUCCESS;
    int sectorNum = 0;

    if (cmd.length() > 0) switch (cmd.charAt(0)) {

        case '#':      // comment in input script
            break;

        case 'a':      // ab=both, m=mac, t=trid.  optional dec sector# arg
            if (!argStringOk(arg, "bmt")) break;
            // This stays FAILED unless at least one region was read.
            ret = FAILED;
            try {
                // The sector is optional. A missing or unparsable token means sector 0.
                sectorNum = (int)extractArg(arg, 2, 10);
            } catch (JenFlasherException ex) {
                sectorNum = 0;
            }
            if (arg.charAt(0) == 'b' || arg.charAt(0) == 'm') {
                byte[] cache = JennicBootLdr.doReadFlashMemory(p, getMacRegionAddr(sectorNum), getMacSize());
                if (cache != null) {
                    System.out.println("Flash addr=0x" + Long.toHexString(getMacRegionAddr(sectorNum)) + " : ");
                    formatHexAsc(cache, getMacRegionAddr(sectorNum));
                    ret = SUCCESS;
                }
            }
            if (arg.charAt(0) == 'b' || arg.charAt(0) == 't') {
                long tridRegionAddr = getTridRegionAddr(sectorNum);
                if (tridRegionAddr < 0) {       // Tridium not supported on this part
                    throw new JenFlasherException("No tridium region on '" + JenFlasher.jenPartNum + "'.");
                }
                byte[] cache = JennicBootLdr.doReadFlashMemory(p, tridRegionAddr, getTridSize());
                if (cache != null) {
                    System.out.println("Flash addr=0x" + Long.toHexString(tridRegionAddr) + " : ");
                    formatHexAsc(cache, tridRegionAddr);
                    ret = SUCCESS;
                }
            }
            break;


        case 'c':      // cb=cp cached MAC & trid into cached file data, m/t for 1 only
            if (!argStringOk(arg, "mtb")) break;
            if (arg.charAt(0) == 'b' || arg.charAt(0) == 't') {
                // Tridium is handled first, so for 'cb' a tridium failure throws before MAC is
                // copied.
                if (inputFile.isReady() && tridCache != null) ret = inputFile.setTridRegionData(tridCache.data);
                else ret = FAILED;
                if (ret != SUCCESS) throw new JenFlasherException("Failed to copy 'tridium' region into file data.");
                else System.out.println("Copied 'tridium' region into file data.");
            }
            if (arg.charAt(0) == 'b' || arg.charAt(0) == 'm') {
                if (inputFile.isReady() && macCache != null) ret = inputFile.setMacRegionData(macCache.data);
                else ret = FAILED;
                if (ret != SUCCESS) throw new JenFlasherException("Failed to copy 'mac' region into file data.");
                else System.out.println("Copied 'mac' region into file data.");
            }
            break;

        case 'd':      // dump cached data to disk file. dr=range, ds=sector
            if (!argStringOk(arg, "rs")) break;
        switch (arg.charAt(0)) {
            case 'r':
                String rangefile = arg.substring(1).trim();
                if (rangeCache != null) ret = inputFile.writeDataToDisk(rangeCache.data, rangefile);
                else ret = FAILED;
                if (ret != SUCCESS) throw new JenFlasherException("Failed to write range data to file " + rangefile);
                break;
              case 's':
                String sectorfile = arg.substring(1).trim();
                if (sectorCache != null) ret = inputFile.writeDataToDisk(sectorCache.data, sectorfile);
                else ret = FAILED;
                if (ret != SUCCESS) throw new JenFlasherException("Failed to write sector data to file " + sectorfile);
                break;
            }
            break;

        case 'e':      // erases whole chip
            JennicBootLdr.processBulkEraseRequest(p);
            break;

        case 'f':      // prog a partition, address arg, get bytes to write from file
            long addr = extractArg(arg, 1, 16);
            ret = JenFlasher.programFlashFromFile(p, inputFile, addr, false);
            break;

        case 'h':      // help
            printCmdList();  // help
            break;

        case 'i':      // include another file with cmds for the boot loader
            String filnam = arg.trim();
            JenInputFile depfile = new JenInputFile(JenFlasher.archFilename, filnam);
            if (!depfile.isReady()) throw new JenFlasherException("File '" + filnam + "' could not be opened.");
            // The script text is decoded with the platform default charset. It is read from the
            // archive when 'na' has set one.
            String cmdfil = new String(depfile.filedata);
            depfile.setArchname(null);  // releases its archive
            BufferedReader br = new BufferedReader(new StringReader(cmdfil));
            if (br == null) throw new JenFlasherException("Error in file '" + filnam + "'");
            // Incremented before the nested call so the enclosing loop can tell an include's
            // EXIT_NOW from a real quit.
            includeLevel ++;  // includes nest
            // The nested script always runs non-interactive, so any failure in it throws out
            // through this command, leaving its level. Its end returns EXIT_NOW, which the
            // enclosing loop turns back into SUCCESS.
            try {
                ret = programTheFlash(p, br, false); // recursion!
            } catch (IOException | RuntimeException e) {
                includeLevel --;
                throw e;
            }
            break;

        case 'j':      // jump to addr and execute
            ret = JennicBootLdr.processRunRequest(p, extractArg(arg, 1, 16));    // jump to arg
            break;

        case 'k':      // cache for restore.  b=both mac & trid, m=mac only, t=trid, s=sector, r=range
            if (!argStringOk(arg, "mtbsr")) break;
            sectorNum = 0;
            // For 'kr' the second token is the hex start address, not a sector, so no sector
            // number is parsed.
            if (arg.charAt(0) != 'r') try {
                sectorNum = (int)extractArg(arg, 2, 10);
            } catch (JenFlasherException ex) {
                sectorNum = 0;
            }
            if (arg.charAt(0) == 'b' || arg.charAt(0) == 't') {
                // The offset equals the header size, so a later restore rewrites the tridium
                // region except its leading header bytes.
                tridCache = FlashDataCache.make(p, getTridRegionAddr(sectorNum), getTridSize(), getFileHdrSize());
                if (tridCache == null) throw new JenFlasherException("Failed to cache 'tridium' region.");
            }
            if (arg.charAt(0) == 'b' || arg.charAt(0) == 'm') {
                macCache = FlashDataCache.make(p, getMacRegionAddr(sectorNum), getMacSize());
                if (macCache == null) throw new JenFlasherException("Failed to cache 'MAC' region.");
            }
            if (arg.charAt(0) == 's') {
                sectorCache = FlashDataCache.make(p, JennicBootLdr.getSectorAddr(sectorNum), JennicBootLdr.getSectorSize());
                if (sectorCache == null) throw new JenFlasherException("Failed to cache sector " + sectorNum + ".");
            }
            if (arg.charAt(0) == 'r') {
                addr = extractArg(arg, 2, 16);
                int len = (int)extractArg(arg, 3, 10);
                rangeCache = FlashDataCache.make(p, addr, len);
                if (rangeCache == null) throw new JenFlasherException("Failed to cache " + len + " bytes starting at 0x" + Long.toHexString(addr) + ".");
            }
            break;

        case 'm':      // restore cached data: mb=mac & trid, mm=mac, mt=trid, mz=sector; modify cached data: mc=mac, mk=trid, ms=sector, mr=range
            if (!argStringOk(arg, "bckmrstz")) break;
            if (arg.charAt(0) == 'b' || arg.charAt(0) == 'm') {
                if (macCache != null) ret = macCache.restore(p);
                else ret = FAILED;
                if (ret != SUCCESS) throw new JenFlasherException("Failed to restore MAC region from cache.");
            }
            if (arg.charAt(0) == 'b' || arg.charAt(0) == 't') {
                if (tridCache != null) ret = tridCache.restore(p);
                else ret = FAILED;
                if (ret != SUCCESS) throw new JenFlasherException("Failed to restore tridium region from cache.");
            }
            if (arg.charAt(0) == 'z') {
                if (sectorCache != null) ret = sectorCache.restore(p);
                else ret = FAILED;
                if (ret != SUCCESS) throw new JenFlasherException("Failed to restore sector data from cache.");
            }
            if ("ckrs".indexOf(arg.charAt(0)) >= 0) {       // modify cached data
                // From "c 3 2 aa bb" the index is 3, the count is 2, and the data bytes start at
                // token 4.
                int cindx = (int)extractArg(arg, 2, 10);  // index byte to modify
                int narg = (int)extractArg(arg, 3, 10);   // # bytes
                // This is null if any data byte parsed negative; modify and modbits then return
                // FAILED.
                byte[] mbytes = extractHexData(arg, 4, narg);
                FlashDataCache cache = null;
                switch (arg.charAt(0)) {
                    case 'c': if (macCache != null) cache = macCache; break;
                    case 'k': if (tridCache != null) cache = tridCache; break;
                    case 's': if (sectorCache != null) cache = sectorCache; break;
                    case 'r': if (rangeCache != null) cache = rangeCache; break;
                    default:
                    System.out.println("Unexpected byte '" + arg.charAt(0) + "' in command.");
                }
                if (cache != null) {
                    whiteSpaceArg = arg.split("\\s+");
                    // A one-letter subcommand such as "c 0 1 7f" overwrites bytes. A second letter
                    // selects a bitwise op: "ca 0 1 7f" ANDs byte 0 with 0x7f, so a cached 0xff
                    // becomes 0x7f.
                    if (whiteSpaceArg[0].trim().length() == 1) ret = cache.modify(cindx, narg, mbytes);
                    else if ("aox".indexOf(arg.charAt(1)) >= 0) ret = cache.modbits(arg.charAt(1), cindx, narg, mbytes);
                    else System.out.println("Unexpected byte '" + arg.charAt(1) + "' in command.");
                } else ret = FAILED;
                if (ret != SUCCESS) System.out.println("Failed to modify '" + arg.charAt(0) + "' cache.");
                // A failed cache modification is reported but never fails a script.
                ret = SUCCESS;
            }
            break;


        case 'n':      // n=name, na=arch name
            if (arg.startsWith("a")) {
                archFilename = arg.substring(1).trim();
                if (archFilename.length() == 0) {
                    archFilename = null;
                    System.out.println("Set archive filename to null");
                }
                else System.out.println("Set archive filename to " + archFilename);
            } else {        // regular file names handled here
                filnam = arg.trim();
                // The archive, or null for plain disk, must be set before the file name, since
                // setFilename reads through it.
                if (!inputFile.setArchname(JenFlasher.archFilename) || !inputFile.setFilename(filnam))
                    throw new JenFlasherException("File '" + filnam + "' could not be opened.");
                break;
            }
            break;

        case 'p':      // set filename path base
            globalPath = JenFlasher.substEnvVars(arg.trim(), JenFlasher.EnvVarDelimiters);
            System.out.println("Prepending relative paths with '" + globalPath + "'");
            break;

        case 'q':      // q to exit loop
            ret = EXIT_NOW;
            break;

        case 'r':      // r to read 'size' bytes from 'addr'
            ret = FAILED;
            addr = extractArg(arg, 1, 16);
            int readLen = (int)extractArg(arg, 2, 10);

            byte[] readBytes = JennicBootLdr.doReadFlashMemory(p, addr, readLen);
            if (readBytes != null) {
                System.out.println("Flash addr=0x" + Long.toHexString(addr) + " : ");
                formatHexAsc(readBytes, addr);
                ret = SUCCESS;
            }
            break;

        case 's':      // erases a sector
            ret = JennicBootLdr.processSectorEraseRequest(p, (int)extractArg(arg, 1, 10));  // erase sector arg1
            break;

        case 't':      // type of next file to prog
            // Only the first character after property substitution is used. Give it after 'n': for
            // boot image types it subtracts the extra boot bytes from the length of the file
            // already loaded.
            String ftype = JenFlasher.substEnvVars(arg.trim(), JenFlasher.EnvVarDelimiters).trim();
            if (ftype.length() == 0) throw new JenFlasherException("No filetype given.");
            byte filetype = (byte)ftype.charAt(0); // we only accept 1 char of filetype
            inputFile.setFiletype(filetype);
            System.out.println("Input filetype set to '" + (char)filetype + "'");
            break;

        case 'u':      // u to set part number
            String jenp = arg.trim();
            if (jenp.length() == 0) {
                System.out.println("Jennic module type currently set to: " + JenFlasher.jenPartNum);
            } else {
                if (JennicPartNumber.getPart(jenp) != null) {
                    JenFlasher.jenPartNum = jenp;
                    System.out.println("Jennic module type now set to: " + JenFlasher.jenPartNum);
                }
                else throw new JenFlasherException("Part number '" + jenp + "' not supported.");
            }
            break;

        case 'v':      // verify N bytes read match bytes sent
            addr = extractArg(arg, 1, 16);
            int numBytes = (int)extractArg(arg, 2, 10);
            byte writeByte;
            byte[] readBytes2 = JennicBootLdr.doReadFlashMemory(p, addr, numBytes);
            if (readBytes2 == null) throw new JenFlasherException("Could not read " + numBytes + " bytes at 0x" + Long.toHexString(addr));
            for (int i=0; i<numBytes; i++) {
                writeByte = (byte)extractArg(arg, i+3, 16);
                if (readBytes2[i] != writeByte) throw new JenFlasherException("Flash contents do not match data at offset " + i);
            }
            if (ret != FAILED) System.out.println(" *** Flash contents match data *** ");
            break;

        case 'w':      // w to write N bytes, followed by N bytes to be written to flash at given address
            long writeAddr = extractArg(arg, 1, 16);
            int writeCount = (int)extractArg(arg, 2, 10);
            byte[] writeBytes = new byte[writeCount];
            for (int i=0; i<writeCount; i++) writeBytes[i] = (byte)extractArg(arg, i+3, 16);
            ret = JennicBootLdr.processProgramFlashRequest(p, writeAddr, writeBytes);
            break;

        case 'z':      // program flash from file with header. zf=deprecated, zs=sector
            // A bare 'z' does nothing.
            if (arg.length() > 0) {
                // 'zs N' takes a decimal sector number as token 2. Plain 'z ADDR' takes a hex
                // address as token 1.
                addr = -1;              // -1 is to tell us if it's still undefined
                if (arg.charAt(0) == 'f') throw new JenFlasherException("'zf' command is deprecated. Use 'z' or 'zs' instead.");
                else if (arg.charAt(0) == 's') addr = JennicBootLdr.getSectorAddr((int)extractArg(arg, 2, 10));
                else addr = extractArg(arg, 1, 16);
                ret = JenFlasher.programFlashFromFile(p, inputFile, addr, true);
            }
            break;

        default:
            throw new JenFlasherException("Unknown command " + cmd.charAt(0) + " in " + cmd);
    } // end switch
    // In scripts any FAILED result becomes an exception, which stops the script. EXIT_NOW passes
    // through.
    if (!interactive && ret == FAILED) throw new JenFlasherException("Script encountered error, exiting.");
    return ret;
}


static
void printCmdList() {
    System.out.println("\n=== List of commands ===\n");
    System.out.println("#  = ignore this line (comment)");
    System.out.println("ab = show both MAC and tridium regions");
    System.out.println("am = show MAC region");
    System.out.println("at = show tridium region");
    System.out.println("\t(no args)");

    System.out.println("cb = copy cached MAC & tridium data into cached file data");
    System.out.println("cm = copy mac data only");
    System.out.println("ct = copy tridium data only");

    System.out.println("dr = dump range cache data to disk file");
    System.out.println("ds = dump sector cache data to disk file");
    System.out.println("\tremainder of line (trimmed of leading/trailing spaces) is filename");

    System.out.println("e  = erase whole flash");
    System.out.println("\t(no args)");
    System.out.println("f  = program flash address");
    System.out.println("\targ is starting address (in hex)");
    System.out.println("\tbytes will be read from file indicated on cmd line or set by 'n'");

    System.out.println("h  = help (print this list)");
    System.out.println("i  = include another script here");
    System.out.println("\tremainder of line (trimmed of leading/trailing spaces) is filename");
    System.out.println("\tfails if file cannot be opened");
    System.out.println("j  = jump to RAM or ROM address and execute program");
    System.out.println("\targ is starting address (in hex)");

    System.out.println("kb = cache MAC & tridium regions");
    System.out.println("km = cache MAC only");
    System.out.println("kt = cache tridium only");
    System.out.println("\t(no args)");
    System.out.println("ks = cache flash sector");
    System.out.println("\targ is sector# to be cached");
    System.out.println("kr = cache arbitrary range of flash");
    System.out.println("\t1st arg is starting address (in hex)");
    System.out.println("\tnext arg is #bytes to cache");

    System.out.println("mm = restore MAC region from cached values");
    System.out.println("mt = restore tridium region from cached values");
    System.out.println("mb = restore both regions from cached values");
    System.out.println("mz = restore sector data from cached values");
    System.out.println("mc = modify cached MAC region values; ");
    System.out.println("\tfirst arg is index into MAC cache to start modifying");
    System.out.println("\tnext arg is number of bytes to modify");
    System.out.println("\tremaining args are bytes to copy into MAC cache");
    System.out.println("mk = modify cached tridium region values; ");
    System.out.println("\tfirst arg is index into tridium cache to start modifying");
    System.out.println("\tnext arg is number of bytes to modify");
    System.out.println("\tremaining args are bytes to copy into tridium cache");
    System.out.println("ms = modify cached sector data; ");
    System.out.println("\tfirst arg is index into sector cache to start modifying");
    System.out.println("\tnext arg is number of bytes to modify");
    System.out.println("\tremaining args are bytes to copy into sector cache");
    System.out.println("mr = modify cached range data; ");
    System.out.println("\tfirst arg is index into range cache to start modifying");
    System.out.println("\tnext arg is number of bytes to modify");
    System.out.println("\tremaining args are bytes to copy into range cache");
    System.out.println("mc, mk, ms, mr may be followed by: a, o, x:");
    System.out.println("\ta = bitwise AND cached bytes with new data");
    System.out.println("\to = bitwise OR  cached bytes with new data");
    System.out.println("\tx = bitwise XOR cached bytes with new data");
    System.out.println("  (e.g. 'mca 0 1 7f' clears top bit of byte 0 of cached MAC)");

    System.out.println("n  = set filename");
    System.out.println("na = set archive filename to search for subsequent filenames");
    System.out.println("\tremainder of line (trimmed of leading/trailing spaces) is filename");
    System.out.println("\tfails if file cannot be opened");
    System.out.println("\tblank arg for archive name turns off feature");

    System.out.println("p  = set file path");
    System.out.println("\tremainder of line (trimmed of leading/trailing spaces) is path to be");
    System.out.println("\t\tprepended to all subsequent relative file paths");
    System.out.println("\tassumes abs paths beging with '/' or single char followed by ':'");
    System.out.println("\t(no error checking here!!)");

    System.out.println("q  = quit");
    System.out.println("r  = read flash contents");
    System.out.println("\t1st arg is starting address (in hex)");
    System.out.println("\tnext arg is #bytes to read");
    System.out.println("s  = erase flash sector");
    System.out.println("\targ is sector# to be erased");

    System.out.println("t  = set filetype");
    System.out.println("\tnext char on line (trimmed of leading/trailing spaces) is filetype");
    System.out.println("\t(no error checking here!!)");

    System.out.println("u  = set Jennic part to use");
    System.out.println("\tremainder of line (trimmed of leading/trailing spaces) is part number");
    System.out.println("\tfails if part number not supported");
    System.out.println("\tempty arg prints current setting");

    System.out.println("v  = validate N bytes at given address, fail if not equal to given bytes");
    System.out.println("\t1st arg is starting address (32 bits, hex)");
    System.out.println("\tnext arg is #bytes to compare (16 bits, dec)");
    System.out.println("\tnext N args are byte values expected (LSB first, hex)");

    System.out.println("w  = write bytes to flash address");
    System.out.println("\t1st arg is starting address (in hex)");
    System.out.println("\tnext arg is #bytes to write");
    System.out.println("\tnext N args are bytes to be written (LSB first)");

    System.out.println("z  = program flash address from file, prepended by file header");
    System.out.println("\t1st 4 bytes are starting address (in hex)");
    System.out.println("zs = program flash address from file (get starting addr from sector#)");
    System.out.println("\t1st byte is sector#");

    System.out.println();
    System.out.println("Additional bytes received from port will be printed on console");
    System.out.println("after processing each command.  If no command is entered, the");
    System.out.println("port will still be checked for new data.");
    System.out.println();
}

static
int programFlashFromFile(BiDirPort p, JenFlashFile jff, long addr, boolean addHeader) throws IOException {

    // An invalid address returns FAILED rather than throwing.
    if (!JennicBootLdr.isValidAddr(addr)) return JenFlasher.FAILED;
    if (jff == null || !jff.isReady()) throw new JenFlasherException("Must have filename and type to write disk file.  No action taken.");
    if (nameListener != null) nameListener.taskname(jff.diskFilename);
    System.out.println("Writing flash file to address 0x" + Long.toHexString(addr));
    long savedAddr = addr;

    if (addHeader) {
        // The header stores the length in 16 bits, so 0xffff bytes is the most it can describe.
        if (jff.filelen > 0xffff) throw new JenFlasherException("File size too large for header.  No action taken.");
        // A boot image goes to addr, and its header goes to the tridium region of the sector
        // holding addr. For example, if sectors were 0x8000 bytes, addr 0x18000 would be in sector
        // 3.
        if (isBootImageType(jff.fftype)) {                              // writing boot image
            // image goes to addr, header goes to the tridium region of addr's sector
            savedAddr = getTridRegionAddr((int)(addr/JennicBootLdr.getSectorSize()));
        } else {
            savedAddr = addr;
            // Other files sit directly after their header: the header at the given address, the
            // data at that address plus the header size.
            addr += getFileHdrSize();
        }
    }
    // Data is written before the header, so a failure here leaves no new header in flash. The last
    // argument skips fdataOfst leading bytes of the file.
    if (JennicBootLdr.doWriteFlashMemory(p, addr, jff.filedata, jff.fdataOfst) != SUCCESS)
        throw new JenFlasherException("Failed to program flash from file.");
    if (addHeader) {
        System.out.println(" ~~~ Writing header to flash addr 0x" + Long.toHexString(savedAddr));
        if (JennicBootLdr.doWriteFlashMemory(p, savedAddr, jff.getHeader(), 0) != SUCCESS)
            throw new JenFlasherException("Could not write file header to flash.");
        // Keeps the cached tridium copy matching what was just written. Restore skips these header
        // bytes, so it does not rewrite them.
        if (isBootImageType(jff.fftype) && tridCache != null)
            tridCache.modify(0, getFileHdrSize(), jff.getHeader());
    }
    System.out.println("Successfully wrote " + jff.diskFilename + " to flash (len=" + jff.getFilesize() + ").");
    return SUCCESS;
}






/**
 * Base class for reading input file data, from disk or from a zip archive.
 * It has no knowledge of what lies within the 'filedata' byte[].
 */
static
class JenInputFile {

    String diskFilename;
    byte[] filedata = null;
    int filelen = -1;
    ZipFile archive = null;              // use if opening a jar (ZIP) archive

    /*
     * Construct an empty JenInputFile.
     */
    JenInputFile() { }

    JenInputFile(String diskFilename) throws JenFlasherException {
        this();
        setFilename(diskFilename);
    }

    JenInputFile(String archName, String diskFilename) throws JenFlasherException {
        this();
        setArchname(archName);
        setFilename(diskFilename);
    }

    boolean isReady() { return (filedata != null); }

    boolean setArchname(String name) throws JenFlasherException {

        // The archive set before, if any, is released first.
        if (archive != null) try { archive.close(); } catch (IOException e) { }
        if (name == null) { archive = null; return true; }
        name = substEnvVars(name, JenFlasher.EnvVarDelimiters);
        // A name starting with a letter, digit, '_' or '.' and without ':' as its second character
        // counts as relative. It gets globalPath prepended with no separator added. Names starting
        // with '/' or a drive like 'C:' are kept as given.
        if (name.matches("[a-zA-Z_0-9\\.].*") && !name.startsWith(":", 1)) name = globalPath + name; // if it doesn't start w/ a '/' or 'C:', use global path
        try {
            archive = new ZipFile(name);
        } catch (IOException e) {
            throw new JenFlasherException("Could not open archive file " + name);
        }
        return true;
    }

    boolean setFilename(String diskFname) throws JenFlasherException {

        if (diskFname == null) return false;
        diskFname = substEnvVars(diskFname, JenFlasher.EnvVarDelimiters);
        // Same relative-path rule as setArchname. The prefixed name is also what is looked up
        // inside an archive.
        if (diskFname.matches("[a-zA-Z_0-9\\.].*") && !diskFname.startsWith(":", 1)) diskFname = globalPath + diskFname; // if it doesn't start w/ a '/' or 'C:', use global path

        filedata = extractFileContents(diskFname);
        // An empty file sets filedata to null, so isReady turns false. diskFilename and filelen
        // keep their older values.
        if (filedata == null) return false;  // empty file
        diskFilename = diskFname;
        filelen = filedata.length;
        System.out.println(" ==> Just extracted " + filelen + " bytes from file: " + diskFilename);
        return true;
    }

    /*
     * Does not record the given name.
     * @return the entire contents of the file, or null if it is empty.
     */
    byte[] extractFileContents(String name) throws JenFlasherException {

        if (name == null) return null;
        System.out.print("Extracting contents of file " + name);
        if (archive != null) System.out.println(" from archive " + archive.getName());
        else System.out.println();


        try {
            InputStream in;
            if (archive == null) {
                in = new FileInputStream(name);
            } else {            // try to get name from archive
                ZipEntry ze = archive.getEntry(name);
                // A missing archive entry is reported the same way as a missing disk file.
                if (ze == null) throw new FileNotFoundException();
                in = archive.getInputStream(ze);
            }
            byte[] ret = JenFlasher.readAllInput(in);
            in.close();
            return ret;
        } catch (FileNotFoundException e) {
            String err = "File " + name + " not found";
            if (archive != null) err += " in archive " + archive.getName();
            throw new JenFlasherException(err);
        } catch (IOException e) {
            String err = "Exception reading file " + name;
            if (archive != null) err += " in archive " + archive.getName();
            err += ": " + e;
            throw new JenFlasherException(err);
        }
    }

    /**
     * Dumps given data to given file (probably some interesting binary data).
     * WARNING - File system may insert some last character(s).
     */
    static
    int writeDataToDisk(byte[] data, String diskFname) throws JenFlasherException {

        // A file that cannot be opened returns FAILED; other write errors throw.
        if (diskFname == null) return FAILED;
        System.out.println("Writing flash data to file " + diskFname);
        System.out.println("WARNING: file system may add extra chars at EOF.");

        try {
            FileOutputStream out = new FileOutputStream(diskFname);
            out.write(data);
            out.close();
        } catch (FileNotFoundException e) {
            System.err.println("File " + diskFname + " could not be opened");
            return FAILED;
        } catch (IOException e) {
            throw new JenFlasherException("Exception writing to file " + diskFname + ": " + e);
        }
        return SUCCESS;
    } // writeDataToDisk()
}


static
class JenFlashFile extends JenInputFile {

    static final int HDR_DATA_WIDTH = 4;    // imgType(1), flags(1), size(2)
    int fftype = 0;     // set by given filetype char
    int fflags = 0;
    int fdataOfst = 0;  // used for stripping extra bytes from boot image files

    JenFlashFile() {
        super();

        fftype = 0xff;      // 0xff means filetype not set
        fflags = 0xfd;
    }

    /*
     * Binds to the named disk file, with the given filetype.
     */
    JenFlashFile(byte filetype, String diskFname) throws JenFlasherException {
        this();
        setFilename(diskFname);
        setFiletype(filetype);
    }

    JenFlashFile(byte filetype, String archName, String diskFname) throws JenFlasherException {
        this();
        setArchname(archName);
        setFilename(diskFname);
        setFiletype(filetype);
    }

    int getFiletype() { return fftype; }

    int getFileflags() { return fflags; }

    int getFilesize() { return filelen; }

    /**
     * Builds the flash file header: magic number (most significant byte first),
     * filetype, flags and 16-bit file length.
     * @return flash file header bytes in correct format
     */
    byte[] getHeader() {

        // Layout is magic, type, flags, length high byte, length low byte. With a 2-byte magic
        // 0xABCD and filelen 300 (0x012C) the bytes are AB CD, type, flags, 01 2C.
        byte[] bx = new byte[getFileHdrSize()];

        int magic = JennicPartNumber.getMagicNumber(JenFlasher.jenPartNum);
        int mgSize = JennicPartNumber.getMagicWidth(JenFlasher.jenPartNum);
        int i;
        // Fills the magic from its last byte backwards, so the most significant byte comes first.
        for (i=0; i<mgSize; i++) {
            bx[mgSize - 1 - i] = (byte)magic;
            magic = magic >>> 8;
        }
        bx[i] = (byte)getFiletype();
        bx[i+1] = (byte)getFileflags();

        // For boot images filelen already excludes the skipped leading bytes.
        bx[i+2] = (byte)(filelen >> 8);
        bx[i+3] = (byte)filelen;
        return bx;
    }

    boolean isReady() {
        // The constructor's 0xff marks no filetype set. The file is usable only once both type and
        // data are present.
        if (fftype == 0xff) return false;
        return (filedata != null);
    }

    /* Sets 'fftype' member to given char.
     * Boot image types also adjust the data offset and filelen member.
     */
    boolean setFiletype(byte t) {
        if (t == 0xff) return false;
        fftype = t;
        fdataOfst = 0;
        // Each call subtracts the offset from filelen again, and setFilename resets filelen to the
        // full length. So this belongs after the file is loaded, once per file.
        if (isBootImageType(t)) {
            fdataOfst = getBootImageOffset();
            if (fdataOfst < 0) fdataOfst = 0;
            filelen -= fdataOfst;
        }

        return (filedata != null);
    }

    /**
     * Insert the given data into the appropriate location (for this chip) within the file image.
     */
    int setMacRegionData(byte[] macData) {
        if (filedata == null || macData == null) return FAILED;

        // Copies at most the region size. For example, 10 cached bytes with an 8-byte region
        // copies 8.
        int macLen = macData.length < getMacSize() ? macData.length : getMacSize();         // int for arrayCopy()
        System.out.println(" ### Copying " + macLen + " bytes of MAC data to file, starting at offset 0x"
                + Integer.toHexString(getMacLocationInFile()));
        System.arraycopy(macData, 0, filedata, getMacLocationInFile(), macLen);

        return SUCCESS;
    }

    /**
     * Insert the given data into the appropriate location (for this chip) within the file image.
     * The file header bytes at the front of the given data are first cleared to 0xff.
     */
    int setTridRegionData(byte[] tridData) {
        // Data shorter than the header is refused, because its header bytes are cleared next.
        if (filedata == null || tridData == null || tridData.length < getFileHdrSize()) return FAILED;

// first, clear out the file header bytes, since it is considered part of the trid region
for (int i=0; i<getFileHdrSize(); i++) tridData[i] = (byte)0xff;

        // The header bytes were just set to 0xff in the caller's own array. The only caller passes
        // tridCache.data, so the cache changes too; restore skips those bytes through its offset.
        int tridLen = tridData.length < getTridSize() ? tridData.length : getTridSize();       // int for arrayCopy()
        System.out.println(" ### Copying " + tridLen + " bytes of trid data to file, starting at offset 0x"
                + Integer.toHexString(getTridLocationInFile())
                + "   (fh=" + getFileHdrSize() + ")");
        System.arraycopy(tridData, 0, filedata, getTridLocationInFile(), tridLen);

        return SUCCESS;
    }

} // JenFlashFile




/**
 * Stores arbitrary region of flash for fast local restore.
 * A typical use is caching MAC & trid partitions.
 */
static
class FlashDataCache
{
    long addr = -1;
    byte[] data = null;
    int len = -1;
    int ofst = 0;           // offset into cached region to properly restore region to flash

    final static int OP_AND = 'a';
    final static int OP_OR  = 'o';
    final static int OP_XOR = 'x';


    /**
     * Store the given region of flash locally.
     */
    static
    FlashDataCache make(BiDirPort p, long addr, int len, int ofst) throws IOException, JenFlasherException {

        FlashDataCache fdc = FlashDataCache.make(p, addr, len);
        fdc.ofst = ofst;
        return fdc;
    }

    static
    FlashDataCache make(BiDirPort p, long addr, int len) throws IOException, JenFlasherException {

        System.out.println("Caching " + len + " from flash beginning at 0x" + Long.toHexString(addr));
        FlashDataCache fdc = new FlashDataCache();
        if (nameListener != null) nameListener.taskname("Reading flash");
        fdc.data = JennicBootLdr.doReadFlashMemory(p, addr, len);
        // make never returns null; a failed read throws.
        if (fdc.data == null) throw new JenFlasherException("Could not read " + len + " from flash.");
        fdc.addr = addr;
        // This is the length actually returned by the read. modify and modbits check their bounds
        // against it.
        fdc.len = fdc.data.length;
        return fdc;
    }


    int modify(int mindx, int numBytes, byte[] bytes) {
        // Rejects a negative start or a range running past the cached length, leaving the cache
        // unchanged.
        if (bytes == null || mindx < 0 || mindx + numBytes > len) return FAILED;
        System.arraycopy(bytes, 0, data, mindx, numBytes);
        return SUCCESS;
    }

    /**
     * bitwise operation between given data and cached data.
     * Result is stored into cache buffer.
     * @param who OP_AND, _OR, or _XOR from above
     * @param mindx byte index into cached data for the operation
     * @param numBytes number of bytes to modify (and 'bytes' should be this array length)
     * @param bytes new data bytes to use in bitwise operation, target buffer is cached data, starting at mindx, result is stored here
     */
    int modbits(int who, int mindx, int numBytes, byte[] bytes) {

        if (bytes == null || mindx < 0 || mindx + numBytes > len) return FAILED;
        // Results go to a scratch array and are copied into the cache only after the loop.
        byte[] arg = new byte[numBytes];

        for (int i=0; i<numBytes; i++) {
            // Callers pass only 'a', 'o' or 'x'; processCmd screens the second letter against
            // "aox".
            switch (who) {
                case OP_AND: arg[i] = (byte)(bytes[i] & data[i+mindx]); break;
                case OP_OR: arg[i] = (byte)(bytes[i] | data[i+mindx]); break;
                case OP_XOR: arg[i] = (byte)(bytes[i] ^ data[i+mindx]); break;
            }
        }
        System.arraycopy(arg, 0, data, mindx, numBytes);
        System.out.println("Modified " + numBytes + " bytes of cache at offset " + mindx + ", now contains:");
        System.out.println("  " + toString(mindx, numBytes));
        return SUCCESS;
    }

    /**
     * Writes cached data to flash.
     */
    int restore(BiDirPort p) throws IOException, JenFlasherException {

        // With an 8-byte header as ofst and 64 cached bytes at A, 56 bytes are written at A + 8.
        byte[] arg;
        if (ofst > 0) {
            arg = new byte[data.length - ofst];
            System.arraycopy(data, ofst, arg, 0, arg.length);
        }
        else arg = data;
        int ret = JennicBootLdr.doWriteFlashMemory(p, addr + ofst, arg, 0);
        // Failure throws, so this method only ever returns SUCCESS.
        if (ret != SUCCESS) throw new JenFlasherException("Failed to restore cached region.");
        return ret;
    }


    public
    String toString() {
        return this.toString(0, this.data.length);
    }

    public
    String toString(int mindx, int numBytes) {

        // For example, bytes ff 7f give "0xff 7f".
        StringBuffer ret = new StringBuffer("0x");
        for (int i=mindx; i<mindx+numBytes; i++) ret.append(tHS(data[i])).append(' ');
        return ret.toString().trim();
    }


} // FlashDataCache


/**
 * Splits the input at the delimiter and replaces each piece that names a system property
 * with that property's value; other pieces are kept as they are.
 */
static
String substEnvVars(String input, String varDelimiter) {

    // "%user.home%/fw" splits into "", "user.home" and "/fw". The empty piece is dropped,
    // user.home is replaced by its value, and "/fw" is appended. Delimiters never survive, and a
    // piece outside delimiters that matches a property name is replaced too. Empty input gives "".
    String ret = "";
    // The delimiter is used as a regular expression.
    String[] args = input.split(varDelimiter);
    String val;
    for (int i = 0; i < args.length; i++) {
        if (args[i].length() <= 0) continue;

        val = System.getProperty(args[i]);
        if (val == null) ret += args[i];    // no match, put original string in input
        else ret += val;                    // found property, put it in place of original
    }
    return ret;
}

}
