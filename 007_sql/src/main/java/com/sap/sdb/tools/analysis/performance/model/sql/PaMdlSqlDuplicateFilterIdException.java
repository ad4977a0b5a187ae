package com.sap.sdb.tools.analysis.performance.model.sql;

/**
 * Exception thrown if an attempt has been made to set the id's of two or more filter to the same value.
 *
 */
public class PaMdlSqlDuplicateFilterIdException extends Exception {

  /** Serial version UID. */
  static final long serialVersionUID = 2007012904L;

  /**
   * The constructors only forward to Exception; no conflicting id is stored on the exception.
   */
  public PaMdlSqlDuplicateFilterIdException() { }
  public PaMdlSqlDuplicateFilterIdException(String msg) { super(msg); }
  public PaMdlSqlDuplicateFilterIdException(String msg, Throwable cause) { super(msg, cause); }

}
