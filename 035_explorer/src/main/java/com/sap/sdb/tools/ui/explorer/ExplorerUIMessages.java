package com.sap.sdb.tools.ui.explorer;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Provides the plug-in's texts from ExplorerUIMessages.properties beside this class.
 */
public class ExplorerUIMessages {

	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.sap.sdb.tools.ui.explorer.ExplorerUIMessages");

	private ExplorerUIMessages() {
	}

	/**
	 * A missing key shows as !key!.
	 */
	public static String getString(String key) {
		try {
			return bundle.getString(key);
		}
		catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
