package com.sap.sdb.tools.analysis.trace.model;

import com.sap.sdb.tools.analysis.trace.model.api.ITraceModel;
import com.sap.sdb.tools.analysis.trace.model.api.TMInternalException;
import com.sap.sdb.tools.analysis.trace.model.api.TMNameInUseException;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class TraceModelPlugin extends Plugin {

	// Plug-in ID
	public static String PLUGIN_ID = "com.sap.sdb.tools.analysis.trace.model";
	public static String EP_STRUCTURED_TRACE_READER_ID = "EPStructuredTraceReader";	
	public static String EP_STRUCTURED_TRACE_READER_ELEMENT = "StructuredTraceReader";	
	
	public static int SYNC_TRACE_EVENT_REFRESH = 1;
		
	// The shared instance
	private static TraceModelPlugin plugin;
	
	// Trace model instance
	private ITraceModel traceModelInstance = null;
	
	/**
	 * The constructor
	 */
	public TraceModelPlugin() {
		
		// A failure to build the model is only printed here. traceModelInstance stays null, so
		// start() and getTraceModel() try again.
		plugin = this;
		this.traceModelInstance = null;

		try {
			if (this.traceModelInstance == null){
				this.traceModelInstance = TraceModel.getInstance();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {

		super.start(context);

		// A failure here propagates, which makes the plug-in start fail.
		if (this.traceModelInstance == null){
			this.traceModelInstance = TraceModel.getInstance();
		}

		// Files left in the state location from earlier runs are removed, and the folder is then
		// recreated.
		deleteTempFiles();
		getStateLocation().toFile().mkdirs();

	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		plugin = null;
		
		deleteTempFiles();
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static TraceModelPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the instance of the default trace model implementation.
	 * 
	 * @return a instance of the default trace model.
	 * @throws TMInternalException in case of internal errors
	 * @throws TMNameInUseException 
	 */
	public ITraceModel getTraceModel() 
	throws TMInternalException, TMNameInUseException{	

		if (this.traceModelInstance == null){
			this.traceModelInstance = TraceModel.getInstance();
		}

		return this.traceModelInstance; 
	}

	
	/**
	 * Provides a path to a temporary working folder.
	 * 
	 * @return a path to a temporary working folder.
	 */
	public IPath getWorkingDir(){
		// The folder is created on every call because deleteTempFiles removes it when the plug-in
		// starts and stops.
		getStateLocation().toFile().mkdirs();
		return getStateLocation();
	}

	private void deleteTempFiles() {
		File[] files = getStateLocation().toFile().listFiles();
		// Only direct children are deleted. The folder itself is removed only if this leaves it
		// empty.
		for (int i = 0; i < files.length; i++) {
			files[i].delete();
		}
		getStateLocation().toFile().delete();
	}
	
}
