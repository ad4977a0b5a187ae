/*
 * Loads the rows of REPLICATION_UNITS in unit id order, keeping those whose trimmed name is among
 * the given names, or all of them when none are given, and counting the kept units of type 0 or 2
 * as outbound. The statement and connection are released even on failure, and a result with no
 * kept unit throws. getInUnits then picks the kept units that have both an inbound destination and
 * a password.
 */
package com.sap.sdb.syncMan.definition;

import com.sap.sdb.syncMan.util.ConnectionPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

/**
 * The installed units (REPLICATION_UNITS) this SyncService works for: all units, or those named.
 * Units of type 0 and 2 send (outbound), units of type 1 and 2 receive (inbound).
 */
public class ReplicationSchema
{
	private Vector m_units = new Vector();
	private int m_outUnitCount = 0;
	private Properties m_jndiProps;

	public ReplicationSchema(String[] units, boolean noConsumption, Properties jndiProps) throws SQLException
	{
		m_jndiProps = jndiProps;
		Connection con = ConnectionPool.getConnection();
		PreparedStatement stmt = null;
		try
		{
			stmt = con.prepareStatement("SELECT UNIT_ID, UNIT_NAME, UNIT_TYPE, IS_MASTER, INBOUND_DEST_ID, "
				+ "UNIT_INBOUND_DEST_PASS FROM \"" + ConnectionPool.getSchema() + "\".REPLICATION_UNITS ORDER BY UNIT_ID");
			ResultSet result = stmt.executeQuery();
			while (result.next())
			{
				Unit unit = new Unit();
				unit.m_unitID = result.getLong(1);
				unit.m_name = result.getString(2).trim();
				unit.m_type = result.getInt(3);
				unit.m_isMaster = result.getInt(4) == 1;
				// Destination and password may be SQL NULL; getString then returns null, which
				// trim passes through.
				unit.m_inDest = trim(result.getString(5));
				unit.m_inPass = trim(result.getString(6));
				// The filter runs after reading, so units not selected are neither stored nor
				// counted.
				if (!isSelected(units, unit.m_name))
					continue;
				m_units.add(unit);
				// Type 2 counts as outbound here as well as possibly inbound.
				if (unit.m_type == 0 || unit.m_type == 2)
					m_outUnitCount++;
			}
			result.close();
		}
		finally
		{
			// closing the statement also closes its result when the loop failed
			try
			{
				if (stmt != null)
					stmt.close();
			}
			finally
			{
				ConnectionPool.freeConnection(con);
			}
		}
		// Also thrown when units are installed but none match the given names.
		if (m_units.isEmpty())
			throw new SQLException("no replication unit installed");
	}

	private static String trim(String s)
	{
		return (s == null) ? null : s.trim();
	}

	/**
	 * Names are compared with exact, case-sensitive equals against the trimmed unit name.
	 */
	private static boolean isSelected(String[] units, String name)
	{
		if (units == null || units.length == 0)
			return true;
		for (int i = 0; i < units.length; i++)
			if (units[i].equals(name))
				return true;
		return false;
	}

	public int getOutUnitCount()
	{
		return m_outUnitCount;
	}

	/**
	 * @return the units that receive: inbound destination and its password set
	 */
	public Unit[] getInUnits()
	{
		Vector inUnits = new Vector();
		for (int i = 0; i < m_units.size(); i++)
		{
			Unit unit = (Unit) m_units.get(i);
			if (unit.m_inDest != null && unit.m_inPass != null)
				inUnits.add(unit);
		}
		// Builds a new array on each call, in unit id order.
		return (Unit[]) inUnits.toArray(new Unit[0]);
	}

	public Properties getJndiProps()
	{
		return m_jndiProps;
	}

	public static class Unit
	{
		private long m_unitID;
		private String m_name;
		private int m_type;
		private boolean m_isMaster;
		private String m_inDest;
		private String m_inPass;

		public long getUnitID() { return m_unitID; }
		public boolean isMaster() { return m_isMaster; }
		public String getInDest() { return m_inDest; }
		public String getInPass() { return m_inPass; }
	}
}
