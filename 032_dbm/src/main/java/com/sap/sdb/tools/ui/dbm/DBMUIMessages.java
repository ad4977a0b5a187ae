package com.sap.sdb.tools.ui.dbm;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Provides the plug-in's texts from DBMUIMessages.properties beside this class. %1 and %2 in a
 * text are replaced by the arguments.
 */
public class DBMUIMessages {

	private static final String RESOURCE_BUNDLE = "com.sap.sdb.tools.ui.dbm.DBMUIMessages"; //$NON-NLS-1$

	private static ResourceBundle bundle = ResourceBundle.getBundle(RESOURCE_BUNDLE);

	private DBMUIMessages() {
	}

	/**
	 * A missing key shows as !key!.
	 */
	public static String getString(String key) {
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	public static String getString(String key, String arg1) {
		return getString(key).replace("%1", String.valueOf(arg1));
	}

	public static String getString(String key, String arg1, String arg2) {
		return getString(key, arg1).replace("%2", String.valueOf(arg2));
	}

	/**
	 * Escapes a text for the form texts, which parse their text as markup.
	 */
	public static String toHTML(String text) {
		if (text == null) {
			return "";
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public static ResourceBundle getBundle() {
		return bundle;
	}
}
