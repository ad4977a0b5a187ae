/*
 * Tests the plain-text reader through the trace model singleton: registerReader registers it by
 * hand for the type "PLAINTEXT", and the tests open the 300 lines of traceText from a file or from
 * a stream. They check how the structured view cuts the text into chunks that begin at a line
 * start, that a streamed trace is copied and indexed with an open file handle, that closing one
 * trace leaves the others untouched, and which registry misuse throws. join undoes the
 * newest-first order of the chunks to rebuild the input.
 */
package com.sap.sdb.tools.analysis.trace.reader.plaintext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.sdb.tools.analysis.trace.model.TraceModel;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTrace;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredView;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewListElement;
import com.sap.sdb.tools.analysis.trace.model.api.ITraceModel;
import com.sap.sdb.tools.analysis.trace.model.api.TMNameInUseException;
import com.sap.sdb.tools.analysis.trace.model.api.TMNotFoundException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * The trace model on its embedded minDB with the plain-text reader registered the way a plain JVM
 * does it (no extension registry there).
 */
public class PlaintextTraceTest {

	/**
	 * Id passed to getStructuredView; this view returns the file's chunks as list elements.
	 */
	private static final String VIEW = "com.sap.sdb.tools.analysis.trace.reader.plaintext.PlaintextStructuredView";

	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	@Rule public Timeout timeout = Timeout.seconds(60);

	private static ITraceModel model;

	@BeforeClass
	public static void registerReader() throws Exception {
		model = TraceModel.getInstance();
		// Registered here directly; registryRules then checks that it is the only reader for
		// PLAINTEXT.
		model.registerStructuredTraceReader("Plaintext Trace Reader", "PLAINTEXT", PlaintextTraceReader.class.getName());
	}

	/** 300 lines of 40 bytes: 12000 bytes, more than two chunks of 5000 bytes */
	private static byte[] traceText() {
		StringBuilder s = new StringBuilder();
		// Seconds run 00 to 59 and repeat, and the line number is left-justified in 17 columns;
		// with the 17-character date prefix, the seconds, " line " and the newline each line is 43
		// bytes.
		for (int i = 0; i < 300; i++)
			s.append(String.format("2024-05-01 10:00:%02d line %-17d\n", i % 60, i));
		// US-ASCII gives one byte for each character, so the byte offsets follow from the line
		// length.
		return s.toString().getBytes(StandardCharsets.US_ASCII);
	}

	/** the chunks come newest first; put together in file order they give the file */
	private static byte[] join(IStructuredView view) throws Exception {
		IStructuredViewListElement[] chunks = view.getListElements();
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		// Walking from the last element to the first puts the oldest chunk first.
		for (int i = chunks.length - 1; i >= 0; i--)
			all.write(chunks[i].getLogFragment());
		return all.toByteArray();
	}

	@Test
	public void opensFileAndStreamInChunks() throws Exception {
		File file = tmp.newFile("knldiag.prt");
		Files.write(file.toPath(), traceText());

		IStructuredTrace trace = model.open("plain-file", "PLAINTEXT", file.getPath(), false);
		IStructuredView view = trace.getStructuredView(VIEW);
		assertEquals(3, view.getListElementCount());
		assertTrue(view.getListElements()[2].getText().startsWith("2024-05-01 10:00:00 line 0 "));

		// a stream is copied to a working file (in the working directory without the platform);
		// every type but "XML" takes the plain-text reader
		IStructuredTrace streamed = model.open("plain-stream", "CSV", new ByteArrayInputStream(traceText()), false);
		IStructuredView streamedView = streamed.getStructuredView(VIEW);
		// The rebuilt bytes equal the input, so no byte is lost or repeated at the chunk borders.
		assertArrayEquals(traceText(), join(streamedView));
		assertEquals("plain-stream", streamed.getMetaData().getName());

		// the index keeps the handle of the working copy, opened before it is stored
		PreparedStatement stmt = streamed.getTraceReader().getMinDBConnection().prepareStatement(
				"SELECT RAFHANDLE FROM TM_INDEX_PLAINTEXT.FILES WHERE TRACE=?");
		// The index table keys its rows by the trace id written as text.
		stmt.setString(1, Integer.toString(streamed.getId()));
		ResultSet handle = stmt.executeQuery();
		assertTrue(handle.next());
		// The column holds the open RandomAccessFile object itself rather than a path.
		assertTrue(handle.getObject(1) instanceof RandomAccessFile);

		streamed.close();
		// The closed trace's view is empty while the file trace keeps its three chunks, so close
		// affects only its own trace.
		assertEquals(0, streamedView.getListElementCount());
		assertEquals(3, view.getListElementCount());
		// Working copies of the stream lie in the current directory, named with the trace name and
		// "-PLAIN-", outside the temporary folder, so they are deleted by hand.
		for (File copy : new File(".").listFiles((dir, name) -> name.startsWith("plain-stream-PLAIN-")))
			copy.delete();
	}

	@Test
	public void fileChunksStartAtALine() throws Exception {
		File file = tmp.newFile("chunks.prt");
		Files.write(file.toPath(), traceText());
		IStructuredViewListElement[] chunks = model.open("plain-chunks", "PLAINTEXT", file.getPath(), false).getStructuredView(VIEW).getListElements();
		// newest first: the chunks start at lines 232, 116 and 0
		assertTrue(chunks[1].getText(), chunks[1].getText().startsWith("2024-05-01 10:00:56 line 116 "));
		assertTrue(chunks[0].getText(), chunks[0].getText().startsWith("2024-05-01 10:00:52 line 232 "));
	}

	@Test
	public void registryRules() throws Exception {
		// Only the reader registered in registerReader exists for PLAINTEXT, and none is
		// registered for XML.
		assertArrayEquals(new String[] { "Plaintext Trace Reader" }, model.getReaderList("PLAINTEXT"));
		assertEquals(0, model.getReaderList("XML").length);
		try {
			// A name already registered is refused with TMNameInUseException even for another
			// type.
			model.registerStructuredTraceReader("Plaintext Trace Reader", "OTHER", PlaintextTraceReader.class.getName());
			fail("a reader name is registered once");
		} catch (TMNameInUseException expected) {
		}
		try {
			// With no reader for XML, open throws TMNotFoundException, here on an empty stream.
			model.open("xml", "XML", new ByteArrayInputStream(new byte[0]), false);
			fail("no reader for XML");
		} catch (TMNotFoundException expected) {
		}
	}
}
