package com.sap.sdb.tools.ui.dbm.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.sap.sdb.tools.databasemanagement.IDM_DropDatabaseAction;
import com.sap.sdb.tools.resources.base.BaseResourcesPlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.StudioSupport;
import com.sap.sdb.tools.resources.usermanagement.UM_ResourcesPlugin;
import com.sap.sdb.tools.resources.usermanagement.impl.World;
import com.sap.sdb.tools.usermanagement.UM_Server;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;
import com.sap.sdb.tools.usermanagement.UM_Value;

import java.lang.reflect.Proxy;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What the databases tree and the user management keep of a database the drop wizard dropped.
 */
public class DatabaseItemManagerTest {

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

	// a dropped database that the tree shows but that was never connected leaves the tree and the user management
	@Test(timeout = 60000)
	public void droppedDatabaseWithoutItemIsDeleted() throws Exception {
		UM_Server umServer = um.getConnectedUser().addLandscape(new UM_Value("Dropping")).addServer("localhost");
		umServer.addDatabase("DRP");
		// the world of the explorer tree, registered as the explorer registers it
		World world = new World();
		world.validate(null);
		IResource resource = world;
		String[] path = { "Tester", "Dropping", "Servers", "localhost", "DRP" };
		for (int i = 0; i < path.length; i++) {
			StudioSupport.children(resource);
			resource = resource.getChild(path[i]);
		}
		assertNotNull(resource);

		IDM_DropDatabaseAction action = (IDM_DropDatabaseAction) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IDM_DropDatabaseAction.class }, (proxy, method, args) -> {
					if (method.getName().equals("getServerName"))
						return "localhost";
					if (method.getName().equals("getDatabaseName"))
						return "DRP";
					return null;
				});
		DatabaseItemManager manager = new DatabaseItemManager();
		try {
			manager.handleActionDropDatabase(action);
		} finally {
			manager.dispose();
		}
		assertEquals(0, umServer.getDatabases("DRP").getSize());
	}
}
