package com.sap.sdb.tools.ui.syncman;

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
 * The singleton resource class for the SyncManUI Plugin
 */
public class PluginResources 
{
    /**
     * Singleton instance managed only through createInstance and destroyInstance.
     */
    private static PluginResources m_resources = null;
    
    /**
     * contains all loaded images of the plugin, which will 
     * be disposed at the end of the plugin
     */
    private static Hashtable<String, Image> m_imageList = null;
    
    /**
	 * <code>BUNDLE_NAME</code> The String which is the name of the 
	 * resource bundle for this plugin
	 */
	private static final String BUNDLE_NAME = "com.sap.sdb.tools.ui.syncman/syncmanres"; 
	/**
	 * <code>RESOURCE BUNDLE</code> The definetly loaded and cached resource bundle for this plugin 
	 */
	public static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
     
    /**
     * Wraps MalformedURLException in an unchecked exception. The message is the localized text
     * followed directly by the bad URL.
     */
    public static URL newURL(String url_name)
	{
		try
		{
			return new URL(url_name);
		}
		catch( MalformedURLException e)
		{
			// A missing bundle key still yields a message, as "!key!" followed by the URL.
			throw new RuntimeException(getString("SyncManUIPluginResources.Malformed_URL") + url_name, e); //$NON-NLS-1$
		}
		
	}
    
    /** Constructor */
    public PluginResources() 
    {  
        // init. the list of all plugin images 
        // the elements will be loaded on demand
   		PluginResources.m_imageList = new Hashtable<String, Image>();
    }
    
    
    /** Creates the single instance of this class */
    public synchronized static void createInstance() 
    {    
        // instance already created 
        if(PluginResources.m_resources != null) {
            throw new IllegalStateException(getString("SyncManUIPluginResources.Singleton_Error_1")); //$NON-NLS-1$
        }
        // The constructor replaces the static image list, so getImage and destroyInstance need
        // this call first; before it m_imageList is null.
        PluginResources.m_resources = new PluginResources();
    }

    /** Destroy the single instance of this class */
    public synchronized static void destroyInstance() 
    {
    	// dispose all loaded images of the plugin
		Enumeration elems = PluginResources.m_imageList.elements();
		// Every cached image is disposed here, so callers of getImage must not dispose the images
		// themselves.
		while(elems.hasMoreElements()) {
			Image img = (Image) elems.nextElement();
			img.dispose();
		}	
    	// A second call without createInstance in between throws here, after the images have
    	// already been disposed.
    	if(PluginResources.m_resources == null) {
    		throw new IllegalStateException(getString("SyncManUIPluginResources.Singleton_Error_2"));  //$NON-NLS-1$
    	}
		PluginResources.m_resources = null;        
    }

   /**
	 * Looks up the passed key in the resource bundle.
	 * 
	 * @param key The key to be looked up in the resource bundle
	 * @return the value mapped to the key, or the key enclosed in '!'
	 * if the resource bundle has no entry for it
	 */
	public static String getString(String key) 
	{
		try
		{
			// The bundle is loaded once at class initialisation. If it is missing, the class fails
			// to initialise.
			return (PluginResources.RESOURCE_BUNDLE.getString(key));
		}
		catch (MissingResourceException e)
		{
			// A missing key comes back visibly marked, e.g. "Foo" becomes "!Foo!", and never
			// throws.
			return ('!' +  key + '!');
		}
	}
	
	/**
	 * Load and return an Image from the plugin's icons folder.
	 * Loaded images are cached in the plugin's image list.
	 * 
	 * @param imageName The name of the image to be loaded 
	 * @return The image
	 */
	public static Image getImage(String imageName) 
	{
		Image img = null;
		// search the image in the list
		img = PluginResources.m_imageList.get(imageName);
		// Images are cached by name, so repeated calls return the same Image instance instead of
		// creating new OS resources.
		if(img == null) {
			// if the image is not in the list, load it
			ImageDescriptor desc = getImageDescriptor(imageName);
			img = desc.createImage();
			// put it in the list
			PluginResources.m_imageList.put(imageName, img);
		}		
		return img;
	}
		
	/**
	 * Lookup the imagedescriptor for  the given image
	 * and return the image descriptor.
	 * The image descriptor vill be used to create the image, if not in the
	 * plugins image list.
	 * 
	 * @param imageName The name of the image whose descriptor is to be loaded
	 */
	public static ImageDescriptor getImageDescriptor(String imageName)
	{
		// The name is turned into a path in this plugin, e.g. "unit" becomes
		// "icons/full/obj16/unit.gif".
		return AbstractUIPlugin.imageDescriptorFromPlugin("com.sap.sdb.tools.ui.syncman", "icons/full/obj16/"+imageName+".gif");
	}

	
}
