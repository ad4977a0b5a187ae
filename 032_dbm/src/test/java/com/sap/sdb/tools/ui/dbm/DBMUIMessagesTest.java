package com.sap.sdb.tools.ui.dbm;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;

/**
 * Every text key the UI code asks DBMUIMessages for is in the bundle, and a text that is given
 * arguments has a place for each of them (else the wizards show !key! or lose the database name).
 */
public class DBMUIMessagesTest {

	/** getString("key") or getString("key", a[, b]), the key also given through a page's getMessage or a control's description id. */
	private static final Pattern CALL = Pattern.compile(
			"(?:DBMUIMessages\\s*\\.getString|getVolumeWizard\\(\\)\\.getMessage|setData\\(KEY_DESCID,)\\s*\\(?\\s*\"([^\"]+)\"\\s*([,)])");

	@Test(timeout = 20000)
	public void everyKeyTheCodeNamesHasItsText() throws IOException {
		List<String> faults = new ArrayList<String>();
		int calls = 0;
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
			for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
				String source = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
				Matcher m = CALL.matcher(source);
				while (m.find()) {
					calls++;
					String key = m.group(1);
					String text = DBMUIMessages.getString(key);
					if (text.equals("!" + key + "!")) {
						faults.add(key + " missing (" + file.getFileName() + ")");
					} else if (m.group(2).equals(",") && source.startsWith("DBMUIMessages", m.start()) && !text.contains("%1")) {
						faults.add(key + " has no %1 for its argument");
					}
				}
			}
		}
		assertTrue("no text keys found", calls > 400);
		assertTrue(faults.toString(), faults.isEmpty());
		// VolumeWizard.getMessage fills the volume type into every volume text.
		assertTrue(DBMUIMessages.getString("Volume.Window.text", "Data", "DB1").equals("Data Volume - DB1"));
	}
}
