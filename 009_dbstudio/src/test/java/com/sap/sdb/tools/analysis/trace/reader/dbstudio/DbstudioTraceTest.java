/*
 * Registers the event log reader with the trace model under the type "DBSTUDIOSYNC" and opens log
 * files through it. Each entry is added with an inclusive byte range in the file. The tests then
 * check the list elements and children of the structured view, the events sent to listeners, and
 * that removing a byte range clears only the trace it is given. The last two tests build a reader
 * directly on an embedded database connection and open two logs with the same entry at the same
 * offsets. A removal that ignored the trace id would then empty both.
 */
package com.sap.sdb.tools.analysis.trace.reader.dbstudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.sap.sdb.tools.analysis.trace.model.TraceModel;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredSyncTraceReader;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTrace;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredView;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewListElement;
import com.sap.sdb.tools.analysis.trace.model.api.ITraceModel;
import com.sap.sdb.tools.analysis.trace.model.api.SyncTraceEvent;
import com.sap.sdb.tools.analysis.trace.reader.dbstudio.constants.IIdxMessage;
import com.sap.sdb.tools.core.logging.LogLevel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.LogRecord;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * The event log as the event log file handler keeps it: the trace model opens the log file with
 * the reader registered for "DBSTUDIOSYNC", and each entry written to the file is added to the
 * index by its byte range.
 */
public class DbstudioTraceTest {

	/**
	 * The view id the traces answer to; getStructuredView is called with it to read the indexed
	 * entries.
	 */
	private static final String VIEW = "com.sap.sdb.tools.analysis.trace.reader.dbstudio.DbstudioStructuredView";

	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Sixty seconds for each test.
	 */
	@Rule public Timeout timeout = Timeout.seconds(60);

	private static LogRecord record(LogLevel level, String text, String msgList) {
		LogRecord record = new LogRecord(level, text);
		// The first parameter is the component the view later reports; the fifth ties the record
		// to its message list.
		record.setParameters(new Object[] { "Explorer", "com.sap.sdb.tools.ui.explorer", null, "S1", msgList });
		return record;
	}

	@Test
	public void eventLogEntriesAreIndexedAndRemoved() throws Exception {
		ITraceModel model = TraceModel.getInstance();
		// Maps the type "DBSTUDIOSYNC" to the reader's class name, which open then uses to find
		// the reader.
		model.registerStructuredTraceReader("Database Studio Event Log Reader", "DBSTUDIOSYNC", DbstudioSyncTraceReader.class.getName());

		File log = tmp.newFile("dbstudio.log");
		String entry = "2024-05-01 10:00:00 WARNING Explorer Connection lost\n";
		String cause = "  caused by: java.net.SocketException\n";
		// US-ASCII makes character counts equal byte counts, which is what the ranges passed to
		// addMessage are measured in.
		Files.write(log.toPath(), (entry + cause).getBytes(StandardCharsets.US_ASCII));

		IStructuredTrace trace = model.open("EventLog", "DBSTUDIOSYNC", log.getPath(), false);
		assertEquals("EventLog", trace.getMetaData().getName());
		// a name already open gives the trace opened before
		assertSame(trace, model.open("EventLog", "DBSTUDIOSYNC", log.getPath(), false));

		IStructuredSyncTraceReader reader = (IStructuredSyncTraceReader) trace.getTraceReader();
		final List<SyncTraceEvent> events = new ArrayList<SyncTraceEvent>();
		reader.addSyncTraceEventListener(event -> events.add(event));

		// an entry and the exception that caused it share a message list; the cause is level 1
		String msgList = reader.getNewMessageList();
		// Ranges are inclusive: the entry covers 0 to entry.length()-1, and the cause starts right
		// after, at entry.length().
		reader.addMessage(trace, msgList, 0, record(LogLevel.WARNING, "Connection lost", msgList), 0, entry.length() - 1);
		reader.addMessage(trace, msgList, 1, record(LogLevel.ERROR, "java.net.SocketException", msgList), entry.length(), entry.length() + cause.length() - 1);
		// Each addMessage call sends exactly one event to the listener.
		assertEquals(2, events.size());
		assertSame(LogLevel.ERROR, events.get(1).getLevel());

		IStructuredView view = trace.getStructuredView(VIEW);
		IStructuredViewListElement[] entries = view.getListElements();
		// Only the level 0 entry is a list element; the level 1 cause appears among its children.
		assertEquals(1, entries.length);
		DbstudioMessage message = (DbstudioMessage) entries[0];
		assertEquals("Connection lost", message.getText());
		// Per the assertion, an entry logged at WARNING has severity 2.
		assertEquals(2, message.getSeverity());
		assertEquals("Explorer", message.getComponent());
		// The fragment read back is the entry including its newline, which confirms the inclusive
		// end offset.
		assertEquals(entry, new String(message.getLogFragment(), StandardCharsets.US_ASCII));
		IStructuredViewListElement[] causes = message.getChildren();
		assertEquals(1, causes.length);
		assertEquals("java.net.SocketException", causes[0].getText());

		// clearing the log removes the entries whose range starts in the cleared part
		reader.removeMessages(trace, 0, entry.length() - 1);
		// The removed range 0 to entry.length()-1 contains the entry's start, so the view is left
		// empty.
		assertEquals(0, view.getListElementCount());
	}

	@Test
	public void clearingOneLogKeepsTheEntriesOfAnother() throws Exception {
		TraceModel.getInstance();
		DbstudioSyncTraceReader reader = new DbstudioSyncTraceReader();
		// The reader is initialised with its own connection instead of being opened through the
		// model's registration.
		reader.init(DriverManager.getConnection("jdbc:embeddedMinDB://", "DBA", "DBA"));
		String entry = "2024-05-01 10:00:00 INFO    Explorer Connected\n";
		IStructuredTrace[] traces = openTwoLogs(reader, "Log", entry);

		// Both traces hold an entry at offsets 0 to entry.length()-1, so only the trace id can
		// keep the second one.
		reader.removeMessages(traces[0], 0, entry.length() - 1);
		assertEquals(0, traces[0].getStructuredView(VIEW).getListElementCount());
		assertEquals(1, traces[1].getStructuredView(VIEW).getListElementCount());
	}

	@Test
	public void rangeRemovalStatementKeepsTheEntriesOfAnotherLog() throws Exception {
		TraceModel.getInstance();
		DbstudioSyncTraceReader reader = new DbstudioSyncTraceReader();
		Connection con = DriverManager.getConnection("jdbc:embeddedMinDB://", "DBA", "DBA");
		reader.init(con);
		String entry = "2024-05-01 10:00:00 INFO    Explorer Connected\n";
		IStructuredTrace[] traces = openTwoLogs(reader, "Range", entry);

		// Runs the reader's range removal SQL directly, with the trace id as a string and the
		// inclusive start and end offsets, to check that the statement itself is restricted to one
		// trace.
		PreparedStatement stmt = con.prepareStatement(IIdxMessage.SQL_IDX_REMOVE_MESSAGES_IN_RANGE);
		stmt.setString(1, Integer.toString(traces[0].getId()));
		stmt.setLong(2, 0);
		stmt.setLong(3, entry.length() - 1);
		stmt.execute();
		assertEquals(0, traces[0].getStructuredView(VIEW).getListElementCount());
		assertEquals(1, traces[1].getStructuredView(VIEW).getListElementCount());
	}

	// two logs of the same one entry, each indexed by the reader
	private IStructuredTrace[] openTwoLogs(DbstudioSyncTraceReader reader, String name, String entry) throws Exception {
		IStructuredTrace[] traces = new IStructuredTrace[2];
		for (int i = 0; i < traces.length; i++) {
			File log = tmp.newFile(name + i + ".log");
			Files.write(log.toPath(), entry.getBytes(StandardCharsets.US_ASCII));
			// Each log gets its own file and trace name, here name plus the index 0 or 1.
			traces[i] = reader.open(name + i, log.getPath(), false);
			// A fresh message list is drawn for each log's single entry.
			String msgList = reader.getNewMessageList();
			reader.addMessage(traces[i], msgList, 0, record(LogLevel.INFO, "Connected", msgList), 0, entry.length() - 1);
		}
		return traces;
	}
}
