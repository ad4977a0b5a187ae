package com.sap.sdb.tools.core.logging;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * Keeps the log in one file used as a ring buffer: header at offset 0, records after it, and a
 * marker behind the newest record. The size limit is checked before a write, so the file can
 * exceed it by one record plus marker.
 */
public class SdbFileHandler extends Handler {
	// random access file for saving the log records in a ring buffer
	private RandomAccessFile mLogFile;

	// the name of the log file
	private String mLogFileName;
	
	// the size of the log file
	private long mLogFileSize = 1000000;
	
	// marker written behind the last message
	private final String STR_CURRENT_WRITE_POS =
		"====================> current write pos <===================="+System.getProperty("line.separator")+System.getProperty("line.separator");

	// String for header in the log file.
	private final String STR_HEADER =
		"Database Studio"+System.getProperty("line.separator")+
		"Version           : 1.0"+System.getProperty("line.separator")+
		"Eclipse Version   : 3.1.0"+System.getProperty("line.separator")+
		"-------------------------------------------------------------"+System.getProperty("line.separator");
	
	// String for new line.
	private final String STR_NEW_LINE = System.getProperty("line.separator");
	
	// The byte (position) in the log file where the next record is written.
	// Changes with each new record.
	private long mCurrentWritePos;

	// The byte (position) in the log file of the last byte in the file. The
	// value is set only when the marker for the write position is set.
	private long mLastByteInFile;

	// All messages in the log file are saved in a map. The map is in
	// sort order.
	private TreeMap mMessages;

	/**
	 * Creates a file handler that writes the log records into the given file.
	 * The maximum length of the file is set to a default file size.
	 * 
	 * @param filename name of the file to write the log records to
	 * @throws SdbLoggingException
	 */
	public SdbFileHandler(String filename) throws SdbLoggingException {
		// check the file name
		if ((filename != null)&&(filename.trim().length()>0)) {
			mLogFileName = filename;
			
			init();
		} else {
			throw new SdbLoggingException(SdbErrorCode.WRONG_PARAMETERS, "Missing log file name.");
		}

	}

	/**
	 * Creates a file handler that writes the log records into the given file.
	 * The maximum length of the file may be set.
	 * 
	 * @param filename name of the file to write the log records to
	 * @param maxLength the maximum size of the file
	 * @throws SdbLoggingException
	 */
	public SdbFileHandler(String filename, long maxLength) throws SdbLoggingException {
		// check the file name
		if ((filename != null)&&(filename.trim().length()>0)) {
			mLogFileName = filename;
		} else {
			throw new SdbLoggingException(SdbErrorCode.WRONG_PARAMETERS, "Missing log file name.");
		}

		// check the file size
		if (maxLength > 0) {
			mLogFileSize = maxLength;
		} else {
			throw new SdbLoggingException(SdbErrorCode.WRONG_PARAMETERS, "Invalid file length");
		}
		
		init();
	}
	
	/**
	 * Init data members and prepare the log file for usage.
	 * 
	 * @throws SdbLoggingException
	 */
	private void init() throws SdbLoggingException {
		mMessages = new TreeMap();
		
		// save the old log file (rename it)
		File oldBackupFile = new File(mLogFileName+".bak");
		// Only one earlier log is kept. The old backup is deleted first so the current file can be
		// renamed to it.
		if (oldBackupFile.exists()) {
			oldBackupFile.delete();
		}
		File oldLogFile = new File(mLogFileName);
		if (oldLogFile.exists()) {
			oldLogFile.renameTo(oldBackupFile);
		}

		// check if we can create the file
		try {
			File logFile = new File(mLogFileName);
			if (!logFile.exists()) {
				logFile.createNewFile();
			}
			
		} catch (IOException e) {
			throw new SdbLoggingException(SdbErrorCode.FILE_ERROR,
					"Could not create log file '" + mLogFileName + "' [" + e
							.getMessage() + "]");
		}

		try {
			// "rwd" writes each content update to the device before returning.
			mLogFile = new RandomAccessFile(mLogFileName, "rwd");
			
			mCurrentWritePos = 0;
			mLastByteInFile = 0;
			
		} catch (FileNotFoundException e) {
			throw new SdbLoggingException(SdbErrorCode.FILE_ERROR,
					"Could not open log file '" + mLogFileName + "' [" + e
					.getMessage() + "]");
		}
		
		try {
			// write header
			writeHeader();

		} catch (IOException e) {
			throw new SdbLoggingException(SdbErrorCode.FILE_ERROR,
					"Could not open log file '" + mLogFileName + "' [" + e
						.getMessage() + "]");
		}
		
	}

	
	/*
	 * @see java.util.logging.Handler#close()
	 */
	public void close() throws SecurityException {
		synchronized (this) {
			try {
				mLogFile.close();
			} catch (IOException e) {
				System.out.println("IOException while closing log: " + e
						.getMessage());
			}
		}
	}

	/*
	 * @see java.util.logging.Handler#flush()
	 */
	public void flush() {
		// empty implementation
	}

	/*
	 * @see java.util.logging.Handler#publish(java.util.logging.LogRecord)
	 */
	public synchronized void publish(LogRecord record) {
		try {
			// format the log record
			String message;
			// Without a formatter only the raw message text is written, and the parameters are
			// dropped.
			if (getFormatter() != null) {
				message = getFormatter().format(record);
			} else {
				// no format available
				message = record.getMessage();
			}
			
			// check if end of buffer (file length) would be reached
			if (mCurrentWritePos >= mLogFileSize) {
				// clear the rest of the file
				mLogFile.seek(mCurrentWritePos);
				// Blanks the old marker except its last character. With a "\n" separator the
				// marker is 63 characters, so 62 blanks are written.
				mLogFile.write(getClearString((int)(mLastByteInFile - mCurrentWritePos - 1)).getBytes());
				
				// start from beginning of the file
				mCurrentWritePos = 0;
				
				// write the header
				writeHeader();
				
				// write the message
				writeMessage(message);
			} else {
				// write the message
				writeMessage(message);
			}

			
		} catch (IOException e) {
			// Write errors are printed to standard output and the record is lost; publish never
			// throws.
			System.out.println("IOException while writing log: " + e
					.getMessage());
		}
	}
	
	/**
	 * Returns a string of length <code>length</code> that consists only of
	 * blanks.
	 * 
	 * @param length the lenght of the string to return
	 * 
	 * @return string with only blanks
	 */
	private synchronized String getClearString(int length) {
		// Callers must pass zero or more. A negative length is reported here, but the StringBuffer
		// constructor then throws NegativeArraySizeException.
		if (length < 0) {
			// should not be happen
			System.out.println("getClearString with negative length "
					+ length);
		}
		
		StringBuffer clearString = new StringBuffer(length);
		for (int i=0; i<length; i++) {
			clearString.append(" ");
		}
		return clearString.toString();
	}

	/**
	 * Writes the the header information in the log file. 
	 * 
	 * @throws IOException If the header cannot be written.
	 */
	private synchronized void writeHeader()
			throws IOException {
		// always start the file from beginning
		mLogFile.seek(mCurrentWritePos);

		// write the header information
		mLogFile.write(STR_HEADER.getBytes());

		// set the position for the next message
		mCurrentWritePos += (long)STR_HEADER.length();
		
		// write the marker for the current current write position
		mLogFile.write(STR_CURRENT_WRITE_POS.getBytes());

		// store the last byte of the file
		mLastByteInFile = mCurrentWritePos + STR_CURRENT_WRITE_POS.length();
	}

	/**
	 * Adds the given message to the log file. Messages that will be
	 * overwritten by the new message are removed.
	 * 
	 * @param message the message to add to the log file
	 * 
	 * @throws IOException If a new message cannot be written to the log file.
	 */
	private synchronized void writeMessage(String message) throws IOException {
		// write the message into the file
		
		// set marker for position of the message
		long start = mCurrentWritePos;
		
		// add the new message at the current write position
		mLogFile.seek(mCurrentWritePos);
		
		// write the message
		byte[] messageBytes = message.getBytes();
		mLogFile.write(messageBytes);
		
		// set the position for a possible next message
		mCurrentWritePos += (long)messageBytes.length;
		
		// add a new line
		mLogFile.seek(mCurrentWritePos);
		// The span stored for this record runs from start to just after this newline. The marker
		// is not part of it.
		mLogFile.write(STR_NEW_LINE.getBytes());
		
		// set the position for a possible next message
		mCurrentWritePos += STR_NEW_LINE.length();
		
		// check if the next message will overwrite the next record
		removeMessages(start, mCurrentWritePos
				+ STR_CURRENT_WRITE_POS.length());
		
		// store the position of the new message
		mMessages.put(new Long(start), Long.toString(mCurrentWritePos));

		// write the marker for the current current write position
		mLogFile.seek(mCurrentWritePos);
		// Written after the overlap check so its bytes belong to no record. The next record starts
		// on top of it.
		mLogFile.write(STR_CURRENT_WRITE_POS.getBytes());

		// store the last byte of the file
		mLastByteInFile = mCurrentWritePos + STR_CURRENT_WRITE_POS.length();
	}
	
	/**
	 * Removes all messages that start in the range from <code>from</code>
	 * (inclusive) to <code>to</code> (exclusive) and will be overwritten.
	 * 
	 * @param from the start of the range
	 * @param to the end of the range
	 * @throws IOException
	 */
	private synchronized void removeMessages(long from, long to) throws IOException {
		
		// Keys are record start offsets and values are their end offsets as decimal text. The
		// range [from, to) covers the new record and its marker.
		SortedMap range = mMessages.subMap(new Long(from), new Long(to));

		if (range.size() > 0) {
			// there will be messages overwritten.
			
			// get the start of the next message that will not be overwritten
			long nextMessageStart = Long
					.parseLong((String) range.get(range.lastKey()));
			
			// clear the file from the start of the next message that will
			// remain
			mLogFile.seek(to);
			// Blanks from the end of the new marker up to one character before the end of the last
			// overlapped record. For example, to 500 and end 560 give 59 blanks.
			if ((nextMessageStart - to)>0) {
				mLogFile.write(getClearString((int)(nextMessageStart - to - 1)).getBytes());
			}
			
			// remove the deleted messages from the map (clear does this
			// through the view)
			range.clear();
		}
		
	}
	
	
}
