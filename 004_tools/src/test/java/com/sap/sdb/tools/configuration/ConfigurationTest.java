/*
 * Checks that setting sdb.portable.root to a folder without a config file still puts user data in
 * a directory named sdb/<name> below user.home, and that the directory is created.
 */
package com.sap.sdb.tools.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigurationTest {

	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void portableRootWithoutConfigFileKeepsUserDataInTheHomeFolder() throws Exception {
		// These are JVM-wide properties, so the old home is kept and both properties are restored
		// in finally to keep them from leaking into other tests.
		String home = System.getProperty("user.home");
		File newHome = tmp.newFolder("home");
		System.setProperty("user.home", newHome.getPath());
		System.setProperty("sdb.portable.root", tmp.newFolder("portable").getPath());
		try {
			String path = Configuration.getSDBUserDataPath("x");
			assertEquals(newHome.getPath() + File.separator + "sdb" + File.separator + "x", path);
			assertTrue(new File(path).isDirectory());
		} finally {
			System.setProperty("user.home", home);
			System.clearProperty("sdb.portable.root");
		}
	}
}
