package com.sap.sdb.tools.databasemanagement.internal;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class DM_Messages
{
	private static final String RESOURCE_BUNDLE = "com.sap.sdb.tools.databasemanagement.internal.DM_Messages"; //$NON-NLS-1$

	private static ResourceBundle bundle = ResourceBundle.getBundle(RESOURCE_BUNDLE);

	private DM_Messages()
	{
	}

	public static String format(String key, Object[] args)
	{
		return MessageFormat.format(getString(key), args);
	}

	public static String getString(String key)
	{
		try
		{
			return bundle.getString(key);
		}
		catch (MissingResourceException e)
		{
			// A missing key yields the key itself, so callers never get null or an exception here.
			return key;
		}
	}

	public static String getString(String key, String arg1)
	{
		try
		{
			// arg1 is inserted literally, so '$' and '\' in it are kept as they are.
			return bundle.getString(key).replace("%1", arg1);
		}
		catch (MissingResourceException e)
		{
			return key;
		}
	}

	public static String getString(String key, String arg1, String arg2)
	{
		try
		{
			// %1 is replaced first, so a %2 inside arg1 is also replaced by arg2.
			String s = bundle.getString(key).replace("%1", arg1);
			return s.replace("%2", arg2);
		}
		catch (MissingResourceException e)
		{
			return key;
		}
	}

	/**
	 * Gets the resource bundle for the current locale.
	 * @return the messages file, never <code>null<code/>
	 */
	public static ResourceBundle getBundle()
	{
		return bundle;
	}
}
