/*
 * Extends the trace reader contract with calls that add messages to an open IStructuredTrace or
 * remove them from it, each at a timestamp and length. It reports the changed messages as one
 * comma-separated string and keeps a set of SyncTraceEvent listeners.
 */
package com.sap.sdb.tools.analysis.trace.model.api;

import java.util.logging.LogRecord;

public interface IStructuredSyncTraceReader extends IStructuredTraceReader {

	/**
	 * @return the added or removed messages as String separated by ','
	 */
	String getNewMessageList() throws TMInternalException;
	
	void addMessage(IStructuredTrace structuredTrace, String msg, long timestamp, long length);
	void addMessage(IStructuredTrace structuredTrace, String msg, int fatal, LogRecord logRecord, long timestamp, long length) throws TMInternalException;
	void removeMessages(IStructuredTrace trace, long timestamp, long length) throws TMInternalException;

	/**
	 * Listeners are added and removed by reference through this pair.
	 */
	void addSyncTraceEventListener(IStructuredSyncTraceListener listener);
	void removeSyncTraceEventListener(IStructuredSyncTraceListener listener);
}
