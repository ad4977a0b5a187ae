/*
 * Acts as the plugin's lifecycle object and holder of shared services. The constructor records the
 * single instance and builds the logger, analysis event manager, SQL syntax and color provider,
 * which the getters then hand out. start adds the action-filter adapters for connection keys, and
 * stop removes them. validate checks the connected user's SQL Performance Analysis permission.
 * saveProperty and loadProperty keep per-user settings in one user-management object of type
 * SQL_PA_PROPERTIES, which is created on first use.
 */
package com.sap.sdb.tools.ui.performance;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.logging.SdbLogger;
import com.sap.sdb.tools.core.logging.SdbLoggingException;
import com.sap.sdb.tools.resources.performance.AnalysisEventManager;
import com.sap.sdb.tools.ui.editors.toolseditor.ColorProvider;
import com.sap.sdb.tools.ui.performance.actions.ActionFilterAdapterBuilder;
import com.sap.sdb.tools.ui.sqlstudio.editor.sqleditor.SQLSyntax;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Object;
import com.sap.sdb.tools.usermanagement.UM_Objects;
import com.sap.sdb.tools.usermanagement.UM_Permission;
import com.sap.sdb.tools.usermanagement.UM_User;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;
import com.sap.sdb.tools.usermanagement.UM_Value;

import org.eclipse.ui.IStartup;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Activator class for the plugin "com.sap.sdb.tools.ui.performance".
 */
public class Activator extends AbstractUIPlugin implements IStartup {

	/**
	 * PLUGIN_ID is necessary for the event log  
	 */
	
	public static final String PLUGIN_ID = "com.sap.sdb.tools.ui.performance"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;
	/**
	 * Static so that getLogger works without an instance. PaUiLog copies this value into its own
	 * field when PaUiLog is first loaded, so the constructor must run before any PaUiLog call.
	 */
	private static SdbLogger mPluginLogger;
	private AnalysisEventManager mAnalysisEventManager = null;
	/**
	 * Object type under which saveProperty and loadProperty find the user's settings object. The
	 * keys below name properties inside that object: column order, sort column, sort order and
	 * column visibility, for both the result table and the detail table.
	 */
	public final static String UM_TYPE_SQL_PA_PROPS = "SQL_PA_PROPERTIES";
	public final static String UM_PROP_SQL_PA_RESULT_COL_ORDER = "SQL_PA_RESULT_COL_ORDER";
	public final static String UM_PROP_SQL_PA_RESULT_SORT_COL = "SQL_PA_RESULT_SORT_COL";
	public final static String UM_PROP_SQL_PA_RESULT_SORT_ORDER = "SQL_PA_RESULT_SORT_ORDER";
	public final static String UM_PROP_SQL_PA_RESULT_COL_VISIBILITY = "SQL_PA_RESULT_COL_VISIBILITY";
	public final static String UM_PROP_SQL_PA_DETAIL_COL_ORDER = "SQL_PA_DETAIL_COL_ORDER";
	public final static String UM_PROP_SQL_PA_DETAIL_SORT_COL = "SQL_PA_DETAIL_SORT_COL";
	public final static String UM_PROP_SQL_PA_DETAIL_SORT_ORDER = "SQL_PA_DETAIL_SORT_ORDER";
	public final static String UM_PROP_SQL_PA_DETAIL_COL_VISIBILITY = "SQL_PA_DETAIL_COL_VISIBILITY";

	protected SQLSyntax mSyntax;
	
	
	/**
	 * Color provider for SQL syntax highlighting
	 */
	protected ColorProvider mColorProvider;

	
	/**
	 * The constructor
	 * @throws SdbLoggingException 
	 */
	public Activator() throws SdbLoggingException {
		// getDefault returns this instance from construction until stop clears it.
		plugin = this;
		// If the core plugin cannot supply the logger, SdbLoggingException propagates out of the
		// constructor and no activator is built.
		mPluginLogger = CorePlugin.getDefault().getPluginLogger("Performance Analysis", Activator.PLUGIN_ID);
		mAnalysisEventManager = new AnalysisEventManager();
		mSyntax = new SQLSyntax();
		mColorProvider = new ColorProvider();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		ActionFilterAdapterBuilder.register();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		PaUiLog.getLogger().trace("Entering");
		// After this, getDefault returns null, so any later getDefault().validate() call throws a
		// NullPointerException.
		plugin = null;
		// Removes the factory that start installed. unregister reuses the factory stored by
		// register, so the two calls must come as a pair and in that order.
		ActionFilterAdapterBuilder.unregister();
		super.stop(context);
	}

	
	public void earlyStartup() {
		
		
		
	}
	
	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}
	
	public static SdbLogger getLogger() {
		return mPluginLogger;
	}
	
	public AnalysisEventManager getAnalysisEventManager() {
		PaUiLog.getLogger().trace("Entering");
		return mAnalysisEventManager;
	}
	

	/*
	 * test if the user has permission to use performance tools - SQL
	 */
	public boolean validate() {
		PaUiLog.getLogger().trace("Entering");
		try {
			UM_Usermanagement um = CorePlugin.getCoreUser().getUserManagement();
			// Uses the first permission named SQL Performance Analysis.
			// ActionFilter.filterPermissionSqlPa repeats the same lookup.
			UM_Permission umPermission = um.getPermissions("SQL Performance Analysis").getFirst(); //$NON-NLS-1$
			UM_User umUser = um.getConnectedUser();
			if (umUser.hasPermission(umPermission)) {
				
			}
			return umUser.hasPermission(umPermission);
		} catch (UM_Exception ex) {
			// A failed user-management lookup counts as having no permission.
			PaUiLog.getLogger().error("Could not retrieve permissions for SQL Performance Analysis.", ex); //$NON-NLS-1$
			return false;
		}
	}
	
	/*
	 * store a property in the user's SQL PA properties object
	 */
	public void saveProperty(String property, String value)
	{
		PaUiLog.getLogger().trace("Entering");
		UM_Objects	um_objects= null;
		try 
		{
			um_objects = CorePlugin.getCoreUser().getUser().getObjects(UM_TYPE_SQL_PA_PROPS);

			// When the user has no settings object yet, one is created and the list is read again,
			// so the first save works for a new user. Later calls always write to the first object
			// and ignore any others.
			if(um_objects.getSize() == 0)
			{
				CorePlugin.getCoreUser().getUser().addObject(UM_TYPE_SQL_PA_PROPS, new UM_Value("SQL PA Properties"));
				um_objects = CorePlugin.getCoreUser().getUser().getObjects(UM_TYPE_SQL_PA_PROPS);
			}

			//the service only uses one of these type of properties
			um_objects.getFirstObject().setProperty(property, value);
		
		}
		catch(UM_Exception e)
		{
			// A failure is only logged, and the value is not stored.
			mPluginLogger.error("Could not save SQL PA properties", e); //$NON-NLS-1$

		}

	
	}
	
	/*
	 * load a property from the user's SQL PA properties object
	 */
	public String loadProperty(String property)
	{
		
		PaUiLog.getLogger().trace("Entering");
		UM_Objects	um_objects= null;
		try 
		{
			um_objects = CorePlugin.getCoreUser().getUser().getObjects(UM_TYPE_SQL_PA_PROPS);

			// Uses the same lazy creation as saveProperty, so even a read can add the settings
			// object to the user.
			if(um_objects.getSize() == 0)
			{
				CorePlugin.getCoreUser().getUser().addObject(UM_TYPE_SQL_PA_PROPS, new UM_Value("SQL PA Properties"));
				um_objects = CorePlugin.getCoreUser().getUser().getObjects(UM_TYPE_SQL_PA_PROPS);
			}

			//the service only uses one of these type of properties
			UM_Object prop = um_objects.getFirstObject().getProperty(property);
			// A property that was never saved comes back as an empty string, and so does any
			// UM_Exception. Callers therefore cannot tell a missing value from an empty one.
			if(prop == null)
				return "";
			else
				return prop.getValue().toString();
					
		}
		catch(UM_Exception e)
		{
			mPluginLogger.error("Could not save SQL PA properties", e); //$NON-NLS-1$
			return "";
		}
	}

	/**
	 * Provides the color provider
	 * @return color provider
	 */
	public  ColorProvider getColorProvider()
	{
		PaUiLog.getLogger().trace("Entering");
		return mColorProvider;
	}
	

	/**
	 * Provides the syntax
	 * @return the syntax
	 */
	public SQLSyntax getSyntax()
	{
		PaUiLog.getLogger().trace("Entering");
		return mSyntax;
	}
	
}
