/*
 * Static helpers that run catalog queries on the session's connection and return either the open
 * ResultSet or one value read from it. Most queries are written with schemaname columns. When
 * hasSchema reports a server older than 7.6, they rewrite each "schemaname" substring to "owner"
 * before preparing. Methods that return a ResultSet leave both it and its PreparedStatement open,
 * so closing them is up to the caller. Methods that return a String or boolean close both in a
 * finally block. Each query calls hasSchema, which reads the database metadata again.
 */
package com.sap.sdb.tools.ui.sqlstudio.dbutil;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class JdbcExtended implements SQLStatements
{

	/**
	 * Passed to String.replaceAll, which treats the first argument as a regex; these plain letters
	 * match literally. Any substring matches, so "tableschemaname" also becomes "tableowner".
	 */
	static final String SCHEMA_NAME_LOWER = "schemaname";
	static final String OWNER_LOWER = "owner";

	public static String YES = "YES";

	/**
	 * The result has four columns on servers where hasSchema is true and three otherwise, since
	 * FILESTATE is only selected there. The schema argument is bound to owner or schemaname to
	 * match.
	 */
	public static ResultSet getIndexExtendedInfo(UM_SessionSQL session,
			String schema, String tablename, String indexname)
			throws SQLException
	{
		String tmp = "";
		if (!hasSchema(session))
		{
			tmp = "SELECT COMMENT,DISABLED,INDEX_USED FROM indexes where owner = ? and tablename = ? and indexname = ?";
		} else
		{
			tmp = "SELECT COMMENT,DISABLED,INDEX_USED,FILESTATE FROM indexes where schemaname = ? and tablename = ? and indexname = ?";

		}
		PreparedStatement stmt = session.getConnection().prepareStatement(tmp);

		stmt.setString(1, schema);
		stmt.setString(2, tablename);
		stmt.setString(3, indexname);
		ResultSet result = stmt.executeQuery();
		return result;
	}

	/**
	 * Returns one row per constraint on the table, with its name and definition text.
	 */
	public static ResultSet getConstraint(UM_SessionSQL session, String schema,
			String tablename) throws SQLException
	{
		String tmp = "SELECT CONSTRAINTNAME,DEFINITION FROM constraints where schemaname = ? and tablename = ?";
		if (!hasSchema(session))
		{
			// Turns "schemaname = ?" into "owner = ?"; binding order stays the same.
			tmp = tmp.replaceAll(SCHEMA_NAME_LOWER, OWNER_LOWER);
		}
		PreparedStatement stmt = session.getConnection().prepareStatement(tmp);
		stmt.setString(1, schema);
		stmt.setString(2, tablename);
		ResultSet result = stmt.executeQuery();
		return result;
	}

	public static ResultSet getOptimizerStatistic(UM_SessionSQL session,
			String schema, String tablename) throws SQLException
	{
		String tmp = "SELECT INDEXNAME,COLUMNNAME,DISTINCTVALUES,PAGECOUNT FROM sysdba.optimizerstatistics where schemaname = ? and tablename = ?";
		if (!hasSchema(session))
		{
			tmp = tmp.replaceAll(SCHEMA_NAME_LOWER, OWNER_LOWER);
		}
		PreparedStatement stmt = session.getConnection().prepareStatement(tmp);
		stmt.setString(1, schema);
		stmt.setString(2, tablename);
		ResultSet result = stmt.executeQuery();
		return result;
	}

	public static ResultSet getOptimizerStatisticTime(UM_SessionSQL session,
			String schema, String tablename) throws SQLException
	{
		String tmp = "SELECT COLUMNNAME,INDEXNAME,EXECUTED_AT,EXECUTION_START,EXECUTION_END FROM sysdba.sysupdstatlog where schemaname = ? and tablename = ?";
		if (!hasSchema(session))
		{
			tmp = tmp.replaceAll(SCHEMA_NAME_LOWER, OWNER_LOWER);
		}
		PreparedStatement stmt = session.getConnection().prepareStatement(tmp);
		stmt.setString(1, schema);
		stmt.setString(2, tablename);
		ResultSet result = stmt.executeQuery();
		return result;
	}

	public static ResultSet getExtendedTableAttributes(UM_SessionSQL session,
			String schema, String tablename) throws SQLException
	{
		// Joins sysinfo.files to domain.tables on fileid = tableid. On older servers the
		// unqualified schemaname filter becomes owner.
		String tmp = "SELECT tables.virtualkey,files.clustered,files.packed FROM sysinfo.files,domain.tables WHERE schemaname = ? and tablename = ? and files.fileid=tables.tableid";
		if (!hasSchema(session))
		{
			tmp = tmp.replaceAll(SCHEMA_NAME_LOWER, OWNER_LOWER);
		}
		PreparedStatement stmt = session.getConnection().prepareStatement(tmp);
		stmt.setString(1, schema);
		stmt.setString(2, tablename);
		ResultSet result = stmt.executeQuery();
		return result;
	}

	/**
	 * Reads the schemas and CREATEIN privileges granted to the given grantee.
	 */
	public static ResultSet getCreateInSchemas(UM_SessionSQL session,
			String grantee) throws SQLException
	{
		// Applies no version rewrite. The grantee loses one enclosing pair of double quotes, so
		// "\"USER1\"" is matched as USER1.
		PreparedStatement stmt = session.getConnection().prepareStatement(
				"SELECT schemaname,createin FROM domain.schemaprivileges where grantee = ? ORDER BY schemaname");
		stmt.setString(1, removeQuotes(grantee));
		ResultSet result = stmt.executeQuery();
		return result;
	}

	/**
	 * A null or empty owner selects only public synonyms and binds one parameter. Otherwise it
	 * filters by owner and binds two.
	 */
	public static ResultSet getSynonym(UM_SessionSQL session, String owner,
			String synonymName) throws SQLException
	{
		String tmp = null;
		if (owner == null || owner.length() < 1)
		{
			tmp = "SELECT tableschemaname,tablename,public,comment FROM domain.synonyms WHERE public= 'YES' AND synonymname = ?";
		} else
		{
			tmp = "SELECT tableschemaname,tablename,public,comment FROM domain.synonyms WHERE owner = ? AND synonymname = ?";
		}

		PreparedStatement stmt = null;
		if (hasSchema(session))
		{
			stmt = session.getConnection().prepareStatement(tmp);

		} else
		{
			// Also renames the selected tableschemaname column to tableowner, so the column names
			// in the result depend on the server version.
			tmp = tmp.replaceAll(SCHEMA_NAME_LOWER, OWNER_LOWER);
			stmt = session.getConnection().prepareStatement(tmp);
		}
		if (owner == null || owner.length() < 1)
		{
			stmt.setString(1, synonymName);
		} else
		{
			stmt.setString(1, owner);
			stmt.setString(2, synonymName);
		}
		ResultSet result = stmt.executeQuery();
		return result;
	}

	public static ResultSet getSequence(UM_SessionSQL session, String schema,
			String sequenceName) throws SQLException
	{
		String tmp = "SELECT min_value,max_value,increment_by,cycle_flag,cache_size,comment,last_number FROM domain.sequences WHERE schemaname = ? AND sequence_name = ?";

		if (!hasSchema(session))
		{
			tmp = tmp.replaceAll(SCHEMA_NAME_LOWER, OWNER_LOWER);
		}
		PreparedStatement stmt = session.getConnection().prepareStatement(tmp);
		stmt.setString(1, schema);
		stmt.setString(2, sequenceName);
		ResultSet result = stmt.executeQuery();
		return result;
	}

	/**
	 * Returns "" when no view matches. It returns null when the definition column is SQL NULL,
	 * because getString yields null for it.
	 */
	public static String getViewDefinition(UM_SessionSQL session, String schema,
			String viewname) throws SQLException
	{
		String viewDef = "";
		String tmp = "SELECT definition  FROM domain.viewdefs WHERE schemaname = ? AND viewname = ?";

		if (!hasSchema(session))
		{
			tmp = tmp.replaceAll(SCHEMA_NAME_LOWER, OWNER_LOWER);
		}
		PreparedStatement stmt = session.getConnection().prepareStatement(tmp);
		try
		{
		stmt.setString(1, schema);
		stmt.setString(2, viewname);
		ResultSet result = stmt.executeQuery();

		if (result == null)
		{
			return "";
		} else
		{
			// Only the first row is read; any further rows are ignored.
			if (result.next())
			{
				viewDef = result.getString("definition");
			}
			result.close();
		}
		} finally
		{
			stmt.close();
		}
		return viewDef;
	}

	public static ResultSet getViewCols(UM_SessionSQL session, String schema,
			String viewName) throws SQLException
	{
		String tmp = "SELECT tableschemaname,tablename,columnname,viewcolumnname FROM viewcolumns WHERE schemaname = ? AND viewname = ?";
		if (!hasSchema(session))
		{
			tmp = tmp.replaceAll(SCHEMA_NAME_LOWER, OWNER_LOWER);
		}
		PreparedStatement stmt = session.getConnection().prepareStatement(tmp);
		stmt.setString(1, schema);
		stmt.setString(2, viewName);
		ResultSet result = stmt.executeQuery();
		return result;
	}

	public static ResultSet getViewBaseTables(UM_SessionSQL session,
			String schema, String viewName) throws SQLException
	{
		String tmp = "SELECT tableschemaname,tablename  FROM domain.viewtables WHERE schemaname = ? AND viewname = ?";
		if (!hasSchema(session))
		{
			tmp = tmp.replaceAll(SCHEMA_NAME_LOWER, OWNER_LOWER);
			// Restores the select column after the rewrite. Traced: "SELECT tableschemaname ...
			// WHERE schemaname = ?" becomes "SELECT tableowner ... WHERE owner = ?", then "SELECT
			// tableschemaname ... WHERE owner = ?".
			tmp = tmp.replaceAll("tableowner", "tableschemaname");
		}
		PreparedStatement stmt = session.getConnection().prepareStatement(tmp);
		stmt.setString(1, schema);
		stmt.setString(2, viewName);
		ResultSet result = stmt.executeQuery();
		return result;
	}

	public static ResultSet getViewsOnTable(UM_SessionSQL session,
			String schema, String tableName) throws SQLException
	{
		// On older servers both the selected schemaname and the filtered tableschemaname are
		// rewritten, giving "SELECT owner,viewname ... WHERE tableowner = ?".
		String tmp = "SELECT schemaname,viewname  FROM domain.viewtables WHERE tableschemaname = ? AND tablename = ?";
		if (!hasSchema(session))
		{
			tmp = tmp.replaceAll(SCHEMA_NAME_LOWER, OWNER_LOWER);
		}
		PreparedStatement stmt = session.getConnection().prepareStatement(tmp);
		stmt.setString(1, schema);
		stmt.setString(2, tableName);
		ResultSet result = stmt.executeQuery();
		return result;
	}

	/**
	 * filter is bound as a LIKE pattern. A non-null types array adds an OR list of type literals.
	 * ORDER BY is added only in that case.
	 */
	public static ResultSet getTables(UM_SessionSQL session, String schema,
			String filter, String[] types) throws SQLException
	{
		String tmp = "SELECT tablename,type FROM domain.tables WHERE schemaname = ? and tablename LIKE ?";
		if (types != null)
		{
			tmp += " and (";
			for (int i = 0; i < types.length; i++)
			{
				// quotes in the type value are doubled to keep the SQL literal intact
				tmp += " type = '" + String.valueOf(types[i]).replace("'", "''") + "' or";
			}
			// Cuts the final "or" left by the loop. With types {"TABLE","VIEW"} the tail reads "
			// and ( type = 'TABLE' or type = 'VIEW'  ) ORDER BY tablename".
			tmp = tmp.substring(0, tmp.length() - 2);
			tmp += " )";
			tmp += " ORDER BY tablename";
		}
		if (!hasSchema(session))
		{
			tmp = tmp.replaceAll(SCHEMA_NAME_LOWER, OWNER_LOWER);
		}
		PreparedStatement stmt = session.getConnection().prepareStatement(tmp);
		stmt.setString(1, schema);
		stmt.setString(2, filter);
		ResultSet result = stmt.executeQuery();
		return result;
	}

	/**
	 * Returns null when no table matches the schema and name.
	 */
	public static String getTableType(UM_SessionSQL session, String schema,
			String table) throws SQLException
	{
		String tableType = null;
		String tmp = "SELECT type FROM domain.tables WHERE schemaname = ? and tablename = ?";
		if (!hasSchema(session))
		{
			tmp = tmp.replaceAll(SCHEMA_NAME_LOWER, OWNER_LOWER);
		}
		PreparedStatement stmt = session.getConnection().prepareStatement(tmp);
		try
		{
		stmt.setString(1, schema);
		stmt.setString(2, table);
		ResultSet result = stmt.executeQuery();
		if (result != null && result.next())
		{
			tableType = result.getString("type");
		}
		if (result != null)
		{
			result.close();
		}
		} finally
		{
			stmt.close();
		}
		return tableType;
	}

	/**
	 * Schema and table are placed into the text as quoted, escaped identifiers, because JDBC
	 * parameters cannot stand in for identifiers. The result is true when the table yields at
	 * least one row.
	 */
	public static boolean getHasData(UM_SessionSQL session, String schema,
			String table) throws SQLException
	{
		boolean hasData = true;
		PreparedStatement stmt = session.getConnection().prepareStatement(
				"select 1 from " + "\"" + CorePlugin.escapeIdentifier(schema) + "\"" + "." + "\"" + CorePlugin.escapeIdentifier(table) + "\"");
		try
		{
		ResultSet result = stmt.executeQuery();
		if (result == null || !result.next())
		{
			hasData = false;
		}
		if (result != null)
		{
			result.close();
		}
		} finally
		{
			stmt.close();
		}
		return hasData;
	}
	
	 
	/**
	 * True from version 7.6 upward. Traced: 7.5 gives false, 7.6 gives true, and 8.0 gives true
	 * through major > 7.
	 */
	public static boolean hasSchema(UM_SessionSQL session) throws SQLException
	{
		boolean ret = false;

		DatabaseMetaData meta = session.getConnection().getMetaData();
		int major = meta.getDatabaseMajorVersion();
		int minor = meta.getDatabaseMinorVersion();
		if ((major > 7) || (major == 7 && minor > 5))
		{
			ret = true;
		}
		return ret;
	}

	public static ResultSet getTableFileSize(UM_SessionSQL session,
			String schema, String tableName) throws SQLException
	{
		String tmp = "SELECT treeindexsize,treeleavessize,lobsize FROM sysinfo.files,domain.tables WHERE schemaname = ? and tablename = ? and files.fileid=tables.tableid";
		if (!hasSchema(session))
		{
			tmp = tmp.replaceAll(SCHEMA_NAME_LOWER, OWNER_LOWER);
		}
		PreparedStatement stmt = session.getConnection().prepareStatement(tmp);
		stmt.setString(1, schema);
		stmt.setString(2, tableName);
		ResultSet result = stmt.executeQuery();
		return result;
	}

	/**
	 * Strips one pair of double quotes only when both the first and last characters are quotes.
	 * "\"A\"" becomes A, while "\"A" and null are returned as given.
	 */
	public static String removeQuotes(String input)
	{
		if (input == null || input.length() < 1)
		{
			return input;
		}
		if (input.charAt(0) == '"' && input.charAt(input.length() - 1) == '"')
		{
			input = input.substring(1, input.length() - 1);
		}
		return input;
	}

	/**
	 * Queries domain.info_bad_indexes through its quoted mixed-case column names, with no version
	 * rewrite. Returns true as soon as one matching row exists.
	 */
	public static boolean get75BadIndexStatement(UM_SessionSQL session,
			String schema, String table, String index) throws SQLException
	{
		boolean indexIsBad = false;
		String tmp = "select \"Owner\",\"Table Name\",\"Index Name\" from domain.info_bad_indexes where \"Owner\" = ? and \"Table Name\" = ? and \"Index Name\" = ?";
		PreparedStatement stmt = session.getConnection().prepareStatement(tmp);
		try
		{
		stmt.setString(1, schema);
		stmt.setString(2, table);
		stmt.setString(3, index);
		ResultSet result = stmt.executeQuery();
		if (result != null && result.next())
		{
			indexIsBad = true;
		}
		if (result != null)
		{
			result.close();
		}
		} finally
		{
			stmt.close();
		}
		return indexIsBad;

	}

}
