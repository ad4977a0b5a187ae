package com.sap.sdb.tools.analysis.performance.model.sql;

import com.sap.sdb.tools.core.logging.SdbLogger;

/**
 * Logger of the Performance Analysis model.
 *
 */
public class PaMdlSqlLog {

  /**
   * Read once at class load; if null then, it stays null until setLogger replaces it.
   */
  private static SdbLogger mLogger = Activator.getLogger();

  /**
   * @return logger of the PA model
   */
  public static SdbLogger getLogger() { return mLogger; }

  /**
   * Sets the logger of the PA model.
   * @param logger the logger to set
   */
  public static void setLogger(SdbLogger logger) {
    mLogger = logger;
  }

}
