/*
 * Runs one export command and one import command of a transformation step on two background loader
 * threads, and collects how they end. start launches a low-priority daemon thread for each side
 * whose loader and command are both non-null. Each thread stores the loader's reply as the success
 * text, or passes the exception to logErrorMsg, which fills the general and the per-side error
 * fields. Callers poll isAlive, isExportAlive or isImportAlive and then read the getters. cancel,
 * or a core event of type 2 received through the listener registered in the constructor, cancels
 * the loader of each thread still running.
 */
package com.sap.sdb.tools.ui.loader;

import com.sap.dbtech.powertoys.Loader;
import com.sap.dbtech.powertoys.LoaderException;
import com.sap.dbtech.rte.comm.RTEException;
import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.ICoreEvent;
import com.sap.sdb.tools.core.ICoreEventListener;

import java.sql.SQLException;

public class TransformationStepExecutor implements ICoreEventListener {
	/**
	 * Set by the first cancel call and never cleared; logErrorMsg reads it to tell a user cancel
	 * apart from other errors.
	 */
	private boolean m_Cancel;

	private String m_ExportCmd = null;
	private String m_ImportCmd = null;
	private Thread m_ExportThread;
	private Thread m_ImportThread;
	
	/**
	 * When true, logErrorMsg returns early for RTEException detail codes -807 and -708 and records
	 * no error at all.
	 */
	private boolean m_bIgnoreConnectionBroken = false;

	private Loader m_ExportLoader;
	private Loader m_ImportLoader;
	
	private int m_ErrorCode = 0;
	private String m_ErrorMsg = "";
	private String m_OKMsg = "";
	private int m_ExportErrorCode = 0;
	private String m_ExportErrorMsg = "";
	private int m_ImportErrorCode = 0;
	private String m_ImportErrorMsg = "";
	/**
	 * Passed to logErrorMsg so it knows whether to fill the export or the import error fields.
	 */
	private final int ERROR_FLAG_EXPORT = 0;
	private final int ERROR_FLAG_IMPORT = 1;
	
	public TransformationStepExecutor (Loader exportLoader, Loader importLoader) {
		m_ExportLoader = exportLoader;
		m_ImportLoader = importLoader;
		m_Cancel = false;
		// Registration lets coreEvent cancel running loaders; the listener is added here and is
		// not removed anywhere in this class.
		CorePlugin.getDefault().getCoreEventManager().addListener(this, 15);
	}
	
	protected void start (String exportCmd, String importCmd) {
		m_ExportCmd = exportCmd;
		m_ImportCmd = importCmd;
		
		if ( (null != m_ExportLoader) && (null != m_ExportCmd) ) {
			m_ExportThread = new Thread ("Loader Export Thread") {
				public void run () {
					try {
						// Both threads assign m_OKMsg, so once both have finished it holds the
						// reply of whichever thread finished last.
						m_OKMsg = m_ExportLoader.cmd(m_ExportCmd);
					} catch (Exception e) {
						logErrorMsg(e, m_ExportCmd, ERROR_FLAG_EXPORT);
					}
				}
			};
			m_ExportThread.setPriority(Thread.MIN_PRIORITY);
			// Daemon threads do not keep the JVM running, so an unfinished loader command does not
			// hold up shutdown.
			m_ExportThread.setDaemon(true);
			m_ExportThread.start();

		}
		if ( (null != m_ImportLoader) && (null != m_ImportCmd) ) {
			m_ImportThread = new Thread ("Loader Import Thread") {
				public void run () {
					try {
						m_OKMsg = m_ImportLoader.cmd(m_ImportCmd);
					} catch (Exception e) {
						logErrorMsg(e, m_ImportCmd, ERROR_FLAG_IMPORT);
					}
				}
			};
			m_ImportThread.setPriority(Thread.MIN_PRIORITY);
			m_ImportThread.setDaemon(true);
			m_ImportThread.start();
		}
	}
	
	public boolean isAlive() {
		boolean bIsAlive=false;
		// Returns true if either thread is still running, and false before start or when start
		// launched no thread.
		if ( (null != m_ExportThread) && (true == m_ExportThread.isAlive()) ) { bIsAlive = true; }
		if ( (null != m_ImportThread) && (true == m_ImportThread.isAlive()) ) { bIsAlive = true; }
		return bIsAlive;
	}
	
	public boolean isExportAlive() {
		return (null != m_ExportThread) && m_ExportThread.isAlive();
	}

	public boolean isImportAlive() {
		return (null != m_ImportThread) && m_ImportThread.isAlive();
	}
	
	public int getErrorCode() {
		return m_ErrorCode;
	}

	public String getErrorMessage() {
		return m_ErrorMsg;
	}
	
	public int getExportErrorCode() {
		return m_ExportErrorCode;
	}

	public String getExportErrorMessage() {
		return m_ExportErrorMsg;
	}

	public int getImportErrorCode() {
		return m_ImportErrorCode;
	}
	
	public String getImportErrorMessage() {
		return m_ImportErrorMsg;
	}
	
	public String getOKMessage() {
		// Drops the first line of the reply and joins the remaining lines with "; ", so "OK\nrows
		// 10\ndone" becomes "rows 10; done". With no newline, indexOf gives -1, the substring
		// starts at 0 and the whole text is kept.
		int _pos = m_OKMsg.indexOf("\n");
		String _tmp = m_OKMsg.substring(_pos + 1,m_OKMsg.length());
		_tmp = _tmp.replaceAll("\n","; ");
		return _tmp;
	}
	
	public void setIgnoreBrokenConnection(boolean ignore) {
		m_bIgnoreConnectionBroken = ignore;
	}
	
	public void cancel() {
		// Only the first call cancels; because m_Cancel stays true, later calls do nothing.
		if (false == m_Cancel) {
			m_Cancel = true;
			try {				
				if ( (null != m_ExportThread) && (true == m_ExportThread.isAlive()) ) {
					// Both cancels share one try, so an SQLException from the export loader means
					// the import loader is not cancelled.
					m_ExportLoader.cancel();
				}
				if ( (null != m_ImportThread) && (true == m_ImportThread.isAlive()) ) {
					m_ImportLoader.cancel();
				}
			} catch (SQLException ex) {
				CorePlugin.logConsoleError("Error in TransformationStepExecutor::cancel(): " + ex.toString());
			}
		}
	}

	public void coreEvent(ICoreEvent event) {
		// Unlike cancel, this path neither sets nor checks m_Cancel, so a resulting -25328 is
		// logged by logErrorMsg as an ordinary error.
		if (event.getType() == 2) {	
			try {
				if ( (null != m_ExportThread) && (true == m_ExportThread.isAlive()) ) {
					m_ExportLoader.cancel();
				}
				if ( (null != m_ImportThread) && (true == m_ImportThread.isAlive()) ) {
					m_ImportLoader.cancel();
				}
			} catch (SQLException ex) {
				CorePlugin.logConsole("Error in TransformationStepExecutor::coreEvent(): " + ex.toString());
			}
		}
	}
		
	/**
	 * synchronized because both loader threads can fail together and both write the shared
	 * m_ErrorCode and m_ErrorMsg.
	 */
	private synchronized void logErrorMsg(Exception e, String cmd, int flagErrorCauser) {
		// declare the errorcode as 0 to detect unknown error codes
		int _rc = 0;
		if (e instanceof LoaderException) {
			_rc = ((LoaderException) e).getErrorCode();
		} else if (e instanceof RTEException) {
			// For runtime exceptions the detail code is used, not a general error code.
			_rc = ((RTEException) e).getDetailErrorCode();
			// broken connection errors may be ignored
			if ((-807 == _rc || -708 == _rc) && true == m_bIgnoreConnectionBroken) {
				return;
			}
		}
		
		// Exceptions of any other type leave _rc at 0, so a code of 0 together with a message
		// marks an error of unknown kind.
		m_ErrorCode = _rc;
		/* user cancelled? */
		if (true == m_Cancel && -25328 == m_ErrorCode) {
			// For a user cancel the text is built from the last two lines of the exception
			// message, so "a\nb\nc" gives "b; c", and nothing is written to the loader log.
			String[] _tmp = e.getMessage().split("\n");
			m_ErrorMsg = _tmp[_tmp.length - 2] + "; " + _tmp[_tmp.length - 1];
		} else {
			m_ErrorMsg = "Error " + m_ErrorCode + " processing command: " + cmd;
			LoaderLog.getLogger().error(m_ErrorMsg, m_ErrorCode+ ": " +e.getMessage());
		}
		
		if(ERROR_FLAG_EXPORT == flagErrorCauser) {
			m_ExportErrorCode = _rc;
			// The per-side message always uses the generic form, even when m_ErrorMsg holds the
			// cancel text.
			m_ExportErrorMsg = "Error " + m_ErrorCode + " processing command: " + cmd;
		} else if(ERROR_FLAG_IMPORT == flagErrorCauser) {
			m_ImportErrorCode = _rc;
			m_ImportErrorMsg = "Error " + m_ErrorCode + " processing command: " + cmd;
		}
	}
}
