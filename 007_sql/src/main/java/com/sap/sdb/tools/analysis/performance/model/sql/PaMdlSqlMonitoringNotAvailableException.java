package com.sap.sdb.tools.analysis.performance.model.sql;

/**
 * Exception thrown if the monitoring is not available on the database at the current database connection.
 *
 */
public class PaMdlSqlMonitoringNotAvailableException extends Exception {

  /** Serial version UID. */
  static final long serialVersionUID = 2007012904L;

  /**
   * The constructors forward to Exception; the default form leaves the message and cause null.
   */
  public PaMdlSqlMonitoringNotAvailableException() { }
  public PaMdlSqlMonitoringNotAvailableException(String msg) { super(msg); }
  public PaMdlSqlMonitoringNotAvailableException(String msg, Throwable cause) { super(msg, cause); }

}
