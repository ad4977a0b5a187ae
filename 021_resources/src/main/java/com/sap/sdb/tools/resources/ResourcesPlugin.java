package com.sap.sdb.tools.resources;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in class of the resources plug-in.
 *
 */
public class ResourcesPlugin extends AbstractUIPlugin {
	
	/**
	 * The plug-in id.
	 */
	public static final String PLUGIN_ID = "com.sap.sdb.tools.resources"; //$NON-NLS-1$

	/**
	 * The shared instance.
	 */
	private static ResourcesPlugin plugin;

    private static ResourceColors colors = null;  

	
	/**
	 * The constructor.
	 */
	public ResourcesPlugin() {
		super();
		// getDefault() returns this instance. Until the platform constructs the plug-in it returns
		// null, and every ResourceImages lookup would throw.
		plugin = this;
	}

	/**
	 * This method is called upon plug-in activation.
	 * 
	 * @param context
	 * @throws Exception
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	/**
	 * This method is called when the plug-in is stopped.
	 * 
	 * @param context
	 * @throws Exception
	 */
	public void stop(BundleContext context) throws Exception {
		// colors exists only if getColors() was called, and it is disposed before super.stop.
		if (colors != null) { colors.dispose(); colors = null; }
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 * 
	 * @return the shared instance
	 */
	public static ResourcesPlugin getDefault() {
		return plugin;
	}
	
	public static ResourceColors getColors(){
      if(colors == null ){
		colors = new ResourceColors();  
      }
      return colors ; 		
	}
}
