package com.sap.sdb.tools.analysis.performance.model.sql;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.logging.SdbLogger;
import com.sap.sdb.tools.core.logging.SdbLoggingException;

import java.io.IOException;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * Plugin class for SQL model.
 *
 */
public class Activator extends Plugin {

  /**
   * The plugin ID.
   */
  public static final String PLUGIN_ID = "com.sap.sdb.tools.analysis.performance.model.sql";

  /**
   * The path to the predefined filters template.
   */
  public static String PREDEFINED_FILTERS_LOCATION = "/predefinedFilters.xml";

  /**
   * The singleton instance of the activator.
   */
  private static Activator plugin;

  /**
   * The plugin logger.
   */
  private static SdbLogger mPluginLogger;

  /**
   * Public constructor.
   * @throws SdbLoggingException in case the logger could not be instantiated
   */
  public Activator() throws SdbLoggingException {
    // Both statics are set here, before start(). PaMdlSqlLog reads the logger once when that class
    // is first loaded, so this assignment must come first or PaMdlSqlLog keeps null.
    plugin = this;
    // A SdbLoggingException from the core plugin fails construction of the activator itself.
    mPluginLogger = CorePlugin.getDefault().getPluginLogger("Performance Analysis", PLUGIN_ID);
  }

  /**
   * {@inheritDoc}
   */
  public void start(BundleContext context) throws Exception {
    PaMdlSqlLog.getLogger().trace();
    super.start(context);
  }

  /**
   * {@inheritDoc}
   */
  public void stop(BundleContext context) throws Exception {
    PaMdlSqlLog.getLogger().trace();
    // After stop, getDefault() returns null; the plugin logger is kept.
    plugin = null;
    super.stop(context);
  }

  /**
   * Returns the activator instance.
   * @return the activator instance.
   * @throws SdbLoggingException in case the logger could not be instantiated
   */
  public static Activator getDefault() throws SdbLoggingException {
    // This is the first use of PaMdlSqlLog if nothing loaded it yet, which requires the
    // constructor to have run.
    PaMdlSqlLog.getLogger().trace();
    return plugin;
  }

  /**
   * Returns the plugin logger.
   * @return the plugin logger
   */
  public static SdbLogger getLogger() {
    return mPluginLogger;
  }

  /**
   * @return Returns the absolute path to the 'predefinedFilters.xml' file.
   * @throws PaMdlSqlInternalException if the path to the file could not be created
   */
  public String getPredefinedFiltersPath() throws PaMdlSqlInternalException {
    String path = "";
    try {
    // Turns the bundle entry URL into a local file URL and keeps only its path part.
    path = Platform.asLocalURL(getBundle().getEntry("/predefinedFilters.xml")).getFile();
    }
    catch (IOException e) {
      throw new PaMdlSqlInternalException("Could not locate Plugin base path (KnldiagReaderPlugin)", e);
    }
    return path;
  }

}
