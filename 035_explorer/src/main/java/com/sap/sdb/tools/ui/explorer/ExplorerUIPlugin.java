package com.sap.sdb.tools.ui.explorer;

import com.sap.sdb.tools.resources.base.BaseResourcesPlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.explorer.ExplorerRoot;
import com.sap.sdb.tools.resources.usermanagement.IConnectionKey;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseCommon;
import com.sap.sdb.tools.ui.UIPlugin;
import com.sap.sdb.tools.ui.explorer.autosync.ServerAutoSync;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The <code>ExplorerUI</code> plug-in class.
 */
public class ExplorerUIPlugin extends AbstractUIPlugin {

	public static String PLUGIN_ID = "com.sap.sdb.tools.ui.explorer";
	
	// The shared instance.
	private static ExplorerUIPlugin plugin;
    
    private static ExplorerEasyViewPreferences explorerEasyViewPreferences;

    private ServerAutoSync serverAutoSync = null;
	
    /**
	 * Creates the plug-in.
	 */
	public ExplorerUIPlugin() {
		super();
		plugin = this;
		// The default tree is given its ExplorerRoot when the plug-in is constructed.
		// ExplorerTreeView.getTree reads this tree.
		BaseResourcesPlugin.getWorkspace().initDefaultTree(new ExplorerRoot());
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		serverAutoSync = new ServerAutoSync();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		serverAutoSync.dispose();
		serverAutoSync = null;
	}

	/**
	 * Returns the single instance of the <code>ExplorerUI</code> plug-in class.
	 * 
	 * @return the singleton instance of <code>ExplorerUI</code>.
	 */
    public static ExplorerUIPlugin getDefault() {
        return plugin;
    }
    
    /**
     * Created on first call and shared by all later callers.
     */
    public static ExplorerEasyViewPreferences getExplorerEasyViewPreferences() {
        if (explorerEasyViewPreferences == null) {
            explorerEasyViewPreferences = new ExplorerEasyViewPreferences("com.sap.sdb.tools.ui.explorer.easyView");
        }
        
        return explorerEasyViewPreferences;
    }
    
	/**
	 * Returns the image used for the specified resource.
	 * 
	 * @param resource an <code>IResource</code>.
	 * @return the image of the resource.
	 */
	public static Image getInfoImageForResource(IResource resource) {
    		
		IResource next = resource;

		if (next == null)
			return null;
		
	    // Walks up the parents to the nearest connection key or database. Reaching the top without
	    // finding either yields null.
	    while (next != null && !(next instanceof IConnectionKey) && !(next instanceof IDatabaseCommon)) {
	    	next = next.getParent();
	    }
	    
	    // A key under a database shows the database's image. A database on its own shows its own
	    // image.
	    if (next instanceof IConnectionKey && next.getParent() instanceof IDatabaseCommon) {
	    	return UIPlugin.getLabelProvider().getImage(next.getParent());
	    } else if (next instanceof IDatabaseCommon) { 
	    	return UIPlugin.getLabelProvider().getImage(next);
	    } else {
	    	return null;
	    }
	}
	
	/**
	 * Returns the text used to represent the specified resource.
	 * 
	 * @param resource an <code>IResource</code>.
	 * @return the text of the resource.
	 */
	public static String getInfoTextForResource(IResource resource) {
    	    		
		IResource next = resource;

		if (next == null)
			return null;
		
	    while (next != null && !(next instanceof IConnectionKey) && !(next instanceof IDatabaseCommon)) {
	    	next = next.getParent();
	    }
	    
	    // Example: a key labelled "ADMIN" under a database with full label "DB1" gives
	    // "DB1:ADMIN". A database alone gives just its full label.
	    if (next instanceof IConnectionKey && next.getParent() instanceof IDatabaseCommon) {
	    	return ((IDatabaseCommon)next.getParent()).getFullLabel() + ":" + next.getLabel();
	    } else if (next instanceof IDatabaseCommon) { 
	    	return ((IDatabaseCommon)next).getFullLabel(); 
	    } else {
	    	return null;
	    }
    
	}
	
}
