package com.sap.sdb.minDB.util;

import java.sql.SQLException;

/**
 * Holds the constants and static methods for error handling.
 */
public abstract class ErrorMsg
{
	/** An error return code indicating a failed conversion. */
	public static final int RC_CONVERSION_ERROR = -3999;

	/** An error return code indicating issues with the SQL statement. */
	public static final int RC_INVALID_STATEMENT = -3008;

	/** An error return code indicating the unknown data object. */
	public static final int RC_UNKNOWN_OBJECT = -4001;

	/** An error return code indicating an unknown user or schema name. */
	public static final int RC_UNKNOWN_USER_SCHEMA_NAME = -4003;

	/** An error return code indicating an unknown table name. */
	public static final int RC_UNKNOWN_TABLE_NAME = -4004;

	/** An error return code indicating an unknown column name. */
	public static final int RC_UNKNOWN_COLUMN_NAME = -4005;

	/** An error return code indicating an unknown connection. */
	public static final int RC_UNKNOWN_USER_CONNECTION = -4008;

	/** An error return code indicating an unknown index name. */
	public static final int RC_UNKNOWN_INDEX_NAME = -4011;

	/** An error return code indicating an unknown sequence name. */
	public static final int RC_UNKNOWN_SEQUENCE_NAME = -4020;

	/** An error return code indicating a missing privilege. */
	public static final int RC_MISSING_PRIVILEGE = -5001;

	/** An error return code indicating that an object exists with the same name. */
	public static final int RC_DUPLICATE_NAME = -6006;

	/** An error return code indicating that a table exists with the same name. */
	public static final int RC_DUPLICATE_TABLE_NAME = -6000;

	/** An error return code indicating that an index exists with the same name. */
	public static final int RC_DUPLICATE_INDEX_NAME = -6008;

	/** An error return code indicating that a reference to a table exists with the same name. */
	public static final int RC_DUPLICATE_REFERENCE_NAME = -6009;

	/** An error return code indicating that an update to a primary key is not allowed. */
	public static final int RC_KEY_UPDATE_NOT_ALLOWED = -7042;

	/** An error return code indicating that duplicate key are not allowed. */
	public static final int RC_DUPLICATE_KEY = 200;

	/** An error return code indicating a duplicate secondary key. */
	public static final int RC_DUPLICATE_SECONDARY_KEY = 250;

	/** An error return code indicating an invalid primary key. */
	public static final int RC_INVALID_PRIMARY_KEY = -7009;

	/** An error return code indicating trouble acquiring a lock. */
	public static final int RC_LOCK_COLLISION = 400;

	/** An error return code indicating timeout trying to acquire a lock. */
	public static final int RC_LOCK_REQUEST_TIMEOUT = 500;

	/** An error return code indicating trouble with I/O operations for external files. */
	public static final int RC_FILE_IO_ERROR = -903;

	/** An error return code indicating trouble with connections. */
	public static final int RC_CONNECTION_ERROR = -8000;

	/** An error return code indicating features that are not supported. */
	public static final int RC_NOT_SUPPORTED = -9000;

	/** An error return code indicating that an unexpected error occurred. */
	public static final int RC_SYSTEM_ERROR = -9999;

	/*
	 *  ************************* static methods ********************************
	 */
	/** Return an SQLException for connection problems. */
	public static SQLException connectionError(Exception e)
	{
		// Connection failures get -8000, and only the text of the given exception is kept.
		return newSQLException(e, RC_CONNECTION_ERROR);
	}

	/** Return an SQLException for a failed conversion. */
	public static SQLException conversionError(String msg)
	{
		return newSQLException(msg, RC_CONVERSION_ERROR);
	}

	/** Return an SQLException for problems with file access. */
	public static SQLException errorFileIO(Exception e)
	{
		return newSQLException(e, RC_FILE_IO_ERROR);
	}

	/**  Return an SQLException for invalid statements. */
	public static SQLException invalidStmt(String msg)
	{
		return newSQLException(msg, RC_INVALID_STATEMENT);
	}

	/** Return an SQLException for the given minDB return code. */
	public static SQLException newSQLException(String msg, int errorCode)
	{
		// The SQLState is null, and the minDB return code becomes the vendor code that
		// getErrorCode returns.
		return new SQLException(msg, null, errorCode);
	}

	/** Return an SQLException for the given minDB return code. */
	public static SQLException newSQLException(Exception e, int errorCode)
	{
		// Only e.toString(), the class name and message, is used. The exception is not attached as
		// a cause, so its stack trace is not carried along.
		return newSQLException(e.toString(), errorCode);
	}

	/** Return an SQLException for unsupported features. */
	public static SQLException notSupported(String msg)
	{
		// The feature text is suffixed: "ALTER" becomes "ALTER not supported", with code -9000.
		return newSQLException(msg + " not supported", RC_NOT_SUPPORTED);
	}

	/** Return an SQLException for unknown column names. */
	public static SQLException unknownColumn(String msg)
	{
		// The message is passed as given, so callers put the column name in it themselves.
		return newSQLException(msg, RC_UNKNOWN_COLUMN_NAME);
	}
}
