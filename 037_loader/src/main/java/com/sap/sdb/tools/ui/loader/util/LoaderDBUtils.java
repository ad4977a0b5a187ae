/*
 * Queries a database session for its kernel version and for schema and table facts used by the
 * loader. The version string from the driver metadata is reduced to dotted digits, collapsed into
 * one integer and compared against fixed thresholds to answer the schema-support questions. Schema
 * lookups use the standard metadata call when no user is given and a driver-specific per-user call
 * otherwise. The schema and table lookups catch query failures, log them to the console and return
 * a default.
 */
package com.sap.sdb.tools.ui.loader.util;

import com.sap.dbtech.jdbc.DatabaseMetaDataBase;
import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

public class LoaderDBUtils {

	public static String getKernelVersion(UM_SessionSQL sqlSession) {
		String _version = "";

		try {
			String _szAux = null;
			_version = sqlSession.getDatabaseMetaData()
					.getDatabaseProductVersion();
			StringTokenizer _tokenizer = new StringTokenizer(_version, " ");
			StringTokenizer _versionTokenizer = null;
			while (_tokenizer.hasMoreTokens()) {
				_szAux = _tokenizer.nextToken();
				if (_szAux.equalsIgnoreCase("Kernel")
						|| _szAux.equalsIgnoreCase("Build"))
					continue;// Do not take these
				else {
					_versionTokenizer = new StringTokenizer(_szAux, ".");
					if (_versionTokenizer.countTokens() > 1) {
						_version = _szAux;
						continue;
					} else {
						_versionTokenizer = new StringTokenizer(_szAux, "-");
						if (_versionTokenizer.hasMoreTokens())
							_version = _version + "."
									+ _versionTokenizer.nextToken().substring(1);
					}
				}
			}

			_tokenizer = null;
			_versionTokenizer = null;

		} catch (SQLException ex) {
			CorePlugin.logConsole(ex);
		}

		return _version;
	}

	public static int getKernelVersionAsInt(UM_SessionSQL sqlSession) {
		int _versionAsInt = 0;
		String _version = getKernelVersion(sqlSession);
		String[] _tmpArray = _version.split("\\.");
		String _strippedVersion = "";

		for (int k = 0; k < _tmpArray.length; k++) {
			_strippedVersion += _tmpArray[k];
		}

		_versionAsInt = Integer.parseInt(_strippedVersion);

		return _versionAsInt;
	}

	public static int getKernelVersionAsInt(String version) {
		int _versionAsInt = 0;
		String[] _tmpArray = version.split("\\.");
		String _strippedVersion = "";

		for (int k = 0; k < _tmpArray.length; k++) {
			_strippedVersion += _tmpArray[k];
		}

		_versionAsInt = Integer.parseInt(_strippedVersion);

		return _versionAsInt;
	}

	/**
	 * Both overloads compare against the same fixed threshold, so a session and its collapsed
	 * version integer give the same answer.
	 */
	public static boolean isSchemaMappingPossible(UM_SessionSQL sqlSession) {
		int _version = getKernelVersionAsInt(sqlSession);
		return _version >= 760026 ? true : false;
	}

	public static boolean isSchemaMappingPossible(int version) {
		return version >= 760026 ? true : false;
	}

	/**
	 * Does the linked server support/have schemas (at least as virtual
	 * containers for the tables)?
	 */
	public static boolean supportsSchemas(UM_SessionSQL sqlSession) {
		int _version = getKernelVersionAsInt(sqlSession);
		return _version >= 760000 ? true : false;
	}

	/**
	 * Create a vector of string with all possible schemas
	 * 
	 */
	public static Vector getSchemas(UM_SessionSQL sqlSession, String userName) {
		// A TreeSet sorts the names and drops duplicates before they are copied into the returned
		// Vector; on failure, the names read so far are returned.
		TreeSet _schemaNames = new TreeSet();
		ResultSet _rs = null;
		try {
			if (null == userName) {
				_rs = sqlSession.getDatabaseMetaData().getSchemas();
			} else {
				// This cast expects the driver's tracing metadata wrapper; any other metadata
				// class throws, which the catch turns into a logged error and an empty result.
				DatabaseMetaDataBase dbmdb = ((DatabaseMetaDataBase) ((com.sap.dbtech.jdbc.trace.DatabaseMetaData) sqlSession
						.getConnection().getMetaData()).getInnermost());
				_rs = dbmdb.getSchemas(userName);
			}
			while (_rs.next())
				_schemaNames.add(_rs.getString("TABLE_SCHEM"));
		} catch (Exception ex) {
			CorePlugin.logConsoleError("Error in LoaderDBUtils::getSchemas: "
					+ ex.toString());
		}

		return new Vector(_schemaNames);
	}

	/**
	 * Return true if schemaName exists in the given database connection.
	 * 
	 */
	public static boolean existsSchema(UM_SessionSQL sqlSession,
			String userName, String schemaName) {
		ResultSet _rs = null;
		boolean _exists = false;
		// The match is exact and case-sensitive; a failed query, or a null schemaName met by a
		// row, is logged and reported as not existing.
		try {
			if (null == userName) {
				_rs = sqlSession.getDatabaseMetaData().getSchemas();
			} else {
				DatabaseMetaDataBase dbmdb = ((DatabaseMetaDataBase) ((com.sap.dbtech.jdbc.trace.DatabaseMetaData) sqlSession
						.getConnection().getMetaData()).getInnermost());
				_rs = dbmdb.getSchemas(userName);
			}
			// Try to find the schema in the list
			while (_rs.next())
				if (0 == schemaName.compareTo(_rs.getString("TABLE_SCHEM"))) {
					_exists = true;
					break;
				}
		} catch (Exception ex) {
			CorePlugin.logConsoleError("Error in LoaderDBUtils::existsSchema: "
					+ ex.toString());
		}
		return _exists;
	}

	/**
	 * Returns 0 on success and -1 when the schema name is null or empty or a query fails. It fills
	 * the existence flag, the CREATEIN grantees without duplicates, the owner and, when asked, the
	 * emptiness flag. When userName equals the schema name, existence is assumed without a query.
	 */
	public static int getSchemaParameters(UM_SessionSQL sqlSession,
			String userName, LoaderSchemaParameters parameters,
			boolean bCheckForEmptyness) {
		int rc = 0;

		if (null == parameters.m_SchemaName || 0
				== parameters.m_SchemaName.length())
			rc = -1;

		if (0 == rc) {
			// check if the schema exists
			if (null != userName && userName.equals(parameters.m_SchemaName)) {
				parameters.m_bSchemaExists = true;
			} else {
				parameters.m_bSchemaExists = LoaderDBUtils.existsSchema(
						sqlSession, userName, parameters.m_SchemaName);
			}

			// Only an existing schema is queried further; otherwise the result stays 0 and the
			// other fields are left untouched.
			if (true == parameters.m_bSchemaExists) {
				try {
					// search the information of the schema
					Statement _stmt = sqlSession.getConnection()
							.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE,
									ResultSet.CONCUR_READ_ONLY);

					String _stmtString = "SELECT GRANTEE FROM SCHEMAPRIVILEGES "
							+ "WHERE SCHEMANAME = "
							+ com.sap.sdb.tools.loader.util.LoaderIdentifier.makeLiteral(
									parameters.m_SchemaName)
							+ " and " + "CREATEIN = 'YES'";
					if (true == _stmt.execute(_stmtString)) {
						ResultSet _rs = _stmt.getResultSet();
						if (null != _rs) {
							while (_rs.next()) {
								String _grantee = _rs.getString("GRANTEE");
								if (false == parameters.m_SchemaCreateinGrantees
										.contains(_grantee))
									parameters.m_SchemaCreateinGrantees
											.add(_grantee);
							}
							_rs.close();
							_rs = null;
						}
					}

					parameters.m_SchemaOwner = getSchemaOwner(sqlSession,
							parameters.m_SchemaName);

					if (true == bCheckForEmptyness)
						parameters.m_bSchemaIsEmpty = isSchemaEmpty(sqlSession,
								userName, parameters.m_SchemaName);

				} catch (Exception ex) {
					CorePlugin
							.logConsoleError("Error in LoaderDBUtils::getSchemaParameters: "
									+ ex.toString());
					rc = -1;
				}
			}
		}

		return rc;
	}

	/**
	 * Reports empty when existsTable finds no TABLE in the schema; since existsTable returns false
	 * on failure, a failed lookup also reads as empty.
	 */
	public static boolean isSchemaEmpty(UM_SessionSQL sqlSession,
			String userName, String schemaName) {
		boolean _empty = false;

		try {
			// Just search for any table
			_empty = LoaderDBUtils
					.existsTable(sqlSession, userName, schemaName, null);

			// Empty if no table was found
			_empty = !_empty;

		} catch (Exception ex) {
			CorePlugin
					.logConsoleError("Error in LoaderDBUtils::isSchemaEmpty: "
							+ ex.toString());
		}
		return _empty;
	}

	/**
	 * Returns OWNER from the first matching row, or an empty string when no row matches or the
	 * query fails.
	 */
	public static String getSchemaOwner(UM_SessionSQL sqlSession,
			String schemaName) {
		String _owner = "";

		try {
			Statement _stmt = sqlSession.getConnection().createStatement(
					ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			String _stmtString = "SELECT OWNER FROM SCHEMAS WHERE SCHEMANAME = "
					+ com.sap.sdb.tools.loader.util.LoaderIdentifier.makeLiteral(schemaName);
			if (true == _stmt.execute(_stmtString)) {
				ResultSet _rs = _stmt.getResultSet();
				if (null != _rs) {
					if (true == _rs.next())
						_owner = _rs.getString("OWNER");
					_rs.close();
					_rs = null;
				}
			}
		} catch (Exception ex) {
			CorePlugin.logConsoleError(
					"Error in LoaderDBUtils::getSchemaOwner: " + ex.toString());
		}

		return _owner;
	}

	/**
	 * userName goes into the catalog argument of getTables and tableName into the name pattern;
	 * the result is true when at least one row of type TABLE comes back.
	 */
	public static boolean existsTable(UM_SessionSQL sqlSession, String userName,
			String schemaName, String tableName) {
		boolean _exists = false;
		ResultSet _result = null;
		String[] _TableTypes = new String[1];
		_TableTypes[0] = "TABLE";

		try {
			_result = sqlSession.getDatabaseMetaData().getTables(userName,
					schemaName, tableName, _TableTypes);
			_exists = _result.next();
			_result.close();
		} catch (Exception ex) {
			CorePlugin.logConsoleError(
					"Error in LoaderDBUtils::existsTable: " + ex.toString());
			_exists = false;
		}
		return _exists;
	}
}
