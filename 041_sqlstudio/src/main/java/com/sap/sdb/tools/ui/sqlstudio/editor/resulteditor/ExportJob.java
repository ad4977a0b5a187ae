/*
 * Exports either one long column value or the whole result set to a file on a background thread,
 * while run polls the progress monitor. run starts a low-priority daemon thread that calls export,
 * then loops with 1 ms sleeps while that thread lives. The loop turns a monitor cancel into the
 * volatile m_cancel flag, which export checks between chunks or rows. If export throws, m_iStatus
 * is replaced by a status carrying the exception, and run returns m_iStatus once the thread ends.
 * The file and column streams are kept in fields so that closeAllStreams can close them later.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.resulteditor;

import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioJob;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioLog;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioUIPlugin;

import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ExportJob extends SQLStudioJob {
	
	/**
	 * Volatile because run sets it on the job thread while export reads it on the worker thread.
	 */
	private volatile boolean m_cancel = false;
	
	private Thread m_thread;
	/** name of the export file */
	private String m_fileName; 
	/** writer to the file */
	private FileWriter m_out;
	private Reader m_reader;
	private FileOutputStream m_outBin;
	private InputStream m_stream;
	/**
	 * 1-based column index; a value above zero selects single-column export, and zero or less
	 * exports all columns.
	 */
	private int m_col;
	private int m_colType;
	private ResultSet m_resultSet = null;
	// row the result set was on before the export
	private int m_lastRow;
	private ResultContainer m_resultContainer;
	
	public ExportJob(ResultContainer caller, ResultSet resultSet, String fileName, int col, int colType) {
		super(caller, SQLStudioJob.EXPORT_RESULT, "Export Job");
		m_fileName = fileName;
		m_col = col;
		m_colType = colType;
		m_resultSet = resultSet;
		// Stays -1 unless the full-result export records the cursor position.
		m_lastRow = -1;
		m_resultContainer = caller;
	}

	public IStatus run(IProgressMonitor monitor) {
		
		m_thread = new Thread(Resources.getString("ExportJob.Thread_Name")) { //$NON-NLS-1$
			public void run() {
				try {
					export();
				}
				catch(Exception ex) {
					// Keeps the job's existing severity, plugin and code, and replaces only the
					// message and the exception.
					m_iStatus = new Status(	m_iStatus.getSeverity(), 
											m_iStatus.getPlugin(), 
											m_iStatus.getCode(), 
											ex.toString(), 
											ex);
				}
			}
		};
		// The daemon flag stops the worker from keeping the JVM alive on its own.
		m_thread.setPriority(Thread.MIN_PRIORITY);
		m_thread.setDaemon(true);
		m_thread.start();
		
		long sleep = 1;
	
		try {			
			// The wait ends only when the worker finishes; a cancel just sets the flag that the
			// worker checks.
			while(m_thread.isAlive()) {
				
				if (monitor.isCanceled()) {
					if (m_cancel == false) {
						m_cancel = true;
					}
				}
				
				monitor.subTask("Exporting data");
				
				try {
					Thread.sleep(sleep);
				} catch (InterruptedException e) {
					Thread.interrupted();
				}
								
				// Reports one unit per poll, so progress reflects elapsed time rather than
				// exported data.
				monitor.worked(1);
			}
		} catch(Exception ex) {
			m_resultContainer.logConsoleError(	Resources.getString("ErrorText_Job_Execute")  //$NON-NLS-1$
												);
			SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Job_Execute"),ex);  //$NON-NLS-1$
		} finally {
			monitor.done();
		}
		
		return m_iStatus;
	}
	
	private void export() throws Exception {
		// column:
		if(m_col > 0) {
			// This preference sizes the copy buffer; for example, a limit of 4096 copies the value
			// in chunks of at most 4096 bytes or chars.
			int maxBuffer = SQLStudioUIPlugin.getPreferences().getLimitForLongColumns();
			if(m_colType == Types.LONGVARBINARY) {
				m_outBin = new FileOutputStream(m_fileName);
				m_stream = m_resultSet.getBinaryStream(m_col);
				if(m_stream == null) {
					// A null stream means the column value is SQL NULL; the file was already
					// created and stays empty.
					return;
				}

				int read = 0;
				byte[] colData = new byte[maxBuffer];
				while(!m_cancel) {
					// read starts at 0 so the first pass reads; -1 marks end of stream and leaves
					// the loop.
					if(read > -1) {
						read = m_stream.read(colData);
						if(read > -1) {
							m_outBin.write(colData, 0, read);
						}
					} else {
						break;
					}
				}
			} else if(m_colType == Types.LONGVARCHAR) {
				m_out = new FileWriter(m_fileName);
				m_reader = m_resultSet.getCharacterStream(m_col);
				if(m_reader == null || m_out == null) {
					return;
				}

				int read = 0;
				char[] data = new char[maxBuffer];
				while(!m_cancel) {
					if(read > -1) {
						read = m_reader.read(data);
						if(read > -1) {
							m_out.write(data, 0, read);
						}
					} else {
						break;
					}
				}
			}
		} else { 
			// no column, so all columns,
			// ResultSet
			
			ResultSetMetaData metaData = m_resultSet.getMetaData();
			int colCount = metaData.getColumnCount();
			
			String header = ""; //$NON-NLS-1$
			String sep = SQLStudioUIPlugin.getPreferences().getSeperatorExportData(); 
			
			// The append preference decides whether the file is extended or overwritten.
			m_out = new FileWriter(m_fileName, SQLStudioUIPlugin.getPreferences().getAppendExportedDataToFile());
			if (SQLStudioUIPlugin.getPreferences().getCopyResultWithColumnheader()) {
				for(int i=1;i <= colCount;i++) {
					header += metaData.getColumnLabel(i);
					if (i < colCount) {
						header += sep;
					}
				}
				m_out.write(header + SQLStudioUIPlugin.LINE_SEP);
			}
			
			// get current row from resultSet, to set current row after
			// exporting data. If no rows are selected, current 
			// row is 0
			m_lastRow = m_resultSet.getRow();			
			// first row			
			if (!m_resultSet.first()) {
				return;
			}
			
			
			writeResultRow(metaData, m_out, SQLStudioUIPlugin.LINE_SEP);
			
			// The first row is written before cancel is checked; after that, the flag is checked
			// before each further row.
			boolean hasNext = m_resultSet.next();
			while(!m_cancel && hasNext) {
				writeResultRow(metaData, m_out, SQLStudioUIPlugin.LINE_SEP);
				hasNext = m_resultSet.next(); 
			}
		}
	}

	public String getFilename() {
		return m_fileName;
	}

	public void closeAllStreams() throws IOException {
		if (m_out != null) {
			m_out.close();
			m_out = null;
		}
		
		if (m_outBin != null) {
			m_outBin.close();
			m_outBin = null;
		}
		if (m_reader != null) {
			m_reader.close();
			m_reader = null;
		}
		if (m_stream != null) {
			m_stream.close();
			m_stream = null;
		}		
	}
	
	/**
	 * Joins the cells of the current row with the separator preference and ends the line with
	 * fileSep.
	 */
	private void writeResultRow(ResultSetMetaData metaData, FileWriter out, String fileSep) throws SQLException, IOException {
		int colCount = metaData.getColumnCount();
		String line = ""; //$NON-NLS-1$
		String sep = SQLStudioUIPlugin.getPreferences().getSeperatorExportData();
		
		for (int i=1; i <= colCount; i++) {
			line += getResultCellAsString(metaData, 
											i, 
											SQLStudioUIPlugin.getPreferences().getLimitForLongColumns());
			if (i < colCount) {
				line += sep;
			}
		}
		out.write(line+fileSep);
	}
	
	/**
	 * Reads each long value with a single read into a buffer of maxBuffer, so a 10000-byte value
	 * under a 4096 limit yields at most 4096 bytes.
	 */
	private String getResultCellAsString(ResultSetMetaData metaData, int col, int maxBuffer) throws SQLException, IOException {
		String value = ""; //$NON-NLS-1$
		String nullValue = SQLStudioUIPlugin.getPreferences().getRepresentationOfNullValue();  
		
		int colType = metaData.getColumnType(col);
		
		if(colType == Types.BINARY || colType == Types.VARBINARY || colType == Types.LONGVARBINARY) {
			byte[] colData = new byte[maxBuffer];
			InputStream stream = m_resultSet.getBinaryStream(col);
			if(stream != null) {
				int read = stream.read(colData);
				if(colType==Types.LONGVARBINARY && SQLStudioUIPlugin.getPreferences().getReplaceNonCharsInLongColumns()) {
					// Replaces bytes across the whole buffer, including bytes past the amount
					// read.
					trimByteArray(colData);
				}
				if(read > 0) {
					// Decodes the bytes with the platform default charset.
					value = new String(colData, 0, read);
				}
			} else {
				value = nullValue;
			}
		} else if(colType == Types.LONGVARCHAR) {
			char[] data = new char[maxBuffer];
			Reader reader = m_resultSet.getCharacterStream(col);
			if(reader != null) {
				int read = reader.read(data);
				// an empty stream returns -1
				if(read > 0) {
					value = new String(data, 0, read);
				}
			} else {
				value = nullValue;
			}
		} else {
			Object obj = m_resultSet.getObject(col);
			if(obj != null) {
				value = obj.toString();
			} else {
				value = nullValue;
			}
		}
		return value;
	}

	public int getLastRow() {
		return m_lastRow;
	}
	
	// replaces control characters with blanks
	private void trimByteArray(byte[] bytes)
	{
		// Masking with 0xFF treats bytes as unsigned, so only values 0 to 31 become spaces; for
		// example, a tab (9) becomes 32, while 200 is kept.
		for(int i=0; i< bytes.length; i++)
		{
			if((bytes[i] & 0xFF) < 32)  { bytes[i]=(byte)32; }			
		}
	}
}
