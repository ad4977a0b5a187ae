/*
 * Publishes two records containing umlauts and the euro sign, closes the handler so the file is
 * complete, then reads the file back. It expects both messages whole on consecutive lines,
 * followed by a line starting with "=====".
 */
package com.sap.sdb.tools.core.logging;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Writes records into the ring-buffer log file and reads the file back.
 */
public class SdbFileHandlerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void recordsWithMultiByteCharactersStayWhole() throws Exception {
		File file = new File(folder.getRoot(), "studio.log");
		SdbFileHandler handler = new SdbFileHandler(file.getPath());
		handler.publish(new LogRecord(Level.SEVERE, "Größe 1 €"));
		handler.publish(new LogRecord(Level.SEVERE, "Größe 2 €"));
		handler.close();

		String nl = System.getProperty("line.separator");
		String text = new String(Files.readAllBytes(file.toPath()));
		assertTrue(text, text.contains(nl + "Größe 1 €" + nl + "Größe 2 €" + nl + "====="));
	}
}
