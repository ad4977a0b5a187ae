/*
 * Tests the knldiag XML reader through the shared trace model: registerReader registers it once
 * for the type "XML", each test writes an XML text into a temporary file, opens it with model.open
 * and inspects the structured view named by VIEW. The assertions cover message lists (texts with
 * $NAME$ placeholders filled from attributes, numeric severity, long text, extended data, raw
 * fragment), nested detail messages, time formatting, severity filters, rejection of non-XML input
 * and the reader's chunk bookkeeping. Closing a trace empties the view objects already handed out.
 */
package com.sap.sdb.tools.analysis.trace.reader.knldiagx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.sdb.tools.analysis.trace.model.TraceModel;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTrace;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredView;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewListElement;
import com.sap.sdb.tools.analysis.trace.model.api.ITraceModel;
import com.sap.sdb.tools.analysis.trace.model.api.TMWrongTraceException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.GregorianCalendar;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * The trace model opens a knldiag XML file with the reader registered for "XML"; the long texts come
 * from messages/SDBMsg_DBM.xml of this plug-in.
 */
public class KnldiagTraceTest {

	/**
	 * Id passed to getStructuredView; the view with this id returns the message lists as list
	 * elements.
	 */
	private static final String VIEW = "com.sap.sdb.tools.analysis.trace.reader.knldiagx.KnldiagStructuredView";

	/**
	 * Each test gets a fresh folder that JUnit deletes afterwards, and the timeout fails any test
	 * that runs longer than 60 seconds.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	@Rule public Timeout timeout = Timeout.seconds(60);

	/**
	 * Shared by all tests and set once in registerReader, so the traces opened by earlier tests
	 * stay in the same model.
	 */
	private static ITraceModel model;

	@BeforeClass
	public static void registerReader() throws Exception {
		model = TraceModel.getInstance();
		// The display name is registered for the trace type "XML", which every open call below
		// passes to select this reader; @BeforeClass runs it only once per class.
		model.registerStructuredTraceReader("Knldiag XML Trace Reader", "XML", KnldiagTraceReader.class.getName());
	}

	/**
	 * Writes the text as UTF-8 into a new file of the temporary folder; newFile fails if the name
	 * was already used within the same test.
	 */
	private File write(String name, String text) throws Exception {
		File file = tmp.newFile(name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	@Test
	public void opensDiagnosisFile() throws Exception {
		// Two message lists of one process in different threads; the second list's message nests a
		// KERNEL message as its detail. Each $NAME$ in TEXT names the attribute whose value
		// replaces it.
		File file = write("knldiag.xml",
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
				"<MessageLists>\n" +
				"<MSGL PROCESS=\"4711\" THREAD=\"0x1A\" TASK=\"T12\">\n" +
				"<MSG COMP=\"DBM\" ID=\"1\" VERSION=\"1\" SEVERITY=\"Info\" TEXT=\"State changed to $STATE$\" _TIME=\"2024-05-01 10:00:00.000000\" _FILE=\"dbm.cpp\" _LINE=\"42\" STATE=\"ONLINE\"/>\n" +
				"</MSGL>\n" +
				"<MSGL PROCESS=\"4711\" THREAD=\"0x1B\" TASK=\"T13\">\n" +
				"<MSG COMP=\"DBM\" ID=\"2\" VERSION=\"1\" SEVERITY=\"Error\" TEXT=\"Command $COMMAND$ failed\" _TIME=\"2024-05-01 10:05:00.000000\" COMMAND=\"db_offline\">\n" +
				"<MSG COMP=\"KERNEL\" ID=\"7\" SEVERITY=\"Warning\" TEXT=\"Task $TASK$ busy\" _TIME=\"2024-05-01 10:05:00.100000\" TASK=\"T13\"/>\n" +
				"</MSG>\n" +
				"</MSGL>\n" +
				"</MessageLists>\n");

		// The type "XML" picks the reader registered above, and the name "knldiag" becomes the
		// trace's metadata name.
		IStructuredTrace trace = model.open("knldiag", "XML", file.getPath(), false);
		assertEquals("knldiag", trace.getMetaData().getName());
		IStructuredView view = trace.getStructuredView(VIEW);
		// One list element for each MSGL element of the file.
		assertEquals(2, view.getListElementCount());

		// a list has the severity of its first message
		KnldiagSeverityFilter severity = new KnldiagSeverityFilter();
		// An EQ filter on "Info" keeps only the list whose first message is Info, so exactly one
		// list comes back.
		severity.setFilterValueEQ("Info");
		IStructuredViewListElement[] lists = view.getListElements(severity);
		assertEquals(1, lists.length);
		KnldiagMessageList online = (KnldiagMessageList) lists[0];
		severity.setFilterValueEQ("Error");
		KnldiagMessageList failed = (KnldiagMessageList) view.getListElements(severity)[0];

		// $STATE$ in the TEXT attribute is replaced by the STATE attribute's value ONLINE.
		assertEquals("State changed to ONLINE", online.getText());
		assertEquals("2024-05-01 10:00:00.000000", online.getTimestamp());
		// Severity names map to numbers: Info gives 3 here, Error gives 1 below.
		assertEquals(3, online.getSeverity());
		// The long text comes from the DBM message file for ID 1, wrapped in form markup, with the
		// state value filled in.
		assertEquals("<form><p>The database manager changed the operational state of the database to ONLINE.</p></form>", online.getLongText());
		Properties data = online.getExtendedData();
		assertEquals("4711", data.getProperty("Process"));
		assertEquals("0x1A", data.getProperty("Thread"));
		assertEquals("T12", data.getProperty("Task"));
		// Location joins _FILE and _LINE with a colon: dbm.cpp and 42 give dbm.cpp:42.
		assertEquals("dbm.cpp:42", data.getProperty("Location"));
		// The fragment is the raw bytes of the whole MSGL element, from its start tag to its end
		// tag.
		String fragment = new String(online.getLogFragment(), StandardCharsets.UTF_8);
		assertTrue(fragment, fragment.startsWith("<MSGL PROCESS=\"4711\" THREAD=\"0x1A\""));
		assertTrue(fragment, fragment.endsWith("</MSGL>"));

		// the second list: its message has a detail message of a component without message file
		assertEquals("Command db_offline failed", failed.getText());
		assertEquals(1, failed.getSeverity());
		// A list's children are its messages, and a message's children are its nested detail
		// messages.
		IStructuredViewListElement[] messages = failed.getChildren();
		assertEquals(1, messages.length);
		IStructuredViewListElement[] details = messages[0].getChildren();
		assertEquals(1, details.length);
		// With no message file for KERNEL the display name is built from component, ID/version and
		// the filled-in text; the element carries no VERSION attribute, yet 1 is shown after the
		// slash.
		assertEquals("KERNEL 7/1: Task T13 busy", ((KnldiagMessage) details[0]).getDisplayName());

		trace.close();
		// Closing the trace also empties the view object obtained before, so its count drops to 0.
		assertEquals(0, view.getListElementCount());
	}

	@Test
	public void messageTimeIsTheWrittenOne() throws Exception {
		File file = write("times.xml",
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
				"<MessageLists>\n" +
				"<MSGL PROCESS=\"4711\" THREAD=\"0x1A\" TASK=\"T12\">\n" +
				"<MSG COMP=\"DBM\" ID=\"1\" VERSION=\"1\" SEVERITY=\"Info\" TEXT=\"Started\" _TIME=\"2024-05-01 03:18:06.802000\"/>\n" +
				"</MSGL>\n" +
				"</MessageLists>\n");
		IStructuredTrace trace = model.open("times", "XML", file.getPath(), false);
		KnldiagMessageList list = (KnldiagMessageList) trace.getStructuredView(VIEW).getListElements()[0];
		// the fraction holds microseconds: the time shown is 03:18:06, not 802000 ms later
		String written = DateFormat.getTimeInstance().format(new GregorianCalendar(2024, 4, 1, 3, 18, 6).getTime());
		assertEquals(written, list.getTime());
		// The message inside the list shows the same time as its list.
		assertEquals(written, list.getChildren()[0].getTime());
		trace.close();
	}

	/** two lists of one process, each written by its own thread */
	private IStructuredView twoThreads(String name) throws Exception {
		// An Info list from thread 0x1A, then an Error list from thread 0x1B, so filters can tell
		// the two apart.
		File file = write(name + ".xml",
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
				"<MessageLists>\n" +
				"<MSGL PROCESS=\"4711\" THREAD=\"0x1A\" TASK=\"T12\">\n" +
				"<MSG COMP=\"DBM\" ID=\"1\" VERSION=\"1\" SEVERITY=\"Info\" TEXT=\"Started\" _TIME=\"2024-05-01 10:00:00.000000\"/>\n" +
				"</MSGL>\n" +
				"<MSGL PROCESS=\"4711\" THREAD=\"0x1B\" TASK=\"T13\">\n" +
				"<MSG COMP=\"DBM\" ID=\"2\" VERSION=\"1\" SEVERITY=\"Error\" TEXT=\"Stopped\" _TIME=\"2024-05-01 10:05:00.000000\"/>\n" +
				"</MSGL>\n" +
				"</MessageLists>\n");
		// The name serves as both the file name and the trace name, and the trace stays open after
		// the call.
		return model.open(name, "XML", file.getPath(), false).getStructuredView(VIEW);
	}

	@Test
	public void messageListShowsItsOwnThread() throws Exception {
		KnldiagSeverityFilter severity = new KnldiagSeverityFilter();
		severity.setFilterValueEQ("Error");
		// The Error filter selects the second list; its Thread property must come from its own
		// MSGL, 0x1B, not from the first list's 0x1A.
		KnldiagMessageList stopped = (KnldiagMessageList) twoThreads("threads").getListElements(severity)[0];
		assertEquals("0x1B", stopped.getExtendedData().getProperty("Thread"));
	}

	@Test
	public void severityRangeSelectsItsLists() throws Exception {
		KnldiagSeverityFilter severity = new KnldiagSeverityFilter();
		// BTW takes a lower and an upper severity name; the range from Error to Warning includes
		// the Error list but not the Info list.
		severity.setFilterValueBTW("Error", "Warning");
		IStructuredViewListElement[] lists = twoThreads("range").getListElements(severity);
		assertEquals(1, lists.length);
		assertEquals("Stopped", lists[0].getText());
	}

	@Test
	public void plainTextIsNoXmlTrace() throws Exception {
		// One line of a plain-text protocol, with no XML element at all.
		File file = write("knldiag.prt", "2024-05-01 10:00:00      0 INFO      0 DBM      database state changed to ONLINE\n");
		try {
			// Opening it as XML must throw TMWrongTraceException; reaching fail means the reader
			// accepted the text.
			model.open("plain", "XML", file.getPath(), false);
			fail("not an XML trace");
		} catch (TMWrongTraceException expected) {
		}
	}

	@Test
	public void fileChunkIsReadAtItsTimestamp() throws Exception {
		// An empty MessageLists root opens without lists; the reader is taken from the trace so
		// that its chunk methods can be called directly.
		KnldiagTraceReader reader = (KnldiagTraceReader) model.open("chunks", "XML",
				write("empty.xml", "<MessageLists/>").getPath(), false).getTraceReader();
		// Records chunk "99" with start and end at the same timestamp.
		reader.insertFileChunk("99", "2024-05-01 10:00:00.000000", "2024-05-01 10:00:00.000000");
		// The chunk counts as read only for its recorded timestamp and not for a later one, so the
		// lookup uses both the id and the time.
		assertTrue(reader.isFileChunkRead("99", "2024-05-01 10:00:00.000000"));
		assertFalse(reader.isFileChunkRead("99", "2024-05-01 11:00:00.000000"));
	}
}
