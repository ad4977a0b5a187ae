/*
 * Supplies localized strings from a fixed resource bundle and caches SWT images loaded by name
 * from the classpath. The image table is static but created by the constructor, so createInstance
 * must run before getImage. destroyInstance disposes every cached image and drops the table;
 * calling createInstance twice, or destroyInstance without a prior create, throws
 * IllegalStateException.
 */
package com.sap.sdb.syncMan.tool;

import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * Resources class for UI 
 */
public class Resources {
	private static Resources sResources = null;
	private static Hashtable listImages;
	private static final String BUNDLE_NAME = "com/sap/sdb/syncMan/tool/toolres"; //$NON-NLS-1$
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	public Resources() {
		listImages = new Hashtable();
	}
	
	public synchronized static void createInstance() {
		if( sResources != null ) {
			throw new IllegalStateException( "Resources singleton already created." ); //$NON-NLS-1$
		} 
		sResources = new Resources();
	}

	public synchronized static void destroyInstance() {
		if( sResources == null ) {
			throw new IllegalStateException( "Resources singleton not created." ); //$NON-NLS-1$
		}
		else {
			Enumeration images = listImages.elements();
			while( images.hasMoreElements() ) {
				((Image) images.nextElement()).dispose();
			}
			listImages.clear();
			listImages = null;
			sResources = null;
		}
	}
	
	public static String getString( String key ) {
		try {
			return RESOURCE_BUNDLE.getString( key );
		} catch( MissingResourceException e ) {
			// A missing key yields the key between exclamation marks, so "Title" returns "!Title!"
			// instead of throwing.
			return '!' + key + '!';
		}
	}
	
	public static Image getImage(String imageName)
	{
		Image img = (Image) listImages.get(imageName);
		if (img == null)
		{
			// A name such as "sync" resolves to /com/sap/sdb/syncMan/images/sync.gif; the created
			// image is cached, so later calls return the same instance until destroyInstance
			// disposes it.
			URL imageURL = Resources.class.getResource("/com/sap/sdb/syncMan/images/" //$NON-NLS-1$
					+ imageName + ".gif"); //$NON-NLS-1$
			ImageDescriptor desc = ImageDescriptor.createFromURL(imageURL);
			img = desc.createImage();
			listImages.put(imageName, img);
		}
		return img;
	}
	
}
