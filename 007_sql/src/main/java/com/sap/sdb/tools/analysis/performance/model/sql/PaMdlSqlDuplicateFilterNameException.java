package com.sap.sdb.tools.analysis.performance.model.sql;

/**
 * Exception thrown if an attempt has been made to add a filter with a name that is already used by another filter.
 *
 */
public class PaMdlSqlDuplicateFilterNameException extends Exception {

  /** Serial version UID. */
  static final long serialVersionUID = 2007012904L;

  /**
   * The constructors only forward to Exception; the conflicting name is carried only in the
   * message.
   */
  public PaMdlSqlDuplicateFilterNameException() { }
  public PaMdlSqlDuplicateFilterNameException(String msg) { super(msg); }
  public PaMdlSqlDuplicateFilterNameException(String msg, Throwable cause) { super(msg, cause); }

}
