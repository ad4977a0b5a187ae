/*
 * Exports a one-row LONG BYTE result through the result editor's export job and compares the
 * written file with the expected bytes. Class setup opens the studio support with the base and
 * user management resource plug-ins, creates the SQL studio plug-in, activates the EXPORT database
 * and connects as DBA. Teardown closes that connection before the support.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.resulteditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.dbtech.util.StandInRoot;
import com.sap.sdb.tools.resources.base.BaseResourcesPlugin;
import com.sap.sdb.tools.resources.usermanagement.StudioSupport;
import com.sap.sdb.tools.resources.usermanagement.UM_ResourcesPlugin;
import com.sap.sdb.tools.resources.usermanagement.impl.World;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioUIPlugin;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The result editor's export of a whole result to a text file, on a database of the SQL stand-in.
 */
public class ExportJobTest {

	private static Connection connection;

	@BeforeClass
	public static void open() throws Exception {
		StudioSupport.open(new Class<?>[] { BaseResourcesPlugin.class, World.class },
				new String[] { "com.sap.sdb.tools.resources.base", UM_ResourcesPlugin.PLUGIN_ID });
		new SQLStudioUIPlugin();
		StandInRoot.activateDatabase("EXPORT", "DBA", "SECRET");
		connection = DriverManager.getConnection("jdbc:sapdb://localhost/EXPORT", "DBA", "SECRET");
	}

	@AfterClass
	public static void close() throws Exception {
		connection.close();
		StudioSupport.close();
	}

	// a LONG BYTE cell is written as the bytes it holds: control characters blanked, bytes above 127 kept
	@Test(timeout = 60000)
	public void longByteCellExportedAsItsBytes() throws Exception {
		try (Statement stmt = connection.createStatement()) {
			stmt.execute("create table blobs (data long byte)");
		}
		try (PreparedStatement insert = connection.prepareStatement("insert into blobs values (?)")) {
			insert.setBytes(1, new byte[] { 'A', 0x1F, (byte)0xC3, (byte)0xA9, 'B' });
			insert.execute();
		}
		// These preferences are global to the plug-in. They blank non-character bytes in LONG
		// columns, write no header line and overwrite the file rather than append to it, so the
		// file holds exactly the one row.
		SQLStudioUIPlugin.getPreferences().setReplaceNonCharsInLongColumns(true);
		SQLStudioUIPlugin.getPreferences().setCopyResultWithColumnheader(false);
		SQLStudioUIPlugin.getPreferences().setAppendExportedDataToFile(false);
		File file = File.createTempFile("export", ".txt");
		file.deleteOnExit();
		try (Statement select = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)) {
			ExportJob job = new ExportJob(null, select.executeQuery("select data from blobs"), file.getPath(), -1, 0);
			assertTrue(job.run(new NullProgressMonitor()).isOK());
			// Closing the job's streams before the file is read back makes sure everything written
			// has reached it.
			job.closeAllStreams();
		}
		// The 0x1F byte, value 31 and a control character, becomes a blank, while 0xC3 and 0xA9
		// pass through unchanged. Both sides decode with the platform default charset, so the same
		// bytes compare equal, followed by one line separator.
		assertEquals(new String(new byte[] { 'A', ' ', (byte)0xC3, (byte)0xA9, 'B' }) + SQLStudioUIPlugin.LINE_SEP,
				new String(Files.readAllBytes(file.toPath())));
	}
}
