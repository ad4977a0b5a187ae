package com.sap.jdsr.writer;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.TimeZone;

/** <P>Static functions for some common used functions and variables for the 
 * <CODE>DsrReader</CODE> and <CODE>DsrWriter</CODE>. One model is that 
 * applications use the <CODE>DsrComponentAdmin</CODE> class to set static 
 * data to the framework. The framework then uses this data to write statistic 
 * files of the applications and a different module uses the data to maintain 
 * documentation.                                                            */

public class DsrAdmin
    {

/* static constants for both reader and writer --------------------------------------- */

   /** The timezone is necessary to convert consistent timestamps into the filenames. */
   public static TimeZone timezone = TimeZone.getTimeZone("GMT");

   /** denotes a statistic top record */
   public static final int recordIdMain = 123454321;
   
   /** denotes a certificate record */
   public static final int recordIdCert = 234565432;
   
   /** denotes a call information record of a remote call where the Dsr component 
    * is callee. */
   public static final int recordIdCall1 = 345676543;
   
   /** denotes a call information record of a remote call where the Dsr component 
    * is caller. */
   public static final int recordIdCall2 = 456787654;


   /** internal byte type identifier */
   public static final byte fieldTypeInt32 = 0;
   
   /** internal byte type identifier */
   public static final byte fieldTypeInt64 = 1;
   
   /** internal byte type identifier */
   public static final byte fieldTypeString = 2;
   

   /** internal byte field identifier */
   public static final byte fieldIdAction = 0;
   
   /** internal byte field identifier */
   public static final byte fieldIdActionType = 1;
   
   /** internal byte field identifier */
   public static final byte fieldIdAddInfo = 2;
   
   /** internal byte field identifier */
   public static final byte fieldIdCpuTime = 3;
   
   /** internal byte field identifier */
   public static final byte fieldIdGenTime = 4;
   
   /** internal byte field identifier */
   public static final byte fieldIdLoadTime = 5;
   
   /** internal byte field identifier */
   public static final byte fieldIdLuwInfo = 6;
   
   /** internal byte field identifier */
   public static final byte fieldIdMaxMem = 7;
   
   /** internal byte field identifier */
   public static final byte fieldIdNetTime = 8;
   
   /** internal byte field identifier */
   public static final byte fieldIdQueueTime = 9;
   
   /** internal byte field identifier */
   public static final byte fieldIdRespTime = 10;
   
   /** internal byte field identifier */
   public static final byte fieldIdService = 11;
   
   /** internal byte field identifier */
   public static final byte fieldIdStartTime = 12;
   
   /** internal byte field identifier */
   public static final byte fieldIdTransId = 13;
   
   /** internal byte field identifier */
   public static final byte fieldIdUserId = 14;
   
   /** internal byte field identifier */
   public static final byte fieldIdWaitTime = 15;
   
   /** internal byte field identifier */
   public static final byte fieldIdCallTime = 16;
   
   /** internal byte field identifier */
   public static final byte fieldIdComponentName = 17;
   
   /** internal byte field identifier */
   public static final byte fieldIdComponentType = 18;
   
   /** internal byte field identifier */
   public static final byte fieldIdDestination = 19;
   
   /** internal byte field identifier */
   public static final byte fieldIdNumberOfCalls = 20;
   
   /** internal byte field identifier */
   public static final byte fieldIdReceivedBytes = 21;
   
   /** internal byte field identifier */
   public static final byte fieldIdReceiveTime = 22;
   
   /** internal byte field identifier */
   public static final byte fieldIdSentBytes = 23;
   
   /** internal byte field identifier */
   public static final byte fieldIdFunctionName = 24;
   
   /** internal byte field identifier */
   public static final byte fieldIdModuleName = 25;
   
   /** internal byte field identifier */
   public static final byte fieldIdTraceFlag = 26;
   
   /** internal byte field identifier */
   public static final byte fieldIdPrecComponentName = 27;
   
   /** internal byte field identifier */
   public static final byte fieldIdStartTimeMilliSec = 28;
   
   /** internal byte field identifier */
   public static final byte fieldIdProcessId = 29;
   
   /** internal byte field identifier */
   public static final byte fieldIdThreadId = 30;
   
   /** internal byte field identifier */
   public static final byte fieldIdDbTime = 31;
   
   /** internal byte field identifier */
   public static final byte fieldIdModuleType = 32;
   
   /** internal byte field identifier */
   public static final byte fieldIdClient = 33;
   
   /** internal byte field identifier */
   public static final byte fieldIdConnectionCounter = 34;
   
   /** internal byte field identifier */
   public static final byte fieldIdConnectionId = 35;
   
   /** internal byte field identifier */
   public static final byte fieldIdApplicationDataItem = 126;
   
   /** internal byte field identifier */
   public static final byte fieldIdSystemDataItem = 127;


   /** the size of an empty buffer for a single field relative to start of 
    * a field. */
   public static final int lenOfFieldIdField = 1;

   /** the size of an empty buffer for a single field */   
   public static final int lenOfFieldTypeField = 1;

   /** the size of an empty buffer for a single field relative to start of 
    * a field. */
   public static final int lenOfStringLenField = 2;

   /** length of a field of type int32 */
   public static final int lenOfInt32 = 4;

   /** length of a field of type int64 */   
   public static final int lenOfInt64 = 8;

   /** length of the record id field */   
   public static final int lenOfRecordIdField = 4;

   /** length of the record length field */   
   public static final int lenOfRecordLenField = 2;
  
   /** length of a field without user data which is written as 0 into the buffer. 
    * Add to this length the length of all used string variables. */
   public static final int lenOfEndTimeField = lenOfInt64;
  
   /** length of a field without user data which is written as 0 into the buffer. 
    * Add to this length the length of all used string variables. */
   public static final int lenOfEndTimeMilliSecField = 2;
  
   /** this value defines the maximum length of a component name passed to 
    * <code>DsrComponentAdmin</code>. Every string length has the data string 
    * length and the empty space for future such a variable.
    * @see com.sap.jdsr.writer.DsrComponentAdmin */
   public static final int componentNameLen = 32;      
   
   /** this value defines the maximum length of a transaction id passed to 
    * <code>DsrComponentAdmin</code>. 
    * @see com.sap.jdsr.writer.DsrComponentAdmin */
   public static final int transIdLen = 32;      

   /** this value defines the maximum length of an action passed to 
    * <code>DsrComponentAdmin</code>. Every string length has the data string 
    * length and the empty space for future such a variable.
    * @see com.sap.jdsr.writer.DsrComponentAdmin
    * @see com.sap.jdsr.writer.DsrIRecord#setAction(String) */
   public static final int actionLen = 128;      

   /** this value defines the maximum length of an user id passed to 
    * <code>DsrComponentAdmin</code>. 
    * @see com.sap.jdsr.writer.DsrComponentAdmin */
   public static final int userIdLen = 32;      


   /** this value defines the maximum length of a component type passed to 
    * <code>DsrComponentAdmin</code>. The type can be something like
    * <li> (J)ava Virtual Machine
    * <li> (C)++
    * <li> etc.
    * @see com.sap.jdsr.writer.DsrComponentAdmin */
   public static final int componentTypeLen = 10;      

   /** this value defines the maximum length of a component version passed to 
    * <code>DsrComponentAdmin</code>.
    * @see com.sap.jdsr.writer.DsrComponentAdmin
    * @see com.sap.jdsr.writer.DsrComponentAdmin#setVersion(String) */
   public static final int componentVersionLen = 32;      

   /** this value defines the maximum length of an add info passed to 
    * <code>DsrComponentAdmin</code>.
    * @see com.sap.jdsr.writer.DsrComponentAdmin
    * @see com.sap.jdsr.writer.DsrIRecord#setAddInfo(String)
    * @see com.sap.jdsr.writer.DsrIRecord#addToAddInfo(String) */
   public static final int addInfoLen = 256;      

   /** this value defines the maximum length of a destination passed to 
    * <code>DsrComponentAdmin</code>.
    * @see com.sap.jdsr.writer.DsrComponentAdmin
    * @see com.sap.jdsr.writer.DsrIRecord#setDestination(String) */
   public static final int destinationLen = 128;      

   /** this value defines the maximum length of a module name passed to 
    * <code>DsrComponentAdmin</code>. Every string length has the data string 
    * length and the empty space for future such a variable.
    * @see com.sap.jdsr.writer.DsrComponentAdmin
    * @see com.sap.jdsr.writer.DsrIRecord#setModuleName(String) */
   public static final int moduleNameLen = 32;      

   /** this value defines the maximum length of a function name passed to 
    * <code>DsrComponentAdmin</code>. Every string length has the data string 
    * length and the empty space for future such a variable.
    * @see com.sap.jdsr.writer.DsrComponentAdmin
    * @see com.sap.jdsr.writer.DsrIRecord#setFunctionName(String) */
   public static final int functionNameLen = 128;      


   /** this defines the maximum number of component static data entries. */
   public static final int componentStaticDataMaxCount = 10;


   /** this defines the maximum length of a connected system string passed to 
    * <code>setComponentStaticData</code> in <code>DsrComponentAdmin</code>. 
    * @see com.sap.jdsr.writer.DsrComponentAdmin
    * @see com.sap.jdsr.writer.DsrIComponentStaticData#setConnectedSystemAt(int, String, String, String, String) */
   public static final int componentStaticDataLinkedSystemMaxLen = 32;   

   /** this defines the maximum length of a trace path string passed to 
    * <code>setComponentStaticData</code> in <code>DsrComponentAdmin</code>. 
    * @see com.sap.jdsr.writer.DsrComponentAdmin
    * @see com.sap.jdsr.writer.DsrIComponentStaticData#setTraceFilePath(String) */
   public static final int componentStaticDataTracePathMaxLen = 512;   

   /** this defines the maximum length of a trace file string passed to 
    * <code>setComponentStaticData</code> in <code>DsrComponentAdmin</code>. 
    * @see com.sap.jdsr.writer.DsrComponentAdmin
    * @see com.sap.jdsr.writer.DsrIComponentStaticData#setTraceFileName(String) */
   public static final int componentStaticDataTraceFileMaxLen = 512;   

   /** this defines the maximum length of a trace pattern string passed to 
    * <code>setComponentStaticData</code> in <code>DsrComponentAdmin</code>. 
    * @see com.sap.jdsr.writer.DsrComponentAdmin
    * @see com.sap.jdsr.writer.DsrIComponentStaticData#setTracePatterns(String) */
   public static final int componentStaticDataTracePatternsMaxLen = 512;   


// maintenance tool
   /** the length of the port file (specification). */
   public static final int portFileSize = 8192;


// fallback values for several configuration variables
   /** If someting heavily failes in the statistic file writer, the maximum 
    * number of statistic files for each component is limited to this number.
    * @see #dsrMaxStatFileCountSystemProperty */
   public static final int maxStatFileCountFallback = 48;


// configurable operation system property names
   /** The operation system property to configure the directory where all 
    * files of the framework are located. */
   public static final String dsrPathSystemProperty = "dsr.root";

   /** The operation system property to configure the maximum statistic file 
    * number in the bookkeeper file only. If a newer statistic file is written 
    * to disk, an older file is deleted. To get fall back efficient your 
    * program may check the statistic file size in order to delete bigger 
    * files. If this happens, increase the number of allowed statistic files.
    * @see #maxStatFileCountFallback */
   public static final String dsrMaxStatFileCountSystemProperty = "dsr.statfilelimit";

   /** The start of every DSR system property string. This string has to be added to every 
    * other predefined value in this class. */
   public static final String dsrPropertyHeader = "dsr.";

   /** This operation system property allows to set the static data of a component 
    * before visibility of the component is set to true. */
   public static final String dsrVisibleOnSetStaticPropertyString = ".visibleonsetstatic";



// configurable files
   /** the port file name */
   public static final String dsrPortFileName = "dsrports.txt";

   /** the statistic file extension. */
   public static final String dsrStatFileExtention = ".txt";

   /** the extension of the subdirectory next to your Java application's 
    * component directory for statistic files. */
   public static final String dsrJavaFileIndicator = "_java";

   /** the second index file extension. */
   public static final String dsrSecondIndexFileExtention = ".six";

   /** the trace file extension */
   public static final String dsrTraceFileExtention = ".trc";


/* static constants for the reader only ---------------------------------------------- */

    /** The API interface version of the JDSR framework. */
   public static final String dsrVersion = "2.1";


/* global attributes for both reader and writer -------------------------------------- */

   /** the system time of the last change of component data */
   private static long lastChangeTime = 0;

   /** Contains all created component admins. */
   private static Hashtable componentList = new Hashtable(componentStaticDataMaxCount);

   /** The one and only listener. */
   private static DsrListener dsrListener = null;

   /** The one and only port file updater. */
   private static DsrPortUpdater dsrPortUpdater = null;

   /** the name of the fallback write component if no component name is 
    * filled in (something corrupted). */
   public static String fallbackComponentName = "fallback";

   /** just an internal helper */
   public static Random randomSeed = new Random();

   /** the current trace flag (0=no tracing). */
   public static int traceFlag = 0;

   /** the name of the trace file. */
   private static String traceFileName = null;

   /** the current trace message count. */
   private static int traceMessageCount = 0;

   /** the temporary messages. */
   private static StringBuffer traceMessageBuffer = new StringBuffer(10000);

   /** the maximun count of messages in the buffer. */
   private static int traceMessageMaxCountInBuffer = 10;

   /** the internal calendar necessary to get the millisecond traces */
   private static Calendar traceCalendar = Calendar.getInstance(timezone);

   /** the internal datum necessary to get the millisecond traces */
   private static Date traceDate = new Date();


// for getActive
   /** An internal buffer for getActive(). */
   private static StringBuffer getActiveBuffer = new StringBuffer(512);

// for writePortfile()
   /** An internal buffer for port file updates. */
   private static byte[] portfileBuffer = new byte[portFileSize];

   /** The converted names to save the time used for a convertion. */
   private static Hashtable convertedComponentNameList = new Hashtable(componentStaticDataMaxCount);

   /** save the filename so we must not crate it all the times. */
   private static String fullPortFileName = null;


/* constructor for both reader and writer -------------------------------------------- */

    /** Flags for the framework are only set if the framework is used, therefore the 
      * framework has to be initialized every time, somebody uses a class of the 
      * framework. */

   static 
   {
      randomSeed.nextInt();

      // write portfile entry
      RandomAccessFile r = null;
      // The port file name is resolved and cached before the threads start. null here means
      // dsr.root is unset.
      String fileName = getPortfileName();

      dsrListener = new DsrListener();
      dsrListener.setName("SAPDSR_watcher");
      // The listener's port is read before the thread starts. A port of 0 is treated below as no
      // port, and then nothing is written to the port file.
      int p = dsrListener.getPort();

      dsrPortUpdater = new DsrPortUpdater(p);
      dsrPortUpdater.setName("SAPDSR_updater");
      // The updater never ends, so it must not keep the application alive.
      dsrPortUpdater.setDaemon(true);

      // This block runs at class load, so both threads run as soon as any code first touches
      // DsrAdmin.
      dsrListener.start();
      dsrPortUpdater.start();

      if (   (null != fileName)
          && (0    != p)
         )
      {
         writePortfile(p);
      }   
   }


/* public functions for both reader and writer --------------------------------------- */

/**
 * Write the int as a big endian byte array of length 1.
 * Only the least significant byte is used.
 *
 * @param n the integer to be written in big endian format
 * @param b the byte array to write to
 * @param offset the offset in the byte array to write to
 */
   public static void int2OneByte(int n, byte[] b, int offset)
      {
      // Only the low 8 bits survive: 300 is written as 44.
      b[offset]     = (byte)(0xff & n);
      }

/**
 * Write the int as a big endian byte array of length 2.
 * Only the two least significant bytes are used.
 *
 * @param n the integer to be written in big endian format
 * @param b the byte array to write to
 * @param offset the offset in the byte array to write to
 */
   public static void int2TwoByte(int n, byte[] b, int offset)
      {
      // Shift binds tighter than &, so this is 0xff & (n >> 8). For n = 0x1234 the bytes are 0x12,
      // 0x34.
      b[offset  ]   = (byte)(0xff & n >> 8);
      b[offset+1]   = (byte)(0xff & n);
      }

/**
 * Write the int as a big endian byte array of length 4.
 * Only the four least significant bytes are used.
 *
 * @param n the integer to be written in big endian format
 * @param b the byte array to write to
 * @param offset the offset in the byte array to write to
 */
   public static void int2FourByte(int n, byte[] b, int offset)
      {
      // For n = -1 all four bytes are 0xFF, and fourByte2Int turns them back into -1.
      b[offset  ]   = (byte)(0xff & n >> 24);
      b[offset+1]   = (byte)(0xff & n >> 16);
      b[offset+2]   = (byte)(0xff & n >> 8);
      b[offset+3]   = (byte)(0xff & n);
      }

/**
 * Write the long as a big endian byte array of length 8.
 * All eight bytes are used.
 *
 * @param n the integer to be written in big endian format
 * @param b the byte array to write to
 * @param offset the offset in the byte array to write to
 */
   public static void long2EightByte(long n, byte[] b, int offset)
      {
      // The shift works on the long, so all 64 bits are reachable; 1L << 40 sets only the byte at
      // offset+2 to 0x01.
      b[offset  ]   = (byte)(0xff & n >> 56);
      b[offset+1]   = (byte)(0xff & n >> 48);
      b[offset+2]   = (byte)(0xff & n >> 40);
      b[offset+3]   = (byte)(0xff & n >> 32);
      b[offset+4]   = (byte)(0xff & n >> 24);
      b[offset+5]   = (byte)(0xff & n >> 16);
      b[offset+6]   = (byte)(0xff & n >> 8);
      b[offset+7]   = (byte)(0xff & n);
      }



/**
 * Read the byte array as a big endian int of length 1.
 *
 * @param b the byte array to read from
 * @param offset the offset in the byte array to read from
 * @return the read integer
 */
   public static int oneByte2Int(byte[] b, int offset)
      {
      // Java bytes are signed, so 0xFF arrives as -1 and is lifted by 256 to 255. The result is
      // always 0 to 255.
      int r              = (int)b[offset];

                                          // is the stored value true negative, than convert it
      if  (0 > r)
          {
          r = r + 256;
          }

      return(r);
      }

/**
 * Read the byte array as a big endian int of length 2.
 *
 * @param b the byte array to read from
 * @param offset the offset in the byte array to read from
 * @return the read integer
 */
   public static int twoByte2Int(byte[] b, int offset)
      {
      int r1,
          r2;

      r1             = (int)b[offset];
      r2             = (int)b[offset+1];

                                          // is the stored value true negative, than convert it
      if  (0 > r1)
          {
          r1    = r1 + 256;
          }

                                          // is the stored value true negative, than convert it
      if  (0 > r2)
          {
          r2    = r2 + 256;
          }

      // Both bytes are 0 to 255 here, so the result is 0 to 65535 and never negative; 0x01 0x02
      // gives 258.
      return(r1*256 + r2);
      }

/**
 * Read the byte array as a big endian int of length 4.
 *
 * @param b the byte array to read from
 * @param offset the offset in the byte array to read from
 * @return the read integer
 */
   public static int fourByte2Int(byte[] b, int offset)
      {
      int i,
          r,
          s;

                                          // we have to cast every single byte of the array, because byte values are signed...
      r              = (int)b[offset];

                                          // is the stored value true negative, than convert it
      if  (0 > r)
          {
          r = r + 256;
          }

      for  (i = 1; i < 4; i++)
           {
           s              = (int)b[offset + i];

                                          // is the stored value true negative, than convert it
           if  (0 > s)
               {
               s = s + 256;
               }

           // r*256 overflows once the first byte is 0x80 or more. The int wraps in two's
           // complement, so FF FF FF FF reads as -1, matching what int2FourByte wrote.
           r              = r*256 + s;
           }

      return(r);
      }

/**
 * Read the byte array as a big endian long of length 8.
 *
 * @param b the byte array to read from
 * @param offset the offset in the byte array to read from
 * @return the read long integer
 */
   public static long eightByte2Long(byte[] b, int offset)
      {
      int  i,
           s;
      long r;

                                          // we have to cast every single byte of the array, because byte values are signed...
      r              = (long)b[offset];

                                          // is the stored value true negative, than convert it
      if  (0 > r)
          {
          r = r + (long)256;
          }

      for  (i = 1; i < 8; i++)
           {
           s              = (int)b[offset + i];

                                          // is the stored value true negative, than convert it
           if  (0 > s)
               {
               s = s + 256;
               }

           // This wraps the same way as fourByte2Int, on a long: eight bytes of 0xFF read back as
           // -1.
           r              = r*((long)256) + (long)s;
           }

      return(r);
      }


/**
 * Return the filename where the port and visibility flag is saved.
 * @return null if the filename cannot be created */
public static String getPortfileName()
{
  // The name is built once and cached, so later changes of dsr.root are not seen. A failure is not
  // cached and is retried on the next call.
  if (null != fullPortFileName)
  {
    return fullPortFileName;
  }

  String s;

  try
  {
    s = System.getProperty(dsrPathSystemProperty);
  }
  catch (Exception e)
  {
    if (0 != traceFlag) trace(null, "DsrAdmin: getPortfileName(): System.getProperty(" + dsrPathSystemProperty + ") failed.");
    return null;
  }

  // root directory is not configured
  if ((null == s) || (0 == s.length()))
  {
    if (0 != traceFlag) trace(null, "DsrAdmin: getPortfileName(): System.getProperty(" + dsrPathSystemProperty + ") failed.");
    return null;
  }


  // compute component file name
  StringBuffer b = new StringBuffer(512);

  // append root directory
  b.append(s);

  // append "/" if necessary
  if (File.separatorChar != s.charAt(s.length() - 1))
  {
    // A root of /data gives /data/dsrports.txt; a root already ending in the separator gets none
    // added.
    b.append(File.separatorChar);
  }

  // append file name
  b.append(dsrPortFileName);

  fullPortFileName = b.toString();

  return fullPortFileName;
}


/**
 * Set the bit of this application section. The port file is most likely read 
 * with a hex-editor, therefore the bits are set from right to left. The value of 
 * the bit is (byte 0) 128, 64, 32, 16, 8, 4, 2, 1, (byte 1) 128, ...
 * @param port the port to add
 * @see #eraseFromPortfile(int) */
public static synchronized void writePortfile(int port)
{
  RandomAccessFile r       = null;
  String fileName          = getPortfileName();
  // There is one bit per port. Port 3300 gives byte 412 and bit 4, and the loop below halves 128
  // four times to 8, so byte 412 gets 8 ORed in. Bit 0 of each byte is its most significant bit.
  int    byteNumber        = port / 8;
  int    bitNumber         = port % 8;
  int    w                 = 128;     // we begin with the most significant bit
  int    readBytes;
  byte[] b                 = portfileBuffer;

  // not existing filename    
  if (null == fileName)
  {
    if (0 != traceFlag) trace(null, "DsrAdmin: writePortfile(): DsrAdmin.getPortfileName() failed.");
    return;
  }

  if (0 != traceFlag) trace(null, "DsrAdmin: writePortfile(): port: " + port);

  if (portFileSize < byteNumber)
  {
    if (0 != traceFlag) trace(null, "DsrAdmin: writePortfile(): DsrAdmin.portFileSize < byteNumber: " + portFileSize + " " + byteNumber);
    return;
  }

// open file
  try
  {
    // Mode "rw" creates the file if it is missing, so the first call starts from an all-zero
    // bitmap.
    r = new RandomAccessFile(fileName, "rw");
  }
  catch (Exception e)
  {
    if (0 != traceFlag) trace(null, "DsrAdmin: writePortfile(): caught exception: " + e.getMessage());
    return;
  }

  // read in the complete file
  try                            
  {
    // This is a single read of up to portFileSize bytes. Reusing the static portfileBuffer relies
    // on this method being synchronized.
    readBytes = r.read(b);
  }
  catch (Exception e)            
  {
    if (0 != traceFlag) trace(null, "DsrAdmin: writePortfile(): caught exception: " + e.getMessage());
    try
    {
      r.close();
    }
    catch (Exception f)            
    {
      if (0 != traceFlag) trace(null, "DsrAdmin: writePortfile(): caught exception: " + f.getMessage());
    }
    return;
  }

  if (-1 == readBytes)
  {
    readBytes = 0;
  }

  // The buffer is shared between calls, so every byte past what this read returned is zeroed.
  // Otherwise bits from an earlier, longer file would be written back into a shorter one. An empty
  // file reads -1, which is treated as 0, so the whole buffer is cleared.
  for (int i = readBytes; i < portFileSize; i++)
  {
    portfileBuffer[i] = 0;
  }

  // compute position
  for (int i = 0; i < bitNumber; i++)
  {
    w /= 2;
  }

  // update info
  b[byteNumber] = (byte)(b[byteNumber] | w);

  // update file
  try
  {
    // The complete buffer is written back from the start, so the file ends up portFileSize bytes
    // long. Bits of other ports set earlier are kept by the OR above.
    r.seek(0);
    r.write(b);
    r.close();
  }
  catch (Exception e)
  {
    if (0 != traceFlag) trace(null, "DsrAdmin: writePortfile(): caught exception: " + e.getMessage());
    try
    {
      r.close();
    }
    catch (Exception f)            
    {
      if (0 != traceFlag) trace(null, "DsrAdmin: writePortfile(): caught exception: " + f.getMessage());
    }
  }
}


/**
 * Clear the bit of this application section, the one set by writePortfile.
 * @param port the port to remove
 * @see #writePortfile(int) */
public static synchronized void eraseFromPortfile(int port)
{
  RandomAccessFile r       = null;
  String fileName          = getPortfileName();
  // Port 3300 gives byte 412 and the value 8, as in writePortfile.
  int    byteNumber        = port / 8;
  int    w                 = 128 >> (port % 8);

  // not existing filename  
  if (null == fileName)
  {
    if (0 != traceFlag) trace(null, "DsrAdmin: eraseFromPortfile(): DsrAdmin.getPortfileName() failed.");
    return;
  }

  if (0 != traceFlag) trace(null, "DsrAdmin: eraseFromPortfile(): port: " + port);

  if (0 > port)
  {
    if (0 != traceFlag) trace(null, "DsrAdmin: eraseFromPortfile(): invalid port.");
    return;
  }

// open file 
  try
  {
    r = new RandomAccessFile(fileName, "rw");
    r.seek(0);
  }
  catch (Exception e)
  {
    if (0 != traceFlag) trace(null, "DsrAdmin: eraseFromPortfile(): caught exception: " + e.getMessage());
    return;
  }

  // clear the bit; a file too short to hold it ends with the exception at end of file
  try                            
  {
    r.seek(byteNumber);
    byte rb = r.readByte();
    r.seek(byteNumber);
    r.writeByte(rb & ~w);
    r.close();
  }
  catch (Exception e)            
  {
    if (0 != traceFlag) trace(null, "DsrAdmin: eraseFromPortfile(): caught exception: " + e.getMessage());
    try
    {
      r.close();
    }
    catch (Exception f)            
    {
      if (0 != traceFlag) trace(null, "DsrAdmin: eraseFromPortfile(): caught exception: " + f.getMessage());
    }
    return;
  }
}


/**
 * Add static data to the framework for the calling Java component or overwrites 
 * static data which was added before. Using this function repeatedly is only 
 * time consuming and does not influence the size of any statistic file. <P>
 * <b>Take care: </b>This function may take some time for executing.
 * @param componentName component name [strongly recommended]
 * @param convertedName the converted and valid name from componentName
 * @param statData some nice component static data
 * @return false if anything went wrong. If a trace flag is set, additinal 
 *         information can be found in the debug file. */
protected static boolean setComponentStaticData(String componentName, 
                                                String convertedName, 
                                                DsrIComponentStaticData statData)
{
  if (null == statData)
  {
    if (0 != traceFlag) trace(null, "DsrAdmin: setComponentStaticData(): stat data is null");
    return false;
  }

  // Because statData is checked first, a null argument never creates an admin.
  DsrComponentAdmin ca = getCreateComponentAdmin(componentName, convertedName);

  if (null == ca)
  {
    if (0 != traceFlag) trace(null, "DsrAdmin: setComponentStaticData(): DsrAdmin.getCreateComponentAdmin(" + convertedName + ") failed.");
    return false;
  }

  // set the static data
  return ca.setComponentStaticData(statData);
}


/**
 * Return a reference to a created or just created component administration 
 * object. The DsrComponentAdmin can be used to configure the component.
 * If a component is generalized, several DsrComponentAdmin's must be 
 * created.
 * @param compName component name (not necessarily a valid name) [strongly recommended]
 * @param convName the converted and valid name from compName
 * @return an interface to a created or just created component administration 
 * object */
protected synchronized static DsrComponentAdmin getCreateComponentAdmin(String compName, String convName)
{
  DsrComponentAdmin ca = null;

  if (null == compName)
  {
    if (0 != traceFlag) trace(null, "DsrAdmin: getCreateComponentAdmin(): component is null.");
    return null;
  }

  if (null == convName)
  {
    if (0 != traceFlag) trace(null, "DsrAdmin: getCreateComponentAdmin(): DsrAdmin.convertToValidComponentName(" + compName + ") failed.");
    return null;
  }

  // look if component exists
  ca = (DsrComponentAdmin)componentList.get(convName);
 
  // we have to create a component admin object
  if (null == ca)
  {
    // The table key is the converted name. Two original names that convert alike share the admin
    // created for the first of them, and that first original name is the one kept.
    ca = new DsrComponentAdmin(compName, convName);
    componentList.put(convName, ca);

    // The change time moves only when a new admin is created, not when an existing one is
    // returned.
    DsrAdmin.setLastChangeTime();
  }

  return ca;
}


/**
 * Return a reference to a existing component administration object. 
 * The DsrComponentAdmin can be used to configure the component.
 * If a component is generalized, several DsrComponentAdmin's exist.
 * @param compName component name (not necessarily a valid name) [strongly recommended]
 * @return null if no such component admin with compName exists, object 
 * reference which can be used to access all public component admin functions 
 * [recommended]
 * @see com.sap.jdsr.writer.DsrComponentAdmin */
public synchronized static DsrComponentAdmin getComponentAdmin(String compName)
{
  DsrComponentAdmin ca = null;

  if (null == compName)
  {
    if (0 != traceFlag) trace(null, "DsrAdmin: getComponentAdmin(): component is null.");
    return null;
  }

  // convert
  String validCompName = convertToValidComponentName(compName);

  if (null == validCompName)
  {
    if (0 != traceFlag) trace(null, "DsrAdmin: getComponentAdmin(): DsrAdmin.convertToValidComponentName(" + compName + ") failed.");
    return null;
  }

  // A null result means no admin exists for that name; this method never creates one.
  return (DsrComponentAdmin)componentList.get(validCompName);
}


/**
 * Returns enumeration of DsrComponentAdmin objects.
 * @return all DsrComponentAdmin objects which are created up to now. 
 * enumeration of all component admin objects (with elements DsrComponentAdmin)
 */
public synchronized static Enumeration getAllComponentAdmin()
{
  // The lock covers only this call; the caller walks the enumeration without it.
  return componentList.elements();
}


/**
 * Returns every visible component name with the suffix of a blank.
 * @return null if no components are active, otherwise a list of active components
 * @see com.sap.jdsr.writer.DsrComponentAdmin#setVisibleFlag 
 */
public synchronized static String getActive()     
{
  Enumeration n = null;          // enumerates the components 
  DsrComponentAdmin c = null;    // holds a temporary component
  int i = 0;

  // empty buffer
  if (0 != getActiveBuffer.length())
  {
    // The buffer is shared and reused. toString below copies its content, so a returned string is
    // not changed by a later call.
    getActiveBuffer.delete(0, getActiveBuffer.length());
  }

  n = componentList.elements();
  while (n.hasMoreElements())
  {
    c = (DsrComponentAdmin)n.nextElement();
    if (c.isVisible())
    {
      getActiveBuffer.append(c.getComponentName());
      // Every name, the last included, is followed by a blank, e.g. "A B ". When no component is
      // visible the result is null, never an empty string.
      getActiveBuffer.append(" ");
      i++;
    }
  }

  if (0 < i)
  {
    if (0 != traceFlag) trace(null, "DsrAdmin: getActive(): returning: " + getActiveBuffer);
    return getActiveBuffer.toString();
  }
  else
  {
    return null;
  }
}


/**
 * Return the system time in milliseconds of the last component change where the 
 * component administration is involved.
 *
 * @return the time of the last change, 0 if nothing was changed yet [recommended]
 */
public synchronized static long getLastChangeTime()
{
  if (0 != traceFlag) trace(null, "DsrAdmin: getLastChangeTime(): returning: " + lastChangeTime);
  return lastChangeTime;
}


/**
 * Returns the path of a component directory without trailing slash/backslash.
 * The directory does not exist only because this function has return a valid 
 * directory name. You may create the directory with the createComponentDirectory 
 * fucntion. The returned value can be null. The path does no necessarily to exist.
 * @param componentname The name of a component. [strongly recommended]
 * @return the name of the directory (without trailing slash/backslash)
 * @see com.sap.jdsr.writer.DsrAdmin#createComponentDirectory(String) 
 */ 
public static String getComponentDirectory(String componentname)
{
  if (null == componentname)
  {
    if (0 != traceFlag) trace(null, "DsrAdmin: getComponentDirectory(): component is null.");
    return null;
  }

  // convert into valid name
  String validCompName = convertToValidComponentName(componentname);

  if (null == validCompName)
  {
    if (0 != traceFlag) trace(null, "DsrAdmin: getComponentDirectory(): DsrAdmin.convertToValidComponentName(" + componentname + ") failed.");
    return null;
  }

  try
  {
    // An unset or empty root makes s.charAt throw, and the catch returns null, so no path is
    // returned without a root. A root of /data and the name "my comp" give /data/my_comp_java on a
    // system using '/'.
    String s = System.getProperty(dsrPathSystemProperty);
  
    // compute component directory name
    StringBuffer b = new StringBuffer(512);
    b.append(s);
  
    // append "/" if necessary
    if (File.separatorChar != s.charAt(s.length() - 1))
    {
      b.append(File.separatorChar);
    }
  
    // append directory name
    b.append(validCompName);
    b.append(dsrJavaFileIndicator);

    if (0 != traceFlag) trace(null, "DsrAdmin: getComponentDirectory(): returning: " + b);

    return b.toString();
  }
  catch (Exception e)
  {
    if (0 != traceFlag) trace(null, "DsrAdmin: getComponentDirectory(): caught exception: " + e.getMessage());
    return null;
  }
}


/**
 * Creates the directory for the component.
 * The directory is related to the dsr.root operation system property of the 
 * program.
 * @param componentname The name of a component. [strongly recommended]
 * @return false if it was not possible to create the component directory, true - nothing particular
 * @see com.sap.jdsr.writer.DsrAdmin#getComponentDirectory(String) 
 */ 
public static boolean createComponentDirectory(String componentname)
{
  if (null == componentname)
  {
    if (0 != traceFlag) trace(null, "DsrAdmin: createComponentDirectory(): component is null");
    return false;
  }

  // convert to valid component name
  String validCompName = convertToValidComponentName(componentname);

  if (null == validCompName)
  {
    if (0 != traceFlag) trace(null, "DsrAdmin: createComponentDirectory(): DsrAdmin.convertToValidComponentName(" + componentname + ") failed.");
    return false;
  }

  // The valid name is converted a second time inside, which yields the same name.
  String dirName = getComponentDirectory(validCompName);
  File dir = null;

  if (null == dirName)
  {
    if (0 != traceFlag) trace(null, "DsrAdmin: createComponentDirectory(): DsrAdmin.getComponentDirectory(" + validCompName + ") failed.");
    return false;
  }

  dir = new File(dirName);

  if (null == dir)
  {
    if (0 != traceFlag) trace(null, "DsrAdmin: createComponentDirectory(): new File(" + dirName + ") failed.");
    return false;
  }

  // An existing directory counts as success. mkdirs also creates missing parents, and it returns
  // false if a plain file already has this name.
  if (dir.isDirectory())
  {
    return true;
  }
  else 
  {
    if (dir.mkdirs())
    {
      return true;
    }
  }

  if (0 != traceFlag) trace(null, "DsrAdmin: createComponentDirectory(): mkdirs() failed: " + dirName);
  return false;
}


/**
 * Creates a directory.
 * @param directory the path to a directory. [strongly recommended]
 * @return false if the function cannot create the directory or 
 * true if nothing particular. */
public static boolean createDirectory(String directory)
{
  File dir = null;

  if (null == directory)
  {
    if (0 != traceFlag) trace(null, "DsrAdmin: createDirectory(): directory is null");
    return false;
  }

  dir = new File(directory);

  if (null == dir)
  {
    if (0 != traceFlag) trace(null, "DsrAdmin: createDirectory(): new File(" + directory + ") failed.");
    return false;
  }

  if (dir.isDirectory())
  {
    return true;
  }
  else 
  {
    if (dir.mkdirs())
    {
      return true;
    }
  }

  if (0 != traceFlag) trace(null, "DsrAdmin: createDirectory(): mkdirs() failed: " + directory);
  return false;
}


/**
 * Return the current maximum number of statistic files opened for this component.
 * @param convertedname the converted and valid component name
 * @return the allowed count of statistic files for this component
 * @see #dsrMaxStatFileCountSystemProperty 
 * @see #maxStatFileCountFallback */
protected static int getStatFileMaxCount(String convertedname)
{
// initialize
  int mi = maxStatFileCountFallback;                        
  DsrComponentAdmin ca = null;

// check component
  if (null == convertedname)
  {
    if (0 != traceFlag) trace(null, "DsrAdmin: getStatFileMaxCount(): component is null");                      
    return mi;
  }

  // getComponentAdmin converts its argument again. This works with an already converted name
  // because conversion leaves such a name unchanged.
  ca = getComponentAdmin(convertedname);

  if (null == ca)
  {
    trace(null, "DsrAdmin: no componentAdmin object jet for component " + convertedname + ". Returning " + mi);
    return mi;
  }

// read property
  try
  {
    // The property key uses the original component name, e.g. dsr.statfilelimit.my comp, not the
    // converted one.
    String m = System.getProperty(dsrMaxStatFileCountSystemProperty + "." + ca.getOrgComponentName());

// convert property
    mi = Integer.parseInt(m);

// check value of property
// property is defined, write infinite number of files
    if (0 > mi)
    {
      // A negative value is returned unchanged, and 0 is raised to 1 below, so the result is never
      // 0.
      if (0 != traceFlag) trace(null, "DsrAdmin: getStatFileMaxCount(): returning: " + mi);
      return mi;
    }

// property is defined, write only one file
    if (0 == mi)
    {
      if (0 != traceFlag) trace(null, "DsrAdmin: getStatFileMaxCount(): returning: " + 1);
      return 1;
    }
  }
  catch (Exception e)
  {
    // An unset property passes null to parseInt, which throws NumberFormatException. A missing or
    // non-numeric value therefore ends here with the fallback of 48.
    if (0 != traceFlag) trace(null, "DsrAdmin: getStatFileMaxCount(): catched exception: " + e.getMessage());

    // property is missing or not a number, use the fallback value
    return maxStatFileCountFallback;
  }

// everything ok, return value of trusted property
  if (0 != traceFlag) trace(null, "DsrAdmin: getStatFileMaxCount(): returning: " + mi);
  return mi;
}


/**
 * Converts a component name into an end to end compatible counterpart. All 
 * blanks of the componentName are replaced by "_". All other invalid chars are 
 * replaced by the decimal code of the char. All valid 
 * chars are A to Z, a to z, 0 to 9, . and _.
 * Furthermore, the component name is limited to a length of 32 chars.
 * The translated names are remembered to save time.
 * @param componentName The name which is valid for your purposes 
 * (e.g. SAP CCMS or file system). [strongly recommended]
 * @return null if componentName == null or empty, a valid 
 * (end to end) component name [strongly recommended] */
public static String convertToValidComponentName(String componentName)
{
// initialize
  char c;                                                             // temporary char to be checked or converted
  StringBuffer s = null;                                              // storage for new component name
  int i = 0;                                                          // an flexible iterator
  int l;                                                              // the length of the component name
  String hashedConvertedName;                                         // converted name which is returned if the original name is found in the hashtable

// check component
  if (null == componentName)
  {
    if (0 != traceFlag) trace(null, "DsrAdmin: convertToValidComponentName(): component is null.");                      
    return null;
  }
  else
  {
    // Leading and trailing blanks are dropped before the checks, so " a" and "a" share one
    // converted name and one cache entry. A name of blanks only counts as empty.
    componentName = componentName.trim();
  }

  l = componentName.length();

  if (0 >= l)
  {
    trace(null, "DsrAdmin: convertToValidComponentName(): component name is empty.");
    return null;
  }

// validate, but only if name was not already converted
  hashedConvertedName = (String)convertedComponentNameList.get(componentName);

  // The cache is keyed by the trimmed original and is never emptied. Two threads may both miss and
  // both store; the stored value is the same, since the conversion depends only on the name.
  if (null != hashedConvertedName)
  {
    return hashedConvertedName;
  }

// name is valid, length of name is smaller than the limit, return the name
  for (i = 0; i < l; i++)
  {
    c = componentName.charAt(i);
    
    if (   ('_' == c)
        || ('.' == c)
        || (('0' <= c) && ('9' >= c))
        || (('a' <= c) && ('z' >= c))
        || (('A' <= c) && ('Z' >= c))
       )
    {
    }
    else
    {
      break;
    }
  }

  // i reaches l only if the scan above found no invalid char. A valid name of at most 32 chars is
  // returned unchanged, so a converted name always converts to itself.
  if (i >= l)
  {
    if (componentNameLen < l)
    {
      if (0 != traceFlag) trace(null, "DsrAdmin: convertToValidComponentName(): returning: " + componentName.substring(0, componentNameLen));                      
      hashedConvertedName = componentName.substring(0, componentNameLen);
      convertedComponentNameList.put(componentName,hashedConvertedName);
      return hashedConvertedName;
    }
    else
    {
      if (0 != traceFlag) trace(null, "DsrAdmin: convertToValidComponentName(): returning: " + componentName);                      
      convertedComponentNameList.put(componentName,componentName);
      return componentName;
    }
  }
// name is invalid, create a valid one
  else 
  {
    s = new StringBuffer(128);

    for (i = 0; i < l; i++)
    {
      c = componentName.charAt(i);

      if (' ' == c)
      {
        s.append('_');
      }
      else if ('_' == c)
      {
        s.append(c);
      }
      else if ('.' == c)
      {
        s.append(c);
      }
      else if (   (('0' <= c) && ('9' >= c))
               || (('a' <= c) && ('z' >= c))
               || (('A' <= c) && ('Z' >= c))
              )                                               // '0' to '9', 'a' to 'z' and 'A' to 'Z'
      {
        s.append(c);
      }
      else
      {
        // Any other char is replaced by its decimal code, so "my comp#1" becomes "my_comp351".
        // Different names can therefore give the same result: "a#" and "a35" both give "a35".
        s.append((int)c);
      }
    }

    // string is too long (use only a part)
    l = s.length();

    // Truncation happens after the expansion, so a name of 32 chars or fewer can still be cut once
    // codes are inserted. Names that differ only after the first 32 converted chars give the same
    // result.
    if (componentNameLen < l)
    {
      if (0 != traceFlag) trace(null, "DsrAdmin: convertToValidComponentName(): returning: " + s.substring(0, componentNameLen));                      
      hashedConvertedName = s.substring(0, componentNameLen);
      convertedComponentNameList.put(componentName,hashedConvertedName);
      return hashedConvertedName;
    }
    else
    {
// string has valid length
      if (0 != traceFlag) trace(null, "DsrAdmin: convertToValidComponentName(): returning: " + s);                      
      hashedConvertedName = s.toString();
      convertedComponentNameList.put(componentName,hashedConvertedName);
      return hashedConvertedName;
    }
  }
}


/**
  * Set the current change time of the component admin. */
public synchronized static void setLastChangeTime() 
{
  // The value is in milliseconds since the epoch. getLastChangeTime returns 0 until this is first
  // called.
  lastChangeTime = System.currentTimeMillis();
}


/**
 * Traces a message with thread name, component name and time:  
 * Thread name : component name : hours:minutes:seconds:milliseconds:message
 * @param componentname the component name or null
 * @param s the message for the trace
 * @see com.sap.jdsr.writer.DsrAdmin#setTraceFileName(String) 
 * @see com.sap.jdsr.writer.DsrAdmin#setTraceMessageMaxCount(int) 
 */
public static void trace(String componentname, String s)
{
  // The flag is tested before the synchronized traceIntern, so with tracing off no call takes the
  // class lock. Null messages are dropped.
  if (0 == traceFlag)
  {
    return;
  }

  if (null == s)
  {
    return;
  }

  traceIntern(componentname, s);
}

private synchronized static void traceIntern(String componentname, String s)
{
  // traceDate, traceCalendar and the buffer are shared static objects, so this method must stay
  // synchronized. The calendar was bound to GMT at class load, and a later change of timezone does
  // not reach it.
  traceDate.setTime(System.currentTimeMillis());
  traceCalendar.setTime(traceDate);

  traceMessageBuffer.append(Thread.currentThread().getName());
  traceMessageBuffer.append(" : ");

  if (null == componentname)
  {
    traceMessageBuffer.append("---");
  }
  else
  {
    traceMessageBuffer.append(componentname);
  }

  traceMessageBuffer.append(" : ");
  // Fields are not zero padded: 09:05:03.007 GMT is written as 9:5:3:7.
  traceMessageBuffer.append(traceCalendar.get(Calendar.HOUR_OF_DAY));
  traceMessageBuffer.append(":");
  traceMessageBuffer.append(traceCalendar.get(Calendar.MINUTE));
  traceMessageBuffer.append(":");
  traceMessageBuffer.append(traceCalendar.get(Calendar.SECOND));
  traceMessageBuffer.append(":");
  traceMessageBuffer.append(traceCalendar.get(Calendar.MILLISECOND));
  traceMessageBuffer.append(":");
  traceMessageBuffer.append(s);
  traceMessageBuffer.append("\n");

  traceMessageCount++;

  // With a maximum of 0 or 1, every message is flushed at once. The count is reset only after a
  // flush.
  if (traceMessageCount >= traceMessageMaxCountInBuffer)
  {
    flushTraceBuffer();
    traceMessageCount = 0;
  }
}


/**
 * Set the trace file name. If set, all traces are connected to the file.
 * @param name the file name for the trace
 * @see com.sap.jdsr.writer.DsrAdmin#setTraceMessageMaxCount(int) 
 */
public synchronized static void setTraceFileName(String name)
{
  traceFileName = name;
}


/**
 * Return the trace file name.
 * @return null or the file name
 * @see com.sap.jdsr.writer.DsrAdmin#setTraceFileName(String) 
 * @see com.sap.jdsr.writer.DsrAdmin#setTraceMessageMaxCount(int) 
 */
public static String getTraceFileName()
{
  return traceFileName;
}


/**
 * Set the maximum number of trace messages in a buffer.
 * @param count the number of stored messages
 *
 * @see com.sap.jdsr.writer.DsrAdmin#setTraceFileName(String) 
 * @see com.sap.jdsr.writer.DsrAdmin#getTraceFileName() 
 * @see com.sap.jdsr.writer.DsrAdmin#getTraceMessageMaxCount() 
 */
public synchronized static void setTraceMessageMaxCount(int count)
{
  // A negative count is raised to 1. A count of 0 is taken as is and also flushes after every
  // message.
  if (0 > count)
  {
    traceMessageMaxCountInBuffer = 1;
  }
  else
  {
    traceMessageMaxCountInBuffer = count;
  }

  return;
}


/**
 * Return the current maximum number of messages in a buffer.
 * @return maxummu number of messages
 */
public static int getTraceMessageMaxCount()
{
  return traceMessageMaxCountInBuffer;
}


/**
 * Write the trace buffer into the configured trace file.
 */
private static void flushTraceBuffer()
{
// write file
  if (null != traceFileName)
  {
    RandomAccessFile f = null;
    try
    {
      // The file is opened on every flush and appended at its end, so it is never truncated.
      // Errors are swallowed, and the batch of a failed write is lost because the buffer is
      // cleared below anyway.
      f = new RandomAccessFile(traceFileName, "rw");
      f.seek(f.length());
      // getBytes uses the platform default charset.
      f.write(traceMessageBuffer.toString().getBytes());
      f.close();
    }
    catch (Exception e)
    {
      try
      {
        if (null != f) f.close();
      }
      catch (Exception g)
      {
      }
    }
  }

// empty buffer
  if (0 < traceMessageBuffer.length())
  {
    // This also runs when no file name is set, so messages traced before a file is named are
    // dropped batch by batch.
    traceMessageBuffer.delete(0, traceMessageBuffer.length());
  }
}

    }

/* end of DsrAdmin.java ---------------------------------------------------------------- */
