/*
 * Appends serialized log entries to one log file under the database root and reads them back as
 * length-prefixed entries. createOrResetOutFile truncates or recreates the file and writes a
 * version header. writeLogentry then appends each entry at the tracked end offset m_fileLength,
 * and writeBooleanTrue changes one byte inside an entry already written. For reading,
 * getInputStream closes the output side, opens an InStreamWithLargeObj and consumes the header;
 * hasNextInputEntry then steps over length prefixes while the entry bodies are read from the
 * returned stream. The write-side methods synchronize on the instance, while the input-side
 * methods do not.
 */
package com.sap.sdb.minDB.dataAccess;

import com.sap.sdb.minDB.common.DatabaseOutputStream;
import com.sap.sdb.minDB.util.Console;
import com.sap.sdb.minDB.util.Utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

class LogFile {
	private boolean m_isSyncFile;		// true, if file is opened in sync-mode
	/**
	 * False only right after createOrResetOutFile has written a fresh header; any entry write sets
	 * it back to true.
	 */
	private boolean m_entriesExists = true;	
	private long m_currInputOffset = 0;		// offset of current log entry
	private long m_nextInputOffset = 0;		// offset of next log entry	
	/**
	 * Appends go here rather than to the file pointer, because writeBooleanTrue moves that pointer
	 * into earlier entries.
	 */
	private long m_fileLength = 0;		// actual file length
	private RandomAccessFile m_outFile = null;
	private InStreamWithLargeObj m_inStream = null;
	private File m_fileDesc;
	private EntryOutputStream m_entryOutput;
	private String m_lastCheckpoint;
	private String m_restartInfo;
	private static final String LOG_FILENAME = "MinDB.log";
	private static final String READ_WRITE_SYNC_MODE = "rws";
	final static int VERSION_LOG    = 0x7DB5DA02;
	
	LogFile(File dbRootDesc, boolean isSyncFile) {
		m_isSyncFile = isSyncFile;
		m_fileDesc = new File(dbRootDesc, LOG_FILENAME);
		m_entryOutput = new EntryOutputStream();
		m_lastCheckpoint = Utilities.getTime();
		m_restartInfo = "empty log";
	}
	
	/**
	 * Closes without console output and ignores any close error.
	 */
	protected void finalize() {
		try {
			closeFile(null);			
		} 
		catch (IOException e) {;}
	}
	
	void addRestartInfo(String text) {
		m_restartInfo += "; " + text;
	}
	
	synchronized void closeFile(Console cons) throws IOException {
		boolean wasOpen = false;
		if(m_outFile != null) {
			m_outFile.close();
			m_outFile = null;
			wasOpen = true;
		}
		if(m_inStream != null) {
			m_inStream.close();
			m_inStream = null;
			wasOpen = true;
		}
		if(wasOpen && cons != null) {
			cons.writeThreadAndLine("CLOSE  " + m_fileDesc.getPath());
		}
	}
	
	synchronized void createOrResetOutFile(Console cons, String text) throws IOException {
		// Because the flag starts true, the first call always resets; later a log that holds only
		// its header is left as it is.
		if(!m_entriesExists) {
			return;
		}
		try {
			if(m_fileDesc.exists()) {
				if(m_outFile == null) {
					openOutputFile(cons);
				} 
				try {
					// Truncates in place; the handle is then closed, and the header below is
					// written through a newly opened one.
					m_outFile.setLength(0);
					if(cons != null) {
						cons.writeThreadAndLine("RESET  " + m_fileDesc.getPath());
					}
					closeFile(cons);
				} 
				catch (IOException ex) {
					// truncation failed: drop the file and create it anew
					if(cons != null) {
						cons.writeThreadAndLine("RESET  " + m_fileDesc.getPath() + " " +
										ex.toString());
					}					
					closeFile(cons);
					DataFile.dropFile(m_fileDesc, cons);
				}
			}
			// open file
			openOutputFile(cons);			
			m_lastCheckpoint = Utilities.getTime();
			String versionData = m_fileDesc.getPath() + '(' 
						+ (m_isSyncFile ? READ_WRITE_SYNC_MODE : "rw")
						+ "); " + text + "; " 
						+ m_lastCheckpoint;			

			// write version number of log file
			DatabaseOutputStream outStream = m_entryOutput.getStream();
			// The header goes through the same entry buffer as the log entries, so getInputStream
			// reads it back as the first length-prefixed entry.
			outStream.writeInt(VERSION_LOG);		
			outStream.writeString(versionData);	
			m_entryOutput.writeToFile(m_outFile);
			m_fileLength = m_outFile.getFilePointer();
			m_entriesExists = false;
		
			flushFile(cons);
		} 
		catch (IOException e) {throw e;} 
		catch (Exception e) {throw new IOException(e.toString());}
	}
		
	synchronized void flushFile(Console cons) throws IOException {
		// In rw mode the file is closed after writing and reopened on the next write; in rws mode
		// writes already reach the device synchronously, so the handle stays open.
		if(!m_isSyncFile) {
			if(m_outFile != null) {
				closeFile(cons);
			}
		}
	}
	
	/**
	 * Body size of the entry last found by hasNextInputEntry, without its 4-byte prefix: an entry
	 * at 100 with length 20 gives next 124, and 124 - 100 - 4 = 20.
	 */
	long getCurrInputEntryLength() {
		return m_nextInputOffset - m_currInputOffset - 4;
	}
	
	long getCurrInputEntryOffset() {
		return m_currInputOffset;			
	}
	
	InStreamWithLargeObj getInputStream(Console cons, Catalog catalog) throws IOException {
		// The output handle is released before reading starts on a fresh stream from the file's
		// beginning.
		closeFile(cons);
		if(cons != null) {
			cons.writeLine("   OPEN INSTREAM " + m_fileDesc.getPath());
		}
		try {
			if(!m_fileDesc.exists()) {
				return null;
			}					
			m_inStream = new InStreamWithLargeObj(new FileInputStream(m_fileDesc));
		} 
		catch (IOException e) {throw e;} 
		catch (Exception e) {throw new IOException(e.toString());}

		m_fileLength = m_fileDesc.length();
		// A file too short to hold even a complete header counts as an empty log.
		if(!hasNextInputEntry()) {
			m_fileLength = 0;
			return null;
		}
		
		// The version number must match VERSION_LOG before the header text is taken as restart
		// info.
		DataFile.getVersionFromStream(m_inStream, VERSION_LOG, "log file", m_fileDesc); 
		m_restartInfo = m_inStream.readString() + "; size: " + m_fileLength;
		if(cons != null || catalog.isVerboseServer()) {
			if(cons == null) {
				cons = catalog.getCons();
			}
			cons.writeLine("   " + m_fileDesc.getAbsolutePath() + ":");
			cons.writeLine("   " + m_restartInfo);
		}
		return m_inStream;
	}
	
	String getLogFileMode() {
		return m_isSyncFile ? READ_WRITE_SYNC_MODE : "rw";
	}
	
	String getRestartInfo() {
		return m_restartInfo;
	}
		
	String getTimeLastCheckpoint() {
		return m_lastCheckpoint;
	}
		
	boolean hasNextInputEntry() throws IOException {
		boolean hasEntry = false;
		
		// Reads only the 4-byte prefix, so the caller must consume exactly that many body bytes
		// before the next call. A prefix whose body runs past the end, such as length 20 at offset
		// 100 in a 110-byte file, yields false, ending the log there.
		if(m_inStream != null && m_nextInputOffset + 4 <= m_fileLength) {
			m_currInputOffset = m_nextInputOffset;
			m_nextInputOffset += 4;
			int length = m_inStream.readInt();
			
			if(m_nextInputOffset + length <= m_fileLength) {
				hasEntry = true;
			}
			m_nextInputOffset += length;
		}
		return hasEntry;
	}

	private void openOutputFile(Console cons) throws IOException {			
		if(cons != null) {
			cons.writeThreadAndLine("OPEN   " + m_fileDesc.getPath());
		}
		if(m_isSyncFile) {
			try {
				m_outFile = new RandomAccessFile(m_fileDesc, READ_WRITE_SYNC_MODE);	
				return;
			} catch (Exception e) {
				if(cons != null) {
					cons.writeStackTrace(e);
				}
				// The fallback clears sync mode for good, which also changes getLogFileMode and
				// makes flushFile close the file.
				m_isSyncFile = false;
			}
		} 
		try {
			m_outFile = new RandomAccessFile(m_fileDesc, "rw");	
		} 
		catch (IOException e) {throw e;} 
		catch (Exception e) {throw new IOException(e.toString());}
	}	
	
	synchronized void writeBooleanTrue(long offset, Console cons) throws IOException {
		if(cons != null) { 
			cons.writeThreadAndLine("WRITE " + m_fileDesc.getName() + '/' + offset);
		}
		if(m_outFile == null) {
			openOutputFile(cons);
		}
		// m_fileLength stays unchanged, so the next append still lands at the end of the file.
		m_outFile.seek(offset + 4 + 1 + 4);	// entrylength, logentry type, tid
		m_outFile.write(1);
		m_entriesExists = true;
	}	
	
	synchronized long writeLogentry(Logentry logentry, Console cons) throws IOException {
		// The entry is serialized into the buffer before the file is touched, so a failure in
		// writeToStream writes nothing to the file.
		logentry.writeToStream(m_entryOutput.getStream());
		if(m_outFile == null) {
			openOutputFile(cons);
		}
		long offset = m_fileLength;		
		if(cons != null) {
			logentry.printContents(cons, Long.toString(offset));
		}
		// This explicit seek is needed because writeBooleanTrue may have left the pointer inside
		// an earlier entry.
		m_outFile.seek(offset);				
		m_entryOutput.writeToFile(m_outFile);
		m_fileLength = m_outFile.getFilePointer();
		m_entriesExists = true;			
		// Returns the entry's start offset, which is the form writeBooleanTrue takes.
		return offset;
	}
}
