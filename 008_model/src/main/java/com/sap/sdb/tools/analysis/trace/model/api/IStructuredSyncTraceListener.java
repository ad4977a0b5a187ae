/*
 * Callback type that IStructuredSyncTraceReader.addSyncTraceEventListener accepts; it receives one
 * SyncTraceEvent per call.
 */
package com.sap.sdb.tools.analysis.trace.model.api;

public interface IStructuredSyncTraceListener {
	void handleSyncTraceEvent(SyncTraceEvent event);
}
