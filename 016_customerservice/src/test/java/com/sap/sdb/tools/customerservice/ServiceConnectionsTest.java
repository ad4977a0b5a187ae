/*
 * Checks the node that lists service connections under a landscape of the user management. Setup
 * opens the user management through StudioSupport, points user.home at its folder and writes one
 * connection file, C11.properties, which every test reads. The fetch helper runs the node's
 * deferred child fetch with a collector that only gathers the added elements. The tests cover the
 * child list, what a second fetch leaves in the user management, a landscape without a user
 * management landscape, and the values read from the file.
 */
package com.sap.sdb.tools.customerservice;

import static com.sap.sdb.tools.resources.usermanagement.StudioSupport.names;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sap.sdb.tools.customerservice.internal.ServiceConnections;
import com.sap.sdb.tools.resources.base.BaseResourcesPlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.StudioSupport;
import com.sap.sdb.tools.resources.usermanagement.impl.Landscape;
import com.sap.sdb.tools.usermanagement.UM_Landscape;
import com.sap.sdb.tools.usermanagement.UM_Object;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;
import com.sap.sdb.tools.usermanagement.UM_ValueFilter;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.progress.IElementCollector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The service connections node over a landscape of the user management on a stand-in database,
 * fed from the connection files in the user's data folder.
 */
public class ServiceConnectionsTest {

	private static UM_Usermanagement um;

	@BeforeClass
	public static void open() throws Exception {
		// The two plug-in classes are passed with their bundle names.
		um = StudioSupport.open(new Class<?>[] { BaseResourcesPlugin.class, CustomerServicePlugin.class },
				new String[] { "com.sap.sdb.tools.resources.base", "com.sap.sdb.tools.customerservice" });
		// Set before the file is written, so the user data folder resolves under the test folder,
		// where the sdb/ServiceConnections folder below is created.
		System.setProperty("user.home", StudioSupport.dir.getPath());
		File folder = new File(StudioSupport.dir, "sdb/ServiceConnections");
		folder.mkdirs();
		// The only connection file, so the connection list has exactly one entry, C11.
		try (FileWriter out = new FileWriter(new File(folder, "C11.properties"))) {
			out.write("description=Customer system\nkey=C11\ndatabase=C11\ndate=20240501103000\nrouter=/H/gate/S/3299/P/first/H/inner/P/second\n");
		}
	}

	@AfterClass
	public static void close() {
		StudioSupport.close();
	}

	/**
	 * Runs the node's fetch with a collector that gathers elements from both add methods and
	 * ignores done; the progress monitor passed is null.
	 */
	private static List<Object> fetch(ServiceConnections connections) {
		final List<Object> added = new ArrayList<Object>();
		connections.fetchDeferredChildren(new IElementCollector() {
			public void add(Object element, IProgressMonitor monitor) {
				added.add(element);
			}
			public void add(Object[] elements, IProgressMonitor monitor) {
				for (int i = 0; i < elements.length; i++)
					added.add(elements[i]);
			}
			public void done() {
			}
		}, null);
		return added;
	}

	// one connection per connection file, kept in a folder of the landscape
	@Test(timeout = 60000)
	public void connectionsFromFilesUnderTheLandscape() throws Exception {
		// Uses the first landscape of the connected user, so every test works on the same
		// landscape.
		UM_Landscape umLandscape = um.getConnectedUser().getLandscapes().getFirstLandscape();
		ServiceConnections connections = new ServiceConnections();
		// The node is placed under a Landscape wrapper of that landscape, which its fetch reads
		// the user management landscape from.
		new Landscape(umLandscape).addChild(connections);

		List<Object> added = fetch(connections);
		assertEquals(1, added.size());
		IServiceConnection connection = (IServiceConnection)added.get(0);
		assertEquals("C11", connection.getName());
		// The connection has one child, named C11 like the database value in the file.
		assertArrayEquals(new String[] { "C11" }, names(connection.getChildren()));

		// a second fetch finds the folder and the server the first one stored
		fetch(connections);
		// A second fetch must reuse what the first stored: exactly one folder in the landscape,
		// found by the filter value com.sap.sdb.tools.serviceconnections, holding one server.
		UM_Object folder = umLandscape.getObjects(um.getObjectTypeId("folder"), new UM_ValueFilter("com.sap.sdb.tools.serviceconnections")).getFirstObject();
		assertEquals(1, umLandscape.getObjects(um.getObjectTypeId("folder")).getSize());
		assertEquals(1, folder.getObjects("UM_SERVER").getSize());
	}

	// a landscape that has no user management landscape gives no connections, and the fetch ends
	@Test(timeout = 60000)
	public void noConnectionsWithoutUserManagementLandscape() throws Exception {
		UM_Landscape umLandscape = um.getConnectedUser().getLandscapes().getFirstLandscape();
		ServiceConnections connections = new ServiceConnections();
		// The anonymous wrapper answers null for its user management landscape, to check that the
		// fetch then adds nothing and still returns.
		new Landscape(umLandscape) {
			public UM_Landscape getLandscape() {
				return null;
			}
		}.addChild(connections);

		assertEquals(0, fetch(connections).size());
	}

	@Test(timeout = 60000)
	public void connectionFileValues() throws Exception {
		// Index 0 relies on C11.properties being the only file in the folder.
		IServiceConnectionProperties properties = CustomerServicePlugin.getServiceConnectionProperties()[0];
		// The compact date value of the file must parse to the same instant as this formatted
		// text, both read in the default time zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-05-01 10:30:00"), properties.getDate());
		// The expected passwords from the router value are first, second and a trailing null.
		assertArrayEquals(new String[] { "first", "second", null }, properties.getPasswords());
		// The properties object is also an IResource whose label is the file's description value.
		assertEquals("Customer system", ((IResource)properties).getLabel());
	}
}
