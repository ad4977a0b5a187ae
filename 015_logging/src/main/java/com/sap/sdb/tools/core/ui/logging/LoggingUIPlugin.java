package com.sap.sdb.tools.core.ui.logging;

import com.sap.sdb.tools.analysis.trace.model.api.TMFileNotFoundException;
import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.logging.SdbLogger;
import com.sap.sdb.tools.core.logging.SdbLoggingException;
import com.sap.sdb.tools.resources.ResourceImages;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class LoggingUIPlugin extends AbstractUIPlugin {

	/** The plug-in ID */
	public static final String PLUGIN_ID = "com.sap.sdb.tools.core.ui.logging"; // $codepro.audit.disable  // $NON-NLS-1$

	/** The shared instance */
	private static LoggingUIPlugin plugin;

	/** The plugin logger */
	private static SdbLogger mPluginLogger;

	/** The internal date format (SimpleDateFormat Object) */
	private static SimpleDateFormat mDateFormatInternalInput;

	/** The Internal date format (SimpleDateFormat Object) */
	private static SimpleDateFormat mDateFormatInternalOutput;

	/** The external date format (SimpleDateFormat Object) */
	private static SimpleDateFormat mDateFormatExternalOutput;

	/**
	 * Initialize instance member
	 *
	 * @throws SdbLoggingException
	 *             Throws SdbLoggingException
	 */
	public LoggingUIPlugin() throws SdbLoggingException {
		super();

		// Static state is set on every construction; the logger is replaced each time, but the
		// date formats are created only on the first.
		plugin                   = this;
		mPluginLogger            = CorePlugin.getDefault().getPluginLogger("LoggingUI", "com.sap.sdb.tools.core.ui.logging");
		mPluginLogger.trace();

		// Input and output formats share one pattern, so a string written by the output format
		// parses back with the input format.
		if (mDateFormatInternalInput == null) {
			mDateFormatInternalInput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"); // $codepro.audit.disable
		}

		if (mDateFormatInternalOutput == null) {
			mDateFormatInternalOutput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"); // $codepro.audit.disable
		}

		if (mDateFormatExternalOutput == null) {
			mDateFormatExternalOutput = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss.SSS"); // $codepro.audit.disable
		}
	}

	/**
	 * Start method
	 * 
	 * @param context
	 *            The bundle context
	 * @throws Exception
	 *             Throws Exception
	 */
	public void start(BundleContext context) throws Exception {
		//tracing
		mPluginLogger.trace();
		super.start(context);
	}

	/** Stop method
	 * 
	 * @param context
	 *            The bundle context
	 * @throws Exception
	 *             Throws Exception
	 */
	public void stop(BundleContext context) throws Exception {
		mPluginLogger.trace();
		super.stop(context);
		// After stop, getDefault returns null until a new instance is constructed.
		plugin = null;
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return Returns the shared instance
	 */
	public static LoggingUIPlugin getDefault() {
		// Calling this before the constructor has run throws NullPointerException, because
		// mPluginLogger is still null.
		mPluginLogger.trace();
		return plugin;
	}

	/**
	 * @return Returns the mPluginlogger.
	 */
	public static SdbLogger getLogger() {
		mPluginLogger.trace();
		return mPluginLogger;
	}

	/**
	 * Returns an image descriptor for the given image id
	 * 
	 * @param imageId The image id
	 * @return The image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String imageId) {
		return ResourceImages.getImageDescriptor(imageId);
	}

	/**
	 * Returns an image for the given image id
	 *
	 * @param imageId The image id
	 * @return The image
	 */
	public static Image getImage(String imageId) {
		return ResourceImages.getImage(imageId);
	}

	/**
	 * Get Plugin base path
	 *
	 * @return The plugin base path
	 * @throws TMFileNotFoundException Throws TMFileNotFoundException
	 */
	public String getPluginBasePath() throws TMFileNotFoundException {
		try {
			// Resolves the bundle root entry to a local file URL; an IOException is rethrown as
			// TMFileNotFoundException.
			return Platform.asLocalURL(getBundle().getEntry("/")).getFile();
		} catch (IOException e) {
			throw new TMFileNotFoundException("Could not locate Plugin base path (EventlogUIPlugin)", e); // $codepro.audit.disable stringLiterals //$NON-NLS-1$
		}
	}

	/**
	 * Compute internal time stamp from string
	 *
	 * @param timestamp The timestamp
	 * @return The internal time stamp
	 */
	public static String computeInternalTimestamp(String timestamp) {
		Date dateObject;

		// A null timestamp throws NullPointerException here, outside any try block.
		if (timestamp.equals("now")) { // $codepro.audit.disable stringLiterals
			dateObject = new Date(System.currentTimeMillis());
			timestamp  = mDateFormatInternalOutput.format(dateObject);
			// Milliseconds are forced to .999, so "now" means the end of the current second, e.g.
			// 12:30:45.123 becomes 12:30:45.999.
			timestamp  = timestamp.substring(0, timestamp.lastIndexOf(".")); // $codepro.audit.disable stringLiterals
			timestamp  = timestamp + ".999"; // $codepro.audit.disable stringLiterals

			try {
				dateObject = mDateFormatInternalInput.parse(timestamp);
			} catch (Exception e) {
				dateObject = new Date(System.currentTimeMillis());
			}
		} else {
			try {
				// With no "." in the input, lastIndexOf returns -1 and substring throws, so the
				// catch falls back to the current time.
				timestamp  = timestamp.substring(0, timestamp.lastIndexOf(".")); // $codepro.audit.disable stringLiterals
				timestamp  = timestamp + ".999"; // $codepro.audit.disable stringLiterals
				dateObject = mDateFormatInternalInput.parse(timestamp);
			} catch (Exception e) {
				// Any parse failure also falls back to the current time instead of propagating.
				dateObject = new Date(System.currentTimeMillis());
			}
		}

		// The formatted value already ends in ".999", so this suffix gives six fractional digits,
		// e.g. 12:30:45.999999.
		return mDateFormatInternalOutput.format(dateObject) + "999"; // $codepro.audit.disable stringLiterals
	}

	/**
	 * Computes a String from a date. The date must be given in internal format.String can be now or other time
	 *
	 * @param timestamp The string containing the timestamp
	 * @return The timestamp in external format
	 */
	public static String computeExternalTimestamp(String timestamp) {
		Date dateObject;

		if (timestamp.equals("now")) { // $codepro.audit.disable stringLiterals
			dateObject = new Date(System.currentTimeMillis());
			timestamp  = mDateFormatInternalOutput.format(dateObject);
			timestamp  = timestamp.substring(0, timestamp.lastIndexOf(".")); // $codepro.audit.disable stringLiterals
			timestamp  = timestamp + ".999"; // $codepro.audit.disable stringLiterals

			try {
				dateObject = mDateFormatInternalInput.parse(timestamp);
			} catch (Exception e) {
				dateObject = new Date(System.currentTimeMillis());
			}
		} else {
			try {
				// Same truncation and fallback as computeInternalTimestamp; only the output
				// pattern differs, putting day, month and year first, e.g. 12:30:45.999 as the
				// time part.
				timestamp  = timestamp.substring(0, timestamp.lastIndexOf(".")); // $codepro.audit.disable stringLiterals
				timestamp  = timestamp + ".999"; // $codepro.audit.disable stringLiterals
				dateObject = mDateFormatInternalInput.parse(timestamp);
			} catch (Exception e) {
				dateObject = new Date(System.currentTimeMillis());
			}
		}

		return mDateFormatExternalOutput.format(dateObject);
	}
}
