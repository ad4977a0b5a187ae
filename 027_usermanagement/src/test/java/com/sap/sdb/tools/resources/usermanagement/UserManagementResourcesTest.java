package com.sap.sdb.tools.resources.usermanagement;

import static com.sap.sdb.tools.resources.usermanagement.StudioSupport.children;
import static com.sap.sdb.tools.resources.usermanagement.StudioSupport.names;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.dbtech.util.StandInRoot;
import com.sap.sdb.tools.resources.base.BaseResourcesPlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceDetailsValues;
import com.sap.sdb.tools.resources.explorer.ExplorerRoot;
import com.sap.sdb.tools.resources.usermanagement.helper.JdbcExtended;
import com.sap.sdb.tools.resources.usermanagement.impl.ConnectionKey;
import com.sap.sdb.tools.resources.usermanagement.impl.DatabaseCommon;
import com.sap.sdb.tools.resources.usermanagement.impl.Permission;
import com.sap.sdb.tools.resources.usermanagement.impl.Role;
import com.sap.sdb.tools.resources.usermanagement.impl.Server;
import com.sap.sdb.tools.resources.usermanagement.impl.Servers;
import com.sap.sdb.tools.resources.usermanagement.impl.User;
import com.sap.sdb.tools.resources.usermanagement.impl.Usergroup;
import com.sap.sdb.tools.resources.usermanagement.impl.Users;
import com.sap.sdb.tools.resources.usermanagement.impl.World;
import com.sap.sdb.tools.usermanagement.UM_DatabaseSession;
import com.sap.sdb.tools.usermanagement.UM_Landscape;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;
import com.sap.sdb.tools.usermanagement.UM_Value;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The explorer's resource tree over the user management on a stand-in database, loaded as the
 * explorer views load it, with the resource extensions this plug-in's plugin.xml contributes.
 */
public class UserManagementResourcesTest {

	private static UM_Usermanagement um;

	@BeforeClass
	public static void open() throws Exception {
		um = StudioSupport.open(new Class<?>[] { BaseResourcesPlugin.class, World.class },
				new String[] { "com.sap.sdb.tools.resources.base", UM_ResourcesPlugin.PLUGIN_ID });
	}

	@AfterClass
	public static void close() {
		StudioSupport.close();
	}

	/**
	 * Walks down a new explorer tree, loading each level.
	 */
	private static IResource find(String... names) {
		BaseResourcesPlugin.getWorkspace().initDefaultTree(new ExplorerRoot());
		IResource resource = BaseResourcesPlugin.getWorkspace().getDefaultTree().getRoot();
		for (int i = 0; i < names.length; i++) {
			children(resource);
			resource = resource.getChild(names[i]);
		}
		return resource;
	}

	// register a server and its database, assign a login, SQL roles of the database
	@Test(timeout = 60000)
	public void registeredServerDatabaseAndLoginShowInTheExplorerTree() throws Exception {
		um.getConnectedUser().addLandscape(new UM_Value("Production"));
		IResource user = find("World", "Tester");
		assertTrue(Arrays.asList(names(children(user))).containsAll(Arrays.asList("My Landscape", "Production", "My Current Work")));
		assertEquals("My Current Work", ((IResource)UM_ResourcesPlugin.getCurrentWork()).getName());

		Servers servers = (Servers)find("World", "Tester", "Production", "Servers");
		Server server = servers.addServer("localhost");
		DatabaseCommon database = server.addDatabase("UMT");
		UM_SessionSQL session = database.getDatabase().getSessionSQL(database.addConnectionKey("DBA", "DBA", "SECRET"));
		session.getConnection().createStatement().execute("CREATE ROLE AUDITING");
		session.putConnection();
		assertEquals(1, server.getServer().getDatabases("UMT").getSize());

		IResource key = find("World", "Tester", "Production", "Servers", "localhost", "UMT", "DBA");
		assertArrayEquals(new String[] { "Users", "Usergroups", "Roles" }, names(children(key)));
		assertTrue(Arrays.asList(names(children(key.getChild("Roles")))).contains("AUDITING"));
	}

	/**
	 * A login DBA of the user management's database in a landscape of its own, as the explorer
	 * shows it, and the SQL session of it that the SQL user, usergroup and role actions run on.
	 */
	private static UM_SessionSQL login(String landscape) throws Exception {
		um.getConnectedUser().addLandscape(new UM_Value(landscape));
		((Servers)find("World", "Tester", landscape, "Servers")).addServer("localhost").addDatabase("UMT").addConnectionKey("DBA", "DBA", "SECRET");
		UM_DatabaseSession databaseSession = ((ConnectionKey)find("World", "Tester", landscape, "Servers", "localhost", "UMT", "DBA")).getDatabaseSession();
		return databaseSession.getDatabaseMaxDB().getSessionSQL(databaseSession.getConnectionKey());
	}

	// New Role creates the role, which the Roles folder lists; an existing name is the server's error
	@Test(timeout = 60000)
	public void newRoleIsListedAndAnExistingNameRefused() throws Exception {
		UM_SessionSQL session = login("Roles");
		JdbcExtended.createRole(session.getConnection(), "AUDITORS");
		try {
			JdbcExtended.createRole(session.getConnection(), "AUDITORS");
			fail("an existing role was created");
		} catch (SQLException e) {
			assertEquals(-6006, e.getErrorCode());
		}
		session.putConnection();
		assertTrue(Arrays.asList(names(children(find("World", "Tester", "Roles", "Servers", "localhost", "UMT", "DBA", "Roles")))).contains("AUDITORS"));
	}

	// New Usergroup and Edit Usergroup: the Usergroups folder lists the group, the catalog its changed settings
	@Test(timeout = 60000)
	public void newUsergroupIsListedAndEditedInTheCatalog() throws Exception {
		UM_SessionSQL session = login("Usergroups");
		JdbcExtended.createUsergroup(session.getConnection(), "STAFF", "RESOURCE", 600, 0, 0, true, false);
		JdbcExtended.editUsergroup(session.getConnection(), "STAFF", "STANDARD", 900, 100, 50, false, true);
		ResultSet rs = session.getConnection().createStatement().executeQuery(
				"SELECT USERMODE, CONNECTMODE, MAXTIMEOUT, COSTWARNING, COSTLIMIT, DEFAULTCODE FROM USERS WHERE GROUPNAME = 'STAFF'");
		assertTrue(rs.next());
		assertArrayEquals(new String[] { "STANDARD", "MULTIPLE", "900", "100", "101", "ASCII" },
				new String[] { rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5), rs.getString(6) });
		session.putConnection();
		assertTrue(Arrays.asList(names(children(find("World", "Tester", "Usergroups", "Servers", "localhost", "UMT", "DBA", "Usergroups")))).contains("STAFF"));
	}

	// Edit User changes the user's settings as the Users folder shows them (timeout, cost warning and limit, exclusive, code)
	@Test(timeout = 60000)
	public void editedUserShowsItsSettings() throws Exception {
		UM_SessionSQL session = login("Users");
		session.getConnection().createStatement().execute("CREATE USER CLERK PASSWORD CLERK STANDARD NOT EXCLUSIVE TIMEOUT 30 DEFAULTCODE ASCII");
		JdbcExtended.editUser(session.getConnection(), "CLERK", null, 120, 5, 10, true, false);
		session.putConnection();
		IResource clerk = find("World", "Tester", "Users", "Servers", "localhost", "UMT", "DBA", "Users", "CLERK");
		assertArrayEquals(new String[] { "STANDARD", "SINGLE", "120", "5", "10", "UNICODE" }, new String[] {
				((IResourceDetailsValues)clerk).getDetailsValue(3), ((IResourceDetailsValues)clerk).getDetailsValue(4), ((IResourceDetailsValues)clerk).getDetailsValue(5),
				((IResourceDetailsValues)clerk).getDetailsValue(6), ((IResourceDetailsValues)clerk).getDetailsValue(7), ((IResourceDetailsValues)clerk).getDetailsValue(8) });
	}

	// Change Password, of another user (as SYSDBA) and of the user itself (from its old password, also to one with a space): the new one logs on, the old one does not
	@Test(timeout = 60000)
	public void changedPasswordLogsOnAndTheOldOneNot() throws Exception {
		UM_SessionSQL session = login("Passwords");
		session.getConnection().createStatement().execute("CREATE USER TELLER PASSWORD FIRST");
		JdbcExtended.changePassword(session.getConnection(), "TELLER", "", "second");
		session.putConnection();
		try (Connection teller = DriverManager.getConnection("jdbc:sapdb://localhost/UMT", "TELLER", "SECOND")) {
			JdbcExtended.changePassword(teller, "TELLER", "SECOND", "\"Third\"");
		}
		for (String old : new String[] { "FIRST", "SECOND", "THIRD" }) {
			try {
				DriverManager.getConnection("jdbc:sapdb://localhost/UMT", "TELLER", old).close();
				fail(old + " logs on");
			} catch (SQLException e) {
				assertEquals(-4008, e.getErrorCode());
			}
		}
		try (Connection teller = DriverManager.getConnection("jdbc:sapdb://localhost/UMT", "TELLER", "\"Third\"")) {
			JdbcExtended.changePassword(teller, "TELLER", "\"Third\"", "fourth one");
		}
		DriverManager.getConnection("jdbc:sapdb://localhost/UMT", "TELLER", "fourth one").close();
	}

	// a database without roles and usergroups lists none, and no Continue entry
	@Test(timeout = 60000)
	public void noRolesAndNoUsergroupsListNothing() throws Exception {
		StandInRoot.activateDatabase("EMPTYDB", "DBA", "SECRET");
		um.getConnectedUser().addLandscape(new UM_Value("Empty"));
		((Servers)find("World", "Tester", "Empty", "Servers")).addServer("localhost").addDatabase("EMPTYDB").addConnectionKey("DBA", "DBA", "SECRET");
		IResource key = find("World", "Tester", "Empty", "Servers", "localhost", "EMPTYDB", "DBA");
		children(key);
		assertArrayEquals(new String[0], names(children(key.getChild("Roles"))));
		assertArrayEquals(new String[0], names(children(key.getChild("Usergroups"))));
	}

	// UM users and roles under World, users listed by twenty with a Continue entry
	@Test(timeout = 60000)
	public void umUsersAndRolesUnderWorld() throws Exception {
		for (int i = 0; i < 21; i++)
			um.addUser(String.format("U%02d", i));
		um.addRole("Auditor");

		Users users = (Users)find("World", "Users");
		List<String> page = Arrays.asList(names(children(users)));
		assertEquals(21, page.size());
		assertEquals("Continue ...", page.get(20));
		users.loadChildren(null, null);
		assertEquals(23, users.getChildren().length);
		assertTrue(Arrays.asList(names(users.getChildren())).containsAll(Arrays.asList("DBA", "Tester", "U20")));

		assertArrayEquals(new String[] { "Auditor", "UM Manager" }, names(children(find("World", "Roles"))));
	}

	// DQE links of a landscape, shown to users with the "Distributed Queries" permission
	@Test(timeout = 60000)
	public void distributedQueriesNeedThePermission() throws Exception {
		UM_Landscape landscape = um.getConnectedUser().addLandscape(new UM_Value("Links"));
		landscape.addObject("UM_DQE", new UM_Value("LINKS"));
		assertArrayEquals(new String[] { "Servers" }, names(children(find("World", "Tester", "Links"))));

		um.getConnectedUser().addPermission(um.addPermission("Distributed Queries", ""));
		assertArrayEquals(new String[] { "LINKS" }, names(children(find("World", "Tester", "Links", "Distributed Queries"))));
	}

	// the user, usergroup, role and permission editors' new resource, outside the tree until saved, then named as saved
	@Test(timeout = 60000)
	public void newUserOfTheEditorIsNamedAsSaved() throws Exception {
		User user = new User("New user 1");
		// the editor's title image is decorated through the resource's problem markers
		assertEquals(0, user.findMarkers("com.sap.sdb.tools.resources.base.problemmarker", 0).length);
		user.setUser(um.addUser("alice"));
		um.deleteUser("alice");
		assertEquals("alice", user.getName());
		Usergroup usergroup = new Usergroup("New usergroup 1");
		usergroup.setUsergroup(um.addUsergroup("team"));
		um.deleteUsergroup("team");
		Role role = new Role("New role 1");
		role.setRole(um.addRole("rx"));
		um.deleteRole("rx");
		Permission permission = new Permission("New permission 1");
		permission.setPermission(um.addPermission("px", ""));
		um.deletePermissions("px");
		assertArrayEquals(new String[] { "team", "rx", "px" }, new String[] { usergroup.getName(), role.getName(), permission.getName() });
	}
}
