package com.sap.sdb.tools.resources.base;

import com.sap.sdb.tools.resources.base.internal.Workspace;
import com.sap.sdb.tools.resources.base.internal.extensions.ExtensionManager;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The BaseResourcesPlugin provides access to the {@link Workspace} in a none UI
 * environment.
 * 
 */
public class BaseResourcesPlugin extends Plugin {
    /**
     * The Plugin id
     */
    public static final String  PLUGIN_ID        = "com.sap.sdb.tools.resources.base";

    /**
     * The Plugin instance
     */
    private static BaseResourcesPlugin plugin    = null;

    /**
     * The Workspace instance
     * 
     * @see IWorkspace
     */
    private static Workspace        workspace    = null;

    /**
     * The ExtensionManager instance
     * 
     * @see ExtensionManager
     */
    private static ExtensionManager extensionManager = null;

    /**
     * The constructor used by the platform
     */
    public BaseResourcesPlugin() {
        // The platform creates this instance; storing it here is what getDefault returns, and it
        // stays null until then.
        super();
        BaseResourcesPlugin.plugin = this;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext )
     */
    @Override
    public void start(BundleContext context) throws Exception {
        // The parent start runs first, then a new Workspace is created and opened on every start;
        // getWorkspace returns null before this point.
        super.start(context);
        workspace = new Workspace();
        workspace.open();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext
     * )
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        // The null check covers a stop where start never assigned a workspace, so close is only
        // called on one that was created.
        super.stop(context);

        if (workspace == null) {
            return;
        }

        workspace.close();
        // Cleared so getWorkspace returns null after stop until the next start.
        workspace = null;
    }

    /**
     * Returns the default instance of {@link BaseResourcesPlugin}
     * 
     * @return The default plugin instance
     */
    public static BaseResourcesPlugin getDefault() {
        return plugin;
    }

    /**
     * Returns the current {@link Workspace} instance
     * 
     * @return The workspace instance
     */
    public static IWorkspace getWorkspace() {
        // Null before start and after stop, so callers that mutate resources need the plugin
        // started.
        return workspace;
    }

    /**
     * Returns the current {@link ExtensionManager} instance, creating it on
     * first use
     * 
     * @return The extension manager instance
     */
    public static ExtensionManager getExtensionManager() {
        // Created on first call and kept for the class's lifetime; stop never clears it, so it
        // survives a restart.
        if (extensionManager == null) {
            extensionManager = new ExtensionManager();
        }

        return extensionManager;
    }
}
