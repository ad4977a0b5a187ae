package com.sap.sdb.minDB.sql;

import com.sap.sdb.minDB.common.DatabaseRow;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableMetaData;
import com.sap.sdb.minDB.util.Console;
import com.sap.sdb.minDB.util.ErrorMsg;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The OR condition of the where cause
 */

class OrCondition extends AnyCondition {

  private boolean       m_isClosed;

  /** whether setting the qualification parameters is skipped */
  private boolean       m_skipSetParam = true;

  private AnyCondition  m_leftOperand;
  private AnyCondition  m_rightOperand;

  /** the condition that precedes the or */
  private AnyCondition  m_andClauseHead;

  /** the level of the where cause */
  private LevelCondition  m_level;

  /**
   * Create an or condition.
   */
  OrCondition(AnyCondition head, LevelCondition level) throws SQLException {
    // An OR may touch only one table. The check runs before the head is rewired, so a rejected OR
    // leaves the chain unchanged.
    if (head.containsDifferentTables()) {
      throw ErrorMsg.notSupported("Different tables within an OR condition");
    }
    m_andClauseHead = head;
    m_level = level;
    // The head's current follower becomes the left operand, then this OR takes its place. The
    // order matters: read afterwards, the head's next condition would be this object.
    m_leftOperand = m_andClauseHead.getNextAndCondition();
    m_rightOperand = null;
    m_andClauseHead.setNextAndCondition(this);
  }

  /**
   * Closes the AND clause and returns the model
   * of the AND clause.
   */
  AnyCondition closeGetAndClauseHead() {
    m_isClosed = true;
    return m_andClauseHead;
  }

  /**
   * @return the SQL string for this condition. null if an operand
   *         is missing or delivers no qualification.
   *
   * @param tableMeta the table meta data.
   */
  String getSQL(DatabaseTableMetaData tableMeta) throws SQLException {
    // A missing operand yields no SQL text for the whole OR.
    if ((m_leftOperand == null) || (m_rightOperand == null)) {
      return null;
    }
    String leftQual = m_leftOperand.getQualification(tableMeta, true);
    String rightQual = m_rightOperand.getQualification(tableMeta, true);
    if ((leftQual == null) || (rightQual == null)) {
      return null;
    }
    return leftQual + " OR" + rightQual;
  }

  /**
   * Check whether a row pointed to by a result set iterator fits to the condition.
   *
   * @param results one row per table of the statement.
   */
  boolean matches(DatabaseRow [] results) throws SQLException {
    // A null operand counts as not matching; the rest of the and chain is checked only when at
    // least one operand matches.
    if (((m_leftOperand != null) && m_leftOperand.matches(results)) ||
        ((m_rightOperand != null) && m_rightOperand.matches(results))) {
      return super.matches(results);
    }
    return false;
  }

  /**
   * Write the condition to a console.
   *
   * @param dos     the console.
   * @param indent  indentation for lines
   */
  void printConditions(Console dos, String indent) {
    dos.writeLine(indent + "OR (tab " + super.getAndClauseTabNo() + ")");
    printSubConditions(dos, indent, "left", m_leftOperand);
    printSubConditions(dos, indent, "right", m_rightOperand);
    AnyCondition nextCond = super.getNextAndCondition();
    if (nextCond != null) {
      dos.writeLine(indent + "AND");
      nextCond.printConditions(dos, indent);
    }
  }

  /**
   * internal method to write a sub condition.
   */
  private void printSubConditions(Console dos, String indent, String sub, AnyCondition cond) {
    String msg = indent + "  " + sub + " or operand";
    if (cond == null) {
      dos.writeLine(msg + ": empty");
    }
    else {
      dos.writeLine(msg + " (tab " + cond.getAndClauseTabNo() + ")");
      cond.printConditions(dos, indent + "  |   ");
    }
  }

  /**
   * set the table identifier number of the condition.
   */
  void setAndClauseTabNo(int tabNo) throws SQLException {
    // -1 carries no table number, so nothing is checked or propagated.
    if (tabNo == -1) {
      return;
    }
    // The OR must use the same table as its left operand; any other number is rejected.
    if (tabNo != m_leftOperand.getAndClauseTabNo()) {
      throw ErrorMsg.notSupported("Different tables within an OR condition");
    }
    super.setAndClauseTabNo(tabNo);
    m_andClauseHead.setAndClauseTabNo(tabNo);
    // The number is also passed up to the enclosing level, which forwards it further upward.
    if (m_level != null) {
      m_level.setAndClauseTabNo(tabNo);
    }
  }

  /**
   * Set the parameters in the prepared statement.
   *
   * @param prepStmt the SQL prepared statement.
   * @param src      the input rows.
   * @param colNo    the first column number to be set as
   *                 a parameter value.
   * @param dos      the output console for error messages.
   *
   * @return the column number returned by the right operand.
   */
  int setQualificationParameters(PreparedStatement prepStmt, DatabaseRow [] src, int colNo, Console dos) throws SQLException {
    // While skipping, colNo passes through unchanged, so later conditions keep their parameter
    // numbering.
    if (m_skipSetParam) {
      return colNo;
    }
    // Left before right matches the operand order in getSQL, so parameter positions line up with
    // the generated text.
    colNo = m_leftOperand.setQualificationParameters(prepStmt, src, colNo, dos);
    colNo = m_rightOperand.setQualificationParameters(prepStmt, src, colNo, dos);
    return colNo;
  }

  /**
   * sets the following condition of the and clause.
   */
  void setNextAndCondition(AnyCondition cond) {
    // While open, the following condition becomes the right operand of this OR.
    if (m_isClosed) {
      super.setUpperLevelNextAndCondition(cond);
    }
    else {
      m_rightOperand = cond;
    }
  }
}
