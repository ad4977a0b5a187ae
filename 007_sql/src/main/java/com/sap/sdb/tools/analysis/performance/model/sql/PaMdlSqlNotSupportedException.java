package com.sap.sdb.tools.analysis.performance.model.sql;

/**
 * Exception thrown if the database connected does not support the requested functionality.
 *
 */
public class PaMdlSqlNotSupportedException extends Exception {

  /** Serial version UID. */
  static final long serialVersionUID = 2007012904L;

  /**
   * The constructors forward to Exception; a given cause is kept for getCause.
   */
  public PaMdlSqlNotSupportedException() { }
  public PaMdlSqlNotSupportedException(String msg) { super(msg); }
  public PaMdlSqlNotSupportedException(String msg, Throwable cause) { super(msg, cause); }

}
