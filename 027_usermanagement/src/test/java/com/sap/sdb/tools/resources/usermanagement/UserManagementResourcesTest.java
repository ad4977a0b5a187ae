package com.sap.sdb.tools.resources.usermanagement;

import static com.sap.sdb.tools.resources.usermanagement.StudioSupport.children;
import static com.sap.sdb.tools.resources.usermanagement.StudioSupport.names;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.sdb.tools.resources.base.BaseResourcesPlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.explorer.ExplorerRoot;
import com.sap.sdb.tools.resources.usermanagement.impl.DatabaseCommon;
import com.sap.sdb.tools.resources.usermanagement.impl.Server;
import com.sap.sdb.tools.resources.usermanagement.impl.Servers;
import com.sap.sdb.tools.resources.usermanagement.impl.User;
import com.sap.sdb.tools.resources.usermanagement.impl.Users;
import com.sap.sdb.tools.resources.usermanagement.impl.World;
import com.sap.sdb.tools.usermanagement.UM_Landscape;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;
import com.sap.sdb.tools.usermanagement.UM_Value;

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

	// jobs 30, 31: register a server and its database, assign a login, SQL roles of the database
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

	// job 31: UM users and roles under World, users listed by twenty with a Continue entry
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

	// job 31: DQE links of a landscape, shown to users with the "Distributed Queries" permission
	@Test(timeout = 60000)
	public void distributedQueriesNeedThePermission() throws Exception {
		UM_Landscape landscape = um.getConnectedUser().addLandscape(new UM_Value("Links"));
		landscape.addObject("UM_DQE", new UM_Value("LINKS"));
		assertArrayEquals(new String[] { "Servers" }, names(children(find("World", "Tester", "Links"))));

		um.getConnectedUser().addPermission(um.addPermission("Distributed Queries", ""));
		assertArrayEquals(new String[] { "LINKS" }, names(children(find("World", "Tester", "Links", "Distributed Queries"))));
	}

	// job 31: the user editor's new user, outside the tree until saved, then named as saved
	@Test(timeout = 60000)
	public void newUserOfTheEditorIsNamedAsSaved() throws Exception {
		User user = new User("New user 1");
		// the editor's title image is decorated through the resource's problem markers
		assertEquals(0, user.findMarkers("com.sap.sdb.tools.resources.base.problemmarker", 0).length);
		user.setUser(um.addUser("alice"));
		um.deleteUser("alice");
		assertEquals("alice", user.getName());
	}
}
