package com.sap.sdb.tools.ui.report;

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
 * Access to all "final" resources
 * Resources are strings, icons, maybe messages, etc
 *
 */
public class Resources
{
	private static Resources m_resources = null;
	private static Hashtable<String, Image> m_imageList = null;
	private static final String BUNDLE_NAME = "com.sap.sdb.tools.ui.report/reportres";
	/**
	 * Loaded when the class initialises; a missing bundle makes getBundle throw and the class
	 * fails to load.
	 */
	public static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
	
	/**
	 * Creates a complete URL from the specified string.
	 * 
	 * @param url_name
	 * @return URL
	 */
	public static URL newURL(String url_name)
	{
		try
		{
			URL theURL;
			theURL = new URL(url_name);
			return theURL;
		}
		catch (MalformedURLException e)
		{
			// Turns the checked exception into an unchecked one, keeping the cause.
			throw new RuntimeException("Malformed URL " + url_name, e);
		}
	}
	
	/**
	 * Constructor
	 */
	public Resources()
	{
		// Each new instance replaces the static image cache with an empty one.
		m_imageList = new Hashtable<String, Image>();
	}

	/**
	 * Singleton creation
	 */
	public static synchronized void createInstance()
	{
		// A second create without destroyInstance() in between throws.
		if(m_resources != null)
			throw new IllegalStateException("Resources singleton already created.");
		m_resources = new Resources();
	}

	
	public static synchronized void destroyInstance()
	{
		if(m_resources == null)
			throw new IllegalStateException("Resources singleton not created.");
		for (Enumeration<Image> elems = m_imageList.elements(); elems.hasMoreElements();)
			elems.nextElement().dispose();
		m_resources = null;
	}
	
	
	/**
	 * Looks up a string in the resource bundle
	 * @param key
	 * @return String, or the key enclosed in '!' if missing
	 */
	public static String getString(String key)
	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e)
		{
			// A missing key yields "!key!", for example "!Report!", so gaps show in the text
			// instead of failing.
			return '!' + key + '!';
		}
	}
	

	/**
	 * get Images
	 * @param imageName
	 * @return Image
	 */
	public static Image     getImage(String imageName)
	{
		// m_imageList is null until an instance exists, so this requires createInstance() to have
		// run.
		Image img = m_imageList.get(imageName);
		if(img == null)
		{
			ImageDescriptor desc = getImageDescriptor(imageName);
			img = desc.createImage(); 
			m_imageList.put(imageName, img);
		}
		return img;
	}
	

	
	public static ImageDescriptor getImageDescriptor(String imageName)
	{	
		// For example, "foo" resolves to icons/full/obj16/foo.gif inside this plugin.
		return AbstractUIPlugin.imageDescriptorFromPlugin(ReportUIPlugin.PLUGIN_ID, "icons/full/obj16/" + imageName + ".gif");
	}
}
