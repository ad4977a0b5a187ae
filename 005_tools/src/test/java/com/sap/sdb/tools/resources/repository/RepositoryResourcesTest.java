/*
 * Exercises repository resource nodes end to end. Class setup opens the user management, activates
 * the WEBDAV database and serves the webapp from Jetty on a loopback port the system picks. Before
 * each test a fresh temp folder and a fresh server subfolder are mounted below the shared
 * landscape node; after each test every container is unmounted and the landscape's children are
 * removed. Helpers reload children before a lookup, create files, and turn drops into waited-for
 * copy job results, which the tests check on disk and on the server.
 */
package com.sap.sdb.tools.resources.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sap.sdb.tools.core.events.IEvent;
import com.sap.sdb.tools.core.events.IEventListener;
import com.sap.sdb.tools.jrs.api.IJrsContainerDescriptor;
import com.sap.sdb.tools.jrs.api.IJrsPropertyName;
import com.sap.sdb.tools.jrs.api.IJrsRepository;
import com.sap.sdb.tools.jrs.api.JrsRepositoryFactory;
import com.sap.sdb.tools.resources.base.BaseResourcesPlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.repository.impl.RepositoryDropEvent;
import com.sap.sdb.tools.resources.repository.impl.RepositoryFile;
import com.sap.sdb.tools.resources.repository.impl.RepositoryGenerellCollection;
import com.sap.sdb.tools.resources.repository.impl.RepositoryInstancesTreeRoot;
import com.sap.sdb.tools.resources.repository.impl.RepositoryMemoryFile;
import com.sap.sdb.tools.resources.repository.impl.RepositoryMyObjectsContainer;
import com.sap.sdb.tools.resources.repository.impl.RepositoryRemoteFile;
import com.sap.sdb.tools.resources.repository.impl.RepositorySharedObjectsContainer;
import com.sap.sdb.tools.resources.repository.job.RepositoryCopyJobResult;
import com.sap.sdb.tools.resources.usermanagement.StudioSupport;
import com.sap.sdb.tools.resources.usermanagement.impl.Landscape;
import com.sap.sdb.tools.usermanagement.UM_RepositoryLocationHTTP;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;
import com.sap.sdb.tools.util.io.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Below the widgets: the repository nodes over a mounted local folder and the project's
 * WebDAV server (servlet of 046 in Jetty on a free loopback port), built the way the repository
 * UI builds them, on the user management of a stand-in database.
 */
public class RepositoryResourcesTest {

	private static UM_Usermanagement um;
	private static Server server;
	private static String url;
	private static Landscape landscape;
	/**
	 * Counts mounts across the class so each test gets its own alias serverN and server subfolder
	 * runN; the same Jetty server and database serve every test, so names from earlier tests would
	 * otherwise collide.
	 */
	private static int mounts;

	/**
	 * Fresh temp directory backing the "local" mount in the current test, used to check results
	 * directly on disk.
	 */
	private File folder;
	private RepositoryGenerellCollection local;
	/**
	 * After mount() this is the runN subfolder, not the container root, so server files of
	 * different tests never meet.
	 */
	private RepositoryGenerellCollection remote;

	@BeforeClass
	public static void open() throws Exception {
		um = StudioSupport.open(new Class<?>[0], new String[0]);
		new RepositoryResourcesPlugin();
		com.sap.dbtech.util.StandInRoot.activateDatabase("WEBDAV", "DBA", "DBA");
		// Port 0 lets the system choose a free port; the real port is read back from the connector
		// at 210.
		server = new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
		WebAppContext webapp = new WebAppContext("../046_webdav/src/main/webapp", "/");
		// Env and Plus configurations let the webapp bind the environment and resource entries it
		// declares through JNDI, in addition to the WEB-INF and web.xml handling.
		webapp.setConfigurations(new Configuration[] { new WebInfConfiguration(), new WebXmlConfiguration(), new EnvConfiguration(), new PlusConfiguration() });
		// With parent loader priority, the webapp loads its classes from the test's class path, so
		// it sees the same classes, and the same static state, that the activation at 202 set up.
		webapp.setParentLoaderPriority(true);
		// Makes server.start() throw if the webapp fails to start, instead of serving an
		// unavailable context and failing later tests with vaguer errors.
		webapp.setThrowUnavailableOnStartupException(true);
		server.setHandler(webapp);
		server.start();
		url = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		landscape = new Landscape(um.getConnectedUser().getLandscapes().getFirstLandscape());
		// Attaches the landscape below an instances tree root; landscape.getPath() is the base
		// path every mount in mount() is built on.
		new RepositoryInstancesTreeRoot(null).addChild(landscape);
	}

	@AfterClass
	public static void close() throws Exception {
		server.stop();
		StudioSupport.close();
	}

	/** A local folder below "Local Folders" and a server folder below "WebDAV Repository", as AddLocalFolderAction and AddWebdavServerWizard mount them. */
	@Before
	public void mount() throws Exception {
		String base = landscape.getPath();
		IJrsRepository repository = JrsRepositoryFactory.getInstance();
		// A new directory per test, so file-system assertions see only this test's files.
		folder = Files.createTempDirectory(StudioSupport.dir.toPath(), "local").toFile();
		IResource localRoot = landscape.addChild(RepositoryResourceFactory.createLocalFolderRoot(base));
		// The mount name "local" is the name rename() takes as its first argument in the first
		// test.
		local = (RepositoryGenerellCollection) localRoot.addChild(RepositoryResourceFactory.createLocalFolderContainer(repository.mountLocalFolder("local", folder.getPath()), base));

		String alias = "server" + (++mounts);
		// Registers the server URL under the alias in the landscape's repository, and this
		// location is then mounted as the WebDAV container.
		UM_RepositoryLocationHTTP location = landscape.getLandscape().getRepository().addRepositoryLocationHTTP(alias, url);
		IResource remoteRoot = landscape.addChild(RepositoryResourceFactory.createRemoteConnectRoot(base));
		IRepositoryWebdavContainer container = RepositoryResourceFactory.createWebdavContainer(repository.mountHttpWdvContainer(location, url, alias, "", ""), remoteRoot.getPath());
		remoteRoot.addChild(container);
		remote = (RepositoryGenerellCollection) container;
		// Creates runN on the server and re-lists the container to get its node, which becomes the
		// working collection.
		remote = collection(remote, remote.createNewFolder("run" + mounts).getName());
	}

	@After
	public void unmount() {
		// Both steps are needed: without removing the children, the next mount() would add a
		// second local root and a second remote root to the landscape.
		JrsRepositoryFactory.getInstance().unmountAllDocContainer();
		landscape.removeAllChildren();
	}

	private static IResource child(IResource parent, String name) {
		// Children are reloaded before each lookup so nodes created since the last listing are
		// found; getChild gives null for a missing name, which the move test relies on.
		parent.loadChildren();
		return parent.getChild(name);
	}

	private static RepositoryGenerellCollection collection(IResource parent, String name) {
		return (RepositoryGenerellCollection) child(parent, name);
	}

	private static String read(IRepositoryFile file) throws Exception {
		// Reads the whole content and decodes it as UTF-8, the encoding newFile writes with.
		return new String(IOUtils.readContentAsBytes(file.getContent()), "UTF-8");
	}

	/** New File as NewFileAction makes it: a file handle in the collection, saved empty, then saved with the edited text. */
	private static RepositoryFile newFile(RepositoryGenerellCollection parent, String name, String text) throws Exception {
		// The handle from createNewFile is wrapped with the collection's base path and saved
		// twice; the node returned is the one the collection then lists, which for a local folder
		// is not a RepositoryRemoteFile.
		RepositoryRemoteFile file = new RepositoryRemoteFile(parent.createNewFile(name), parent.getRepositoryBasePath());
		file.save("plain/text", new ByteArrayInputStream(new byte[0]));
		file.save("text/plain", new ByteArrayInputStream(text.getBytes("UTF-8")));
		return (RepositoryFile) child(parent, name);
	}

	/** Drops the resources on the target as the paste action does and waits for the drop event of the copy job. */
	private static RepositoryCopyJobResult drop(RepositoryGenerellCollection target, int operation, IResource... resources) throws Exception {
		// Holds the single drop event of the copy job; poll at 278 waits up to 30 seconds for it
		// and returns null on timeout.
		final BlockingQueue<IEvent> events = new ArrayBlockingQueue<IEvent>(1);
		IEventListener listener = new IEventListener() {
			public void handleEvent(IEvent event) {
				events.add(event);
			}
		};
		// Registered before performDrop so an event fired early is not lost, and removed in
		// finally so later drops never feed a queue nobody polls.
		RepositoryResourcesPlugin.addEventListener(listener, 1);
		try {
			// Validation is asserted first because a drop is only performed when validateDrop
			// accepts it.
			assertTrue(target.validateDrop(operation, resources));
			target.performDrop(operation, resources);
			RepositoryDropEvent event = (RepositoryDropEvent) events.poll(30, TimeUnit.SECONDS);
			assertNotNull(event);
			return event.getJobResult();
		} finally {
			RepositoryResourcesPlugin.removeEventListener(listener);
		}
	}

	// new collection and file, edit and save, rename, properties, delete in a local folder and on the server
	@Test(timeout = 60000)
	public void collectionsAndFilesInTheFolderAndOnTheServer() throws Exception {
		RepositoryGenerellCollection docs = collection(local, local.createNewFolder("docs").getName());
		RepositoryFile file = newFile(docs, "a.txt", "hello");
		// Checks the real file under the temp folder, not the node, so the save must have reached
		// the disk.
		assertEquals("hello", new String(Files.readAllBytes(new File(folder, "docs/a.txt").toPath()), "UTF-8"));
		// Rename takes the mount name and a path relative to that mount's root.
		file.rename("local", "/docs/b.txt");
		assertFalse(new File(folder, "docs/a.txt").exists());
		assertEquals("hello", read((IRepositoryFile) child(docs, "b.txt")));

		RepositoryFile onServer = newFile(remote, "c.sql", "select 1");
		assertEquals("select 1", read(onServer));
		// setProperties takes a raw Vector of property objects; the value is read back at 302 by
		// namespace and name.
		Vector properties = new Vector();
		properties.add(JrsRepositoryFactory.getInstance().createProperty("urn:test:", "color", "blue"));
		onServer.setProperties(properties);
		IJrsPropertyName color = JrsRepositoryFactory.getInstance().createPropertyName("urn:test:", "color");
		assertEquals("blue", onServer.getProperties().get(color).toString());

		onServer.deleteFile();
		assertFalse(onServer.existsFile());
		// docs still holds b.txt, so this deletes a non-empty directory.
		docs.deleteCollection();
		assertFalse(new File(folder, "docs").exists());
	}

	// copy/cut/paste between the mounts through the copy job; a copy into its own folder gets a "(Copy)" name
	@Test(timeout = 60000)
	public void copyAndMoveBetweenFolderAndServer() throws Exception {
		RepositoryFile file = newFile(local, "d.txt", "data");
		// Operation 1 copies, so d.txt stays in the folder (checked at 317); operation 2 at 323
		// moves, so the server copy is gone afterwards.
		RepositoryCopyJobResult result = drop(remote, 1, file);
		assertEquals(0, result.getResultFailed().length);
		assertEquals("data", read((IRepositoryFile) child(remote, "d.txt")));
		assertTrue(new File(folder, "d.txt").exists());

		// Copying d.txt into its own folder puts " (Copy)" before the extension, giving "d
		// (Copy).txt".
		drop(local, 1, child(local, "d.txt"));
		assertEquals("data", new String(Files.readAllBytes(new File(folder, "d (Copy).txt").toPath()), "UTF-8"));

		RepositoryGenerellCollection moved = collection(local, local.createNewFolder("moved").getName());
		drop(moved, 2, child(remote, "d.txt"));
		assertEquals("data", new String(Files.readAllBytes(new File(folder, "moved/d.txt").toPath()), "UTF-8"));
		// After the move the server folder no longer lists d.txt, so child() returns null.
		assertEquals(null, child(remote, "d.txt"));
	}

	// two files copied into their own folder both get a "(Copy)" file, and the result names the copies
	@Test(timeout = 60000)
	public void copyOfTwoFilesIntoTheirOwnFolder() throws Exception {
		newFile(local, "g.txt", "one");
		newFile(local, "h.txt", "two");
		// The successful results come in the order the resources were given: g.txt first, h.txt
		// second.
		RepositoryCopyJobResult result = drop(local, 1, child(local, "g.txt"), child(local, "h.txt"));
		assertEquals(0, result.getResultFailed().length);
		assertEquals("two", new String(Files.readAllBytes(new File(folder, "h (Copy).txt").toPath()), "UTF-8"));
		assertEquals("g (Copy).txt", result.getResultOk()[0].getName());
		assertEquals("h (Copy).txt", result.getResultOk()[1].getName());
	}

	// a memory file takes the whole text of a stream that is read in several chunks
	@Test
	public void memoryFileTakesTheTextOfAStream() throws Exception {
		RepositoryMemoryFile file = new RepositoryMemoryFile("m.txt", "/", "", "text/plain", null, landscape.getPath());
		// 700 copies of one non-ASCII character; the text is encoded and decoded with the platform
		// charset and must come back whole.
		String text = new String(new char[700]).replace('\0', '\u00e4');
		file.setContent("text/plain", new ByteArrayInputStream(text.getBytes()));
		assertEquals(text, file.getContentAsString());
	}

	// lock and unlock; a locked collection refuses drops, and copying onto an existing name fails without overwrite
	@Test(timeout = 60000)
	public void locksAndRefusedPaste() throws Exception {
		// lock must return a non-null result; testAttribute then reports the lock state as the
		// string "true" or "false".
		RepositoryRemoteFile file = (RepositoryRemoteFile) newFile(remote, "e.txt", "one");
		assertNotNull(file.lock("tester"));
		assertTrue(file.testAttribute(file, "com.sap.sdb.tools.ui.repository.ResourceIsLocked", "true"));
		file.unlock(null);
		assertTrue(file.testAttribute(file, "com.sap.sdb.tools.ui.repository.ResourceIsLocked", "false"));

		RepositoryGenerellCollection box = collection(remote, remote.createNewFolder("box").getName());
		box.lock("tester");
		// While box is locked, the same file is refused; after unlock it is accepted at 362.
		assertFalse(box.validateDrop(1, new IResource[] { file }));
		box.unlock("tester");
		assertTrue(box.validateDrop(1, new IResource[] { file }));

		newFile(local, "e.txt", "two");
		// The server already holds e.txt, so the copy fails once and the server file keeps its
		// first text "one".
		RepositoryCopyJobResult result = drop(remote, 1, child(local, "e.txt"));
		assertEquals(1, result.getResultFailed().length);
		assertEquals("one", read((IRepositoryFile) child(remote, "e.txt")));
	}

	// an invalid My Objects node whose server answers again is replaced by a valid My Objects node on refresh
	@Test(timeout = 60000)
	public void invalidMyObjectsComesBackValid() throws Exception {
		IJrsContainerDescriptor descriptor = JrsRepositoryFactory.getInstance().mountHttpWdvContainer(url, "mine", "", "");
		// Marks the freshly mounted descriptor invalid, so the node made from it starts as an
		// invalid one.
		descriptor.setValid(false);
		IResource invalid = landscape.addChild(RepositoryResourceFactory.createMyObjectsContainer(descriptor, landscape.getPath()));
		invalid.loadChildren();
		// Loading the children of the invalid node swaps it in the landscape, so the node is
		// looked up again by its display name rather than through the old reference.
		assertTrue(landscape.getChild("My Objects") instanceof RepositoryMyObjectsContainer);
	}

	// an invalid Shared Objects node whose server answers again is replaced by a valid Shared Objects node, not by My Objects
	@Test(timeout = 60000)
	public void invalidSharedObjectsComesBackAsSharedObjects() throws Exception {
		IJrsContainerDescriptor descriptor = JrsRepositoryFactory.getInstance().mountHttpWdvContainer(url, "shared", "", "");
		descriptor.setValid(false);
		IResource invalid = landscape.addChild(RepositoryResourceFactory.createSharedObjectsContainer(descriptor, landscape.getPath()));
		invalid.loadChildren();
		// Same check for Shared Objects: the replacement must keep the node's kind.
		assertTrue(landscape.getChild("Shared Objects") instanceof RepositorySharedObjectsContainer);
	}
}
