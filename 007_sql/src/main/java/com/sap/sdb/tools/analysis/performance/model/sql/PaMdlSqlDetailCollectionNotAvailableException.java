package com.sap.sdb.tools.analysis.performance.model.sql;

/**
 * Exception thrown if the detail collection is not available on the database at the current database connection.
 *
 */
public class PaMdlSqlDetailCollectionNotAvailableException extends Exception {

  /** Serial version UID. */
  static final long serialVersionUID = 2007012904L;

  /**
   * These constructors pass message and cause unchanged to Exception, so getMessage and getCause
   * return them.
   */
  public PaMdlSqlDetailCollectionNotAvailableException() { }
  public PaMdlSqlDetailCollectionNotAvailableException(String msg) { super(msg); }
  public PaMdlSqlDetailCollectionNotAvailableException(String msg, Throwable cause) { super(msg, cause); }

}
