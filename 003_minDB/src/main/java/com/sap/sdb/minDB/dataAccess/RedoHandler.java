package com.sap.sdb.minDB.dataAccess;

import com.sap.sdb.minDB.util.Console;

import java.io.IOException;
import java.util.HashMap;

/**
 * A <code>RedoHandler</code> updates the data pages according to
 * the log entries.
 */
class RedoHandler {

	//
	// fields
	//

	// number of redo and skipped entries
	private long m_countRedo = 0;
	private long m_countSkipped = 0;

	/**
	 * After redoLog, m_maxTransID is the highest transaction id seen in the transaction list or in
	 * the log.
	 */
	private Catalog m_catalog;
	private Console m_trace;

	// maximum transaction id found in the log entries
	// (= last transaction id)
	private long m_maxTransID;

	// committed transactions that have no end entry
	// contains Long objects with the transaction ids
	private HashMap m_committedTransMap;


	//
	// constructor
	//

	/**
	 * Constructs the <code>RedoHandler</code> for redo
	 * at restart.
	 */
	RedoHandler(Catalog catalog) {

		m_catalog = catalog;
		m_committedTransMap = new HashMap();
		// The log scan starts from the highest id the transaction list knows, so only larger ids
		// in the log are passed back.
		m_maxTransID = catalog.getTransList().getLastTransID();
		m_trace = catalog.getCommitTrace();

	}


	//
	// methods
	//

	/**
	 * Check whether logentry needs to be redone.
	 */
	private boolean checkLogentry(UpdateLogentry logentry){

		long transID = logentry.getTransactionID();
		if (transID > m_maxTransID) {
			m_maxTransID = transID;
			// The transaction list is raised to the highest id in the log, so new transactions get
			// ids above every logged one. For example, a last id of 10 and a log entry with id 12
			// give refreshTransID(12).
			m_catalog.getTransList().refreshTransID(transID);
		}

		// A committed entry is always redone. If it is not the last entry, its transaction is
		// remembered so that later unflagged entries of that transaction are redone too.
		if (logentry.isCommitted()) {
			// update log entry for a committed transaction must be redone
			if ( ! logentry.isLastEntry()) {
				// add this committed transaction if there is
				// no commit end log entry
				Long idObj = Long.valueOf(transID);
				m_committedTransMap.put(idObj, idObj);
			}
			return true;
		}

		// check whether the transaction is committed
		// and will be finished with a commit end log entry
		Long idObj = Long.valueOf(transID);
		// An unflagged entry is redone only when an earlier committed entry of the same
		// transaction was seen; entries before that point are skipped.
		if ( ! m_committedTransMap.containsKey(idObj)) {
			// ignore the log entry -
			// the transaction was not committed
			return false;
		}

		// The last entry removes the transaction, so later entries with the same id are skipped
		// again.
		if (logentry.isLastEntry()) {
			// the transaction is finished
			m_committedTransMap.remove(idObj);
		}
		// update log entry for a committed transaction
		// must be redone
		return true;

	}


	/**
	 * Runs redo for the whole log file.
	 */
	void redoLog()
		throws IOException {

		if (m_trace != null) {
			m_trace.writeLineFeedAndLine("   === redoLog ===");
		}

		// read all log entries and redo them
		LogFile logFile = m_catalog.getLogFile();
		InStreamWithLargeObj inStream =
			logFile.getInputStream(m_trace, m_catalog);

		// If there is no input stream, no entries are read, but "0 entries" is still recorded as
		// restart info.
		if (inStream != null) {
			try {

				while (logFile.hasNextInputEntry()){

					// read the next log entry from the log file
					Logentry logentry = Logentry.createFromStream(m_catalog, inStream);
					redoEntry(logentry, logFile);

				}

			}
			finally {
				// The stream is closed even when reading or redoing an entry throws.
				inStream.close();
			}
		}

		String info = m_countRedo + " entries";
		if (m_countSkipped > 0) {
			info += " (skipped: " + m_countSkipped + ")";
		}
		logFile.addRestartInfo(info);

		if (m_trace != null) {
			m_trace.writeLineFeedAndLine(
				"   === end redoLog: " + info + " ===");
		}

	}


	/**
	 * Redo the logentry.
	 */
	private void redoEntry(Logentry logentry, LogFile logFile)
		throws IOException {

		boolean executeInsert = true;
		// Entries that are not UpdateLogentry are always redone; only update entries are checked
		// for commit.
		if (logentry instanceof UpdateLogentry) {

			executeInsert =
				checkLogentry((UpdateLogentry) logentry);

		}

		if (m_trace != null) {

			String comment =
				logFile.getCurrInputEntryOffset() + "("
				+ logFile.getCurrInputEntryLength()+" bytes)";
			if ( ! executeInsert) {
				comment += " [skip uncommitted entry]";
			}
			logentry.printContents(m_trace, comment);

		}

		if (executeInsert) {
			// logentry for a committed transaction
			// must be redone
			logentry.redo(m_catalog, m_trace);
			m_countRedo++;
		}
		else {
			m_countSkipped++;
		}

	}

}
