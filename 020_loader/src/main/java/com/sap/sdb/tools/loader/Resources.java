/*
 * Gives static access to one resource bundle, which is loaded when the class is initialised, plus
 * a helper that turns URL syntax errors into unchecked exceptions. createInstance and
 * destroyInstance must alternate, or they throw IllegalStateException.
 */
package com.sap.sdb.tools.loader;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Resources {

  private static Resources sResources = null;

  private static final String BUNDLE_NAME = "com.sap.sdb.tools.loader/loaderres";

  /**
   * getBundle runs during class initialisation, so a missing bundle makes the first use of this
   * class fail.
   */
  public static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("com.sap.sdb.tools.loader/loaderres");

  public static URL newURL(String url_name) {
    try {
      return new URL(url_name);
    } catch (MalformedURLException e) {
      throw new RuntimeException("Malformed URL " + url_name, e);
    }
  }

  public static synchronized void createInstance() {
    if (sResources != null) {
      throw new IllegalStateException("Resources singleton already created.");
    } else {
      sResources = new Resources();
    }
  }

  public static synchronized void destroyInstance() {
    if (sResources == null) {
      throw new IllegalStateException("Resources singleton not created.");
    } else {
      sResources = null;
    }
  }

  public static String getString(String key) {
    try {
      return RESOURCE_BUNDLE.getString(key);
    } catch (MissingResourceException e) {
      // A char plus a String concatenates, so a missing key "x" yields "!x!" rather than an
      // exception.
      return '!' + key + '!';
    }
  }
}
