/*
 * Mounts temporary local folders into a repository landscape and drives the repository's actions
 * and views against the files on disk. Each test opens its own studio support, builds its own
 * landscape under a repository instances tree root and mounts a fresh temp folder; close unmounts
 * every mounted container once after the class. run hands a resource to an action and runs it,
 * paste additionally waits for the repository event of the copy job, and child reloads a node's
 * children before looking one up. New Folder is run on a proxied collection whose directory
 * creation always fails with a lock.
 */
package com.sap.sdb.tools.ui.repository.actions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sap.sdb.tools.core.events.IEvent;
import com.sap.sdb.tools.core.events.IEventListener;
import com.sap.sdb.tools.jrs.api.IJrsCollection;
import com.sap.sdb.tools.jrs.api.JrsRepositoryFactory;
import com.sap.sdb.tools.jrs.api.JrsResourceLockedException;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceDetailsHeaders;
import com.sap.sdb.tools.resources.repository.RepositoryResourceFactory;
import com.sap.sdb.tools.resources.repository.RepositoryResourcesPlugin;
import com.sap.sdb.tools.resources.repository.impl.RepositoryCollection;
import com.sap.sdb.tools.resources.repository.impl.RepositoryGenerellCollection;
import com.sap.sdb.tools.resources.repository.impl.RepositoryInstancesTreeRoot;
import com.sap.sdb.tools.resources.repository.job.RepositoryJobResult;
import com.sap.sdb.tools.resources.usermanagement.StudioSupport;
import com.sap.sdb.tools.resources.usermanagement.impl.Landscape;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.detailview.DetailViewLabelProvider;
import com.sap.sdb.tools.ui.repository.RepositoryMyRepositoryExtension;
import com.sap.sdb.tools.ui.repository.editors.TextFileDocumentProvider;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.junit.AfterClass;
import org.junit.Test;

/**
 * Below the widgets: the repository's own Copy, Cut and Paste entries on a mounted local
 * folder, the paste running through the target's copy job; New Folder's job; the Open and Save
 * dialogs' file list.
 */
public class RepositoryPasteActionTest {

	@AfterClass
	public static void close() {
		// All folders mounted by the tests are unmounted before the studio support shuts down.
		JrsRepositoryFactory.getInstance().unmountAllDocContainer();
		StudioSupport.close();
	}

	/** Runs the action on the resource as the context menu does and waits for the drop event of the copy job. */
	private static void paste(IResource target) throws Exception {
		// Capacity one: the test only needs the first event the copy job sends.
		final BlockingQueue<IEvent> events = new ArrayBlockingQueue<IEvent>(1);
		IEventListener listener = new IEventListener() {
			public void handleEvent(IEvent event) {
				events.add(event);
			}
		};
		// The listener is registered before the action runs, so an event sent by a fast job cannot
		// be missed.
		RepositoryResourcesPlugin.addEventListener(listener, 1);
		try {
			run(new RepositoryPasteAction(), target);
			// poll returns null if no event arrives within 30 seconds, which fails the test
			// instead of hanging it.
			assertNotNull(events.poll(30, TimeUnit.SECONDS));
		} finally {
			// Removed in finally so events of later tests are not collected here.
			RepositoryResourcesPlugin.removeEventListener(listener);
		}
	}

	private static void run(BaseResourceAction action, IResource resource) {
		// The resource must be set before run, because run acts on the resource set last.
		action.setResource(resource);
		action.run();
	}

	private static IResource child(IResource parent, String name) {
		// Children are loaded first so files present on disk appear as child nodes.
		parent.loadChildren();
		return parent.getChild(name);
	}

	// copy a file into a folder, cut it from there into another; a cut is pasted once
	@Test(timeout = 60000)
	public void copyAndCutPaste() throws Exception {
		StudioSupport.open(new Class<?>[0], new String[0]);
		new RepositoryResourcesPlugin();
		// Kept to read the clipboard after the cut and paste.
		RepositoryMyRepositoryExtension extension = new RepositoryMyRepositoryExtension();
		Landscape landscape = new Landscape(StudioSupport.um.getConnectedUser().getLandscapes().getFirstLandscape());
		new RepositoryInstancesTreeRoot(null).addChild(landscape);
		// Each test gets its own temp folder under the studio directory, so the tests do not see
		// each other's files.
		File folder = Files.createTempDirectory(StudioSupport.dir.toPath(), "local").toFile();
		new File(folder, "a").mkdir();
		new File(folder, "b").mkdir();
		Files.write(new File(folder, "x.txt").toPath(), "data".getBytes("UTF-8"));
		// The local folder root is added under the landscape, then the mounted folder is added as
		// a container below that root.
		IResource root = landscape.addChild(RepositoryResourceFactory.createLocalFolderRoot(landscape.getPath()));
		RepositoryGenerellCollection local = (RepositoryGenerellCollection) root.addChild(RepositoryResourceFactory.createLocalFolderContainer(
			JrsRepositoryFactory.getInstance().mountLocalFolder("local", folder.getPath()), landscape.getPath()));

		// Copy leaves x.txt in place; the paste into a makes a second file, both with content
		// "data".
		run(new RepositoryCopyAction(), child(local, "x.txt"));
		paste(child(local, "a"));
		assertEquals("data", new String(Files.readAllBytes(new File(folder, "a/x.txt").toPath()), "UTF-8"));
		assertTrue(new File(folder, "x.txt").exists());

		// Cut from a and paste into b moves the file: a/x.txt is gone and the clipboard is empty
		// afterwards.
		run(new RepositoryCutAction(), child(child(local, "a"), "x.txt"));
		paste(child(local, "b"));
		assertEquals("data", new String(Files.readAllBytes(new File(folder, "b/x.txt").toPath()), "UTF-8"));
		assertFalse(new File(folder, "a/x.txt").exists());
		assertNull(extension.getResourcesFromClipboard());
	}

	// New Folder in a locked folder: the server refuses every new folder there (423, which the
	// repository layer reports as a locked parent), and the job ends with that lock
	@Test(timeout = 60000)
	public void newFolderInALockedFolderEndsWithTheLock() throws Exception {
		StudioSupport.open(new Class<?>[0], new String[0]);
		new RepositoryResourcesPlugin();
		Landscape landscape = new Landscape(StudioSupport.um.getConnectedUser().getLandscapes().getFirstLandscape());
		new RepositoryInstancesTreeRoot(null).addChild(landscape);
		File folder = Files.createTempDirectory(StudioSupport.dir.toPath(), "locked").toFile();
		IResource root = landscape.addChild(RepositoryResourceFactory.createLocalFolderRoot(landscape.getPath()));
		RepositoryGenerellCollection local = (RepositoryGenerellCollection) root.addChild(RepositoryResourceFactory.createLocalFolderContainer(
			JrsRepositoryFactory.getInstance().mountLocalFolder("locked", folder.getPath()), landscape.getPath()));
		// docs is a real folder; the proxy below forwards every call to it except createDirectory.
		final IJrsCollection docs = local.createNewFolder("docs");
		IJrsCollection locked = (IJrsCollection) Proxy.newProxyInstance(IJrsCollection.class.getClassLoader(), new Class<?>[] { IJrsCollection.class },
			new InvocationHandler() {
				public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
					if (method.getName().equals("createDirectory")) {
						// Each directory creation fails with the lock exception, so the job cannot
						// succeed.
						throw new JrsResourceLockedException("Could not create directory '" + args[0] + "'. A parent directory is locked.");
					}
					try {
						// Forwarding through reflection wraps the target's exceptions, so the
						// cause is rethrown; otherwise callers would get an unchecked wrapper
						// instead of the declared exception.
						return method.invoke(docs, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				}
			});
		// The action's target collection wraps the proxy, so New Folder reaches the failing
		// createDirectory.
		RepositoryCollection collection = (RepositoryCollection) local.addChild(new RepositoryCollection("locked", locked, local.getRepositoryBasePath()));

		final BlockingQueue<IStatus> results = new ArrayBlockingQueue<IStatus>(1);
		// The job manager reports every job, so only jobs whose name starts with "Create directory
		// in " are taken.
		JobChangeAdapter listener = new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (event.getJob().getName().startsWith("Create directory in ")) {
					results.add(event.getResult());
				}
			}
		};
		// Registered before the action runs, so the job cannot finish before the listener is in
		// place.
		Job.getJobManager().addJobChangeListener(listener);
		try {
			run(new NewCollectionAction(), collection);
			// The result is cast to RepositoryJobResult to read the exception the job ended with.
			RepositoryJobResult result = (RepositoryJobResult) results.poll(30, TimeUnit.SECONDS);
			assertNotNull(result);
			assertFalse(result.isOK());
			assertTrue(result.getException() instanceof JrsResourceLockedException);
		} finally {
			// Removed in finally so the global job manager keeps no listener of this test.
			Job.getJobManager().removeJobChangeListener(listener);
		}
	}

	// the Open and Save dialogs' detail table shows a file's name, size and type under the folder's headers Size and Type
	@Test(timeout = 60000)
	public void fileListColumnsReadUnderTheirHeaders() throws Exception {
		StudioSupport.open(new Class<?>[0], new String[0]);
		new RepositoryResourcesPlugin();
		Landscape landscape = new Landscape(StudioSupport.um.getConnectedUser().getLandscapes().getFirstLandscape());
		new RepositoryInstancesTreeRoot(null).addChild(landscape);
		File folder = Files.createTempDirectory(StudioSupport.dir.toPath(), "list").toFile();
		Files.write(new File(folder, "x.txt").toPath(), "data".getBytes("UTF-8"));
		IResource root = landscape.addChild(RepositoryResourceFactory.createLocalFolderRoot(landscape.getPath()));
		IResource list = root.addChild(RepositoryResourceFactory.createLocalFolderContainer(
			JrsRepositoryFactory.getInstance().mountLocalFolder("list", folder.getPath()), landscape.getPath()));

		DetailViewLabelProvider labels = new DetailViewLabelProvider();
		IResource x = child(list, "x.txt");
		// The folder's details headers are read through the details interface; only the first two
		// are checked.
		String[] headers = ((IResourceDetailsHeaders) list).getDetailsHeaders();
		assertArrayEquals(new String[] { ">Size", "Type" }, new String[] { headers[0], headers[1] });
		// Column 0 is the name, column 1 the size and column 2 the type; "data" is four UTF-8
		// bytes, hence "4 Bytes".
		assertArrayEquals(new String[] { "x.txt", "4 Bytes", "text/plain" },
			new String[] { labels.getColumnText(x, 0), labels.getColumnText(x, 1), labels.getColumnText(x, 2) });
	}

	// a text file longer than one read buffer opens with its multi-byte characters whole
	@Test(timeout = 60000)
	public void textFileOpensWithMultiByteCharacters() throws Exception {
		StudioSupport.open(new Class<?>[0], new String[0]);
		new RepositoryResourcesPlugin();
		Landscape landscape = new Landscape(StudioSupport.um.getConnectedUser().getLandscapes().getFirstLandscape());
		new RepositoryInstancesTreeRoot(null).addChild(landscape);
		File folder = Files.createTempDirectory(StudioSupport.dir.toPath(), "text").toFile();
		// One ASCII character followed by 600 copies of a two-byte character in UTF-8, 1 + 600 × 2
		// = 1201 bytes there.
		StringBuilder text = new StringBuilder("x");
		for (int i = 0; i < 600; i++) {
			text.append('\u00e4');
		}
		// getBytes() uses the platform default charset, so the bytes on disk depend on that
		// default.
		Files.write(new File(folder, "t.txt").toPath(), text.toString().getBytes());
		IResource root = landscape.addChild(RepositoryResourceFactory.createLocalFolderRoot(landscape.getPath()));
		IResource texts = root.addChild(RepositoryResourceFactory.createLocalFolderContainer(
			JrsRepositoryFactory.getInstance().mountLocalFolder("text", folder.getPath()), landscape.getPath()));

		TextFileDocumentProvider provider = new TextFileDocumentProvider();
		IResource t = child(texts, "t.txt");
		// connect loads the file into a document; getDocument returns it only after that.
		provider.connect(t);
		assertEquals(text.toString(), provider.getDocument(t).get());
	}
}
