/*
 * Checks that ResourceUtil.addConnectionKey returns a database's existing login when given a
 * databases-view entry. The class setup opens the user management once and registers database DMT
 * on localhost in landscape Production. That database gets a login key named DBM. The test wraps
 * the database in a DatabasesDatabase and passes the same key.
 */
package com.sap.sdb.tools.ui.dbm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.sap.sdb.tools.resources.base.BaseResourcesPlugin;
import com.sap.sdb.tools.resources.management.internal.DatabasesDatabase;
import com.sap.sdb.tools.resources.usermanagement.IConnectionKey;
import com.sap.sdb.tools.resources.usermanagement.StudioSupport;
import com.sap.sdb.tools.resources.usermanagement.UM_ResourcesPlugin;
import com.sap.sdb.tools.resources.usermanagement.impl.World;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;
import com.sap.sdb.tools.usermanagement.UM_Value;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The login the DBM actions use, looked up on a database of the databases view.
 */
public class ResourceUtilTest {

	private static UM_DatabaseMaxDB umDatabase;
	private static UM_ConnectionKey umConnectionKey;

	@BeforeClass
	public static void open() throws Exception {
		UM_Usermanagement um = StudioSupport.open(new Class<?>[] { BaseResourcesPlugin.class, World.class },
				new String[] { "com.sap.sdb.tools.resources.base", UM_ResourcesPlugin.PLUGIN_ID });
		umDatabase = um.getConnectedUser().addLandscape(new UM_Value("Production")).addServer("localhost").addDatabase("DMT");
		// The key added here is the login that the test later expects to get back.
		umConnectionKey = umDatabase.addConnectionKey("DBM");
		umConnectionKey.setConnectionParameter("DBM", "DBM");
	}

	@AfterClass
	public static void close() {
		StudioSupport.close();
	}

	// Administration on a database of the databases view finds the login the database already has
	@Test(timeout = 60000)
	public void loginOfADatabasesViewEntryIsFoundNotAssignedAgain() {
		// The wrapper is built around the same user-management database that already holds the
		// key, so there is an existing login to find.
		IConnectionKey connectionKey = ResourceUtil.addConnectionKey(new DatabasesDatabase(umDatabase), umConnectionKey);
		assertNotNull(connectionKey);
		// A name other than DBM would mean some other key came back instead of the stored one.
		assertEquals("DBM", connectionKey.getName());
	}
}
