/*
 * Builds and runs catalog queries against the database's domain (or sysdd) system tables to list
 * schemas, tables, indexes, procedures, functions, triggers, sequences, domains and synonyms, and
 * to grant or check table privileges. Most listing methods ask hasSchema for the server version
 * and, on servers that predate schemas, rewrite lowercase schemaname to owner. Most also pass
 * their SQL through makeFilter, which expands a semicolon-separated name filter into an OR of LIKE
 * conditions with one pattern per bind parameter. Parameters are then bound in placeholder order:
 * a fixed schema first where the query starts with one, then the filter patterns, then the session
 * user for any union part. Returned ResultSets keep their statement open, so the caller must close
 * them.
 */
package com.sap.sdb.tools.core.sql;

import com.sap.sdb.tools.core.Logger;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class JdbcExtended implements SQLStatements {

	/**
	 * Error code of the one SQLException that isTableGranted swallows instead of rethrowing.
	 */
	private static final int MAXDB_SQL_ERROR_UNKOWN_COLUMN = -4005;
	
	/**
	 * The spaces on both sides are part of the marker: makeFilter splits a filter only when the
	 * SQL contains exactly this text, so a query ending in "LIKE ?" with nothing after it falls
	 * back to a single pattern.
	 */
	private static final String LIKE = " LIKE ? ";

	/**
	 * Only these lowercase spellings are swapped by replaceAll, so uppercase column names such as
	 * OWNER in select lists stay untouched on servers without schemas.
	 */
	static final String SCHEMA_NAME_LOWER = "schemaname";
	static final String OWNER_LOWER = "owner";

	/**
	 * Put in ? around input, final output may look like: (?) or (?) or ( ? or ? ) return array of [0] -> sql, rest of
	 * array the filters, one by one. Note filter is separated by ';', each may by quoted by double quotes
	 */
	private static String[] makeFilter(String sql, String filter) {
		Vector<String> filters = new Vector<String>();
		if ((filter != null) && (filter.length() >= 1)) {
			// The column name is found by walking back from the marker to the previous space, so
			// the SQL must have the form "... column LIKE ? ...".
			int likePos = sql.indexOf(LIKE);
			if (likePos > 0) { // may be modified
				String tmpSQL = sql.substring(0, likePos);
				int likeColPos = tmpSQL.lastIndexOf(' ');
				// Keeps the leading space, e.g. " indexname", so that likeColumn + LIKE matches
				// the original text exactly when it is replaced later.
				String likeColumn = sql.substring(likeColPos, likePos);
				String newLike = " ( ";
				int start = 0;
				// Tracks whether the scan is inside double quotes, so a semicolon inside "x;y"
				// does not split the filter.
				boolean quoated = false;
				// A trailing separator makes sure the last piece is emitted by the same split
				// logic as the others.
				if (!filter.endsWith(";"))
					filter = filter + ";";
				int length = filter.length();
				for (int i = 0; i < length; i++) {
					if (filter.charAt(i) == '"')
						quoated = !quoated;
					// A split happens at an unquoted semicolon, or at the final appended semicolon
					// even while a quote is still open.
					if (filter.charAt(i) == ';' && (!quoated || i == length - 1)) {
						// With an unclosed quote the final semicolon is kept in the piece, e.g.
						// "\"a;b" becomes the pattern "a;b;%".
						if (quoated)
							i++;
						String oneFilter = filter.substring(start, i);
						// Empty pieces from doubled or leading separators (";;A") are skipped and
						// add neither a pattern nor a LIKE term.
						if (oneFilter.length() > 0) {
							if (oneFilter.startsWith("\""))
								oneFilter = oneFilter.substring(1);
							if (oneFilter.endsWith("\""))
								oneFilter = oneFilter.substring(0, oneFilter.length() - 1);
							// Each pattern becomes a prefix match, e.g. "ABC" becomes "ABC%", and
							// a pattern already ending in % is left alone.
							if (!oneFilter.endsWith("%"))
								oneFilter = oneFilter + "%";
							filters.add(oneFilter);
							// Adds one LIKE placeholder per kept pattern, so the placeholder count
							// matches ret.length - 1.
							newLike = newLike + likeColumn + LIKE + " or ";
						}
						start = i + 1;
						quoated = false;
					}// end of if
				}
				// A filter made only of separators is treated like an empty filter.
				if (filters.isEmpty())
					return new String[] { sql, "%" };
				if (start > 0) {
					// Drops the trailing " or " (four characters) left after the last term.
					newLike = newLike.substring(0, newLike.length() - 4);
				}
				newLike = newLike + " ) ";
				// Example: filter "A;B" on "... WHERE indexname LIKE ? union ..." gives "... WHERE
				// (  indexname LIKE ?  or  indexname LIKE ?  ) union ..." with patterns "A%" and
				// "B%".
				sql = sql.replace(likeColumn + LIKE, newLike);
				String[] ret = new String[1 + filters.size()];
				ret[0] = sql;
				for (int i = 0; i < filters.size(); i++) {
					ret[i + 1] = filters.get(i);
				}
				return ret;
			} else {
				// No splitting is done here, so the whole filter, semicolons included, is bound as
				// one pattern.
				if (!filter.endsWith("%"))
					filter = filter + "%";
				return new String[] { sql, filter };
			}
		} else {
			// A null or empty filter matches everything via the single pattern "%".
			return new String[] { sql, "%" };
		}
	}

	/**
	 * Lists schema names that own indexes matching the filter, joined with the user's own schema
	 * (or user name on older servers); with showOnlyOwn only the latter is queried.
	 */
	public static ResultSet getIndexSchemas(UM_SessionSQL session, String filter, boolean showOnlyOwn) throws Exception {
		String tmp = "";
		boolean hasSchemas = hasSchema(session);
		if (showOnlyOwn) {
			if (!hasSchemas)
				tmp = "SELECT username FROM domain.users WHERE username = ?";
			else
				tmp = "SELECT schemaname from domain.schemas WHERE owner = ?";
		} else {
			tmp = "SELECT DISTINCT schemaname FROM domain.indexes WHERE indexname LIKE ?";
			if (!hasSchemas) {
				// On older servers the index query reads the owner column instead; the rewrite
				// runs before the union is appended, so only the first part is changed.
				tmp = tmp.replaceAll(SCHEMA_NAME_LOWER, OWNER_LOWER);
				tmp = tmp + " union (SELECT username FROM domain.users WHERE username = ?) ORDER BY 1";
			} else
				tmp = tmp + " union (SELECT schemaname from domain.schemas WHERE owner = ?) ORDER BY 1";
		}
		PreparedStatement stmt = null;
		if (showOnlyOwn) {
			if (Logger.getLogger().isDebug())
				Logger.getLogger().debug("getIndexSchemas:" + tmp);
			stmt = session.getConnection().prepareStatement(tmp);
			stmt.setString(1, removeQuotes(session.getConnectionKey().getUserName()));
		} else {
			// The filter patterns occupy placeholders 1..n because the LIKE comes before the
			// union's owner placeholder.
			String[] filtersAndSQL = makeFilter(tmp, filter);
			if (Logger.getLogger().isDebug())
				Logger.getLogger().debug("getIndexSchemas:" + filtersAndSQL[0]);
			stmt = session.getConnection().prepareStatement(filtersAndSQL[0]);
			int i = 1;
			for (i = 1; i < filtersAndSQL.length; i++) {
				stmt.setString(i, filtersAndSQL[i]);
			}
			// After the loop i equals filtersAndSQL.length, which is the placeholder right after
			// the last pattern, used for the union's owner.
			stmt.setString(i, removeQuotes(session.getConnectionKey().getUserName()));
		}
		return stmt.executeQuery();
	}

	/**
	 * Without schema support both branches select the current user's name, so showOnlyOwn makes no
	 * difference there.
	 */
	public static ResultSet getSchemas(UM_SessionSQL session, boolean showOnlyOwn) throws Exception {
		String tmp = "";
		boolean hasSchemas = hasSchema(session);
		String owner = removeQuotes(session.getConnectionKey().getUserName());

		if (showOnlyOwn) {
			if (!hasSchemas)
				tmp = "SELECT username FROM domain.users WHERE username = ?";
			else
				tmp = "SELECT schemaname from domain.schemas WHERE owner = ?";
		} else {
			if (!hasSchemas)
				tmp = "SELECT username FROM domain.users WHERE username = ?";
			else
				tmp = "SELECT schemaname from domain.schemas";
		}
		if (Logger.getLogger().isDebug())
			Logger.getLogger().debug("getSchemas:" + tmp);
		PreparedStatement stmt = session.getConnection().prepareStatement(tmp);
		// Only the unfiltered all-schemas query has no placeholder, so the owner is bound in every
		// other case.
		if (showOnlyOwn || !hasSchemas)
			stmt.setString(1, owner);
		return stmt.executeQuery();
	}

	/**
	 * isSysDD only has an effect on servers with schemas; otherwise the older-server branches are
	 * used whatever the flag.
	 */
	public static ResultSet getTableSchemas(UM_SessionSQL session, String filter, boolean isSysDD, boolean showOnlyOwn)
			throws Exception {
		String tmp = "";
		boolean hasSchemas = hasSchema(session);
		if (!isSysDD || !hasSchemas) {
			if (!hasSchemas) {
				if (showOnlyOwn) {
					tmp = "SELECT username FROM domain.users WHERE username = ?";
				} else {
					// Only tables with a non-empty privileges column are listed, so tables the
					// user cannot access are left out.
					tmp = "SELECT DISTINCT schemaname FROM domain.tables WHERE tablename"
							+ LIKE
							+ "AND privileges is not NULL AND privileges != ''";
					tmp = tmp.replaceAll(SCHEMA_NAME_LOWER, OWNER_LOWER);
					tmp = tmp + " union (SELECT username FROM domain.users WHERE username = ?) ORDER BY 1";
				}
			} else {
				if (showOnlyOwn)
					tmp = "SELECT schemaname from domain.schemas WHERE owner = ?";
				else
					tmp = "SELECT DISTINCT schemaname FROM domain.tables WHERE tablename"
							+ LIKE
							+ "AND privileges is not NULL AND privileges != '' union (SELECT schemaname from domain.schemas WHERE owner = ?) ORDER BY 1";
			}
		} else {
			if (showOnlyOwn)
				tmp = "SELECT schemaname from domain.schemas WHERE owner = ?";
			else {
				tmp = "SELECT DISTINCT schemaname FROM domain.tables WHERE tablename"
						+ LIKE
						+ "AND privileges is not NULL AND privileges != ''";
				// Moves only the tables query to sysdd; the union with domain.schemas is added
				// afterwards and so keeps its domain qualifier.
				tmp = tmp.replaceAll("domain.", "sysdd.");
				// The parentheses keep the sysdd query a separate operand of the union ahead of
				// ORDER BY.
				tmp = "(" + tmp + ")" + " union (" + "SELECT schemaname from domain.schemas WHERE owner = ?" + ") ORDER BY 1";
			}
		}
		PreparedStatement stmt = null;
		if (showOnlyOwn) {
			if (Logger.getLogger().isDebug())
				Logger.getLogger().debug("getTableSchemas:" + tmp);
			stmt = session.getConnection().prepareStatement(tmp);
			stmt.setString(1, removeQuotes(session.getConnectionKey().getUserName()));
		} else {
			String[] filtersAndSQL = makeFilter(tmp, filter);
			if (Logger.getLogger().isDebug())
				Logger.getLogger().debug("getTableSchemas:" + filtersAndSQL[0]);
			stmt = session.getConnection().prepareStatement(filtersAndSQL[0]);
			int i = 1;
			for (i = 1; i < filtersAndSQL.length; i++) {
				stmt.setString(i, filtersAndSQL[i]);
			}
			stmt.setString(i, removeQuotes(session.getConnectionKey().getUserName()));
		}
		return stmt.executeQuery();
	}

	/**
	 * Lists index and table names in one schema whose index name matches the filter, sorted
	 * case-insensitively.
	 */
	public static ResultSet getIndexes(UM_SessionSQL session, String schema, String filter) throws SQLException {
		String tmp = "SELECT indexname,tablename FROM domain.indexes WHERE schemaname = ? AND indexname" + LIKE
				+ "ORDER BY UPPER(indexname)";
		if (!hasSchema(session))
			tmp = tmp.replaceAll(SCHEMA_NAME_LOWER, OWNER_LOWER);
		String[] filtersAndSQL = makeFilter(tmp, filter);
		if (Logger.getLogger().isDebug())
			Logger.getLogger().debug("getIndexes:" + filtersAndSQL[0]);
		PreparedStatement stmt = session.getConnection().prepareStatement(filtersAndSQL[0]);
		// The schema placeholder comes before the LIKE, so it takes position 1 and the patterns
		// are shifted to positions 2..n+1.
		stmt.setString(1, schema);
		int i = 1;
		for (i = 1; i < filtersAndSQL.length; i++) {
			stmt.setString(i + 1, filtersAndSQL[i]);
		}
		return stmt.executeQuery();
	}

	/**
	 * Same structure as getIndexSchemas, over dbprocedures and dbprocname.
	 */
	public static ResultSet getProcedureSchemas(UM_SessionSQL session, String filter, boolean showOnlyOwn)
			throws UM_Exception, SQLException {
		String tmp = "";
		boolean hasSchemas = hasSchema(session);

		if (showOnlyOwn) {
			if (!hasSchemas)
				tmp = "SELECT username FROM domain.users WHERE username = ?";
			else
				tmp = "SELECT schemaname from domain.schemas WHERE owner = ?";
		} else {
			tmp = "SELECT DISTINCT schemaname FROM domain.dbprocedures WHERE dbprocname LIKE ?";
			if (!hasSchemas) {
				tmp = tmp.replaceAll(SCHEMA_NAME_LOWER, OWNER_LOWER);
				tmp = tmp + " union (SELECT username FROM domain.users WHERE username = ?) ORDER BY 1";
			} else
				tmp = tmp + " union (SELECT schemaname from domain.schemas WHERE owner = ?) ORDER BY 1";
		}
		PreparedStatement stmt = null;
		if (showOnlyOwn) {
			if (Logger.getLogger().isDebug())
				Logger.getLogger().debug("getProcedureSchemas:" + tmp);
			stmt = session.getConnection().prepareStatement(tmp);
			stmt.setString(1, removeQuotes(session.getConnectionKey().getUserName()));
		} else {
			String[] filtersAndSQL = makeFilter(tmp, filter);
			if (Logger.getLogger().isDebug())
				Logger.getLogger().debug("getProcedureSchemas:" + filtersAndSQL[0]);
			stmt = session.getConnection().prepareStatement(filtersAndSQL[0]);
			int i = 1;
			for (i = 1; i < filtersAndSQL.length; i++) {
				stmt.setString(i, filtersAndSQL[i]);
			}
			stmt.setString(i, removeQuotes(session.getConnectionKey().getUserName()));
		}
		return stmt.executeQuery();
	}

	/**
	 * Lists procedure names in one schema matching the filter; the schema is bound first, then the
	 * patterns.
	 */
	public static ResultSet getProcedures(UM_SessionSQL session, String schema, String filter) throws SQLException {
		String tmp = "SELECT dbprocname FROM domain.dbprocedures WHERE schemaname = ? "+" AND dbprocname"+ LIKE+
				"ORDER BY UPPER(dbprocname)";
		if (!hasSchema(session))
			tmp = tmp.replaceAll(SCHEMA_NAME_LOWER, OWNER_LOWER);
		String[] filtersAndSQL = makeFilter(tmp, filter);
		if (Logger.getLogger().isDebug())
			Logger.getLogger().debug("getProcedures:" + filtersAndSQL[0]);
		PreparedStatement stmt = session.getConnection().prepareStatement(filtersAndSQL[0]);
		stmt.setString(1, schema);
		int i = 1;
		for (i = 1; i < filtersAndSQL.length; i++) {
			stmt.setString(i + 1, filtersAndSQL[i]);
		}
		return stmt.executeQuery();
	}

	/**
	 * Lists trigger and table names in one schema matching the filter; parameters are bound as in
	 * getIndexes.
	 */
	public static ResultSet getTriggers(UM_SessionSQL session, String schema, String filter) throws SQLException {
		String tmp = "SELECT triggername,tablename FROM domain.triggers WHERE schemaname ="+"  ? AND triggername"
				+ LIKE+
				"ORDER BY UPPER(triggername)";
		if (!hasSchema(session))
			tmp = tmp.replaceAll(SCHEMA_NAME_LOWER, OWNER_LOWER);
		String[] filtersAndSQL = makeFilter(tmp, filter);
		if (Logger.getLogger().isDebug())
			Logger.getLogger().debug("getTriggers:" + filtersAndSQL[0]);
		PreparedStatement stmt = session.getConnection().prepareStatement(filtersAndSQL[0]);
		stmt.setString(1, schema);
		int i = 1;
		for (i = 1; i < filtersAndSQL.length; i++) {
			stmt.setString(i + 1, filtersAndSQL[i]);
		}
		return stmt.executeQuery();
	}

	/**
	 * Lists sequence names in one schema matching the filter; parameters are bound as in
	 * getIndexes.
	 */
	public static ResultSet getSequences(UM_SessionSQL session, String schema, String filter) throws SQLException {
		String tmp = "SELECT sequence_name FROM domain.sequences WHERE schemaname ="+"  ? AND sequence_name"
				+ LIKE
				+ "ORDER BY UPPER(sequence_name)";
		if (!hasSchema(session))
			tmp = tmp.replaceAll(SCHEMA_NAME_LOWER, OWNER_LOWER);
		String[] filtersAndSQL = makeFilter(tmp, filter);
		if (Logger.getLogger().isDebug())
			Logger.getLogger().debug("getSequences:" + filtersAndSQL[0]);
		PreparedStatement stmt = session.getConnection().prepareStatement(filtersAndSQL[0]);
		stmt.setString(1, schema);
		int i = 1;
		for (i = 1; i < filtersAndSQL.length; i++) {
			stmt.setString(i + 1, filtersAndSQL[i]);
		}
		return stmt.executeQuery();
	}

	/**
	 * Same structure as getIndexSchemas, over triggers and triggername.
	 */
	public static ResultSet getTriggerSchemas(UM_SessionSQL session, String filter, boolean showOnlyOwn)
			throws UM_Exception, SQLException {
		String tmp = "";
		boolean hasSchemas = hasSchema(session);

		if (showOnlyOwn) {
			if (!hasSchemas)
				tmp = "SELECT username FROM domain.users WHERE username = ?";
			else
				tmp = "SELECT schemaname from domain.schemas WHERE owner = ?";
		} else {
			tmp = "SELECT DISTINCT schemaname FROM domain.triggers WHERE triggername LIKE ?";
			if (!hasSchemas) {
				tmp = tmp.replaceAll(SCHEMA_NAME_LOWER, OWNER_LOWER);
				tmp = tmp + " union (SELECT username FROM domain.users WHERE username = ?) ORDER BY 1";
			} else
				tmp = tmp + " union (SELECT schemaname from domain.schemas WHERE owner = ?) ORDER BY 1";
		}
		PreparedStatement stmt = null;
		if (showOnlyOwn) {
			if (Logger.getLogger().isDebug())
				Logger.getLogger().debug("getTriggerSchemas:" + tmp);
			stmt = session.getConnection().prepareStatement(tmp);
			stmt.setString(1, removeQuotes(session.getConnectionKey().getUserName()));
		} else {
			String[] filtersAndSQL = makeFilter(tmp, filter);
			if (Logger.getLogger().isDebug())
				Logger.getLogger().debug("getTriggerSchemas:" + filtersAndSQL[0]);
			stmt = session.getConnection().prepareStatement(filtersAndSQL[0]);
			int i = 1;
			for (i = 1; i < filtersAndSQL.length; i++) {
				stmt.setString(i, filtersAndSQL[i]);
			}
			stmt.setString(i, removeQuotes(session.getConnectionKey().getUserName()));
		}
		return stmt.executeQuery();
	}

	/**
	 * Same structure as getIndexSchemas, over sequences and sequence_name.
	 */
	public static ResultSet getSequenceSchemas(UM_SessionSQL session, String filter, boolean showOnlyOwn)
			throws UM_Exception, SQLException {
		String tmp = "";
		boolean hasSchemas = hasSchema(session);

		if (showOnlyOwn) {
			if (!hasSchemas)
				tmp = "SELECT username FROM domain.users WHERE username = ?";
			else
				tmp = "SELECT schemaname from domain.schemas WHERE owner = ?";
		} else {
			tmp = "SELECT DISTINCT schemaname FROM domain.sequences WHERE sequence_name LIKE ?";
			if (!hasSchemas) {
				tmp = tmp.replaceAll(SCHEMA_NAME_LOWER, OWNER_LOWER);
				tmp = tmp + " union (SELECT username FROM domain.users WHERE username = ?) ORDER BY 1";
			} else
				tmp = tmp + " union (SELECT schemaname from domain.schemas WHERE owner = ?) ORDER BY 1";
		}
		PreparedStatement stmt = null;
		if (showOnlyOwn) {
			if (Logger.getLogger().isDebug())
				Logger.getLogger().debug("getSequenceSchemas:" + tmp);
			stmt = session.getConnection().prepareStatement(tmp);
			stmt.setString(1, removeQuotes(session.getConnectionKey().getUserName()));
		} else {
			String[] filtersAndSQL = makeFilter(tmp, filter);
			if (Logger.getLogger().isDebug())
				Logger.getLogger().debug("getSequenceSchemas:" + filtersAndSQL[0]);
			stmt = session.getConnection().prepareStatement(filtersAndSQL[0]);
			int i = 1;
			for (i = 1; i < filtersAndSQL.length; i++) {
				stmt.setString(i, filtersAndSQL[i]);
			}
			stmt.setString(i, removeQuotes(session.getConnectionKey().getUserName()));
		}
		return stmt.executeQuery();
	}

	/**
	 * Lists owner, name and type of tables in one schema whose names match the filter, optionally
	 * restricted to the given types.
	 */
	public static ResultSet getTables(UM_SessionSQL session, String schema, String filter, String[] types,
			boolean isSysDD) throws SQLException {
		String tmp = "SELECT OWNER,TABLENAME,TYPE FROM domain.tables WHERE schemaname = ? AND tablename LIKE ?";
		if (types != null) {
			tmp += " and (";
			// Each type is quoted as a string literal with its single quotes doubled, since the
			// types are placed in the SQL text rather than bound.
			for (int i = 0; i < types.length; i++)
				tmp += " type = '" + escapeLiteral(types[i]) + "' or";
			// Strips the final "or", e.g. {"TABLE","VIEW"} gives " and ( type = 'TABLE' or type =
			// 'VIEW'  )".
			tmp = tmp.substring(0, tmp.length() - 2);
			tmp += " )";
		}
		tmp += " ORDER BY UPPER(tablename)";
		boolean hasSchemas = hasSchema(session);
		if (!hasSchemas)
			tmp = tmp.replaceAll(SCHEMA_NAME_LOWER, OWNER_LOWER);
		// sysdd is used only when schemas exist, matching the rule in getTableSchemas.
		if (isSysDD && hasSchemas)
			tmp = tmp.replaceAll("domain.", "sysdd.");
		String[] filtersAndSQL = makeFilter(tmp, filter);
		if (Logger.getLogger().isDebug())
			Logger.getLogger().debug("getTables:" + filtersAndSQL[0]);
		PreparedStatement stmt = session.getConnection().prepareStatement(filtersAndSQL[0]);
		// The schema is placeholder 1; the type conditions add no placeholders, so the patterns
		// follow at 2..n+1.
		stmt.setString(1, schema);
		for (int i = 1; i < filtersAndSQL.length; i++) {
			stmt.setString(i + 1, filtersAndSQL[i]);
		}
		return stmt.executeQuery();
	}

	public static ResultSet getDomains(UM_SessionSQL session, String filter) throws SQLException {
		// This SQL ends in "LIKE ?" with no trailing space, so makeFilter takes its single-pattern
		// branch and the filter is not split on semicolons.
		String[] filtersAndSQL = makeFilter("SELECT OWNER,DOMAINNAME FROM domains WHERE DOMAINNAME LIKE ?", filter);
		if (Logger.getLogger().isDebug())
			Logger.getLogger().debug("getDomains:" + filtersAndSQL[0]);
		PreparedStatement stmt = session.getConnection().prepareStatement(filtersAndSQL[0]);
		for (int i = 1; i < filtersAndSQL.length; i++)
			stmt.setString(i, filtersAndSQL[i]);
		return stmt.executeQuery();
	}

	/**
	 * Returns null instead of a ResultSet when the server lacks schemas, so callers must check for
	 * null.
	 */
	public static ResultSet getFunctionSchemas(UM_SessionSQL session, String filter, boolean showOnlyOwn)
			throws UM_Exception, SQLException {
		String tmp = "";
		boolean hasSchemas = hasSchema(session);

		if (!hasSchemas)
			return null;
		if (showOnlyOwn)
			tmp = "SELECT schemaname from domain.schemas WHERE owner = ?";
		else
			tmp = "SELECT DISTINCT schemaname FROM domain.functions WHERE FUNCTIONNAME"
					+ LIKE
					+ "union (SELECT schemaname from domain.schemas WHERE owner = ?) ORDER BY 1";
		PreparedStatement stmt = null;
		if (showOnlyOwn) {
			if (Logger.getLogger().isDebug())
				Logger.getLogger().debug("getFunctionSchemas:" + tmp);
			stmt = session.getConnection().prepareStatement(tmp);
			stmt.setString(1, removeQuotes(session.getConnectionKey().getUserName()));
		} else {
			String[] filtersAndSQL = makeFilter(tmp, filter);
			if (Logger.getLogger().isDebug())
				Logger.getLogger().debug("getFunctionSchemas:" + filtersAndSQL[0]);
			stmt = session.getConnection().prepareStatement(filtersAndSQL[0]);
			int i = 1;
			for (i = 1; i < filtersAndSQL.length; i++) {
				stmt.setString(i, filtersAndSQL[i]);
			}
			stmt.setString(i, removeQuotes(session.getConnectionKey().getUserName()));
		}
		return stmt.executeQuery();
	}

	/**
	 * Like getDomains, the SQL ends in "LIKE ?", so the filter is bound as one pattern; the schema
	 * takes placeholder 1.
	 */
	public static ResultSet getFunctions(UM_SessionSQL session, String schema, String filter) throws SQLException {
		String tmp = "SELECT FUNCTIONNAME FROM functions WHERE schemaname =  ? AND  FUNCTIONNAME LIKE ?";
		if (!hasSchema(session))
			tmp = tmp.replaceAll(SCHEMA_NAME_LOWER, OWNER_LOWER);
		String[] filtersAndSQL = makeFilter(tmp, filter);
		if (Logger.getLogger().isDebug())
			Logger.getLogger().debug("getFunctions:" + filtersAndSQL[0]);
		PreparedStatement stmt = session.getConnection().prepareStatement(filtersAndSQL[0]);
		stmt.setString(1, schema);
		for (int i = 1; i < filtersAndSQL.length; i++)
			stmt.setString(i + 1, filtersAndSQL[i]);
		return stmt.executeQuery();
	}

	/**
	 * True only for server versions above 7.5, e.g. 7.6 or 8.0 gives true and 7.5 gives false; the
	 * metadata is read again on each call.
	 */
	public static boolean hasSchema(UM_SessionSQL session) throws SQLException {
		boolean ret = false;
		DatabaseMetaData meta = session.getConnection().getMetaData();
		int major = meta.getDatabaseMajorVersion();
		int minor = meta.getDatabaseMinorVersion();
		if (major > 7 || (major == 7 && minor > 5))
			ret = true;
		return ret;
	}

	/**
	 * Identifiers cannot be bound as parameters, so each name is double-quoted with embedded
	 * quotes doubled before it is placed in the statement text.
	 */
	public static void grantTable(UM_SessionSQL session, String schema, String name, String repUser)
			throws SQLException {
		String cmd = "grant select,insert,update,delete on " + " \"" + escapeIdentifier(schema)
		+ "\".\"" + escapeIdentifier(name) + "\"" + " to " + "\"" + escapeIdentifier(repUser) + "\"";
		if (Logger.getLogger().isDebug())
			Logger.getLogger().debug("grantTable:" + cmd);
		PreparedStatement stmt = session.getConnection().prepareStatement(cmd);
		try {
			stmt.execute();
		} finally {
			// The statement is closed even when the grant fails, and the exception still
			// propagates.
			stmt.close();
		}
	}

	/**
	 * True only when select, insert and update each appear in some row granted to repUser or
	 * PUBLIC; delete is not checked.
	 */
	public static boolean isTableGranted(UM_SessionSQL session, String schema, String name, String repUser)
			throws SQLException {
		boolean retSelect = false, retInsert = false, retUpdate = false;
		if (Logger.getLogger().isDebug())
			Logger.getLogger().debug("isTableGranted:select privilege from domain.tableprivileges "
					+ "WHERE schemaname = ? AND tablename=? AND (grantee = ? or grantee = 'PUBLIC')");
		PreparedStatement stmt = session.getConnection().prepareStatement(
				"select privilege from domain.tableprivileges "
				+ "WHERE schemaname = ? AND tablename=? AND (grantee = ? or grantee = 'PUBLIC')");
		stmt.setString(1, schema);
		stmt.setString(2, name);
		stmt.setString(3, repUser);
		ResultSet result = null;
		try {
			result = stmt.executeQuery();
			if (result == null)
				return false;
			// Privileges may come from several rows, so the flags are collected across all rows
			// before they are combined.
			while (result.next()) {
				if (result.getString("privilege").equalsIgnoreCase("select"))
					retSelect = true;
				if (result.getString("privilege").equalsIgnoreCase("insert"))
					retInsert = true;
				if (result.getString("privilege").equalsIgnoreCase("update"))
					retUpdate = true;
			}// end of while
		} catch (SQLException ex) {
			// This error code results in a false return instead of an exception; any other
			// SQLException is rethrown after cleanup.
			if (ex.getErrorCode() != MAXDB_SQL_ERROR_UNKOWN_COLUMN)
				throw ex;
		} finally {
			// Close failures are ignored so they cannot hide the result or the original exception.
			if (result != null)
				try {
					result.close();
				} catch (SQLException ex) {
				}
			try {
				stmt.close();
			} catch (SQLException ex) {
			}
		}
		return retSelect && retInsert && retUpdate;
	}

	/**
	 * Lists owner and name of public synonyms matching the filter; there is no leading
	 * placeholder, so the patterns start at 1.
	 */
	public static ResultSet getPublicSynonyms(UM_SessionSQL session, String filter) throws SQLException {
		String tmp = "select OWNER,synonymname from domain.synonyms WHERE PUBLIC = 'YES' AND synonymname"
				+ LIKE
				+ "order by UPPER(synonymname)";
		if (!hasSchema(session))
			tmp = tmp.replaceAll(SCHEMA_NAME_LOWER, OWNER_LOWER);
		String[] filtersAndSQL = makeFilter(tmp, filter);
		if (Logger.getLogger().isDebug())
			Logger.getLogger().debug("getPublicSynonyms:" + filtersAndSQL[0]);
		PreparedStatement stmt = session.getConnection().prepareStatement(filtersAndSQL[0]);
		for (int i = 1; i < filtersAndSQL.length; i++) {
			stmt.setString(i, filtersAndSQL[i]);
		}
		return stmt.executeQuery();
	}
	
	/**
	 * Fetches one procedure's definition by exact schema and name; no LIKE, so makeFilter is not
	 * used.
	 */
	public static ResultSet getProcedureDefinition(UM_SessionSQL session, String schema, String procedureName) throws SQLException{
		String tmp = "SELECT definition,package,createdate,createtime FROM domain.dbprocedures WHERE schemaname = ? AND dbprocname = ?";
		if (!hasSchema(session)) {
			tmp = tmp.replaceAll(SCHEMA_NAME_LOWER, OWNER_LOWER);
		}
		if (Logger.getLogger().isDebug())
			Logger.getLogger().debug("getProcedureDefinition:" + tmp);
		PreparedStatement stmt = session.getConnection().prepareStatement(tmp);
		stmt.setString(1, schema);
		stmt.setString(2, procedureName);
		return stmt.executeQuery();
	}
	
	/**
	 * Fetches one function's definition by exact schema and name, with the column rewrite applied
	 * on older servers.
	 */
	public static ResultSet getFunctionDefinition(UM_SessionSQL session, String schema, String functionName) throws SQLException{
		String tmp = "SELECT definition,createdate,createtime FROM domain.functions WHERE schemaname = ? AND functionname = ?";
		if (!hasSchema(session)) {
			tmp = tmp.replaceAll(SCHEMA_NAME_LOWER, OWNER_LOWER);
		}
		if (Logger.getLogger().isDebug())
			Logger.getLogger().debug("getFunctionDefinition:" + tmp);
		PreparedStatement stmt = session.getConnection().prepareStatement(tmp);
		stmt.setString(1, schema);
		stmt.setString(2, functionName);
		return stmt.executeQuery();
	}
	
	/**
	 * Trigger names are matched together with their table name, so three exact-match parameters
	 * are bound.
	 */
	public static ResultSet getTriggerDefinition(UM_SessionSQL session, String schema, String triggerName, String tableName) throws SQLException{
		String tmp = "SELECT definition,createdate,createtime FROM domain.triggers WHERE schemaname = ? AND triggername = ? and tablename = ?";
		if (!hasSchema(session)) {
			tmp = tmp.replaceAll(SCHEMA_NAME_LOWER, OWNER_LOWER);
		}
		if (Logger.getLogger().isDebug())
			Logger.getLogger().debug("getTriggerDefinition:" + tmp);
		PreparedStatement stmt = session.getConnection().prepareStatement(tmp);
		stmt.setString(1, schema);
		stmt.setString(2, triggerName);
		stmt.setString(3, tableName);
		return stmt.executeQuery();
	}
	
	/**
	 * Strips one pair of surrounding double quotes, e.g. "\"ADMIN\"" becomes "ADMIN", because user
	 * names bound as parameters are compared against unquoted catalog values; a value quoted on
	 * one side only is returned unchanged.
	 */
	private static String removeQuotes(String input) {
    	if((input != null) && (input.length()>=1)){
    		if(input.charAt(0) == '"' && input.charAt(input.length()-1) == '"')
    			input = input.substring(1, input.length()-1);
    	}
    	return input; 
    }

	// doubles embedded double quotes so the value stays inside a quoted identifier
	private static String escapeIdentifier(String input) {
		if (input == null)
			return null;
		// Example: a"b becomes a""b, which the server reads back as a"b inside "...".
		return input.replace("\"", "\"\"");
	}

	// doubles embedded single quotes so the value stays inside a string literal
	private static String escapeLiteral(String input) {
		if (input == null)
			return null;
		// Example: O'Brien becomes O''Brien inside '...'.
		return input.replace("'", "''");
	}

}
