/*
 * Lazily creates and caches one logger for this component and plugin id. Once creation succeeds,
 * later calls return the cached instance; while it fails, each call tries again and returns null.
 */
package com.sap.sdb.tools.ui.usermanagement;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.logging.SdbLogger;

public final class Log
{
  private static String  m_LoggerComponent = "Usermanagement";
  private static String  m_LoggerPlugin    = UM_UIPlugin.PLUGIN_ID;
  private static SdbLogger    m_Logger          = null;
  
  //----------------------------------------
  public static SdbLogger getLogger()
  //----------------------------------------
  {
    if (m_Logger != null)
      return m_Logger;

    try
    {
      m_Logger = CorePlugin.getDefault().getPluginLogger(m_LoggerComponent, m_LoggerPlugin);
    }
    catch (Exception e)
    {
      // The logger stays null if it cannot be created.
    }

    return m_Logger;    
  }

}
