package com.sap.sdb.tools.analysis.performance.model.sql;

/**
 * Exception thrown if the analysis from which the detail analysis is to be created is not running.
 *
 */
public class PaMdlSqlAnalysisNotRunningException extends Exception {

  /** Serial version UID. */
  static final long serialVersionUID = 2007012904L;

  /**
   * All three constructors defer to Exception; the no-argument form leaves message and cause null.
   */
  public PaMdlSqlAnalysisNotRunningException() { }
  public PaMdlSqlAnalysisNotRunningException(String msg) { super(msg); }
  public PaMdlSqlAnalysisNotRunningException(String msg, Throwable cause) { super(msg, cause); }

}
