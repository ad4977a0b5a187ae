package com.sap.sdb.tools.ui.loader;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * class Resources is used to access all properties, like images, string, etc
 */
public class Resources {
	
	// Singleton
	private static Resources sResources = null;

	// Image list
	private static Hashtable IMAGE_LIST;
	
	// Text Resouce
	private static final String BUNDLE_NAME = "com.sap.sdb.tools.ui.loader/loaderres"; //$NON-NLS-1$
	/**
	 * Loaded at class initialization; if the bundle is missing, the class fails to load and every
	 * use of Resources throws.
	 */
	public static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	public static URL newURL(String url_name) {
		try {
			return new URL(url_name);
		} catch (MalformedURLException e) {
			// Rethrown unchecked with the cause kept, so callers need no try block.
			throw new RuntimeException("Malformed URL " + url_name, e);
		}
	}

	/**
	 * Constructor
	 */
	public Resources()
	{
		// the array containing all images
		IMAGE_LIST = new Hashtable();				
	}
	
	/**
	 * create a instance of Resources
	 */
	static public synchronized void createInstance() {
		// Only one instance may exist between createInstance and destroyInstance; a second create
		// or an unmatched destroy throws.
		if (sResources != null) 
		{
			throw new IllegalStateException("Resources singleton already created.");
		}
		sResources = new Resources();
	}

	static public synchronized void destroyInstance() {
		if (sResources == null) 
		{
			throw new IllegalStateException("Resources singleton not created.");
		}
		for (Enumeration elems = IMAGE_LIST.elements(); elems.hasMoreElements();)
			((Image) elems.nextElement()).dispose();
		sResources = null;
	}

	/**
	 * return the resource String defined by key
	 */	
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back wrapped in exclamation marks, such as
			// !ERR_LOA_CMD_FAILURE_SEE_EVENT_LOG!, instead of throwing.
			return '!' + key + '!';
		}
	}

	/**********************************************************************
	 ********************* IMAGE RESOURCES ********************************
	 **********************************************************************/


	/**
	 * return the Image defined with imageName
	 */	
	public static Image getImage( String imageName )
	{
		// IMAGE_LIST is set only by the constructor, so this needs createInstance to have run.
		// Each image is created once and then served from the table.
		Image img = (Image)IMAGE_LIST.get(imageName);

		if( img == null )
		{
			ImageDescriptor desc = getImageDescriptor( imageName );
			// desc is null when the icon file is not in the bundle, and this line then throws.
			img = desc.createImage();		
			IMAGE_LIST.put(imageName, img);
		}
		
		return img;
	}
	/**
	 * return the image descriptor for the Image defined with imageName
	 */	
	public static ImageDescriptor getImageDescriptor( String imageName )
	{
		// An image name x maps to icons/full/obj16/x.gif in this bundle.
		return AbstractUIPlugin.imageDescriptorFromPlugin("com.sap.sdb.tools.ui.loader", "icons/full/obj16/" + imageName + ".gif");
	}
}
