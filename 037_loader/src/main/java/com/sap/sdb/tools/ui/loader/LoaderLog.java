package com.sap.sdb.tools.ui.loader;

import com.sap.sdb.tools.core.logging.SdbLogger;

/**
 * Central logging facility for Loader Plug-in.
 */
public class LoaderLog{

  /**
   * Fetched once at class initialization; getLogger always returns this instance.
   */
  private static SdbLogger m_Logger = LoaderUIPlugin.getLogger();

  public final static SdbLogger getLogger()

  {

    return m_Logger;

  }

}
