package com.sap.sdb.tools.analysis.performance.model.sql;

/**
 * Exception thrown if a parameter of an SQL statement is not available.
 *
 */
public class PaMdlSqlParamNotAvailableException extends Exception {

  /** Serial version UID. */
  static final long serialVersionUID = 2007012904L;

  /** The statement for which a parameter is missing. */
  private String mSqlStatement;


  /**
   * The statement is stored apart from the message and returned as given by getSqlStatement. This
   * form leaves the message null.
   */
  public PaMdlSqlParamNotAvailableException(String statement) {
    mSqlStatement = statement;
  }

  public PaMdlSqlParamNotAvailableException(String msg, String statement) {
    super(msg);
    mSqlStatement = statement;
  }
  public PaMdlSqlParamNotAvailableException(String msg, Throwable cause, String statement) {
    super(msg, cause);
    mSqlStatement = statement;
  }

  public String getSqlStatement() { return mSqlStatement; }
}
