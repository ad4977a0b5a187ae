/*
 * Exercises the stat-file writer, the trace writer, the port file and the passport codec against a
 * fresh JUnit temporary folder. Before each test, the writer's root system property points at that
 * folder, and afterwards the property is cleared. The tests that depend on DsrAdmin's class
 * initialisation seeing the current root load a second copy of the classes through a
 * URLClassLoader with no parent. Small helpers build trace lines and passport entries. Another
 * helper walks the binary records field by field, so that string fields can be checked without a
 * reader.
 */
package com.sap.jdsr.writer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DsrWriterTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setRoot() {
		// The rule has already created the folder when @Before runs, so getRoot is valid here, and
		// each test gets its own empty root.
		System.setProperty(DsrAdmin.dsrPathSystemProperty, folder.getRoot().getPath());
	}

	@After
	public void clearRoot() {
		// The rule deletes the folder after the test, so the property must not keep pointing at it
		// for later tests in the same JVM.
		System.clearProperty(DsrAdmin.dsrPathSystemProperty);
	}

	@Test
	public void recordSetIsWrittenToStatFileAndReadBack() throws Exception {
		DsrIRecordSetEx rs = DsrFactory.makeRecordSet("Writer Test");
		// The test expects that a record set cannot be written until its main record has an
		// action.
		assertFalse("a record set without action is not written", rs.write());
		DsrIMainRecord main = rs.getMainRecord();
		main.setStartTime(1234567L);
		main.setAction("act");
		main.setUserId("USER1");
		main.setRespTime(42);
		// Only call record 1 gets a field, and the file check below shows that no other call
		// record is written.
		rs.getCall1RecordByNumber(1).setComponentName("callee");
		assertTrue(rs.write());

		// The directory name is the component name with spaces turned into underscores, followed
		// by "_java": "Writer Test" gives "Writer_Test_java".
		File dir = new File(folder.getRoot(), "Writer_Test_java");
		File[] files = dir.listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName(), new DsrStatFileFilter("Writer_Test").accept(files[0]));
		byte[] b = read(files[0]);

		// The layout the test relies on is a four-byte record id at offset 0, a two-byte record
		// length at offset 4, and the main record's fields from offset 16 up to that length.
		assertEquals(DsrAdmin.recordIdMain, DsrAdmin.fourByte2Int(b, 0));
		int len = DsrAdmin.twoByte2Int(b, 4);
		assertEquals("act", stringField(b, 16, len, DsrAdmin.fieldIdAction));
		assertEquals("USER1", stringField(b, 16, len, DsrAdmin.fieldIdUserId));
		// only the named call record follows the main record
		assertEquals(DsrAdmin.recordIdCall1, DsrAdmin.fourByte2Int(b, len));
		// A call record's fields start 6 bytes after the record's start, not 16. If the main
		// record is 80 bytes long, the call id is at 80, its length at 84 and its first field at
		// 86.
		int len1 = DsrAdmin.twoByte2Int(b, len + 4);
		assertEquals("callee", stringField(b, len + 6, len + len1, DsrAdmin.fieldIdComponentName));
		// The two lengths add up to the file size, so each record length counts its own header as
		// well as its fields.
		assertEquals(b.length, len + len1);
	}

	@Test
	public void oldestStatFilesBeyondLimitAreDeleted() throws Exception {
		// The limit property is suffixed with the component name, so the limit of 2 stat files
		// applies to "Limited" only.
		System.setProperty(DsrAdmin.dsrMaxStatFileCountSystemProperty + ".Limited", "2");
		try {
			File dir = new File(folder.getRoot(), "Limited_java");
			dir.mkdirs();
			// Both empty files are created before the write, "oldest" first. The write adds a
			// third file, and the limit of 2 then leaves "older" and the new file.
			File oldest = new File(dir, "Limited_java0101200001.txt");
			File older = new File(dir, "Limited_java0201200001.txt");
			oldest.createNewFile();
			older.createNewFile();
			DsrIRecordSetEx rs = DsrFactory.makeRecordSet("Limited");
			// The start time is set without an argument, and the action is set so that write
			// succeeds.
			rs.getMainRecord().setStartTime();
			rs.getMainRecord().setAction("a");
			assertTrue(rs.write());
			assertEquals(2, dir.list().length);
			assertFalse(oldest.exists());
			assertTrue(older.exists());
		} finally {
			// The limit is cleared in finally, so it does not reach other tests even when an
			// assertion fails.
			System.clearProperty(DsrAdmin.dsrMaxStatFileCountSystemProperty + ".Limited");
		}
	}

	@Test
	public void emptyRootLeavesTheWriterLoadable() throws Exception {
		// This overrides the root that setRoot chose; clearRoot still removes the property
		// afterwards.
		System.setProperty(DsrAdmin.dsrPathSystemProperty, "");
		// a fresh copy of the classes, so that DsrAdmin is initialised with the empty root
		URL classes = DsrAdmin.class.getProtectionDomain().getCodeSource().getLocation();
		// With a null parent, the loader delegates only to the bootstrap loader, so DsrAdmin is
		// loaded anew and its static initialiser runs again. try-with-resources closes the loader.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { classes }, null)) {
			// Passing true initialises the class at once, so a failure during static
			// initialisation would surface here as an ExceptionInInitializerError.
			Class<?> admin = Class.forName(DsrAdmin.class.getName(), true, loader);
			// The method is invoked reflectively because the class from the other loader is a
			// different type from this test's DsrAdmin; a null target suits a static method.
			assertNull(admin.getMethod("getPortfileName").invoke(null));
		}
	}

	@Test
	public void erasedPortIsClearedInThePortFile() throws Exception {
		// a fresh copy of the classes, so that DsrAdmin takes this test's root for the port file
		URL classes = DsrAdmin.class.getProtectionDomain().getCodeSource().getLocation();
		// Here the property still holds the temporary folder, so the freshly initialised DsrAdmin
		// writes its port file into it.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { classes }, null)) {
			Class<?> admin = Class.forName(DsrAdmin.class.getName(), true, loader);
			// The test checks only byte 1 of the port file: it expects 0x20 there after port 10 is
			// written, and 0 after port 10 is erased.
			admin.getMethod("writePortfile", int.class).invoke(null, 10);
			assertEquals(0x20, read(new File(folder.getRoot(), DsrAdmin.dsrPortFileName))[1]);
			admin.getMethod("eraseFromPortfile", int.class).invoke(null, 10);
			assertEquals(0, read(new File(folder.getRoot(), DsrAdmin.dsrPortFileName))[1]);
		}
	}

	@Test
	public void tracesOfTwoComponentsGoToTheirOwnFiles() throws Exception {
		DsrTrace.trace(traceLine("Trace One", "first", GUID), 1);
		DsrTrace.trace(traceLine("Trace Two", "second", GUID), 1);
		// A line with a null transaction id is traced for "Trace Two" as well, yet only one file
		// is expected in its directory.
		DsrTrace.trace(traceLine("Trace Two", "no transaction", null), 1);
		// The trace of "Trace One" goes into its own directory, so this directory holds only the
		// output of "Trace Two".
		File[] files = new File(folder.getRoot(), "Trace_Two_java").listFiles();
		assertEquals(1, files.length);
		assertTrue(new String(read(files[0])).contains("Message(6): second"));
	}

	@Test
	public void passportEntryWithoutValueIsWrittenEmpty() throws Exception {
		DsrIRecordSetEx rs = DsrFactory.makeRecordSet("Cert Test");
		rs.getMainRecord().setStartTime();
		rs.getMainRecord().setAction("act");
		// Certificate record number 0 carries the passport entry.
		DsrISubRecordCertEx cert = rs.getCertRecordExByNumber(0);
		cert.setCompName("comp");
		// An entry of type 3 with a null value is expected to be written as the key followed by
		// "=", that is "key=".
		cert.setExEntry(entry(3, "key", null));
		assertTrue(rs.write());

		byte[] b = read(new File(folder.getRoot(), "Cert_Test_java").listFiles()[0]);
		int len = DsrAdmin.twoByte2Int(b, 4);
		// The certificate record is expected to follow the main record directly.
		assertEquals(DsrAdmin.recordIdCert, DsrAdmin.fourByte2Int(b, len));
		// The search runs from the first field of the certificate record to the end of the file.
		assertEquals("key=", stringField(b, len + 6, b.length, DsrAdmin.fieldIdApplicationDataItem));
	}

	@Test
	public void passportVersion2IsBuiltAndParsed() {
		DsrPassport p = new DsrPassport();
		p.setCompName("comp");
		p.setTraceFlag(0x0102);
		p.setService(7);
		p.setUserId("user");
		// The action is longer than its field: after parsing, only its first 40 characters, "an
		// action that is longer than the forty ", come back.
		p.setAction("an action that is longer than the forty bytes of its field");
		p.setActionType(3);
		p.setPrevCompName("prev");
		p.setTransId("0123456789ABCDEF0123456789ABCDEF");

		byte[] net = p.getNetPassport();
		// A version 2 passport has a fixed length of 185 bytes: the version sits at index 4 and
		// the eye catcher in the last four bytes, 181 to 184.
		assertEquals(185, net.length);
		assertEquals(2, net[4]);
		assertEquals(2, net[7]); // trace flag low byte first
		assertArrayEquals(DsrPassport.eyeCatcher, Arrays.copyOfRange(net, 181, 185));

		DsrPassport q = new DsrPassport();
		// setByNetPassport returns true for a passport that getNetPassport built.
		assertTrue(q.setByNetPassport(net));
		assertEquals(0x0102, q.getTraceFlag());
		assertEquals("comp", q.getCompName());
		assertEquals(7, q.getService());
		assertEquals("user", q.getUserId());
		assertEquals("an action that is longer than the forty ", q.getAction());
		assertEquals(3, q.getActionType());
		assertEquals("prev", q.getPrevCompName());
		assertEquals("0123456789ABCDEF0123456789ABCDEF", q.getTransId());
	}

	@Test
	public void passportVersion3IsBuiltAndParsedWithEntries() throws Exception {
		DsrPassport p = new DsrPassport();
		// getNetPassportEx builds version 3, which adds client, connection id and connection
		// counter. Its fixed part is 230 bytes, ending with the eye catcher at 226 to 229.
		p.setCompName("comp");
		p.setTransId("0123456789ABCDEF0123456789ABCDEF");
		p.setClient("100");
		p.setConnectionId("C0123456789ABCDEF0123456789ABCDE");
		p.setConnectionCounter(9);
		p.setExEntry(entry(3, "app1", "v1"));
		p.setExEntry(entry(3, "app2", "v2"));
		p.setExEntry(entry(2, "sys", "v3"));
		p.setExEntry(entry(3, "app1", "new")); // replaces the entry of the same key

		// Worked length: the fixed part is 230 bytes. The type 3 block has a 3-byte header plus
		// app2 (2+4+2+2=10) and app1 (2+4+2+3=11). The type 2 block has a 3-byte header plus sys
		// (2+3+2+2=9). The total is 266.
		byte[] net = p.getNetPassportEx();
		assertEquals(3, net[4]);
		assertArrayEquals(DsrPassport.eyeCatcher, Arrays.copyOfRange(net, 226, 230));
		// blocks: 3 byte header each, entries of 2+key+2+value bytes
		assertEquals(230 + 3 + (4 + 4 + 2) + (4 + 4 + 3) + 3 + (4 + 3 + 2), net.length);

		DsrPassport q = new DsrPassport();
		assertTrue(q.setByNetPassport(net));
		assertEquals("comp", q.getCompName());
		assertEquals("100", q.getClient());
		assertEquals("C0123456789ABCDEF0123456789ABCDE", q.getConnectionId());
		assertEquals(9, q.getConnectionCounter());
		// A template entry with only a type set returns every entry of that type. app2 comes
		// before app1, so the replaced entry ends up last.
		DsrIPassportExEntry[] app = q.getExEntry(entry(3, null, null));
		assertEquals(2, app.length);
		assertEquals("app2", app[0].getKey());
		assertEquals("v2", app[0].getValue());
		assertEquals("app1", app[1].getKey());
		assertEquals("new", app[1].getValue());
		DsrIPassportExEntry[] sys = q.getExEntry(entry(2, null, null));
		assertEquals(1, sys.length);
		assertEquals("v3", sys[0].getValue());
		// getAllEntry returns the entries of both types together.
		assertEquals(3, q.getAllEntry().length);
	}

	@Test
	public void invalidPassportsAreRefused() throws Exception {
		DsrPassport p = new DsrPassport();
		// An empty passport gives null from getNetPassport, whereas getNetPassportEx throws
		// DsrExceptionFormat.
		assertNull(p.getNetPassport());
		try {
			p.getNetPassportEx();
			fail("invalid passport built");
		} catch (DsrExceptionFormat expected) {
		}
		try {
			// Types 2 and 3 are accepted elsewhere in this class; type 1 is refused with
			// DsrExceptionFormat.
			p.setExEntry(entry(1, "k", "v"));
			fail("entry of unknown type taken");
		} catch (DsrExceptionFormat expected) {
		}
		p.setCompName("comp");
		// A component name alone is not enough; getNetPassport builds nothing until a transaction
		// id is set.
		assertNull("no passport without transaction id", p.getNetPassport());
		p.setTransId("0123456789ABCDEF0123456789ABCDEF");
		byte[] net = p.getNetPassport();
		// One changed byte in a valid passport is enough for setByNetPassport to return false.
		net[1] = 'X';
		assertFalse(new DsrPassport().setByNetPassport(net));
		// A zero-filled buffer of 100 bytes, shorter than the 185 of a version 2 passport, is
		// refused as well.
		assertFalse(new DsrPassport().setByNetPassport(new byte[100]));
	}

	/**
	 * A 32-character transaction id shared by the trace lines with a transaction.
	 */
	private static final String GUID = "0123456789ABCDEF0123456789ABCDEF";

	/**
	 * Only the component, the message and the transaction id vary. Module name and type are fixed,
	 * the duration is 0 and the external access is null.
	 */
	private static DsrITrace traceLine(final String component, final String message, final String guid) {
		return new DsrITrace() {
			public String getComponentName() { return component; }
			public String getModuleName() { return "module"; }
			public String getModuleType() { return "type"; }
			public String getMessage() { return message; }
			public int getDuration() { return 0; }
			public String getExternalAccess() { return null; }
			public String GetTransId() { return guid; }
		};
	}

	private static DsrIPassportExEntry entry(int type, String key, String value) {
		// The lookups in the version 3 test pass null key and value, so templates that carry only
		// a type are built here too.
		DsrIPassportExEntry e = DsrFactory.makeExEntry();
		e.setEntryType(type);
		e.setKey(key);
		e.setValue(value);
		return e;
	}

	/** finds a string field (id, type 2, 2 byte length, bytes) between pos and end */
	private static String stringField(byte[] b, int pos, int end, byte id) {
		while (pos < end) {
			int type = b[pos + 1];
			// l is the payload length, including a string's own 2-byte length prefix, and each
			// field spans 2+l bytes. For "act", l is 5, the field spans 7 bytes and the text is
			// read from pos+4 with length 3.
			int l = (DsrAdmin.fieldTypeInt32 == type) ? 4 : (DsrAdmin.fieldTypeInt64 == type) ? 8 : 2 + DsrAdmin.twoByte2Int(b, pos + 2);
			if (id == b[pos] && DsrAdmin.fieldTypeString == type)
				return new String(b, pos + 4, l - 2);
			pos += 2 + l;
		}
		// The result is null when no string field with that id lies before end.
		return null;
	}

	private static byte[] read(File file) throws Exception {
		RandomAccessFile f = new RandomAccessFile(file, "r");
		// The whole file is read into one array, so its length must fit in an int.
		byte[] b = new byte[(int) f.length()];
		f.readFully(b);
		f.close();
		return b;
	}
}
