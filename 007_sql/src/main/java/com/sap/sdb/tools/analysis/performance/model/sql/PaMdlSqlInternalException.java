package com.sap.sdb.tools.analysis.performance.model.sql;

/**
 * Internal exception of the model.<br><br>
 * This is a wrapper for low level exceptions that should not be part of the model's interface.
 *
 */
public class PaMdlSqlInternalException extends Exception {

  /** Serial version UID. */
  static final long serialVersionUID = 2007012904L;

  /**
   * Pass the low-level exception as cause so it stays reachable through getCause.
   */
  public PaMdlSqlInternalException() { }
  public PaMdlSqlInternalException(String msg) { super(msg); }
  public PaMdlSqlInternalException(String msg, Throwable cause) { super(msg, cause); }

}
