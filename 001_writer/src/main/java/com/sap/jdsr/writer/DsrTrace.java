package com.sap.jdsr.writer;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.Hashtable;

/**
 * Writes each trace call as one text line to a file whose name holds the component and the hour.
 * The record buffer, the file name buffer, the open file and the hour key are static and shared.
 * They are touched only through the synchronized trace method, and that lock is what keeps
 * concurrent callers from mixing records.
 */
public class DsrTrace {

    // Trace components strings
    public static final String moduleNameToken = "Module-Name";
    /**
     * Labels written into each record. Variable-length values are written as Token(length): value,
     * and fixed-width values as Token: value.
     */
    public static final String moduleTypeToken = "Module-Type";
    public static final String pidToken = "PID";
    public static final String tidToken = "TID";
    public static final String javaTidToken = "Java-Tid";
    public static final String messageToken = "Message";
    public static final String levelToken = "Level";
    public static final String typeToken = "Type";
    public static final String lineToken = "Line#";
    public static final String durationToken = "Duration";
    public static final String extAccessToken = "Ext-Access";
    public static final String guidToken = "GUID";

    // String of 10 zeroes
    private static final String zeroString = "0000000000";
    // String of 10 nines
    private static final String nineString = "9999999999";
    // Same but for 6 nines
    private static final String nineSixString = "999999";
    // This is the 'global' variable where we build the entire 'trace record'
    // Allocate an initial size of 512 characters - plenty of space
    private static StringBuffer traceRecord = new StringBuffer(512);
    // This is the 'global' variable where we build the trace file name
    // Allocate an initial size of 512 characters - plenty of space
    private static StringBuffer traceFileName = new StringBuffer(512);
    // This is the 'global' variable where we open/hold a trace file 
    private static RandomAccessFile traceFile = null;
    // If the current day and current hour is not the same on 2 consecutive calls we
    // open a new file (if not) we write to the same file
    private static int currentHour = 0;
    // The path and component of the open file
    private static String currentTarget = null;
    // Storage for associating pathnames with component names
    private static Hashtable tracepaths = new Hashtable(10);

// Private method which gets/opens a trace file
    // for the hour given by the calendar object
    private static RandomAccessFile getTraceFile(Calendar c, String component, String path) {
        // Extract the date/time fields from the
        // calendar object.
        int d = c.get(Calendar.DAY_OF_MONTH);
        int h = c.get(Calendar.HOUR_OF_DAY);
        // curHour is day * 24 + hour, unique within one month. Day 3 at hour 14 gives 86. The
        // cached file is reused only while this key, the path and the component are unchanged and
        // a file is actually open. A failed open leaves traceFile null, so the next call tries
        // again even within the same hour.
        int curHour;
        String target = path + File.separator + component;
        // This is our unique hour field with the time
        // span of a month   
        curHour = d * 24 + h;
        // Is a new file necessary for this trace call ?
        // If the current day and current hour is not the
        // same on 2 consecutive calls we open a new file
        // (if not) we write to the same file
        if (DsrTrace.currentHour == curHour && target.equals(DsrTrace.currentTarget) && null != DsrTrace.traceFile)
            // Return immediately if we already have a file
            // open and the day of the month, the hour, the
            // path and the component have not been changed
            return DsrTrace.traceFile;
        // Remember the current hour, path and component
        DsrTrace.currentHour = curHour;
        DsrTrace.currentTarget = target;
        // Already have a trace file open?
        if (null != DsrTrace.traceFile) {
            // Close the current file
            try {
                // Close trace file and ignore if it fails
                DsrTrace.traceFile.close();
            } catch (Exception e) {
            }
            // File is closed   
            DsrTrace.traceFile = null;
        }
        // Extract the year, the month fields from the
        // calendar object.
        int y = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the + 1. The file name built below is path,
        // separator, component, "_java_", then DDMMYYYYHH, "T" and ".trc". The file is opened "rw"
        // and positioned at its end, so an existing file is appended to.
        int m = c.get(Calendar.MONTH) + 1;
        // Set length of trace file name variable to zero
        if (0 != DsrTrace.traceFileName.length())
            DsrTrace.traceFileName.delete(0, DsrTrace.traceFileName.length());
        // Set the path name for the trace record file
        DsrTrace.traceFileName.append(path);
        // Append a path separator character
        // if necessary
        if (File.separatorChar != path.charAt(path.length() - 1))
            DsrTrace.traceFileName.append(File.separator);
        // Set the component name 
        DsrTrace.traceFileName.append(component);
        // Append the string "_java"
        DsrTrace.traceFileName.append("_java");
        // Append a separator
        DsrTrace.traceFileName.append("_");
        // Append the 2-digit day of month
        DsrTrace.traceFileName.append(9 < d ? Integer.toString(d) : "0" + Integer.toString(d));
        // Append the 2-digit month
        DsrTrace.traceFileName.append(9 < m ? Integer.toString(m) : "0" + Integer.toString(m));
        // Append the 4-digit year
        DsrTrace.traceFileName.append(y);
        // Append the 2-digit current hour
        DsrTrace.traceFileName.append(9 < h ? Integer.toString(h) : "0" + Integer.toString(h));
        // A capital T
        DsrTrace.traceFileName.append("T");
        // Append the extension
        DsrTrace.traceFileName.append(".trc");
        // Open trace file (append if existing)
        try {
            // Open the file
            DsrTrace.traceFile = new RandomAccessFile(DsrTrace.traceFileName.toString(), "rw");
            // Move to the end of the file
            DsrTrace.traceFile.seek(DsrTrace.traceFile.length());
        } catch (Exception e) {
        }
        // Return the file (open if the open succeeded
        // otherwise null
        return DsrTrace.traceFile;
    }

    /**
     * Appends "yyyyMMdd HH:mm:ss:SSS" to the shared traceRecord. The caller must clear the buffer
     * first and must hold the class lock, because this method is unsynchronized and is called only
     * from trace. Milliseconds are padded to three digits, so 7 becomes "007".
     */
    private static void getTimeString(Calendar c) {
        // Extract the date/time fields from the 
        // calendar object.
        int y, m, d;
        int h, mi, s, ms;
        // Extract the date/time fields from the
        // calendar object.
        y = c.get(Calendar.YEAR);
        // Zero-based month, shifted to 1 to 12 for the two-digit field.
        m = c.get(Calendar.MONTH) + 1;
        d = c.get(Calendar.DAY_OF_MONTH);
        h = c.get(Calendar.HOUR_OF_DAY);
        mi = c.get(Calendar.MINUTE);
        s = c.get(Calendar.SECOND);
        ms = c.get(Calendar.MILLISECOND);
        // Append 4-digit year
        DsrTrace.traceRecord.append(y);
        // Append 2-digit month
        DsrTrace.traceRecord.append(9 < m ? Integer.toString(m) : "0" + Integer.toString(m));
        // Append 2-digit date
        DsrTrace.traceRecord.append(9 < d ? Integer.toString(d) : "0" + Integer.toString(d));
        // Append space separator
        DsrTrace.traceRecord.append(" ");
        // Append 2-digit hour
        DsrTrace.traceRecord.append(9 < h ? Integer.toString(h) : "0" + Integer.toString(h));
        // Append a colon
        DsrTrace.traceRecord.append(":");
        // Append 2-digit minute
        DsrTrace.traceRecord.append(9 < mi ? Integer.toString(mi) : "0" + Integer.toString(mi));
        // Append a colon
        DsrTrace.traceRecord.append(":");
        // Append 2-digit second
        DsrTrace.traceRecord.append(9 < s ? Integer.toString(s) : "0" + Integer.toString(s));
        // Append a colon
        DsrTrace.traceRecord.append(":");
        // Append 3-digit millisecond
        DsrTrace.traceRecord.append(9 < ms ? (99 < ms ? Integer.toString(ms) : "0" + Integer.toString(ms)) : "00" + Integer.toString(ms));
        return;
    }

    /**
     * Current time in DsrAdmin.timezone. Both the file name and the record timestamp come from
     * this one Calendar, so they always agree on the hour.
     */
    private static Calendar getTimestamp() {
        Calendar timeNow;
        // Get the time
        timeNow = Calendar.getInstance(DsrAdmin.timezone);
        // Return the current time
        return timeNow;
    }

    // This method issues a trace call
    public static synchronized void trace(DsrITrace traceInfo, int traceLevelOfCallingMethod) {
        // Extract the basic NON-interface trace components
        String modulename = traceInfo.getModuleName();
        String moduletype = traceInfo.getModuleType();
        // Default if no custom tid is present
        boolean customTidFound = false;
        // Default value is null
        String javatid = null;
        // Default
        int linenumber = 0;
        // Obtain class object of specified object
        try {
            // Only interfaces declared directly by the runtime class are examined, matched by
            // name. If DsrITraceEx is inherited from a superclass or a superinterface it is not
            // seen, and javatid and linenumber keep their defaults. Any exception thrown by the
            // extension getters is swallowed, and the values set before it are kept.
            Class inputClass = traceInfo.getClass();
            // Check whether the class object implements the DsrITraceEx interface
            Class inputInterfaces[] = inputClass.getInterfaces();
            for (int i = 0; i < inputInterfaces.length; i++) {
                String interfaceName = inputInterfaces[i].getName();
                if (0 == interfaceName.compareTo("com.sap.jdsr.writer.DsrITraceEx")) {
                    // Try to get a custom tid string
                    javatid = ((DsrITraceEx) traceInfo).getThreadId();
                    // A null custom id leaves customTidFound false, so the current thread name is
                    // used instead.
                    if (null != javatid)
                        // Custom trace id is found
                        customTidFound = true;
                    // Try to get a line number
                    linenumber = ((DsrITraceEx) traceInfo).getLineNumber();
                    // Check value range
                    if (0 > linenumber)
                        // Reset an invalid negative value
                        linenumber = 0;
                    // Finished processing extensions
                    break;
                }
            }
        } catch (Exception ex) {
        }
        // If custom thread id is not available - we use the current thread name
        if (false == customTidFound)
            // The name of the current Java thread is taken
            javatid = Thread.currentThread().getName();
        // Get the message string
        String message = traceInfo.getMessage();
        // Assemble the calling level
        String level = Integer.toString(traceLevelOfCallingMethod + 1000000000);
        // Temporary duration value
        String duration = Integer.toString(traceInfo.getDuration());
        // Obtain external access format
        String extaccess = traceInfo.getExternalAccess();
        // Obtain the Guid
        String guid = traceInfo.GetTransId();
        // Get a valid component name
        String comp = DsrAdmin.convertToValidComponentName(traceInfo.getComponentName());
        // Nothing is written without a valid component name or a GUID of exactly 32 characters.
        // Such calls return silently.
        if (null == comp)
            // If no component name - stop processing
            return;
        // Check for valid Guid
        if (null == guid || 32 != guid.length())
            // If invalid input Guid string - stop processing
            return;
        // Try to fetch a valid directory for this component
        String dir = (String) DsrTrace.tracepaths.get(comp);
        // Directories are cached per component after they have been resolved and created once. A
        // failed lookup or creation is not cached, so it is retried on the next call.
        if (null == dir) {
            // The component/directory name is not yet in  the symbol table
            if (null == dir) {
                // Get path where to store the component files
                dir = DsrAdmin.getComponentDirectory(comp);
                // No path available (no default available and not configured) - stop trace
                if (null == dir)
                    return;
            }
            // Make sure the directory exists
            if (!DsrAdmin.createDirectory(dir))
                return;
            // Add new path to symboltable
            DsrTrace.tracepaths.put(comp, dir);
        }
        // Calendar object (internal use only to get the timezone corrected current time)
        Calendar cal = null;
        // Get the current time
        cal = DsrTrace.getTimestamp();
        // Did we obtain a timestamp ?
        if (null == cal)
            return;
        // Select the appropriate output file
        RandomAccessFile f = DsrTrace.getTraceFile(cal, comp, dir);
        // A null file means the open failed. The record is dropped without an exception.
        if (null == f)
            // No file
            return;
        // Assemble the complete trace record 
        try {
            // Remove the current traceRecord content
            if (0 != DsrTrace.traceRecord.length()) {
                // The shared buffer is reused across calls, so it must be emptied before
                // getTimeString appends to it.
                DsrTrace.traceRecord.delete(0, DsrTrace.traceRecord.length());
            }
            // Get the time string from the calendar object
            DsrTrace.getTimeString(cal);
            // Append a space token Module-Name
            DsrTrace.traceRecord.append(" ");
            // Append token "Module-Name"
            DsrTrace.traceRecord.append(DsrTrace.moduleNameToken);
            // Append a left parenthesis
            DsrTrace.traceRecord.append("(");
            // Append its length
            DsrTrace.traceRecord.append(null == modulename ? "0" : Integer.toString(modulename.length()));
            // Append a right parenthesis
            DsrTrace.traceRecord.append("): ");
            // Append its contents
            DsrTrace.traceRecord.append(null == modulename ? "" : modulename);
            // Append a space token Module-Type
            DsrTrace.traceRecord.append(" ");
            // Append token "Module-Type"
            DsrTrace.traceRecord.append(DsrTrace.moduleTypeToken);
            // Append a left parenthesis
            DsrTrace.traceRecord.append("(");
            // Append the string length
            DsrTrace.traceRecord.append(null == moduletype ? "0" : Integer.toString(moduletype.length()));
            // Append a right parenthesis
            DsrTrace.traceRecord.append("): ");
            // Append the string itself
            DsrTrace.traceRecord.append(null == moduletype ? "" : moduletype);
            // Append a space token PID
            DsrTrace.traceRecord.append(" ");
            // Append the token PID
            DsrTrace.traceRecord.append(DsrTrace.pidToken);
            // Append a colon and a space
            DsrTrace.traceRecord.append(": ");
            // Append a filler
            DsrTrace.traceRecord.append(DsrTrace.zeroString);
            // Append a space
            DsrTrace.traceRecord.append(" ");
            // Append token TID
            DsrTrace.traceRecord.append(DsrTrace.tidToken);
            // Append a colon and a space
            DsrTrace.traceRecord.append(": ");
            // Append a filler
            DsrTrace.traceRecord.append(DsrTrace.zeroString);
            // Append a space
            DsrTrace.traceRecord.append(" ");
            // Append token Java-Tid
            DsrTrace.traceRecord.append(DsrTrace.javaTidToken);
            // Append a left parenthesis
            DsrTrace.traceRecord.append("(");
            // Append string length
            DsrTrace.traceRecord.append(null == javatid ? "0" : Integer.toString(javatid.length()));
            // Append a right parenthesis and a colon token
            DsrTrace.traceRecord.append("): ");
            // Append the token value
            DsrTrace.traceRecord.append(null == javatid ? "" : javatid);
            // Append a space token Message
            DsrTrace.traceRecord.append(" ");
            // Append token Message
            DsrTrace.traceRecord.append(DsrTrace.messageToken);
            // A left parenthesis
            DsrTrace.traceRecord.append("(");
            // Append string length 
            DsrTrace.traceRecord.append(null == message ? "0" : Integer.toString(message.length()));
            // Append a right parenthesis and a colon token
            DsrTrace.traceRecord.append("): ");
            // Append message value 
            DsrTrace.traceRecord.append(null == message ? "" : message);
            // Append a space before Level token
            DsrTrace.traceRecord.append(" ");
            // Append the Level token
            DsrTrace.traceRecord.append(DsrTrace.levelToken);
            // Append the separator value
            DsrTrace.traceRecord.append(": 0");
            // Append the level value
            DsrTrace.traceRecord.append(level.substring(1));
            // Append a space
            DsrTrace.traceRecord.append(" ");
            // Append the string representing token Type
            DsrTrace.traceRecord.append(DsrTrace.typeToken);
            // Append a colon and a space
            DsrTrace.traceRecord.append(": ");
            // Append a filler normally 0
            DsrTrace.traceRecord.append(DsrTrace.zeroString);
            // Append a space
            DsrTrace.traceRecord.append(" ");
            // Append the string representing token Line#
            DsrTrace.traceRecord.append(DsrTrace.lineToken);
            // Level, Type and Line# are fixed-width fields. Level was built as
            // traceLevelOfCallingMethod + 1000000000, and its leading "1" is dropped behind the
            // literal "0", which pads it to ten digits. Level 5 gives "1000000005", then
            // "000000005", and finally "0000000005". This holds for levels 0 to 999999999.
            if (0 == linenumber)
                // The linenumber information is not available
                // Set the value to a fixed filler value
                DsrTrace.traceRecord.append(": 000000 ");
            else {
                // Append a colon and a space
                DsrTrace.traceRecord.append(": ");
                // Separate processing is needed if the value does not fit into a fixed 6 character parameter
                String linenumberString = Integer.toString(linenumber);
                // Determine the length of the input string
                int l = linenumberString.length();
                // Is it longer than 6 characters
                if (6 < l)
                    // Cap the value at six nines
                    DsrTrace.traceRecord.append(DsrTrace.nineSixString);
                else if (6 == l)
                    // The input value fills exactly six bytes
                    DsrTrace.traceRecord.append(linenumberString);
                else {
                    // Add additional filler zeros
                    DsrTrace.traceRecord.append(DsrTrace.zeroString.substring(l + 4));
                    // Append actual value
                    DsrTrace.traceRecord.append(linenumberString);
                }
                // The space after Line# is added only here because the zero branch already ends
                // with ": 000000 ". Non-zero line numbers are padded to six digits with
                // zeroString.substring(l + 4), which yields 6 - l zeros. For 42, l is 2, so "0000"
                // + "42" gives "000042". Values longer than six digits are written as 999999.
                DsrTrace.traceRecord.append(" ");
            }
            // Append the string representing token Duration
            DsrTrace.traceRecord.append(DsrTrace.durationToken);
            // Append a colon and a space
            DsrTrace.traceRecord.append(": ");
            // Separate processing is needed if the value does not fit into a fixed 10 character parameter
            // Determine the length of the input value
            int l = duration.length();
            // Is it longer than 10 characters
            if (10 < l)
                // Cap the value at ten nines
                DsrTrace.traceRecord.append(DsrTrace.nineString);
            else if (10 == l)
                // The input value fills exactly ten bytes
                DsrTrace.traceRecord.append(duration);
            else {
                // Extend the output field with filler zeros
                DsrTrace.traceRecord.append(DsrTrace.zeroString.substring(l));
                // Append actual value
                DsrTrace.traceRecord.append(duration);
            }
            // Append a space
            DsrTrace.traceRecord.append(" ");
            // Append the token string Ext-Access and its length and
            // the external access value
            DsrTrace.traceRecord.append(DsrTrace.extAccessToken);
            // Duration above is padded to ten characters with zeroString.substring(l), which gives
            // 10 - l zeros. 1234 becomes "0000001234". The variable-length fields use the pattern
            // Token(length): value, and a null value is written as length 0 with empty text.
            DsrTrace.traceRecord.append("(");
            DsrTrace.traceRecord.append(null == extaccess ? "0" : Integer.toString(extaccess.length()));
            DsrTrace.traceRecord.append("): ");
            DsrTrace.traceRecord.append(null == extaccess ? "" : extaccess);
            // Append token and values for GUID
            DsrTrace.traceRecord.append(" ");
            DsrTrace.traceRecord.append(DsrTrace.guidToken);
            DsrTrace.traceRecord.append("(");
            // PID, TID and Type were written above as the fixed filler 0000000000, not real
            // values.
            DsrTrace.traceRecord.append(null == guid ? "0" : Integer.toString(guid.length()));
            DsrTrace.traceRecord.append("): ");
            // The length prefixes count Java chars, but getBytes encodes with the platform default
            // charset. For non-ASCII text the byte count in the file can differ from the written
            // length.
            DsrTrace.traceRecord.append(null == guid ? "" : guid);
            // Append a line terminator 
            DsrTrace.traceRecord.append("\n");
            // Now issue the file record write
            f.write(traceRecord.toString().getBytes());
        } catch (Exception ie) {
        }
        // Do not generate exception
        return;
    }

}
