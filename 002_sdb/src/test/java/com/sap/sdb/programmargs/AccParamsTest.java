/*
 * Tests how AccParams saves and loads parameters under a temporary user.home, and checks Crypt
 * round trips. setHome points user.home at a new temporary folder before each test. restoreHome
 * restores the old value and deletes that folder, so no saved file outlives a test.
 */
package com.sap.sdb.programmargs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Access keys: parameters saved under the user's folder with user and password encrypted by the
 * key, read back with the same key only.
 */
public class AccParamsTest {
	private String m_home;
	private File m_folder;

	@Before
	public void setHome() throws Exception {
		m_home = System.getProperty("user.home");
		m_folder = Files.createTempDirectory("accparams").toFile();
		System.setProperty("user.home", m_folder.getPath());
	}

	@After
	public void restoreHome() {
		System.setProperty("user.home", m_home);
		deleteAll(m_folder);
	}

	/**
	 * Deletes children first, because File.delete fails on a non-empty directory. listFiles
	 * returns null for a plain file, which ends the recursion.
	 */
	private static void deleteAll(File file) {
		File[] files = file.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			deleteAll(files[i]);
		file.delete();
	}

	@Test(timeout = 10000)
	public void savedKeyLoadsWithItsPasswordEncrypted() throws Exception {
		AccParams params = new AccParams("MYKEY", null);
		try {
			// Nothing has been saved yet, so loading must throw FileNotFoundException.
			params.loadParameters();
			fail("no saved parameters yet");
		} catch (FileNotFoundException expected) {
		}
		params.setDBHost("localhost");
		params.setDBName("MASTERDB");
		params.setDBUser("SYNCUSER");
		params.setDBPassword("Secret1");
		params.setSyncAdminPort("7610");
		params.saveParameters(true);

		// Reads the file written under the temporary home. If the password text is absent, it is
		// not stored in plain form.
		String saved = new String(Files.readAllBytes(new File(m_folder, ".sdb/syncman/.syncmanacc").toPath()));
		assertFalse(saved.contains("Secret1"));

		AccParams loaded = new AccParams("MYKEY", null);
		loaded.loadParameters();
		assertEquals("MASTERDB", loaded.getDBName());
		assertEquals("SYNCUSER", loaded.getDBUser());
		assertEquals("Secret1", loaded.getDBPassword());
		assertEquals("7610", loaded.getSyncAdminPort());

		AccParams other = new AccParams("OTHERKEY", null);
		other.loadParameters();
		// A different key loads without an exception but finds an empty DB name.
		assertEquals("", other.getDBName());
	}

	@Test(timeout = 10000)
	public void deletedParamsSaveNoSyncAdminPort() throws Exception {
		AccParams params = new AccParams("MYKEY", null);
		try {
			params.loadParameters();
		} catch (FileNotFoundException expected) {
		}
		params.setSyncAdminPort("7610");
		params.saveParameters(true);
		// After deleteParams and a second save, a fresh load must find an empty admin port.
		params.deleteParams();
		params.saveParameters(true);

		AccParams loaded = new AccParams("MYKEY", null);
		loaded.loadParameters();
		assertEquals("", loaded.getSyncAdminPort());
	}

	@Test(timeout = 10000)
	public void cryptDecryptsOnlyWithTheSameKey() throws Exception {
		String encrypted = new Crypt("KEY1", null).crypt("DBA");
		// The test expects the quoted form of KEY1 to decrypt what KEY1 encrypted.
		assertEquals("DBA", new Crypt("\"KEY1\"", null).decrypt(encrypted));
		try {
			// With the wrong key, the test passes either on a different result or on an exception.
			assertFalse("DBA".equals(new Crypt("KEY2", null).decrypt(encrypted)));
		} catch (Exception expected) {
			// a wrong key mostly fails on the padding
		}
	}
}
