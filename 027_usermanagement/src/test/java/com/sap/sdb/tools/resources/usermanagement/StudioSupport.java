package com.sap.sdb.tools.resources.usermanagement;

import com.sap.dbtech.util.StandInRoot;
import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.internal.CoreUser;
import com.sap.sdb.tools.core.logging.SdbLogging;
import com.sap.sdb.tools.resources.base.BaseResourcesPlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.internal.Workspace;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.WeakHashMap;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;

/**
 * What the running platform gives the plug-ins, set up once per test JVM: the core plug-in with
 * its logging and the tools user logged in to a user management on a stand-in database
 * (CorePlugin has no way in without OSGi but its fields), the resource workspace, and an
 * extension registry fed with the plugin.xml files of the given plug-ins.
 */
public class StudioSupport {

	public static File dir;
	public static UM_Usermanagement um;
	private static IExtensionRegistry registry;
	private static Object token = new Object();

	public static synchronized UM_Usermanagement open(Class<?>[] plugins, String[] ids) throws Exception {
		if (um != null)
			return um;
		dir = Files.createTempDirectory("studio").toFile();
		System.setProperty("sdb.standin.root", new File(dir, "standin").getPath());
		StandInRoot.activateDatabase("UMT", "DBA", "SECRET");
		ConsoleHandler handler = new ConsoleHandler();
		handler.setLevel(Level.WARNING);
		SdbLogging logging = SdbLogging.createInstance(handler);
		set(new CorePlugin(), "sdbLogging", logging);
		um = new UM_Usermanagement(logging, "localhost", "UMT", "DBA", "SECRET", 1, "Tester", new File(dir, "login.conf").getPath());
		um.getUMDBManagement().resetSchema(um.getCurrentConfiguration());
		CoreUser coreUser = new CoreUser(new File(dir, "um.properties"));
		set(coreUser, "umUserManagement", um);
		set(coreUser, "umUser", um.connectUser());
		set(null, CorePlugin.class.getDeclaredField("coreUser"), coreUser);
		set(null, BaseResourcesPlugin.class.getDeclaredField("workspace"), new Workspace());
		// the instanceof test of the enablements caches classes in a map it creates with a bundle listener
		set(null, Class.forName("org.eclipse.core.internal.expressions.Expressions").getDeclaredField("fgKnownClasses"), new WeakHashMap<Object, Object>());

		registry = RegistryFactory.createRegistry(null, token, null);
		for (int i = 0; i < plugins.length; i++) {
			try (URLClassLoader loader = new URLClassLoader(new java.net.URL[] { plugins[i].getProtectionDomain().getCodeSource().getLocation() }, null);
					InputStream in = loader.getResourceAsStream("plugin.xml")) {
				registry.addContribution(in, ContributorFactorySimple.createContributor(ids[i]), false, ids[i], null, token);
			}
		}
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		return um;
	}

	public static void close() {
		deleteTree(dir);
	}

	/**
	 * The children as the explorer's content provider loads them synchronously.
	 */
	public static IResource[] children(IResource parent) {
		if (parent.isDeferredChildren() && !parent.hasChildren())
			parent.fetchDeferredChildren(null, null);
		else
			parent.loadExtensions(null, null);
		return parent.getChildren();
	}

	public static String[] names(IResource[] resources) {
		String[] names = new String[resources.length];
		for (int i = 0; i < resources.length; i++)
			names[i] = resources[i].getName();
		return names;
	}

	private static void set(Object object, String field, Object value) throws Exception {
		set(object, object.getClass().getDeclaredField(field), value);
	}

	private static void set(Object object, Field field, Object value) throws Exception {
		field.setAccessible(true);
		field.set(object, value);
	}

	private static void deleteTree(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++)
			deleteTree(children[i]);
		file.delete();
	}
}
