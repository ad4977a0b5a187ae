package com.sap.sdb.syncMan.capture;

import com.sap.sdb.syncMan.message.RowSendMessage;
import com.sap.sdb.syncMan.util.SQLNames;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Describes one captured column: its capture ID, SQL type, key position, column group and
 * the constraints that decide which client units qualify for a captured value.
 */
class CaptureColDesc implements SQLNames {

	private String m_columnName;					// column name
	private long m_columnID;						// capture ID of column
	private int m_columnType, m_keyPos;				// column type / key position
	private int m_resultColNo;						// column in result set (less than 1 if not included)
	private boolean m_versioned, m_hasAnyConstraint;
	private Long m_columnGroupID;
	private CaptureColConstraint[] m_constraints = null;	// capture constraints

	private static final int NOKEY = -1;
	
	/**
	 * Constructs a new CaptureColDesc based on the column description result and the
	 * column names index of the captured result.
	 * The new object is added to the keyColList if it is a key column. 
	 * @param columnName name of this column
	 * @param colDescResult the query result describing this column
	 * @param colNameIndex the column names index of the query that created the captured result 
	 * @param keyColList list of all key columns in correct key order
	 * @throws SQLException in case of any database error
	 * @throws NullPointerException in case of colDescResult, colNameIndex or keyColList are null
	 * @throws SQLException in case of columnName cannot be found in colNameIndex 
	 */

	CaptureColDesc(String columnName, ResultSet colDescResult, HashMap colNameIndex, 
			LinkedList keyColList) throws SQLException {
		m_columnName = columnName;
		m_columnID = colDescResult.getLong("COLUMN_ID");
		m_columnType = colDescResult.getInt("SQL_TYPE");
		m_versioned = colDescResult.getInt("COLUMN_GROUP_VERSIONED") == 1;
		m_keyPos = colDescResult.getInt("KEY_POS");
		m_hasAnyConstraint = false;
		long groupID = colDescResult.getLong("COLUMN_GROUP_ID");
		// Versioned columns and group IDs -1 and -2 get no column group, so getColGroupID returns
		// null for them.
		m_columnGroupID = (m_versioned || groupID == -1L || groupID == -2L)
				? null : new Long(groupID);
		// colNameIndex maps column names to Integer result positions. A missing name throws
		// SQLException rather than leaving the column unplaced.
		Integer resultColNo = (Integer) colNameIndex.get(m_columnName);
		if (resultColNo == null) {
			throw new SQLException("unknown column name: " + m_columnName);
		}	// end if (resultColNo == null)
		m_resultColNo = resultColNo.intValue();
		// Key columns are appended in construction order and m_keyPos is not used for sorting, so
		// callers must construct them in ascending key order.
		if (m_keyPos != NOKEY) {
			keyColList.addLast(this);
		}	// end if (m_keyPos != NOKEY)
	}

	/**
	 * Attaches the given list of CaptureColConstraint objects to this CaptureColDesc.
	 * @param constraintList the constraints of this column; an empty list attaches nothing
	 */

	void addConstraintList(LinkedList constraintList) {
		if (constraintList.size() <= 0) {
			return;
		}	// end if (constraintList.size() <= 0)
		// Constraint order is kept, and unqualified client IDs are added to the message in this
		// order.
		m_hasAnyConstraint = true;
		m_constraints = new CaptureColConstraint[constraintList.size()];
		Iterator iter = constraintList.iterator();
		for (int i = 0; i < m_constraints.length; i++) {
			m_constraints[i] = (CaptureColConstraint) iter.next();
		}	// end for (int i = 0; i < m_constraints.length; i++)
	}

	/**
	 * Adds the column value at the given column number as after image to a given
	 * RowSendMessage; if constraints are attached, the client unit IDs violating them are
	 * added to the RowSendMessage as well.
	 * @param con the database connection
	 * @param captureRow the updated or inserted row
	 * @param colNo the column number within the given CaptureResultRow
	 * @param msg the RowSendMessage to receive the column value.
	 * @throws SQLException in case of any database error
	 */

	void addDataToMsg(Connection con, CaptureResultRow captureRow, int colNo, RowSendMessage msg) 
			throws SQLException {
		// Unqualified client IDs are added to msg before the column value. The violation count is
		// discarded here.
		if (m_constraints != null) {
			checkConstraints(con, captureRow, colNo, msg);
		}	// end if (m_constraints != null)
		msg.addColumn(m_columnID, m_columnType, captureRow, colNo, (byte) 1);		
	}

	/**
	 * Adds the column value to a given RowSendMessage if this column is part of the captured
	 * result row. For the after image, the attached constraints are checked and the violating
	 * client unit IDs are added to the RowSendMessage.
	 * @param con the database connection
	 * @param captureRow the updated or inserted row
	 * @param msg the RowSendMessage to receive the column value.
	 * @param imageType the image type of the added value (1 = after image, 0 = before image)
	 * @return number of unqualified clients due to constraint failures (0, if the column is not 
	 * part of the captured result row)
	 * @throws SQLException in case of any database error
	 */

	int addDataToMsg(Connection con, CaptureResultRow captureRow, RowSendMessage msg,
			byte imageType) throws SQLException {
		int unqualifiedClientsCount = 0;
		// A result column number below 1 means the column is not in the captured row, so nothing
		// is added and 0 is returned.
		if (m_resultColNo < 1) {
			return unqualifiedClientsCount;					// column not included in row result
		}	// end if (m_resultColNo < 1)
		// Only after images (1) are checked, so before-image values never unqualify a client unit.
		if (imageType == 1 && m_constraints != null) {
			// check constraints for updated / inserted column value
			unqualifiedClientsCount = checkConstraints(con, captureRow, m_resultColNo, msg);
		}	// end if (imageType == 1 && m_constraints != null)
		msg.addColumn(m_columnID, m_columnType, captureRow, m_resultColNo, imageType);
		return unqualifiedClientsCount;
	}

	/**
	 * Adds the column value of the given row as before image to the given message.
	 * @param row the updated row
	 * @param msg the RowSendMessage to receive the group before image
	 * @throws SQLException in case of any database error
	 */

	void addGroupBeforeImageToMsg(CaptureResultRow row, RowSendMessage msg) throws SQLException {
		// Unlike addDataToMsg, this does not skip columns outside the captured result row.
		msg.addColumn(m_columnID, m_columnType, row, m_resultColNo, (byte) 0);		
	}
		
	/**
	 * Checks if the given value of this column fulfills the attached column constraints. The
	 * method returns the number of violated constraints and adds the client unit IDs of the
	 * violated constraints to the given RowSendMessage. Must only be called if constraints are
	 * attached.
	 * <p>
	 * Simple comparisons are done in Java; IN, NOT IN and LIKE constraints are checked by
	 * the database.
	 * 
	 * @param con the database connection
	 * @param captureRow the (updated) row
	 * @param captureColNo the column number within the given CaptureResultRow
	 * @param msg the message to be filled with the constraint test results
	 * @return the number of failed constraint checks (i.e. number of unqualified client IDs added
	 * to msg)
	 * @throws SQLException in case of any database error
	 */

	private int checkConstraints(Connection con, CaptureResultRow captureRow, int captureColNo,
			RowSendMessage msg) throws SQLException {
		String colValue = captureRow.getString(captureColNo);
		// wasNull refers to the last value read, so it must follow getString directly.
		boolean isNull = captureRow.wasNull();
		int violationCount = 0;
		for (int i = 0; i < m_constraints.length; i++) {
			// Every constraint is checked even after a violation. A client unit whose constraints
			// fail twice is added and counted twice.
			Long unqualifiedClient = m_constraints[i].checkUnqualifiedClient(con, colValue, isNull, m_columnType);
			if (unqualifiedClient != null) {
				violationCount++;
				msg.addUnqualifiedClient(unqualifiedClient);
			}	// end if (unqualifiedClient != null)
		}	// end for (int i = 0; i < m_constraints.length; i++)
		return violationCount;
	}

	Long getColGroupID() {
		return m_columnGroupID;
	}

	long getID(){
		return m_columnID;
	}

	String getName(){
		return m_columnName;
	}

	boolean hasConstraint() {
		return m_hasAnyConstraint;
	}

	boolean isKeyCol() {
		return m_keyPos != NOKEY;
	}

	/**
	 * m_resultColNo is 1-based and the flag array 0-based, so column 3 reads colUpdateFlags[2]. A
	 * null array, a column not in the result or a column beyond its length counts as not updated.
	 */
	boolean isUpdatedCol(byte[] colUpdateFlags) {
		return (((colUpdateFlags != null) && (m_resultColNo >= 1) && (m_resultColNo <= colUpdateFlags.length))
				? colUpdateFlags[m_resultColNo - 1] == 1 : false);
	}

	boolean isVersionedCol() {
		return m_versioned;
	}

	/**
	 * Sets the key value of this column as parameter of both given statements, using the
	 * setter matching the column's SQL type.
	 */
	void setPrepStmtKeyCol(int paramNo, CaptureResultRow captureRow,
			PreparedStatement prepStmtDeleteShadowRows,
			PreparedStatement prepStmtSelectSourceRow) throws SQLException {
		// m_columnType holds java.sql.Types codes, for example 12 = VARCHAR and 93 = TIMESTAMP.
		// Both statements get the same value at the same paramNo, so their key parameter positions
		// must agree.
		switch (m_columnType) {
		case -5: case 4: case 5:					// BIGINT, INTEGER, SMALLINT
			long x = captureRow.getLong(m_resultColNo);
			prepStmtDeleteShadowRows.setLong(paramNo, x);
			prepStmtSelectSourceRow.setLong(paramNo, x);
			break;
		case 6: case 7: case 8:						// FLOAT, REAL, DOUBLE
			double y = captureRow.getDouble(m_resultColNo);
			prepStmtDeleteShadowRows.setDouble(paramNo, y);
			prepStmtSelectSourceRow.setDouble(paramNo, y);
			break;
		case -4: case -3: case -2:					// LONGVARBINARY, VARBINARY, BINARY
			byte[] b = captureRow.getBytes(m_resultColNo);
			prepStmtDeleteShadowRows.setBytes(paramNo, b);
			prepStmtSelectSourceRow.setBytes(paramNo, b);
			break;
		case -1: case 1: case 12:					// LONGVARCHAR, CHAR, VARCHAR
			String s = captureRow.getString(m_resultColNo);
			prepStmtDeleteShadowRows.setString(paramNo, s);
			prepStmtSelectSourceRow.setString(paramNo, s);
			break;
		case 91:									// DATE
			Date xd = captureRow.getDate(m_resultColNo);
			prepStmtDeleteShadowRows.setDate(paramNo, xd);
			prepStmtSelectSourceRow.setDate(paramNo, xd);
			break;
		case 92:									// TIME
			Time xt = captureRow.getTime(m_resultColNo);
			prepStmtDeleteShadowRows.setTime(paramNo, xt);
			prepStmtSelectSourceRow.setTime(paramNo, xt);
			break;
		case 93:									// TIMESTAMP
			Timestamp xts = captureRow.getTimestamp(m_resultColNo);
			prepStmtDeleteShadowRows.setTimestamp(paramNo, xts);
			prepStmtSelectSourceRow.setTimestamp(paramNo, xts);
			break;
		default:
			// Any other type is passed through getObject and setObject unchanged.
			Object obj = captureRow.getObject(m_resultColNo);
			prepStmtDeleteShadowRows.setObject(paramNo, obj);
			prepStmtSelectSourceRow.setObject(paramNo, obj);
		}	// end switch
	}	
}
