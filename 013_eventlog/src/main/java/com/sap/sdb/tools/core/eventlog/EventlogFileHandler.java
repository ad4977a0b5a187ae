/*
 * Writes java.util.logging records into one file used as a fixed-size ring: a header sits at
 * offset 0, each entry follows the previous one, and a marker line shows where the next entry will
 * go. init renames any existing log to a .bak copy and opens a new file. When a DBSTUDIOSYNC
 * reader is registered, init also opens a trace on the file, and its sync reader is told about
 * each entry written and each range cleared. publish writes the record and then one entry per
 * cause of an attached Throwable. Once the write offset reaches the size limit, the next entry
 * wraps back to just after the header, and mMessages lets entries overwritten there be blanked and
 * dropped.
 */
package com.sap.sdb.tools.core.eventlog;

import com.sap.sdb.tools.analysis.trace.model.TraceModel;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredSyncTraceReader;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTrace;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTraceReader;
import com.sap.sdb.tools.analysis.trace.model.api.TMCancelledException;
import com.sap.sdb.tools.analysis.trace.model.api.TMFileNotFoundException;
import com.sap.sdb.tools.analysis.trace.model.api.TMInternalException;
import com.sap.sdb.tools.analysis.trace.model.api.TMNameInUseException;
import com.sap.sdb.tools.analysis.trace.model.api.TMNotFoundException;
import com.sap.sdb.tools.analysis.trace.model.api.TMWrongTraceException;
import com.sap.sdb.tools.core.logging.SdbErrorCode;
import com.sap.sdb.tools.core.logging.SdbLoggingException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

public class EventlogFileHandler extends Handler {

    private RandomAccessFile mLogFile;

    /**
     * Size limit in bytes that triggers a wrap; the check happens before writing, so the file can
     * grow past it by one entry plus the marker. Stays 1000000 when the one-argument constructor
     * is used.
     */
    private long mLogFileSize = 1000000;

    /**
     * Offset just past the write-position marker, the end of valid data; on wrap it bounds the
     * region blanked to erase the old marker.
     */
    private long mLastByteInFile;

    /**
     * Offset where the marker starts and the next entry goes; writeHeader and writeMessage leave
     * it before the marker so the next write overwrites the marker.
     */
    private long mCurrentWritePos;

    private String mLogFileName;

    /**
     * Maps each entry's start offset (Long) to its end offset stored as a decimal String; the key
     * order lets removeMessages select the entries that start inside a range.
     */
    private TreeMap mMessages;

    private final String STR_CURRENT_WRITE_POS = "====================> current write pos <===================="
            + System.getProperty("line.separator") + System.getProperty("line.separator");

    private final String STR_HEADER = "Database Studio" + System.getProperty("line.separator") + "Version           : 1.0"
            + System.getProperty("line.separator") + "Eclipse Version   : 3.2.0" + System.getProperty("line.separator")
            + "-------------------------------------------------------------" + System.getProperty("line.separator");

    private final String STR_NEW_LINE = System.getProperty("line.separator");

    private IStructuredTrace mTrace;

    /**
     * Stays null when no DBSTUDIOSYNC reader is registered or the trace's reader is not a sync
     * reader; publish then writes nothing.
     */
    private IStructuredSyncTraceReader mSyncTraceReader;

    /**
     * Rejects a null or blank name and a non-positive size with WRONG_PARAMETERS before init
     * touches any file.
     */
    public EventlogFileHandler(String logFilename, long logFileSize) throws SdbLoggingException {
        super();
        if ((logFilename == null) || (logFilename.trim().length() <= 0)) {
            throw new SdbLoggingException(SdbErrorCode.WRONG_PARAMETERS, "Missing log file name.");
        } else {
            this.mLogFileName = logFilename;
        }
        if (logFileSize <= 0) {
            throw new SdbLoggingException(SdbErrorCode.WRONG_PARAMETERS, "Invalid file length");
        } else {
            this.mLogFileSize = logFileSize;
        }
        this.init();
    }

    /**
     * Same name check as the other constructor, keeping the default size limit.
     */
    public EventlogFileHandler(String logFilename) throws SdbLoggingException {
        super();
        if ((logFilename == null) || (logFilename.trim().length() <= 0)) {
            throw new SdbLoggingException(SdbErrorCode.WRONG_PARAMETERS, "Missing log file name.");
        } else {
            this.mLogFileName = logFilename;
        }
        this.init();
    }

    private void init() throws SdbLoggingException {
        EventlogCorePlugin.setLogFileName(this.mLogFileName);
        this.mMessages = new TreeMap();
        // The log from the previous run becomes the only backup: an older .bak is deleted first so
        // the rename has a free target.
        final File oldBackupFile = new File(this.mLogFileName + ".bak");
        if (oldBackupFile.exists()) {
            oldBackupFile.delete();
        }
        final File oldLogFile = new File(this.mLogFileName);
        if (oldLogFile.exists()) {
            oldLogFile.renameTo(oldBackupFile);
        }
        try {
            final File logFile = new File(this.mLogFileName);
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
        } catch (final IOException e) {
            throw new SdbLoggingException(SdbErrorCode.FILE_ERROR,
                    "Could not create log file '" + this.mLogFileName + "' [" + e.getMessage() + "]");
        }
        try {
            // Mode "rwd" makes every write of file content reach the storage device synchronously.
            this.mLogFile = new RandomAccessFile(this.mLogFileName, "rwd");
            this.mCurrentWritePos = 0;
            this.mLastByteInFile = 0;
        } catch (final FileNotFoundException e) {
            throw new SdbLoggingException(SdbErrorCode.FILE_ERROR,
                    "Could not open log file '" + this.mLogFileName + "' [" + e.getMessage() + "]");
        }
        try {
            this.writeHeader();
        } catch (final IOException e) {
            // The open file is closed before failing, as it is in each failure path below.
            this.close();
            throw new SdbLoggingException(SdbErrorCode.FILE_ERROR,
                    "Could not open log file '" + this.mLogFileName + "' [" + e.getMessage() + "]");
        }
        try {
            // The trace is opened only when a DBSTUDIOSYNC reader exists; otherwise mTrace and
            // mSyncTraceReader stay null.
            if (TraceModel.getInstance().getReaderList("DBSTUDIOSYNC").length > 0) {
                this.mTrace = TraceModel.getInstance().open("EventLog", "DBSTUDIOSYNC", this.mLogFileName, false); //$NON-NLS-1$
                final IStructuredTraceReader reader = this.mTrace.getTraceReader();
                if (reader instanceof IStructuredSyncTraceReader) {
                    this.mSyncTraceReader = (IStructuredSyncTraceReader) reader;
                } else {
                    this.mSyncTraceReader = null;
                }
            }
        } catch (final TMFileNotFoundException e) {
            // Each trace-model failure closes the file and is rethrown as SdbLoggingException:
            // file-not-found and cancel as FILE_ERROR, the others as INTERNAL_ERROR.
            this.close();
            throw new SdbLoggingException(SdbErrorCode.FILE_ERROR,
                    "Could not open log file '" + this.mLogFileName + "' in trace reader. [" + e.getMessage() + "]");
        } catch (final TMCancelledException e) {
            this.close();
            throw new SdbLoggingException(SdbErrorCode.FILE_ERROR,
                    "Could not open log file '" + this.mLogFileName + "' in trace reader. [" + e.getMessage() + "]");
        } catch (final TMInternalException e) {
            this.close();
            throw new SdbLoggingException(SdbErrorCode.INTERNAL_ERROR,
                    "Internal error occured in trace reader. [" + e.getMessage() + "]");
        } catch (final TMNotFoundException e) {
            this.close();
            throw new SdbLoggingException(SdbErrorCode.INTERNAL_ERROR,
                    "Internal error occured in trace reader. [" + e.getMessage() + "]");
        } catch (final TMNameInUseException e) {
            this.close();
            throw new SdbLoggingException(SdbErrorCode.INTERNAL_ERROR,
                    "Internal error occured in trace reader. [" + e.getMessage() + "]");
        } catch (final TMWrongTraceException e) {
            this.close();
            throw new SdbLoggingException(SdbErrorCode.INTERNAL_ERROR,
                    "Internal error occured in trace reader. [" + e.getMessage() + "]");
        }
    }

    /**
     * Can be called after a failed open, since a null mLogFile is skipped; errors on close are
     * swallowed.
     */
    public void close() throws SecurityException {

        try {
            if (this.mLogFile != null) {
                this.mLogFile.close();
            }
        } catch (final IOException e) {
        }
    }

    /**
     * Blanks the first mLogFileSize bytes with spaces and drops every entry starting in that
     * range, notifying the sync reader. It then rewrites the header at offset 0 and returns the
     * trace.
     */
    public synchronized IStructuredTrace clearLogFile() throws SdbLoggingException {

        try {
            this.mLogFile.seek(0);
            this.mLogFile.write(this.getClearString((int) this.mLogFileSize).getBytes());
            this.removeMessages(0, this.mLogFileSize);
            this.mCurrentWritePos = 0;
            this.writeHeader();
        } catch (final TMInternalException e) {
            throw new SdbLoggingException(SdbErrorCode.FILE_ERROR, "Could not clear log file");
        } catch (final IOException e) {
            throw new SdbLoggingException(SdbErrorCode.FILE_ERROR, "Could not clear log file");
        }
        return this.mTrace;
    }

    /**
     * Nothing is buffered here, because each entry is written to the file directly.
     */
    public void flush() {

    }

    /**
     * Expects the 7 params SdbLogger builds. Slot 5 may hold a Throwable, and slot 4 is
     * overwritten with the message list id.
     */
    public synchronized void publish(LogRecord record) {

        try {
            // Records are written only while a sync reader exists, so without a DBSTUDIOSYNC
            // reader publish discards them.
            if (this.mSyncTraceReader != null) {
                final Object[] params = record.getParameters();
                Throwable ex;
                if ((params[5] != null) && (params[5] instanceof Throwable)) {
                    ex = (Throwable) params[5];
                } else {
                    ex = null;
                }
                // Each pass writes one entry under the same message list id, numbered by
                // exceptionNumber. Example: message M with exception A caused by B writes M as
                // number 0 with A in slot 5, then B's localized message as number 1 with B in slot
                // 5; B has no cause, so ex becomes null and the loop ends.
                int exceptionNumber = 0;
                final String msgList = this.mSyncTraceReader.getNewMessageList();
                String msg = record.getMessage();
                do {
                    // The same record is reused for every pass, so slot 5, slot 4 and the message
                    // are reset before formatting, letting the formatter see the current
                    // throwable.
                    params[5] = ex;
                    params[4] = msgList;
                    record.setMessage(msg);
                    String message;
                    if (this.getFormatter() != null) {
                        message = this.getFormatter().format(record);
                    } else {
                        message = record.getMessage();
                    }
                    // Wrap: all but the last character of the old marker is blanked, a fresh
                    // header is written at 0, and the entry follows it; writeMessage then blanks
                    // the old entries it overlaps.
                    if (this.mCurrentWritePos >= this.mLogFileSize) {
                        this.mLogFile.seek(this.mCurrentWritePos);
                        this.mLogFile.write(this.getClearString((int) (this.mLastByteInFile - this.mCurrentWritePos - 1))
                                .getBytes());
                        this.mCurrentWritePos = 0;
                        this.writeHeader();
                        final long start = this.mCurrentWritePos;
                        this.writeMessage(message);

                        if (this.mSyncTraceReader != null) {
                            // The sync reader gets the entry's inclusive byte range, from its
                            // start to the last byte before the marker.
                            this.mSyncTraceReader.addMessage(this.mTrace, msgList, exceptionNumber, record, start,
                                    this.mCurrentWritePos - 1);
                        }
                    } else {
                        final long start = this.mCurrentWritePos;
                        this.writeMessage(message);

                        if (this.mSyncTraceReader != null) {
                            this.mSyncTraceReader.addMessage(this.mTrace, msgList, exceptionNumber, record, start,
                                    this.mCurrentWritePos - 1);
                        }
                    }

                    if (ex != null) {
                        // A throwable that is its own cause ends the chain; otherwise the cause is
                        // followed, and a null cause ends the loop after the counter and message
                        // have advanced.
                        if (ex.getCause() != ex) {
                            ex = ex.getCause();
                            exceptionNumber++;
                            if ((ex != null) && (ex.getLocalizedMessage() != null)) {
                                msg = ex.getLocalizedMessage();
                            } else {
                                msg = "Exception occured";
                            }
                        } else {
                            ex = null;
                        }
                    }
                } while (ex != null);

            }
        } catch (final IOException e) {
            // I/O and trace-model failures are printed to standard output and not rethrown.
            System.out.println("IOException while writing log: " + e.getMessage());
        } catch (final TMInternalException e) {
            System.out.println("TMInternalException while writing log: " + e.getMessage());
        }
    }

    public IStructuredTrace getEventlogTrace() {

        return this.mTrace;
    }

    /**
     * Returns size spaces for blanking regions; size 0 yields an empty string.
     */
    private synchronized String getClearString(int size) {

        if (size < 0) {
            System.out.println("getClearString with negative length " + size);
        }
        final StringBuffer buffer = new StringBuffer(size);
        for (int x = 0; x < size; x++) {
            buffer.append(" ");
        }
        return buffer.toString();
    }

    /**
     * Writes the header at mCurrentWritePos and the marker right after it, but advances only past
     * the header (by its character count), so the first entry overwrites the marker.
     */
    private synchronized void writeHeader() throws IOException {

        this.mLogFile.seek(this.mCurrentWritePos);
        this.mLogFile.write(this.STR_HEADER.getBytes());
        this.mCurrentWritePos += this.STR_HEADER.length();
        this.mLogFile.write(this.STR_CURRENT_WRITE_POS.getBytes());
        this.mLastByteInFile = this.mCurrentWritePos + this.STR_CURRENT_WRITE_POS.length();
    }

    /**
     * Writes the message, a line separator, then the marker. Example: with a 3-byte message, a
     * one-character separator and start 100, the message fills 100-102 and the separator 103.
     * mCurrentWritePos becomes 104, entries starting in [100, 104 + marker length) are removed,
     * 100 maps to "104", and the marker goes at 104.
     */
    private synchronized void writeMessage(String message) throws IOException, TMInternalException {

        final long start = this.mCurrentWritePos;
        this.mLogFile.seek(this.mCurrentWritePos);
        // advance by the encoded byte count, which may exceed the character count
        final byte[] messageBytes = message.getBytes();
        this.mLogFile.write(messageBytes);
        this.mCurrentWritePos += messageBytes.length;
        this.mLogFile.seek(this.mCurrentWritePos);
        this.mLogFile.write(this.STR_NEW_LINE.getBytes());
        this.mCurrentWritePos += this.STR_NEW_LINE.length();
        // Removal has to run before the put, or the new entry at start would fall inside the
        // removed range and be dropped as well.
        this.removeMessages(start, this.mCurrentWritePos + this.STR_CURRENT_WRITE_POS.length());
        this.mMessages.put(new Long(start), Long.toString(this.mCurrentWritePos));
        this.mLogFile.seek(this.mCurrentWritePos);
        this.mLogFile.write(this.STR_CURRENT_WRITE_POS.getBytes());
        this.mLastByteInFile = this.mCurrentWritePos + this.STR_CURRENT_WRITE_POS.length();
    }

    /**
     * Selects entries whose start lies in [from, to). The end offset of the last one is read, and
     * spaces are written from to up to just before that end, erasing whatever of that entry
     * extends past the region. Clearing the subMap view removes those keys from mMessages. The
     * sync reader is told about the range even when no local entry matched.
     */
    private synchronized void removeMessages(long from, long to) throws IOException, TMInternalException {

        final SortedMap map = this.mMessages.subMap(new Long(from), new Long(to));
        if (map.size() > 0) {
            final long nextMessageStart = Long.parseLong((String) map.get(map.lastKey()));
            this.mLogFile.seek(to);
            if ((nextMessageStart - to) > 0) {
                this.mLogFile.write(this.getClearString((int) (nextMessageStart - to - 1)).getBytes());
            }
            map.clear();
        }
        if (this.mSyncTraceReader != null) {
            this.mSyncTraceReader.removeMessages(this.mTrace, from, to);
        }
    }
}
