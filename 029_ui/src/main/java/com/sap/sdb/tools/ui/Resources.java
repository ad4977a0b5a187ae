package com.sap.sdb.tools.ui;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * This class is used to encapsulate language specific strings resources.
 */
public class Resources {
	private static Resources sResources = null;
	private static Hashtable IMAGE_LIST;
	private static final String BUNDLE_NAME = "com.sap.sdb.tools.ui.UIMessages";
	/**
	 * The bundle is loaded when the class initializes, so getString works even before
	 * createInstance.
	 */
	public static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	public Resources() {
		// Each new instance replaces the shared static image cache. getImage therefore needs
		// createInstance to have run first, or the cache is still null.
		IMAGE_LIST = new Hashtable();
	}

	public synchronized static void createInstance()  {
		if (sResources != null)
			throw new IllegalStateException("Resources singleton already created.");

		sResources = new Resources();
	}

	public synchronized static void destroyInstance() {
		// Every cached image is disposed, so images returned by getImage must not be used after
		// this call.
		Enumeration elems = IMAGE_LIST.elements();
		Image img;

		while (elems.hasMoreElements()) {
			img = (Image) elems.nextElement();
			img.dispose();
		}

		if (sResources == null)
			throw new IllegalStateException("Resources singleton not created.");

		sResources = null;
	}

	/**
	 * Looks up the given key in the resource bundle. If the key is missing,
	 * returns the key enclosed in exclamation marks.
	 * 
	 * @param key - The key to lookup within the resource string table.
	 * @return The String mapped to the key.
	 */

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key wrapped in '!', e.g. "title" becomes "!title!", so the
			// gap shows in the UI.
			return '!' + key + '!';
		}
	}

	public static Image getImage(String imageName) {
		Image img =  (Image) IMAGE_LIST.get(imageName);
		ImageDescriptor desc;

		// Images are created once per name and owned by the cache. Callers must not dispose them.
		if (img == null){
			desc = getImageDescriptor(imageName);
			img = desc.createImage();
			IMAGE_LIST.put(imageName, img);
		}
		return img;
	}

	public static ImageDescriptor getImageDescriptor(String imageName) {
		// The path resolves to icons/<name>.gif inside this plugin, e.g. "save" maps to
		// icons/save.gif.
		return AbstractUIPlugin.imageDescriptorFromPlugin(UIPlugin.PLUGIN_ID, "icons"
				+ "/" + imageName + ".gif");
	}
}
