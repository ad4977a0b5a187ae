package com.sap.sdb.syncMan.capture;

import com.sap.sdb.syncMan.util.DebugOutput;
import com.sap.sdb.syncMan.util.SQLNames;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Describes one constraint of a captured column for one client unit and checks whether a
 * given column value violates it.
 */
class CaptureColConstraint implements SQLNames {

	private boolean m_compareFirstValue;
	private Long m_clientUnitID;
	private int m_constraintType;
	private String m_constraintValue, m_constraintValue2 = null;

	CaptureColConstraint(ResultSet constraintResult) throws SQLException {
		m_clientUnitID = new Long(constraintResult.getLong("CLIENT_ID"));
		m_constraintType = constraintResult.getInt("CONSTRAINT_TYPE");
		m_constraintValue = constraintResult.getString("CONSTRAINT_VALUE1");
		// type 7 (between) needs the upper bound as second value
		m_constraintValue2 = (m_constraintType == 7)
				? constraintResult.getString("CONSTRAINT_VALUE2") : null;
		// types 8 (in), 9 (not in) and 10 (like) are checked by the database
		m_compareFirstValue = (m_constraintType != 8
				&& m_constraintType != 9
				&& m_constraintType != 10);
	}
	
	/**
	 * Returns null when the value satisfies this constraint, otherwise this constraint's client
	 * unit ID. A null value fails every constraint type.
	 */
	Long checkUnqualifiedClient(Connection con, String value, boolean isNull, int columnType) {
		if (isNull || value == null) {
			return m_clientUnitID; 
		}
		if (m_compareFirstValue) {
			// Numeric columns compare by number ("10" is above "9"), other columns as text.
			int compareResult = compare(value, m_constraintValue, columnType);
			switch (m_constraintType) {
			case 1:		// equal
				return (compareResult == 0) ? null : m_clientUnitID; 
			case 2:		// not equal
				return (compareResult != 0) ? null : m_clientUnitID; 
			case 3:		// value greater than constraint value
				return (compareResult > 0) ? null : m_clientUnitID; 
			case 4:		// value greater than or equal to constraint value
				return (compareResult >= 0) ? null : m_clientUnitID; 
			case 5:		// value less than constraint value
				return (compareResult < 0) ? null : m_clientUnitID; 
			case 6:		// value less than or equal to constraint value
				return (compareResult <= 0) ? null : m_clientUnitID; 
			case 7:		// between (inclusive)
				// A value below the lower bound fails without reading the upper bound.
				if (compareResult < 0) {
					return m_clientUnitID;
				}
				compareResult = compare(value, m_constraintValue2, columnType);
				return (compareResult <= 0) ? null : m_clientUnitID; 
			default:
				return m_clientUnitID;			// invalid constraint type
			}		
		}	// end if (m_compareFirstValue)
		if (m_constraintType == 10) {
			return matchesLike(con, value) ? null : m_clientUnitID;
		}	// end if (m_constraintType == 10)
		if (m_constraintType == 8 || m_constraintType == 9) {
			return matchesIn(con, value) ? null : m_clientUnitID;
		}	// end if (m_constraintType == 8 || m_constraintType == 9)
		return m_clientUnitID;			// invalid constraint type
	}
	
	private static int compare(String value, String constraintValue, int columnType) {
		switch (columnType) {
		case -6: case -5: case 2: case 3: case 4: case 5: case 6: case 7: case 8:	// TINYINT, BIGINT, NUMERIC, DECIMAL, INTEGER, SMALLINT, FLOAT, REAL, DOUBLE
			try {
				return new BigDecimal(value.trim()).compareTo(new BigDecimal(constraintValue.trim()));
			} catch (NumberFormatException ex) {
				// a value that is no number compares as text
			}
		}
		return value.compareTo(constraintValue);
	}

	private boolean matchesIn(Connection con, String value) {
		// Any single quote in the constraint list makes the value a quoted string literal.
		// Otherwise the value must parse as a number.
		String valueDelimiter = (m_constraintValue.indexOf("'") >= 0) ? "'" : ""; 
		// quotes inside a quoted literal are doubled; an unquoted literal must be numeric
		String literalValue;
		if (valueDelimiter.length() > 0) {
			literalValue = value.replace("'", "''");
		} else {
			literalValue = value.trim();
			try {
				new BigDecimal(literalValue);
			} catch (NumberFormatException ex) {
				// A non-numeric value against an unquoted list counts as no match, so the client
				// unit is unqualified for both IN and NOT IN.
				return false;
			}
		}
		String inToken = (m_constraintType == 8) ? " IN (" : " NOT IN (";
		String sql = new StringBuffer().append("SELECT dummy FROM dual WHERE ")
				.append(valueDelimiter).append(literalValue).append(valueDelimiter)
				.append(inToken).append(m_constraintValue).append(")").toString();
		return hasRow(con, sql);
	}

	private boolean matchesLike(Connection con, String value) {
		// quotes inside the quoted literal are doubled
		String sql = new StringBuffer().append("SELECT dummy FROM dual WHERE '")
			.append(value.replace("'", "''")).append("' LIKE '").append(m_constraintValue)
			.append("'").toString();
		return hasRow(con, sql);
	}

	private static boolean hasRow(Connection con, String sql) {
		try {
			Statement stmt = con.createStatement();
			try {
				ResultSet dummyResult = stmt.executeQuery(sql);
				// The query returns a row only when the WHERE predicate holds.
				boolean matches = dummyResult.next();
				dummyResult.close();
				return matches;
			} finally {
				stmt.close();
			}
		} catch (SQLException ex) {
			DebugOutput.printException(ex);
		}
		// A failing query counts as no match, so the client unit is reported unqualified.
		return false;
	}

}
