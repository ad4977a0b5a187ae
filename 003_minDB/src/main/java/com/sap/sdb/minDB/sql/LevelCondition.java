package com.sap.sdb.minDB.sql;

import com.sap.sdb.minDB.common.DatabaseRow;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableMetaData;
import com.sap.sdb.minDB.util.Console;

import java.sql.SQLException;

/**
 * This class represents a level in the where cause. The elements of the level reference the
 * first sub condition.
 */

class LevelCondition extends AnyCondition {
  /**
   * While open, new conditions become the level's first sub condition; once closed,
   * setNextAndCondition passes them on through setUpperLevelNextAndCondition.
   */
  private boolean          m_isClosed;
  /** the first sub condition of the level, may be anything */
  private AnyCondition     m_firstSub;
  private AnyCondition     m_andClauseHead;
  private LevelCondition   m_upperLevel;

  /**
   * create a level.
   */
  LevelCondition(AnyCondition parent, AnyCondition andHead, LevelCondition upper) {
    super(parent);
    m_isClosed   = false;
    m_firstSub   = null;
    m_andClauseHead = andHead;
    m_upperLevel = upper;
  }

  /**
   * Set the end of the level.
   */
  LevelCondition closeGetUpperLevel() throws SQLException {
    m_isClosed = true;
    // -1 stands for no table number, so only a real number is handed to the head of the and clause
    // when the level ends.
    int tabNo = super.getAndClauseTabNo();
    if (tabNo != -1) {
      m_andClauseHead.setAndClauseTabNo(tabNo);
    }
    return m_upperLevel;
  }

  /**
   * @return the first condition in the and clause.
   */
  AnyCondition getAndClauseHead() {
    return m_andClauseHead;
  }

  /**
   * @return the first element in the level.
   */
  AnyCondition getFirstSub() {
    return m_firstSub;
  }

  /**
   * @return the following element in the and clause.
   */
  AnyCondition getNextAndCondition() {
    // An open level is still being filled, so its next element is its own first sub condition;
    // after closing, the and chain continues behind the level.
    if (m_isClosed) {
      return super.getNextAndCondition();
    }
    return m_firstSub;
  }

  /**
   * @return the SQL string for this condition. null if the sub conditions
   *         deliver no qualification.
   *
   * @param table the table meta data.
   */
  String getQualification(DatabaseTableMetaData table, boolean mainCond)  throws SQLException {
    // The level content is rendered as a main condition, so it carries no leading AND; the
    // surrounding parentheses keep its grouping inside the outer clause.
    String rtn = m_firstSub.getQualification(table, true);
    if (rtn == null) {
      return null;
    }
    String and = mainCond ? "" : " AND ";
    return and + "(" + rtn + ")";
  }

  /**
   * Check whether a row pointed to by a result set iterator fits to the condition.
   *
   * @return whether the row fits to the condition.
   *
   * @param dr one row per table of the statement.
   */
  boolean matches(DatabaseRow [] dr) throws SQLException {
    // An empty level (no first sub) does not restrict the row; otherwise both the level content
    // and the rest of the and chain must match.
    if ((m_firstSub != null) && (! m_firstSub.matches(dr))) {
      return false;
    }
    return super.matches(dr);
  }

  /**
   * Write the condition to a console.
   *
   * @param dos     the console.
   * @param indent  indentation for lines
   */
  void printConditions(Console dos, String indent) {
    dos.writeLine(indent + "Level open " + " (tab " + super.getAndClauseTabNo() + ")");
    if (m_firstSub != null) {
      m_firstSub.printConditions(dos, indent + "|   ");
    }
    dos.writeLine(indent + "Level close");
    AnyCondition nextCond = super.getNextAndCondition();
    if (nextCond != null) {
      dos.writeLine(indent + "AND");
      nextCond.printConditions(dos, indent);
    }
  }

  /**
   * set the table identifier number of the condition.
   */
  void setAndClauseTabNo(int tabNo) throws SQLException {
    // -1 carries no table number, so nothing is set or propagated.
    if (tabNo == -1) {
      return;
    }
    super.setAndClauseTabNo(tabNo);
    m_andClauseHead.setAndClauseTabNo(tabNo);
    // Propagation climbs through the enclosing levels and stops at the outermost one, whose upper
    // level is null.
    if (m_upperLevel != null) {
      m_upperLevel.setAndClauseTabNo(tabNo);
    }
  }

  /**
   * set the following condition of this level. The following condition
   * may be anything.
   */
  void setNextAndCondition(AnyCondition cond) {
    if (m_isClosed) {
      super.setUpperLevelNextAndCondition(cond);
    }
    else {
      m_firstSub = cond;
    }
  }
}
