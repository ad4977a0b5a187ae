/*
 * Runs the user management against one UM database that createUMDB builds before any test and
 * dropUMDB removes after the last. Every test shares the static logging, um, config and user
 * fields, so they all write into that same database in an order JUnit does not fix. For that
 * reason the counting assertions look only at landscapes, users, roles and object types added
 * under names used by no other test. Two tests build and drop databases of their own, UMDB2 and
 * UMDB3, from the node and credentials of the shared configuration.
 */
package com.sap.sdb.tools.usermanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.sdb.tools.core.logging.SdbLogging;
import com.sap.sdb.tools.dbmprocess.DbmProcessUtility;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The user management jobs on the database server stand-in: the UM database is created through
 * UM_DBManagement (dbmcli stand-in from stubs/bin) and the user management opened from the shipped
 * um.properties, as the Studio does.
 */
public class UM_UsermanagementTest {

    /**
     * One logging instance is passed to every UM_Usermanagement the tests open, so all of them
     * report through the same console handler.
     */
    private static SdbLogging logging;
    /**
     * Opened once from the properties file. Its configuration supplies the node, database name and
     * credentials that openAs and the second and third instances reuse.
     */
    private static UM_Usermanagement um;
    private static UM_Configuration config;
    /**
     * The user connected through um. Most landscapes and objects in the tests are added below this
     * user, and later tests see what earlier ones left.
     */
    private static UM_UserConnected user;

    @BeforeClass
    public static void createUMDB() throws Exception {
        // Empties the root folder named by the system property before the UM database is created,
        // so createUMDB starts from an empty folder.
        deleteTree(new File(System.getProperty("sdb.standin.root")));
        ConsoleHandler handler = new ConsoleHandler();
        // A ConsoleHandler publishes INFO and above by default. Raising it to WARNING keeps
        // routine messages out of the test output.
        handler.setLevel(Level.WARNING);
        logging = SdbLogging.createInstance(handler);
        // The relative path is resolved against the working directory, so the tests expect to run
        // from the module folder.
        um = new UM_Usermanagement(logging, "src/main/resources/um.properties");
        config = um.getCurrentConfiguration();
        // The database is created first, and only then is the user connected on it.
        um.getUMDBManagement().createUMDB(config);
        user = um.connectUser();
    }

    @AfterClass
    public static void dropUMDB() throws Exception {
        // Dropping the database is checked through umdbExists before the folder is cleared, so a
        // drop that fails shows up as a test failure.
        um.getUMDBManagement().dropUMDB(config);
        assertFalse(um.getUMDBManagement().umdbExists(config));
        deleteTree(new File(System.getProperty("sdb.standin.root")));
    }

    /**
     * Deletes depth first, children before their folder. listFiles returns null for a plain file
     * or a missing path, which ends the loop. A failed delete is ignored, and a missing root does
     * nothing.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteTree(children[i]);
        }
        file.delete();
    }

    /**
     * Opens a second user management on the same database with the same credentials, differing
     * only in identity, so connectUser on it logs in as another user.
     */
    private static UM_Usermanagement openAs(String identity) throws UM_Exception {
        return new UM_Usermanagement(logging, config.getNode(), config.getDatabaseName(), config.getUserName(),
                config.getUserPassword(), 1, identity, "login.conf");
    }

    /**
     * A new landscape under the shared user with a localhost server, whose database carries the UM
     * database's own name, so sessions opened from it reach that database.
     */
    private static UM_DatabaseMaxDB addUMDatabase(String landscape) throws UM_Exception {
        return user.addLandscape(new UM_Value(landscape)).addServer("localhost").addDatabase(config.getDatabaseName());
    }

    @Test(timeout = 60000)
    public void schemaIsInstalledAndUnknownUserIsAddedAtLogin() throws Exception {
        // Checks three things: the installed schema matches the version this code expects, the
        // properties identity "Local" is connected with its own repository location, and an
        // unknown identity becomes a user at its first login.
        UM_DBManagement dbm = um.getUMDBManagement();
        assertTrue(dbm.isNeededSchemaAvailable(config));
        assertEquals(dbm.getDatabaseStudioSchemaVersion(), dbm.getDatabaseSchemaVersion(config));

        assertEquals("Local", user.getName());
        assertNotNull(user.getRepositoryMy().getRepositoryLocationOwn());

        UM_UserConnected other = openAs("Newcomer").connectUser();
        assertEquals("Newcomer", other.getName());
        // Runs migrateSchema on a schema that is already current. The following getUser shows that
        // the user added at login is still there afterwards.
        dbm.migrateSchema(config);
        assertNotNull(um.getUser(new UM_Value("Newcomer")));
    }

    @Test(timeout = 60000)
    public void landscapesServersDatabasesAndConnectionKeys() throws Exception {
        UM_Landscape landscape = user.addLandscape(new UM_Value("Production"));
        UM_Server server = landscape.addServer("localhost");
        UM_DatabaseMaxDB database = server.addDatabase(config.getDatabaseName());
        // The MinDB database counts only in getDatabasesAllTypes, which gives 2 against 1 from
        // getDatabases.
        server.addDatabaseMinDB("MINI", "7200", false);
        assertEquals(1, user.getLandscapes("Production").getSize());
        assertEquals(1, server.getDatabases().getSize());
        assertEquals(2, server.getDatabasesAllTypes().getSize());

        // A key made on the landscape starts unassigned to the database. assignConnectionKey moves
        // it from not-assigned (1 to 0) to assigned (0 to 1).
        UM_ConnectionKey key = landscape.addConnectionKey("Admin", "administrator");
        assertEquals(1, database.getConnectionKeysNotAssigned().getSize());
        database.assignConnectionKey(key);
        assertEquals(1, database.getConnectionKeysAssigned().getSize());
        assertEquals(0, database.getConnectionKeysNotAssigned().getSize());
        // The database's own key and the assigned one give getConnectionKeys 2.
        // deleteConnectionKeys returns the number of keys removed, 1, and leaves the assigned key.
        database.addConnectionKey("Own");
        assertEquals(2, database.getConnectionKeys().getSize());
        assertEquals(1, database.deleteConnectionKeys("Own"));
        assertEquals(1, database.getConnectionKeys().getSize());
    }

    @Test(timeout = 60000)
    public void sessionsFromDatabaseAndKey() throws Exception {
        UM_DatabaseMaxDB database = addUMDatabase("Sessions");
        UM_ConnectionKey key = database.addConnectionKey("SYSDBA");
        // Gives the key the UM database's own user name and password, so every session type tried
        // below can log on with it.
        key.setConnectionParameter(config.getUserName(), config.getUserPassword());

        UM_SessionSQL session = database.getSessionSQL(key);
        ResultSet rs = session.getConnection().createStatement().executeQuery("SELECT Major, Minor, Build FROM SYSUM.Version");
        assertTrue(rs.next());
        assertEquals(10, rs.getInt(3));
        // Asking the same session again returns its connection. After putConnection, a new session
        // for the same key receives that very object, as assertSame shows.
        Connection connection = session.getConnection();
        session.putConnection();
        UM_SessionSQL pooled = database.getSessionSQL(key);
        assertSame(connection, pooled.getConnection());
        pooled.putConnection();

        UM_SessionSQL sysdba = database.getSessionSYSDBA(key);
        assertTrue(sysdba.getSessionType().isSYSDBA());
        // Creates a plain user with the SYSDBA session. The plain session opened next proves that
        // this user can log on, so the following failure comes from the session type and not from
        // the logon.
        sysdba.getConnection().createStatement().execute("CREATE USER PLAIN PASSWORD PLAIN1 STANDARD NOT EXCLUSIVE");
        sysdba.putConnection();
        UM_ConnectionKey plain = database.addConnectionKey("Plain");
        plain.setConnectionParameter("PLAIN", "PLAIN1");
        database.getSessionSQL(plain).putConnection();
        try {
            database.getSessionSYSDBA(plain);
            fail("a plain user is no SYSDBA");
        } catch (UM_Exception expected) {
            assertEquals(2, expected.errorCode());
        }
        // Both mismatches, a non-SYSDBA asking for SYSDBA and a SYSDBA asking for replication,
        // raise a UM_Exception with the same error code, 2.
        try {
            database.getSessionReplication(key);
            fail("the SYSDBA is no replication user");
        } catch (UM_Exception expected) {
            assertEquals(2, expected.errorCode());
        }

        UM_ConnectionKey dbmKey = database.addConnectionKey("DBM");
        // The DBM session logs on as "DBM" with the UM password. execute returns the raw reply
        // text of the dbm command, which is compared whole, line breaks included.
        dbmKey.setConnectionParameter("DBM", config.getUserPassword());
        UM_SessionDBM dbm = database.getSessionDBM(dbmKey);
        assertEquals("State\nONLINE\n", dbm.execute("db_state"));
        dbm.putConnection();

        UM_SessionRepository repository = database.getSessionRepository(key);
        assertTrue(repository.getSessionType().isRepository());
        repository.putConnection();
    }

    @Test(timeout = 60000)
    public void usersGroupsRolesPermissionsAndObjectStore() throws Exception {
        // Builds user to group and permission to role to group links, then checks one member and
        // one permission.
        UM_User guest = um.addUser("Guest");
        UM_Usergroup group = um.addUsergroup("Operators");
        group.addUser(guest);
        UM_Role role = um.addRole("Operator", "runs the databases");
        UM_Permission permission = um.addPermission("Start", "start databases");
        role.addPermission(permission);
        group.addRole(role);
        assertEquals(1, group.getUsers().getSize());
        assertEquals(1, role.getPermissions().getSize());

        UM_ObjectType type = um.addObjectType(new UM_Value("TEST_SETTING"), new UM_Value("a test setting"));
        assertEquals(type.getId(), um.getObjectTypeId("TEST_SETTING"));
        UM_Object setting = user.addObject("TEST_SETTING", new UM_Value("colour"));
        setting.setProperty("LOADER_LOG_LEVEL", "5");
        assertEquals("5", setting.getProperty("LOADER_LOG_LEVEL").getName());
        // Setting the same property again replaces its value. The second read goes through
        // user.getObjects, so it shows the stored 6 and not a value held only in the setting
        // object.
        setting.setProperty("LOADER_LOG_LEVEL", "6");
        assertEquals("6", user.getObjects("TEST_SETTING").getObject(0).getProperty("LOADER_LOG_LEVEL").getName());
        assertTrue(user.isObjectTypeUsed(new UM_Value("TEST_SETTING")));

        UM_RepositoryLocationDB own = user.getRepositoryMy().getRepositoryLocationOwn();
        assertEquals(config.getDatabaseName(), own.getDatabase().getName());
    }

    @Test(timeout = 120000)
    public void umdbAdministrationThroughDbmcli() throws Exception {
        // Opens an instance for a database that does not exist yet and drives its whole life
        // cycle: create, check online, stop, restart, drop.
        UM_Usermanagement second = new UM_Usermanagement(logging, config.getNode(), "UMDB2", config.getUserName(),
                config.getUserPassword(), 1, "Local", "login.conf");
        UM_Configuration config2 = second.getCurrentConfiguration();
        UM_DBManagement dbm = second.getUMDBManagement();
        assertFalse(dbm.umdbExists(config2));
        dbm.createUMDB(config2);
        assertTrue(dbm.umdbIsOnline(config2));
        assertEquals(dbm.getDatabaseStudioSchemaVersion(), dbm.getDatabaseSchemaVersion(config2));

        DbmProcessUtility dbmcli = new DbmProcessUtility();
        // Stops the database through dbmcli directly, without UM_DBManagement, so restartUMDB is
        // tested on a database that went offline on its own.
        dbmcli.stopDB(config2.getNode(), "UMDB2", "DBM", config2.getUserPassword());
        assertFalse(dbm.umdbIsOnline(config2));
        dbm.restartUMDB(config2);
        assertTrue(dbm.umdbIsOnline(config2));
        dbm.dropUMDB(config2);
        assertFalse(dbm.umdbExists(config2));
    }

    @Test(timeout = 120000)
    public void schemaOlderThanTheFirstVersionIsInstalledAnew() throws Exception {
        UM_Usermanagement third = new UM_Usermanagement(logging, config.getNode(), "UMDB3", config.getUserName(),
                config.getUserPassword(), 1, "Local", "login.conf");
        UM_Configuration config3 = third.getCurrentConfiguration();
        UM_DBManagement dbm = third.getUMDBManagement();
        dbm.createUMDB(config3);
        try {
            // Sets Major to 0 through plain JDBC, which makes the stored schema older than any
            // version. migrateSchema must then install the schema again and reach the version this
            // code expects. The finally block drops UMDB3 even when an assertion fails.
            Connection con = java.sql.DriverManager.getConnection("jdbc:sapdb://localhost/UMDB3",
                    config3.getUserName(), config3.getUserPassword());
            con.createStatement().execute("UPDATE SYSUM.Version SET Major = 0");
            con.close();
            dbm.migrateSchema(config3);
            assertEquals(dbm.getDatabaseStudioSchemaVersion(), dbm.getDatabaseSchemaVersion(config3));
        } finally {
            dbm.dropUMDB(config3);
        }
    }

    @Test(timeout = 60000)
    public void deletedObjectTypeIsNoLongerFound() throws Exception {
        // The object type is deleted while an object of it still exists. deleteObjectType returns
        // 1, and looking the type up afterwards throws error code 4.
        um.addObjectType(new UM_Value("RETIRED_SETTING"), new UM_Value("a retired setting"));
        user.addObject("RETIRED_SETTING", new UM_Value("colour"));
        assertNotNull(um.getObjectTypeId("RETIRED_SETTING"));
        assertEquals(1, um.deleteObjectType(new UM_Value("RETIRED_SETTING")));
        try {
            um.getObjectTypeId("RETIRED_SETTING");
            fail("a deleted object type has no id");
        } catch (UM_Exception expected) {
            assertEquals(4, expected.errorCode());
        }
    }

    @Test(timeout = 60000)
    public void permissionsComeThroughRolesGroupsAndShares() throws Exception {
        // Checks permission through a role, a direct grant and no grant, and that the connected
        // user has none of them. Taking the permission from the role removes it from the role
        // holder.
        UM_User viaRole = um.addUser("RoleHolder");
        UM_User direct = um.addUser("Direct");
        UM_User nobody = um.addUser("Nobody");
        UM_Permission backup = um.addPermission("Backup", "back up databases");
        UM_Role role = um.addRole("Backup operator");
        role.addPermission(backup);
        viaRole.addRole(role);
        direct.addPermission(backup);
        assertTrue(viaRole.hasPermission(backup));
        assertTrue(direct.hasPermission("Backup"));
        assertFalse(nobody.hasPermission(backup));
        assertFalse(user.hasPermission(backup));
        role.deletePermission(backup);
        assertFalse(viaRole.hasPermission(backup));

        UM_Landscape shared = user.addLandscape(new UM_Value("Shared"));
        // mountLandscapes finds nothing for Reader until the landscape is shared with it, after
        // which it finds one.
        UM_UserConnected reader = openAs("Reader").connectUser();
        assertEquals(0, reader.mountLandscapes("Shared").getSize());
        shared.shareWithUser(reader);
        assertEquals(1, reader.mountLandscapes("Shared").getSize());
    }

    @Test(timeout = 60000)
    public void deletesCascadeToWhatTheObjectHolds() throws Exception {
        // Counts rows in SYSUM.Objects over a separate JDBC connection. The count rises when the
        // landscape, server, database and key are added, and deleteLandscapes must bring it back
        // to the same number, which shows that everything below the landscape was removed with it.
        Connection con = java.sql.DriverManager.getConnection("jdbc:sapdb://localhost/" + config.getDatabaseName(),
                config.getUserName(), config.getUserPassword());
        int before = countObjects(con);
        UM_Landscape landscape = user.addLandscape(new UM_Value("Retired"));
        UM_DatabaseMaxDB database = landscape.addServer("retired-host").addDatabase("RETIRED");
        database.addConnectionKey("Key").setConnectionParameter("U", "P");
        assertTrue(countObjects(con) > before);
        assertEquals(1, user.deleteLandscapes("Retired"));
        assertEquals(before, countObjects(con));

        UM_User leaver = um.addUser("Leaver");
        UM_Role role = um.addRole("Leaving role");
        leaver.addRole(role);
        assertEquals(1, role.getUsersUsingRole().getSize());
        // Deleting the user returns 1 and also takes away its role assignment, so the role reports
        // no users afterwards.
        assertEquals(1, um.deleteUser("Leaver"));
        assertEquals(0, role.getUsersUsingRole().getSize());
        con.close();
    }

    // a collection read for a role or a permission shows on refresh what was granted since
    @Test(timeout = 60000)
    public void collectionsOfARoleOrPermissionShowNewGrantsOnRefresh() throws Exception {
        // Each collection is read while still empty, as the sum of 0 shows. Grants are added
        // afterwards, and refresh reads each collection again. The usergroup collections are built
        // directly from the role's and the permission's storage, with the role or the permission
        // as owner.
        UM_Role role = um.addRole("Night shift");
        UM_Permission restore = um.addPermission("Restore", "restore databases");
        UM_Users roleUsers = role.getUsersUsingRole();
        UM_Users permissionUsers = restore.getUsersUsingPermission();
        UM_Roles permissionRoles = restore.getRolesUsingPermission();
        UM_Usergroups roleGroups = new UM_Usergroups(role.m_Storage, role);
        UM_Usergroups permissionGroups = new UM_Usergroups(restore.m_Storage, restore);
        assertEquals(0, roleUsers.getSize() + permissionUsers.getSize() + permissionRoles.getSize());

        // Each grant goes to exactly one collection, so after refresh every collection holds
        // exactly the one name expected in it.
        um.addUser("Nightly").addRole(role);
        um.addUser("Restorer").addPermission(restore);
        um.addUsergroup("Night operators").addRole(role);
        um.addUsergroup("Restorers").addPermission(restore);
        um.addRole("Recovery").addPermission(restore);
        roleUsers.refresh();
        permissionUsers.refresh();
        permissionRoles.refresh();
        roleGroups.refresh();
        permissionGroups.refresh();

        assertEquals(1, roleUsers.getSize());
        assertEquals("Nightly", roleUsers.getFirstUser().getName());
        assertEquals(1, permissionUsers.getSize());
        assertEquals("Restorer", permissionUsers.getFirstUser().getName());
        assertEquals(1, permissionRoles.getSize());
        assertEquals("Recovery", permissionRoles.getFirst().getName());
        assertEquals(1, roleGroups.getSize());
        assertEquals("Night operators", roleGroups.getFirstUsergroup().getName());
        assertEquals(1, permissionGroups.getSize());
        assertEquals("Restorers", permissionGroups.getFirstUsergroup().getName());
    }

    // the entries of an access control list are read back as such
    @Test(timeout = 60000)
    public void refreshedAccessControlListHandsBackItsEntries() throws Exception {
        // An ACL collection over a new role's storage, with a null owner. After refresh it holds
        // one entry, which getFirst, getLast and getACL(0) all return as the same object.
        UM_ACLs acls = new UM_ACLs(um.addRole("Lister").m_Storage, null);
        acls.refresh();
        assertEquals(1, acls.getSize());
        assertNotNull(acls.getFirst());
        assertSame(acls.getFirst(), acls.getLast());
        assertSame(acls.getFirst(), acls.getACL(0));
    }

    // a MaxDB database cloned is a MaxDB database with its sessions
    @Test(timeout = 60000)
    public void clonedMaxDBDatabaseStaysMaxDB() throws Exception {
        // Clones a MaxDB database added under a new landscape and checks that the type constant
        // stays TYPE_MAXDB.
        UM_DatabaseCommon clone = addUMDatabase("Cloned").cloneDatabase();
        assertEquals(UM_DatabaseCommon.TYPE_MAXDB, clone.getType());
    }

    // a properties file without a login configuration gets the login.conf beside it
    @Test(timeout = 60000)
    public void loginConfDefaultsToTheFolderOfThePropertiesFile() throws Exception {
        // Compares absolute paths, so both sides resolve against the same working directory.
        assertEquals(new File("src/main/resources/login.conf").getAbsolutePath(), config.getLoginConfFileName());
    }

    /**
     * COUNT(*) always returns one row, so next() is called once before reading column 1.
     */
    private static int countObjects(Connection con) throws Exception {
        ResultSet rs = con.createStatement().executeQuery("SELECT COUNT(*) FROM SYSUM.Objects");
        rs.next();
        return rs.getInt(1);
    }
}
