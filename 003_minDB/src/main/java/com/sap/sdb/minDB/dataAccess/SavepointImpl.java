/*
 * Savepoint log entry identified by a number and an optional name; unnamed savepoints show only
 * their number in toString.
 */
package com.sap.sdb.minDB.dataAccess;

import com.sap.sdb.minDB.util.Console;
import com.sap.sdb.minDB.util.ErrorMsg;

import java.sql.SQLException;
import java.sql.Savepoint;

public class SavepointImpl extends Logentry implements Savepoint {

    private int		m_id;
    private String	m_name;

    SavepointImpl(int id, String name) {
	m_id = id;
	m_name = name;
    }

    public int getSavepointId() throws SQLException {
        return m_id;
    }

    public String getSavepointName() throws SQLException {
	// Unnamed savepoints have no name to return, so asking for one raises an error.
	if (m_name == null) {
	    throw ErrorMsg.conversionError("Unnamed savepoint");
	}
        return m_name;
    }

    void printContents(Console console, String text) {
	console.writeLineFeedAndLine("   " + text + this.toString());
    }

    public String toString() {
	return (m_name == null) ? ("Savepoint(" + m_id + ")") :
	    ("Savepoint(" + m_id + "): " + m_name);
    }
}
