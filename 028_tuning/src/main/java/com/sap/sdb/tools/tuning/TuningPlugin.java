/*
 * Holds the running instance of the UI plugin in a static field so other classes can reach it, its
 * logger and its bundled images through static getters. The constructor sets the instance and asks
 * the core plugin for a logger. stop frees the shared tree-node icons and then clears the
 * instance.
 */
package com.sap.sdb.tools.tuning;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.logging.SdbLogger;
import com.sap.sdb.tools.tuning.processors.ExecutionPlanTreeNode;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/* only entry class of SAP DB tuning plugin.  Maintains plugins singleton instance.        */
public class TuningPlugin extends AbstractUIPlugin {
    private  static     final   String      PLUGIN_ID       =   "com.sap.sdb.tools.tuning";
    /**
     * Set by the constructor and reset to null in stop, so getDefault returns null before
     * construction and after stop.
     */
    private  static             TuningPlugin    s_plugin    =   null;
    private                     SdbLogger   m_logger        =   null;


    public TuningPlugin() {
        super();
        s_plugin = this;
        try {
            // A failure is only written to the console, which leaves m_logger null.
            m_logger  = CorePlugin.getDefault().getPluginLogger("Tuning", PLUGIN_ID);
        }
        catch ( Exception ex ) {
            CorePlugin.logConsoleError( "Tuning: Initialization Failed: " + ex.toString() );
        }
    }


    public void start( BundleContext context ) throws Exception {
        super.start( context );
    }


    public void stop( BundleContext context ) throws Exception {
        super.stop( context );
        // Frees the icon images that ExecutionPlanTreeNode created when its class was initialized.
        ExecutionPlanTreeNode.staticCleanup();
        s_plugin    =   null;
    }


    public static TuningPlugin getDefault() {
        return s_plugin;
    }
    
    
    public static SdbLogger getLogger() {
        return s_plugin.m_logger;
    }
    
    
    public static ImageDescriptor getImageDescriptor( String path ) {
        return AbstractUIPlugin.imageDescriptorFromPlugin( PLUGIN_ID, path );
    }
    

}
