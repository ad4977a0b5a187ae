package com.sap.sdb.tools.ui.plugin;

import com.sap.sdb.tools.core.logging.SdbLogger;
import com.sap.sdb.tools.core.plugin.BaseDBStudioPlugin;
import com.sap.sdb.tools.core.plugin.IDBStudioPlugin;

import java.util.Hashtable;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Base class for UI plugins in the Studio.
 *
 * This class provides utility methods for getting the singleton instance of
 * a plugin class, getting the active shell, images, text resources, etc.
 *
 */
public abstract class DBStudioUIPlugin extends AbstractUIPlugin implements IDBStudioPlugin {
  
    // Hash table of singleton instances of UI plugins currently alive, with
    // each derived class appearing as a key, with the value being the
    // singleton instance of the specific UI plugin.
    private static Hashtable sPluginSingletons = new Hashtable();
  
    /**
     * Receives the logging and string-resource calls; it is created in the constructor with this
     * plugin as its owner.
     */
    private BaseDBStudioPlugin myBasePlugin;
    
    /**
     * Gets the singleton instance of the plugin class specified.
     *
     * @param   pluginClass the class for which to get the singleton
     * @return  the singleton instance of the plugin with the same class as
     *          <code>pluginClass</code>
     */
    protected static DBStudioUIPlugin getSingleton(Class pluginClass) {
        // Returns null if no instance of that exact class has been constructed. Each subclass is
        // its own key, so a superclass key does not find a subclass instance.
        return (DBStudioUIPlugin)sPluginSingletons.get(pluginClass);
    }

    /**
     * Obtains the shell of the active workbench window -- returns null
     * if no window is active.
     *
     * @see IWorkbenchWindow#getShell()
     * @see IWorkbench#getActiveWorkbenchWindow()
     * @see PlatformUI#getWorkbench()
     *
     * @return the shell of the active workbench window, or null if none active
     */
    public static Shell getShell() {
        // PlatformUI.getWorkbench throws when no workbench has been created. A running workbench
        // with no active window gives null here instead.
        IWorkbenchWindow w = PlatformUI.getWorkbench ().getActiveWorkbenchWindow();
        if (w != null) {
            return w.getShell ();
        }
        return null;
    }

    /**
     * Constructs the UI plugin and saves the UI singleton keyed by the class.
     */
    public DBStudioUIPlugin() {
        // Registers under the runtime subclass, so each concrete plugin has its own entry.
        // Constructing a second instance of the same class replaces the first one in the table.
        sPluginSingletons.put(getClass(), this);
        myBasePlugin = new BaseDBStudioPlugin(this);
    }

    /**
     * @see     IDBStudioPlugin#getLogger()
     */
    public SdbLogger getLogger() {
        return myBasePlugin.getLogger();
    }

    /**
     * Gets the string associated with the specified <code>id</code>.
     *
     * @param   id  the key for which to get the associated value; should not
     *          be <code>null</code>
     *
     * @return  the value for the key <code>id</code>
     */
    public String getResource(String id) {
        return myBasePlugin.getResource(id);
    }

    /**
     * Gets the image associated with the <code>imageKey</code>. The
     * <code>imageKey</code> designates an <code>ImageDescriptor</code> in
     * this plugin's image registry.
     *
     * @param   imageKey    key for the associated image descriptor
     * @return  the image associated with <code>imageKey</code>
     * @see     getImageDescriptor
     */
    public Image getImage (String imageKey) {
        // The registry creates the image from its descriptor on first request and disposes of it
        // itself, so callers must not dispose the result. An unknown key gives null.
        return getImageRegistry().get (imageKey);
    }

    /**
     * Gets the image descriptor associated with the specified
     * <code>imageKey</code> from this plugin's image registry.
     *
     * @param   imageKey    key for the associated image descriptor
     * @return  the image descriptor associated with <code>imageKey</code>
     * @see     putImage
     */
    public ImageDescriptor getImageDescriptor (String imageKey) {
        return getImageRegistry().getDescriptor(imageKey);
    }

    /**
     * Puts the image associated with the <code>path</code> in the plugin's
     * image registry with a key of <code>name</code>.
     *
     * @param   imageRegistry   the registry in which to place the image
     * @param   name            the key to associate with the image
     * @param   path            the location of the image
     * @see     getImage
     * @see     AbstractUIPlugin#getImageRegistry
     * @see     ImageRegistry#put
     */
    protected void putImage (ImageRegistry imageRegistry, String name,
        String path) {

        // Resolves the path inside the bundle named by getPluginID, which implementers supply. A
        // path that is not found yields a null descriptor.
        ImageDescriptor desc = 
            imageDescriptorFromPlugin (getPluginID(), path);
        imageRegistry.put (name, desc);
    }
}
