/*
 * Builds SQLExceptions that carry both a numeric vendor code and a matching SQLState. Every
 * factory method funnels into newSQLException(String, int), which takes the SQLState from
 * getSQLState, so a code and its state always stay consistent. The exception-taking variants use
 * the exception's toString() as the message text.
 */
package com.sap.sdb.minDB.util;

import java.sql.SQLException;

public abstract class ErrorMsg
{
    /**
     * Vendor codes for the errors this program reports. Most are negative, while the duplicate-key
     * and lock codes (+200, +250, +400, +500) are positive.
     */
    public static final int RC_CONNECTION_ERROR = -8000;
    public static final int RC_CONVERSION_ERROR = -3999;
    public static final int RC_FILE_IO_ERROR = -903;
    public static final int RC_DUPLICATE_KEY = +200;
    public static final int RC_LOCK_COLLISION = +400;
    public static final int RC_LOCK_REQUEST_TIMEOUT = +500;
    public static final int RC_DUPLICATE_SECONDARY_KEY = +250;
    public static final int RC_DUPLICATE_TABLE_NAME = -6000;
    public static final int RC_UNKNOWN_OBJECT = -4001;
    public static final int RC_UNKNOWN_SEQUENCE_NAME = -4020;
    public static final int RC_UNKNOWN_USER_CONNECTION = -4008;
    public static final int RC_UNKNOWN_USER_SCHEMA_NAME = -4003;
    public static final int RC_UNKNOWN_TABLE_NAME =  -4004;
    public static final int RC_UNKNOWN_COLUMN_NAME = -4005;
    public static final int RC_UNKNOWN_INDEX_NAME  = -4011;
    public static final int RC_DUPLICATE_INDEX_NAME  = -6008;
    public static final int RC_DUPLICATE_NAME  = -6006; // same name as existing table, index, sequence, ...
    public static final int RC_DUPLICATE_REFERENCE_NAME  = -6009;
    public static final int RC_INVALID_STATEMENT = -3008;
    public static final int RC_NOT_SUPPORTED = -9000;
    public static final int RC_SYSTEM_ERROR = -9999;
    public static final int RC_MISSING_PRIVILEGE = -5001;
    public static final int RC_KEY_UPDATE_NOT_ALLOWED = -7042;
    public static final int RC_INVALID_PRIMARY_KEY = -7009;

    /**
     * SQLStates beginning with "I" repeat the digits of the vendor code they serve. For example,
     * RC_DUPLICATE_INDEX_NAME -6008 maps to "I6008" and RC_UNKNOWN_USER_SCHEMA_NAME -4003 maps to
     * "I4003".
     */
    private static final String SQL_STATE_CONNECTION_ERROR = "08000";
    private static final String SQL_STATE_CONVERSION_ERROR = "22000";
    private static final String SQL_STATE_DUPLICATE_VALUE = "23000";
    private static final String SQL_STATE_DUPLICATE_INDEX = "I6008";
    private static final String SQL_STATE_DUPLICATE_REFERENCE = "I6009";
    private static final String SQL_STATE_DUPLICATE_TABLE = "I6000";
    private static final String SQL_STATE_LOCK_COLLISION = "I0400";
    private static final String SQL_STATE_GENERAL_ERROR = "HY000";
    
    /*
     * minDB codes, which must be mapped to JDBC codes
     */
    private static final String SQL_STATE_UNKOWN_OBJECT = "42000";
    private static final String SQL_STATE_UNKOWN_SCHEMA = "I4003";
    
    /**
     * The message is error.toString(), and the SQLState is "08000".
     */
    public static SQLException connectionError(
                final Exception error)
    {
		return newSQLException(
				error, RC_CONNECTION_ERROR);
    }

    public static SQLException conversionError(
                final String error)
    {
		return newSQLException(
				error, RC_CONVERSION_ERROR);
    }

    public static SQLException errorFileIO( final Exception error)
    {
		return newSQLException( error, RC_FILE_IO_ERROR);
    }

    /**
     * Maps a vendor code to its SQLState through the switch below. Any code that is not listed
     * falls to "HY000": RC_FILE_IO_ERROR -903, RC_INVALID_STATEMENT -3008 and RC_NOT_SUPPORTED
     * -9000 all produce "HY000".
     */
    private static String getSQLState(
    		final int vendorCode)
    {
		switch (vendorCode)
		{
			case RC_CONNECTION_ERROR:
			case RC_UNKNOWN_USER_CONNECTION:
	     	    return SQL_STATE_CONNECTION_ERROR;
	     	    
			case RC_CONVERSION_ERROR:
			    return SQL_STATE_CONVERSION_ERROR;
			
			case RC_DUPLICATE_KEY: 
			case RC_DUPLICATE_SECONDARY_KEY:
			    return SQL_STATE_DUPLICATE_VALUE;
			    
			case RC_DUPLICATE_INDEX_NAME:
			    return SQL_STATE_DUPLICATE_INDEX;
			 
			case RC_DUPLICATE_REFERENCE_NAME:
			    return SQL_STATE_DUPLICATE_REFERENCE;
			    
			case RC_DUPLICATE_TABLE_NAME:
			    return SQL_STATE_DUPLICATE_TABLE;
			 
			// A lock request timeout gets the same state "I0400" as a lock collision, so only the
			// vendor code tells them apart.
			case RC_LOCK_COLLISION: 
			case RC_LOCK_REQUEST_TIMEOUT:
			    return SQL_STATE_LOCK_COLLISION;
	
	        // Missing privileges and RC_DUPLICATE_NAME share "42000" with the unknown-object
	        // codes.
	        case RC_UNKNOWN_OBJECT:
	        case RC_UNKNOWN_SEQUENCE_NAME:
	        case RC_UNKNOWN_INDEX_NAME:
	        case RC_MISSING_PRIVILEGE:
	        case RC_UNKNOWN_TABLE_NAME:
	        case RC_UNKNOWN_COLUMN_NAME:
	        case RC_DUPLICATE_NAME:
			    return SQL_STATE_UNKOWN_OBJECT;
			    
			case RC_UNKNOWN_USER_SCHEMA_NAME:
			    return SQL_STATE_UNKOWN_SCHEMA;
			    
	        default:
			    return SQL_STATE_GENERAL_ERROR;
		}
	    }
	
	public static SQLException invalidStmt( final String errorText)
	{
        return newSQLException( errorText, RC_INVALID_STATEMENT);
    }
	
	/**
	 * This is the only place a SQLException is constructed. The vendor code becomes the JDBC error
	 * code, and its SQLState is looked up here.
	 */
	public static SQLException newSQLException(
			final String text,
			final int vendorCode)
	{
		return new SQLException( 
				text, 
				getSQLState( vendorCode), 
				vendorCode);
	}
	
	/**
	 * The message comes from exception.toString(), so it includes the exception's class name. A
	 * null exception fails with a NullPointerException here, before any SQLException is created.
	 */
	public static SQLException newSQLException(
			final Exception exception,
			final int vendorCode)
	{
		return newSQLException(
				exception.toString(),
				vendorCode);
	}
    
    public static SQLException notSupported( final String key)
    {
		// For example, key "savepoint" gives "savepoint not supported" with code -9000 and state
		// "HY000".
		return newSQLException( key + " not supported", RC_NOT_SUPPORTED);
    }

    /**
     * The column key is the whole message text, and the SQLState is "42000".
     */
    public static SQLException unknownColumn( final String key)
    {
		return newSQLException( key, RC_UNKNOWN_COLUMN_NAME);
    }
}
