package com.sap.sdb.tools.ui.sqlstudio;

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
 * This singleton is responsible for the allocation and management
 * of various resources required by the application. This includes
 * translations, icons, images, ... The goal is to centralize
 * this management.
 */
public class Resources
{
    private static Resources sResources;
    private static Hashtable<String, Image> IMAGE_LIST;
	/**
	 * The bundle is loaded once during class initialisation, so a missing bundle makes the class
	 * fail to initialise.
	 */
	private static final String BUNDLE_NAME = "com.sap.sdb.tools.ui.sqlstudio" + '/' +	"studiores"; //$NON-NLS-1$
	public static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
	static
	{
		sResources = null;
	}

	/**
	 * Turns the checked MalformedURLException into an unchecked one. The message is the localized
	 * text followed by the rejected string, and the original exception is kept as the cause.
	 */
	public static URL newURL(String url_name)
	{
	    try
	    {
	        return new URL(url_name);
	    }
	    catch (MalformedURLException e)
	    {
	        throw new RuntimeException(getString("Resources_Malformed_URL") + url_name, e);
	    }
	}

    /**
     * Instantiates a new resources.
     */
    public Resources()
    {
        // The image cache is static but is replaced by each construction. getImage and
        // destroyInstance need createInstance first, because the cache is null until then.
        IMAGE_LIST = new Hashtable<String, Image>();
    }

    /**
     * Create a new instance of this singleton.
     */
    public static synchronized void createInstance() {
        // Only one instance may exist at a time; a second call before destroyInstance throws.
        if (sResources != null)
            throw new IllegalStateException(getString("Resources_Singleton_1"));

        sResources = new Resources();
    }

    /**
     * Destroys the current instance of this singleton and disposes the cached images.
     */
    public static synchronized void destroyInstance() {

        // Releases the native resources of every cached image.
        for (Enumeration<Image> elems = IMAGE_LIST.elements(); elems.hasMoreElements();)
        {
            Image img = elems.nextElement();
            img.dispose();
        }

        if (sResources == null)
            throw new IllegalStateException(getString("Resources_Singleton_2"));

        sResources = null;
    }

    /**
     * Returns the localized string for the specified key.
     *
     * @param key the key defined in the studiores resource bundle.
     *
     * @return the localized string as a String.
     */
    public static String getString(String key)
    {
        try
        {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException e)
        {
            // A missing key yields the key wrapped in exclamation marks, e.g. "Foo" becomes
            // "!Foo!". The gap then shows in the UI instead of throwing.
            return '!' + key + '!';
        }
    }

    /**
     * Return the image with the specified name, creating and caching it on first use.
     *
     * @param imageName the name of the icon file without extension.
     *
     * @return the image related to the specified name.
     */
    public static Image getImage(String imageName)
    {
        // Each name is created once and then shared. Callers must not dispose the returned image;
        // destroyInstance does that.
        Image img = IMAGE_LIST.get(imageName);
        if (img == null)
        {
            ImageDescriptor desc = getImageDescriptor(imageName);
            img = desc.createImage();
            IMAGE_LIST.put(imageName, img);
        }
        return img;
    }

    public static ImageDescriptor getImageDescriptor(String imageName)
    {
        // Example: "table" maps to icons/full/obj16/table.gif in this plug-in.
        return AbstractUIPlugin.imageDescriptorFromPlugin("com.sap.sdb.tools.ui.sqlstudio", //$NON-NLS-1$
                "icons/full/obj16/" + imageName + ".gif"); //$NON-NLS-1$ //$NON-NLS-2$
    }

}
