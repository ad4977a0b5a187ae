package com.sap.sdb.tools.resources.catalog;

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
 * Central resource class.
 * 
 */
public class Resources {

    private static Resources m_resources = null;
    /**
     * The constructor replaces this shared map, so getImage and destroyInstance need
     * createInstance to have run first.
     */
    private static Hashtable<String, Image> m_imageList = null;

    private static final String BUNDLE_NAME = "com.sap.sdb.tools.resources.catalog/catalogres"; //$NON-NLS-1$

    /**
     * Loaded when the class initialises. If the bundle is absent, MissingResourceException
     * surfaces as ExceptionInInitializerError.
     */
    public static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    public static URL newURL(String url_name) {
        try {
            return new URL(url_name);
        } catch (MalformedURLException e) {
            // Turns the checked exception into an unchecked one, with a localized prefix before
            // the bad URL.
            throw new RuntimeException(getString("Resources_Malformed_URL") + url_name, e);
        }
    }

    /**
     * Creates the resources instance with an empty image cache. Called by
     * createInstance()
     */
    public Resources() {
        m_imageList = new Hashtable<String, Image>();
    }

    /**
     * Calling this twice without destroyInstance in between throws IllegalStateException.
     */
    public static synchronized void createInstance() {
        if (m_resources != null) {
            throw new IllegalStateException(getString("Resources_Singleton_1"));
        }
        m_resources = new Resources();
    }

    public static synchronized void destroyInstance() {
        // Images are disposed but the map is kept. Disposed images stay in it until createInstance
        // builds a fresh map.
        Enumeration<Image> elems = m_imageList.elements();
        while (elems.hasMoreElements()) {
            Image img = elems.nextElement();
            img.dispose();
        }
        if (m_resources == null) {
            throw new IllegalStateException(getString("Resources_Singleton_2"));
        }
        m_resources = null;
    }

    /**
     * Returns a string pointed to by key from the resource bundle
     * 
     * @param key
     * @return
     */
    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key yields a marked text instead of an exception, e.g. "Title" gives
            // "!Title!".
            return '!' + key + '!';
        }
    }

    /**
     *  Returns a image pointed to by imageName from the bundle
     * 
     * @param imageName
     * @return
     */
    public static Image getImage(String imageName) {
        // Each name creates its image once and the same Image is then shared. Callers must not
        // dispose it, because destroyInstance does.
        Image img = m_imageList.get(imageName);
        if (img == null) {
            ImageDescriptor desc = getImageDescriptor(imageName);
            img = desc.createImage();
            m_imageList.put(imageName, img);
        }
        return img;
    }

    /**
     * Loads an image from the plugin and puts it into an ImageDescriptor
     * 
     * @param imageName
     * @return
     */
    public static ImageDescriptor getImageDescriptor(String imageName) {
        // The name is given without extension, e.g. "table" resolves to
        // icons/full/obj16/table.gif.
        return AbstractUIPlugin.imageDescriptorFromPlugin(CatalogResourcesPlugin.PLUGIN_ID, "icons/full/obj16/" + imageName + ".gif"); //$NON-NLS-1$ //$NON-NLS-2$
    }

}
