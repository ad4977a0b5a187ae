/*
 * Loads a file's contents into one column of the current result-set row on a background thread.
 * run uses the same polling loop as the export job. On cancel it also cancels the result set's
 * statement, and if that throws, it returns an error status at once without waiting for the
 * worker. importData rejects files longer than Integer.MAX_VALUE because the update calls take an
 * int length. It then passes a binary stream for LONGVARBINARY, or a reader with a counted length
 * for any other type, and calls updateRow unless cancelled.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.resulteditor;

import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioJob;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ImportJob extends SQLStudioJob {
	
	private volatile boolean m_cancel = false;
	
	private Thread m_thread;
	/** name of the file to import */
	private String m_fileName; 
	/** reader for the file */
	private FileReader m_reader;
	private InputStream m_stream;
	private int m_col;
	private int m_colType;
	private ResultSet m_resultSet = null;
	// last row of this job
	private int m_lastRow;
	private ResultContainer m_resultContainer;
	
	public ImportJob(	ResultContainer caller,
						ResultSet resultSet,
						String fileName, 
						int col, 
						int colType, 
						int lastRow) {
		super(caller, SQLStudioJob.IMPORT_RESULT, "Import Job");
		
		m_fileName = fileName;
		m_col = col;
		m_colType = colType;
		m_resultSet = resultSet;
		m_lastRow = lastRow;
		m_resultContainer = caller;
	}

	public IStatus run(IProgressMonitor monitor) {
		
		m_thread = new Thread(Resources.getString("ImportJob.Thread_Name")) { //$NON-NLS-1$
			public void run() {
				try {
					importData();
				}
				catch(Exception ex)  {
					m_iStatus = new Status(	m_iStatus.getSeverity(), 
											m_iStatus.getPlugin(), 
											m_iStatus.getCode(), 
											ex.toString(), 
											ex);
				}
			}
		};

		m_thread.setPriority(Thread.MIN_PRIORITY);
		m_thread.setDaemon(true);
		m_thread.start();
		
		long sleep = 1;
	
		try {			
			while(m_thread.isAlive()) {
				
				if (monitor.isCanceled()) {
					if (m_cancel == false) {
						try {
							m_cancel = true;
							// Cancelling the statement can interrupt a driver call that the worker
							// is blocked in.
							m_resultSet.getStatement().cancel();
						} catch(SQLException ex) {
							// This early return skips the wait for the worker; monitor.done still
							// runs in the finally block.
							return new Status(	m_iStatus.getSeverity(), 
												m_iStatus.getPlugin(), 
												m_iStatus.getCode(), 
												ex.toString(), 
												ex);
						}
					}
				}
				
				monitor.subTask("Importing data");
				
				try {
					Thread.sleep(sleep);
				} catch (InterruptedException e) {
					Thread.interrupted();
				}
								
				monitor.worked(1);
			}
		} catch(Exception ex) {
			m_resultContainer.logConsoleError(	Resources.getString("ErrorText_Job_Execute") //$NON-NLS-1$
												);
			SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Job_Execute"),ex); //$NON-NLS-1$
		} finally {
			monitor.done();
		}
		
		return m_iStatus;
	}
	
	private void importData() throws Exception {
		
		File file = new File(m_fileName);
		// This check makes the int cast of the file length below lossless.
		if(file.length() > Integer.MAX_VALUE) {
			throw new Exception(	Resources.getString("ImportJob.File_Too_Long_Warning_1")  //$NON-NLS-1$
									+ Integer.MAX_VALUE 
									+ Resources.getString("ImportJob.File_Too_Long_Warning_2")); //$NON-NLS-1$
		}
		
		try {
			if(m_colType == Types.LONGVARBINARY) {
				m_stream = new FileInputStream(file);
				m_resultSet.updateBinaryStream(m_col, m_stream, (int)file.length());			
			} else { 
				// A character count can differ from the byte length for multi-byte encodings, so
				// the file is read once just to count.
				int charCount = countChars(file);
				m_reader = new FileReader(file);
				m_resultSet.updateCharacterStream(m_col, m_reader, charCount);
			}
			// Cancel is checked only after the stream is handed over; returning here skips
			// updateRow, so the row is not written.
			if(m_cancel) {
				return;
			}
			m_resultSet.updateRow();
		} finally {
			if(m_stream != null) {
				m_stream.close();
			}
			if(m_reader != null) {
				m_reader.close();
			}
		}
		
	}

	/**
	 * Sums read counts in 8192-char chunks; for example, 20000 chars count as 8192 + 8192 + 3616.
	 * An empty file gives 0.
	 */
	private static int countChars(File file) throws IOException {
		FileReader reader = new FileReader(file);
		try {
			char[] buf = new char[8192];
			int count = 0;
			int n;
			while((n = reader.read(buf)) != -1) {
				count += n;
			}
			return count;
		} finally {
			reader.close();
		}
	}

	public String getFileName() {
		return m_fileName;
	}
	
	public int getLastRow() {
		return m_lastRow;
	}

	public int getColType() {
		return m_colType;
	}
	
	public int getCol() {
		return m_col;
	}
}
