package com.sap.sdb.tools.ui.sqlstudio;

/**
 * This is Logger for SQL Studio logs
 *
 */
public interface ISQLStudioLogger {

  /**
   * Logs error message
   *
   * @param message
   */
  public void logConsoleError(String message);

  /**
   * Logs message
   *
   * @param message
   */
  public void logConsole(String message);

  /**
   * Logs error message
   *
   * @param e
   */
  public void logConsole(Exception e);

}
