/*
 * Looks up UI texts by key in one resource bundle loaded when the class initializes, and formats
 * them with MessageFormat. A missing key is logged and not thrown. getString(key) then returns the
 * key wrapped in exclamation marks, and the two-argument version returns the caller's default.
 */
package com.sap.sdb.tools.ui.usermanagement;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Provides the plugin's texts from a resources properties file.
 * 
 */
public class UM_UIMessages
{

  private static final String RESOURCE_BUNDLE = "com.sap.sdb.tools.ui.usermanagement/UM_UIMessages";

  private static final ResourceBundle bundle = ResourceBundle.getBundle(RESOURCE_BUNDLE);

  private UM_UIMessages()
  {
  }

  public static String format( String key, Object[] args )
  {
    Log.getLogger().trace("");
    return MessageFormat.format(getString(key), args);
  }

  public static String getString( String key )
  {
    Log.getLogger().trace("");
    try
    {
      return bundle.getString(key);
    }
    catch( MissingResourceException e )
    {
      Log.getLogger().error(e.getMessage(), e);
      // For example, a missing key "title" yields "!title!", which format then uses as its
      // pattern.
      return '!' + key + '!';
    }
  }

  public static String getString( String key, String def )
  {
    Log.getLogger().trace("");
    try
    {
      return bundle.getString(key);
    }
    catch( MissingResourceException e )
    {
      Log.getLogger().error(e.getMessage(), e);
      return def;
    }
  }
}
