/*
 * Base node of a singly linked chain of AND-ed conditions; each node points to the next through
 * m_nextAndCondition. Subclasses supply a node's SQL text and its matching. Here getSQL yields
 * nothing and matches just defers down the chain, so the chain-walking methods combine only what
 * subclasses contribute. getQualification and setQualificationParameters visit the nodes in the
 * same order, and each node also records which table its AND clause refers to.
 */
package com.sap.sdb.minDB.sql;

import com.sap.sdb.minDB.common.DatabaseRow;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableMetaData;
import com.sap.sdb.minDB.util.Console;

import java.sql.PreparedStatement;
import java.sql.SQLException;

//=====================================================================
class AnyCondition
//=====================================================================
{
  // Constants:
  //
  static final int UNDEF_TAB_NO = -1;
  /**
   * Table-number markers: UNDEF_TAB_NO until a table is recorded, and MULTI_TAB_NO once the clause
   * has seen two different tables.
   */
  static final int MULTI_TAB_NO = -2;
  // Instance variables:
  //
  private AnyCondition m_nextAndCondition = null;
  private int          m_andClauseTabNo = UNDEF_TAB_NO;
  private boolean      m_containsOrClause = false;


  AnyCondition()
  {
  }

  AnyCondition(int andClauseTabNo)
  {
    m_andClauseTabNo = andClauseTabNo;
  }

  /**
   * Appends this node after the given one by overwriting that node's successor, so anything
   * previously linked after it is no longer in the chain.
   */
  AnyCondition(AnyCondition nextAndCondition)
  {
    nextAndCondition.setNextAndCondition(this);
  }

  boolean containsDifferentTables()
  {
    return (m_andClauseTabNo == MULTI_TAB_NO);
  }

  boolean containsOrClause()
  {
    return m_containsOrClause;
  }

  String debug()
  {
    return (new StringBuffer()
                .append("AnyCondition (tab ")
                .append(m_andClauseTabNo)
                .append(")")).toString();
  }

  String debugRightOperand()
  {
    return null;
  }

  int getAndClauseTabNo()
  {
    return m_andClauseTabNo;
  }

  AnyCondition getNextAndCondition()
  {
    return m_nextAndCondition;
  }

  /**
   * Joins the chain's SQL fragments and puts " AND " before every fragment except the first
   * non-null one. A node with no SQL does not use up the first position. If A gives a=?, B gives
   * null and C gives c=?, the result is a=? AND c=?. Returns null when no node yields SQL.
   */
  String getQualification
           (DatabaseTableMetaData tableMetaData,
            boolean firstAndCondition)
    throws SQLException
  {
    String qual;
    boolean firstQual = firstAndCondition;

    qual = getSQL(tableMetaData);

    if (qual != null)
    {
      if (firstQual)
      {
        firstQual = false;
      }
      else
      {
        qual = new StringBuffer()
                       .append(" AND ")
                       .append(qual)
                       .toString();
      }
    }

    if (m_nextAndCondition != null)
    {
      String nextQual = m_nextAndCondition.getQualification
                                             (tableMetaData,firstQual);
      if (nextQual != null)
      {
        if (qual == null)
        {
          qual = nextQual;
        }
        else
        {
          qual = qual + nextQual;
        }
      }
    }

    return qual;
  }

  String getSQL(DatabaseTableMetaData tableMetaData)
    throws SQLException
  {
    return null;
  }

  /**
   * A base node matches everything, so the later nodes decide the result; an empty rest of chain
   * matches.
   */
  boolean matches(DatabaseRow record[])
    throws SQLException
  {
    if (m_nextAndCondition == null)
    {
      return true;
    }
    else
    {
      return m_nextAndCondition.matches(record);
    }
  }

  void printConditions(Console console, String initialSpaces)
  {
    console.writeLine(new StringBuffer()
                          .append(initialSpaces)
                          .append(debug())
                          .toString());

    if (m_nextAndCondition != null)
    {
      console.writeLine(new StringBuffer()
                            .append(initialSpaces)
                            .append("AND")
                            .toString());
      m_nextAndCondition.printConditions
                            (console, initialSpaces);
    }
  }

  /**
   * Starting from undefined, passing 2 records 2 and passing 2 again keeps it. Passing 3 then
   * gives MULTI_TAB_NO, which is never left. Passing UNDEF_TAB_NO changes nothing.
   */
  void setAndClauseTabNo(int andClauseTabNo)
    throws SQLException
  {
    if ((andClauseTabNo == UNDEF_TAB_NO) ||
        (m_andClauseTabNo == MULTI_TAB_NO))
    {
    }
    else
    if (m_andClauseTabNo == UNDEF_TAB_NO)
    {
      m_andClauseTabNo = andClauseTabNo;
    }
    else
    if (m_andClauseTabNo != andClauseTabNo)
    {
      m_andClauseTabNo = MULTI_TAB_NO;
    }
  }

  void setContainingOrClause()
    throws SQLException
  {
    m_containsOrClause = true;
  }

  void setNextAndCondition(AnyCondition nextAndCondition)
  {
    m_nextAndCondition = nextAndCondition;
  }

  /**
   * Only ConditionColCompare nodes bind values. Each returns the next free position, which is
   * handed down the chain, so the final result is the position after the last bound parameter.
   */
  int setQualificationParameters
        (PreparedStatement  prepStmt,
         DatabaseRow[]      paramRecord,
         int                paramPos,
         Console            console)
    throws SQLException
  {
    int nextParam = paramPos;

    if ((this instanceof ConditionColCompare))
    {
      nextParam = ((ConditionColCompare)this)
                                   .setPrepStmtParameter
                                      (prepStmt,paramRecord,nextParam,
                                       console);
    }

    if (m_nextAndCondition != null)
    {
      return m_nextAndCondition.setQualificationParameters
                                  (prepStmt,paramRecord,nextParam,
                                   console);
    }
    else
    {
      return nextParam;
    }
  }

  /**
   * Same assignment as setNextAndCondition, but final, so subclasses cannot override it.
   */
  final void setUpperLevelNextAndCondition(AnyCondition nextAndCondition)
  {
    m_nextAndCondition = nextAndCondition;
  }

  /**
   * Prints the combined qualification, then walks parameter binding with no statement, no record
   * and position 0. Any exception from either step is printed instead of thrown.
   */
  void verboseQualificationSQL
         (Console              console,
          DatabaseTableMetaData tableMetaData,
          int                   stmtNo)
  {
    try {
      console.writeLineFeedAndLine
                ( new StringBuffer()
                      .append("      ")
                      .append(stmtNo)
                      .append(" SQL: ")
                      .append(getQualification(tableMetaData,true))
                      .toString());

      setQualificationParameters(null,null,0,console);
    }
    catch (Exception e) {
      console.writeLine
                ( new StringBuffer()
                      .append("        --> ")
                      .append(e.toString())
                      .toString());
    }
  }


} // AnyCondition
