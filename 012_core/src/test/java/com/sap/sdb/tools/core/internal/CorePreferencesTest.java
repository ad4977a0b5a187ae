/*
 * Checks that the per-view preferences of the tools user are kept in the user management database.
 * Saved values come back in a new instance, a reset number falls to 0, and a value equal to its
 * default is not stored, while each change is still announced as an event. Setup writes a user
 * management properties file, creates and connects that database, then puts the connected user
 * into a CoreUser and into the plug-in's static coreUser field by reflection, without starting the
 * plug-in. All tests share this one user and database, and the database is dropped after the last
 * test.
 */
package com.sap.sdb.tools.core.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.ICoreEvent;
import com.sap.sdb.tools.core.ICoreEventListener;
import com.sap.sdb.tools.core.ICorePreferences;
import com.sap.sdb.tools.core.logging.SdbLogging;
import com.sap.sdb.tools.usermanagement.UM_Configuration;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The preferences of the tools user kept in the user management, on a user management database
 * created through the dbmcli stand-in (stubs/bin) as the Studio does when none is configured.
 */
public class CorePreferencesTest {

	/**
	 * Shared by every test and by the teardown, which drops the database created through it.
	 */
	private static UM_Usermanagement um;
	/**
	 * Configuration read from the written properties file; the same object creates the database in
	 * setup and drops it in teardown.
	 */
	private static UM_Configuration config;
	/**
	 * The user whose preferences the first test asks for; it reaches the plug-in only through the
	 * reflective assignment in setup.
	 */
	private static CoreUser coreUser;

	@BeforeClass
	public static void openUser() throws Exception {
		// The folder comes from the system property sdb.standin.root, which must be set, or new
		// File gets null and throws.
		File dir = new File(System.getProperty("sdb.standin.root"));
		dir.mkdirs();
		File umProperties = new File(dir, "um.properties");
		FileWriter writer = new FileWriter(umProperties);
		// Rewritten on every run, so the database name and logins always match what this test
		// creates and drops.
		writer.write("UM_Node=localhost\nUM_DB=PREFUMDB\nUM_User=DBADMIN\nUM_Password=SECRET\nUM_Type=1\nUM_LocalUser=Local\n");
		writer.close();
		ConsoleHandler handler = new ConsoleHandler();
		// Only records at WARNING or above reach the console during the tests.
		handler.setLevel(Level.WARNING);
		um = new UM_Usermanagement(SdbLogging.createInstance(handler), umProperties.getPath());
		config = um.getCurrentConfiguration();
		// The database must exist before connectUser, which connects the configured user to it.
		um.getUMDBManagement().createUMDB(config);
		um.connectUser();

		// The plug-in is not started here: the user is set as openUser would set it.
		new CorePlugin();
		// The fields that opening the user would fill are then written by reflection; umUser must
		// be read after connectUser, or there is no connected user to take.
		coreUser = new CoreUser(umProperties);
		set(CoreUser.class, coreUser, "umUserManagement", um);
		set(CoreUser.class, coreUser, "umUser", um.getConnectedUser());
		set(CorePlugin.class, null, "coreUser", coreUser);
	}

	@AfterClass
	public static void dropUMDB() throws Exception {
		set(CorePlugin.class, null, "coreUser", null);
		// The plug-in's static user was cleared just before, so nothing reached through the
		// plug-in points at the user of the database being dropped.
		um.getUMDBManagement().dropUMDB(config);
	}

	/**
	 * Writes a declared field of type by reflection; pass null as object for a static field.
	 */
	private static void set(Class<?> type, Object object, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		// Needed so Field.set can write a field that is not public; without it set throws
		// IllegalAccessException.
		field.setAccessible(true);
		field.set(object, value);
	}

	@Test(timeout = 60000)
	public void savedPreferencesAreLoadedAgainFromTheUserManagement() throws Exception {
		ICorePreferences preferences = coreUser.getPreferences("test.view");
		preferences.setDefault("font", "Courier");
		// The font default is set before any value, so setting the font value later overrides the
		// default.
		preferences.setValue("size", 12);
		preferences.setValue("font", "Arial");
		preferences.setValues("expanded", new String[] { "/World", "/World/Local" });
		// needsSaving is true after unsaved changes and false again once save has stored them.
		assertTrue(preferences.needsSaving());
		preferences.save();
		assertFalse(preferences.needsSaving());

		// A second instance over the same user and ID, so the assertions see what was stored, not
		// what the first instance holds in memory.
		CorePreferences loaded = new CorePreferences(um.getConnectedUser(), "test.view");
		assertTrue(loaded.exists());
		// Defaults are not read back by load, so this instance gets its own; the font getter falls
		// back to it after delete.
		loaded.setDefault("font", "Courier");
		loaded.load();
		assertEquals(12, loaded.getInt("size"));
		assertEquals("Arial", loaded.getString("font"));
		// The list value written with setValues comes back in the same order.
		assertArrayEquals(new String[] { "/World", "/World/Local" }, loaded.getStrings("expanded"));

		// a list value is dropped with the others
		loaded.delete();
		// After delete, a fresh instance for the same ID finds nothing stored; the deleted
		// instance then falls back to the font default and gives null for the list, which has no
		// default.
		assertFalse(new CorePreferences(um.getConnectedUser(), "test.view").exists());
		assertEquals("Courier", loaded.getString("font"));
		assertEquals(null, loaded.getStrings("expanded"));
	}

	@Test(timeout = 60000)
	public void aNumberWithoutDefaultIsReset() throws Exception {
		// The ID is unique to this test, so no stored values from other tests interfere.
		ICorePreferences preferences = new CorePreferences(um.getConnectedUser(), "test.reset");
		preferences.setValue("count", 5);
		// count has no default, so after the reset it counts as default and reads as 0.
		preferences.setToDefault("count");
		assertTrue(preferences.isDefault("count"));
		assertEquals(0, preferences.getInt("count"));
	}

	@Test(timeout = 60000)
	public void aValueEqualToTheDefaultIsNotStoredAndChangesAreAnnounced() throws Exception {
		// Each event is recorded as property:old->new, so the order and values of the changes can
		// be compared as one string.
		final List<String> changes = new ArrayList<String>();
		ICoreEventListener listener = new ICoreEventListener() {
			public void coreEvent(ICoreEvent event) {
				changes.add(event.getProperty() + ":" + event.getOldValue() + "->" + event.getNewValue());
			}
		};
		ICorePreferences preferences = new CorePreferences(um.getConnectedUser(), "test.defaults");
		// The listener is registered for this preference ID only.
		CorePlugin.getDefault().getCoreEventManager().addListener(listener, preferences.getID());
		try {
			preferences.setDefault("mode", "auto");
			preferences.setValue("mode", "manual");
			// Setting the value back to the default gives a second event, from manual to auto, and
			// leaves the property at its default.
			preferences.setValue("mode", "auto");
			assertTrue(preferences.isDefault("mode"));
			preferences.save();
			CorePreferences loaded = new CorePreferences(um.getConnectedUser(), "test.defaults");
			loaded.load();
			// Because the value equalled its default when saved, nothing was stored, so the loaded
			// copy has no property names.
			assertEquals(0, loaded.propertyNames().length);
			assertEquals("[mode:auto->manual, mode:manual->auto]", changes.toString());
		} finally {
			// The event manager belongs to the plug-in and outlives this test, so the listener is
			// removed even when an assertion fails.
			CorePlugin.getDefault().getCoreEventManager().removeListener(listener);
		}
	}
}
