package com.sap.sdb.tools.analysis.trace.reader.knldiagx;

import com.sap.sdb.tools.analysis.trace.model.api.TMFileNotFoundException;

import java.io.IOException;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;

/**
 * The activator of the knldiag XML reader plug-in. Its folder holds the message definition files
 * (messages/SDBMsg_&lt;COMP&gt;.xml) the reader reads the long texts from.
 */
public class KnldiagReaderPlugin extends Plugin {

	public static final String PLUGIN_ID = "com.sap.sdb.tools.analysis.trace.reader.knldiagx";

	private static KnldiagReaderPlugin plugin;

	public KnldiagReaderPlugin() {
		plugin = this;
	}

	/**
	 * Without a running platform this is null, and the reader takes the message files relative to
	 * the current directory.
	 */
	public static KnldiagReaderPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the bundle root as a local file path, ending with a slash. An IOException is rethrown
	 * as TMFileNotFoundException.
	 */
	public String getPluginBasePath() throws TMFileNotFoundException {
		try {
			return Platform.asLocalURL(getBundle().getEntry("/")).getFile();
		} catch (IOException e) {
			throw new TMFileNotFoundException("Could not locate Plugin base path (KnldiagReaderPlugin)", e);
		}
	}
}
