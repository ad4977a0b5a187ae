/*
 * Defines the checked exception that user management code throws, which carries an integer error
 * code alongside the message. For the id-based constructors, the id constants below index the
 * errorMessages array, and that entry becomes the message text. The DBMException and RTEException
 * constructors instead copy the foreign message and code, and record a DBM error id or the ERR_RTE
 * marker in errorDBM. The isDBM* queries classify the exception from errorDBM, and isDBMSQLError
 * also parses a number out of the message. A SQLException cause passed to the two-argument
 * constructor is kept and exposed through getSQLException.
 */
package com.sap.sdb.tools.usermanagement;

import com.sap.dbtech.powertoys.DBMException;
import com.sap.dbtech.rte.comm.RTEException;

import java.sql.SQLException;

/**
 * 
 * User Management exception class.
 * 
 */
public class UM_Exception extends Exception
{
    /**
     * A fixed serialVersionUID keeps serialized instances compatible across changes to the class,
     * because the JVM otherwise computes one from the class structure.
     */
    static final long serialVersionUID = Long.MIN_VALUE;

    /*
     *  User Management exception ids
     */
    public static final int ERR_UM_NOT_AVAILABLE = 1;
    /**
     * Every id is the index of its message in errorMessages, and index 0 has no id. An id and its
     * array entry must therefore be added, removed or reordered together, because the id-based
     * constructors index the array directly.
     */
    public static final int ERR_UM_CONNECT = 2;
    public static final int ERR_UM_UNKNOWN_PROPERTY = 3;
    /**
     * The GUID generator in UM_GUID turns any failure while writing the GUID bytes into an
     * exception with this code.
     */
    public static final int ERR_UM_INTERNAL_ERROR = 4;
    public static final int ERR_UM_NO_OBJECT_TYPE_SPECIFIED = 5;
    public static final int ERR_UM_NO_OBJECT = 6;
    public static final int ERR_UM_OBJECT_PROPERTY_CONFLICT = 7;
    public static final int ERR_UM_ADD_PERMISSION = 8;
    public static final int ERR_UM_DELETE_PERMISSION = 9;
    public static final int ERR_IUM_Storage_NOT_AVAILABLE = 10;
    public static final int ERR_UM_GET_PERMISSIONS = 11;
    public static final int ERR_UM_PERMISSION_NO_MORE_AVAILABLE = 12;
    public static final int ERR_UM_INVALID_INPUT = 13;
    public static final int ERR_UM_INVALID_TYPE = 14;
    public static final int ERR_UM_ADD_LINK_FAILED = 15;
    public static final int ERR_UM_DELETE_OF_CONNECTED_USER_NOT_ALLOWED = 16;
    public static final int ERR_UM_REMOVE_LINK_FAILED = 17;
    public static final int ERR_UM_UNKNWON_USER = 18;
    public static final int ERR_UM_INIT_USERMANAGEMENT = 19;
    public static final int ERR_UM_DB_CONNECT_NOT_AVAILABLE = 20;
    public static final int ERR_UM_GET_FIRST_CHILD = 21;
    public static final int ERR_UM_GET_NEXT_CHILD = 22;
    public static final int ERR_UM_ADD_CHILD = 23;
    /**
     * Its message ends in "Missing object type: ", so it is meant for the (int, String)
     * constructor; for example, new UM_Exception(24, "Foo") gives the message "Missing object
     * type: Foo".
     */
    public static final int ERR_UM_MISSING_OBJECT_TYPE = 24;
    public static final int ERR_UM_DELETE_CHILDS = 25;
    public static final int ERR_UM_DELETE_CHILD = 26;
    public static final int ERR_UM_ADD_USER = 27;
    public static final int ERR_UM_ADD_OBJECT_TYPE = 28;
    public static final int ERR_UM_GET_FIRST_OBJECT_TYPE = 29;
    public static final int ERR_UM_GET_NEXT_OBJECT_TYPE = 30;
    public static final int ERR_UM_DELETE_OBJECT_TYPE = 31;
    public static final int ERR_UM_SET_PROPERTY = 32;
    public static final int ERR_UM_AUTHENTICATION_FAILED = 33;
    public static final int ERR_UM_REPOSITORY_DATABASE_MISMATCH = 34;
    public static final int ERR_UM_REPOSITORY_HTTP_MISMATCH = 35;
    public static final int ERR_UM_REPOSITORY_TYPE_MISMATCH = 36;
    public static final int ERR_UM_GET_CONNECTION_KEYS = 37;
    public static final int ERR_UM_OBJECT_EXISTS = 38;
    public static final int ERR_UM_OBJECT_NOT_FOUND = 39;
    public static final int ERR_UM_CONNECTION_KEY_NOT_FOUND = 40;
    public static final int ERR_UM_INVALID_SESSION = 41;
    public static final int ERR_UM_UPDATE_OBJECT_VALUE_FAILED = 42;
    public static final int ERR_UM_OBJECT_TYPE_IS_IN_USE = 43;
    public static final int ERR_UM_DELETE_OBJECT = 44;
    public static final int ERR_UM_CHECK_ZOMBIES = 45;
    public static final int ERR_UM_NOT_ALLOWED_DUPLICATE = 46;
    public static final int ERR_UM_ADD_ACE = 47;
    public static final int ERR_UM_GET_ACEs = 48;
    public static final int ERR_UM_ADD_PERMISSION_TO_USER = 49;
    public static final int ERR_UM_ADD_PERMISSION_TO_ROLE = 50;
    public static final int ERR_UM_DELETE_PERMISSION_FROM_USER = 51;
    public static final int ERR_UM_DELETE_PERMISSION_FROM_ROLE = 52;
    public static final int ERR_UM_HAS_USER_ROLE = 53;
    public static final int ERR_UM_HAS_USER_PERMISSION = 54;
    public static final int ERR_UM_GET_USER_PERMISSIONS = 55;
    public static final int ERR_UM_DELETE_PERMISSIONS = 56;
    public static final int ERR_UM_ADD_ROLE_TO_USER = 57;
    public static final int ERR_UM_ADD_ROLE = 58;
    public static final int ERR_UM_GET_ROLES = 59;
    public static final int ERR_UM_GET_USER_ROLES = 60;
    public static final int ERR_UM_GET_ROLE_PERMISSIONS = 61;
    public static final int ERR_UM_DELETE_ROLES = 62;
    public static final int ERR_UM_GRANT_PERMISSION = 63;
    public static final int ERR_UM_HAS_PERMISSION = 64;
    public static final int ERR_UM_ADD_OT_ACE = 65;
    public static final int ERR_UM_DELETE_OT_ACE = 66;
    public static final int ERR_UM_DELETE_ROLE_FROM_USER = 67;
    public static final int ERR_UM_ROLE_NOT_FOUND = 68;
    public static final int ERR_UM_PERMISSION_NOT_FOUND = 69;
    public static final int ERR_UM_UPDATE_ROLE_NAME_FAILED = 70;
    public static final int ERR_UM_UPDATE_PERMISSION_NAME_DESCRIPTION_FAILED = 71;
    public static final int ERR_UM_OBJECT_TYPE_NOT_FOUND = 72;
    public static final int ERR_UM_UPDATE_OBJECT_TYPE_NAME_DESCRIPTION_FAILED = 73;
    public static final int ERR_UM_GET_USERS_USING_ROLE = 74;
    public static final int ERR_UM_GET_USERS_USING_PERMISSION = 75;
    public static final int ERR_UM_GET_ROLES_USING_PERMISSION = 76;
    public static final int ERR_UM_DBM = 77;
    public static final int ERR_UM_GET_USER_All_PERMISSIONS = 78;    
    public static final int ERR_UM_ADD_ROLE_TO_USERGROUP = 79;
    public static final int ERR_UM_DELETE_ROLE_FROM_USERGROUP = 80;
    public static final int ERR_UM_ADD_PERMISSION_TO_USERGROUP = 81;
    public static final int ERR_UM_DELETE_PERMISSION_FROM_USERGROUP = 82;
    public static final int ERR_UM_GET_USERGROUP_ROLES = 83;
    public static final int ERR_UM_GET_USERGROUP_PERMISSIONS = 84;
    public static final int ERR_UM_GET_USERGROUP_All_PERMISSIONS = 85;
    public static final int ERR_UM_GET_USERGROUPS_USING_ROLE = 86;
    public static final int ERR_UM_GET_USERGROUPS_USING_PERMISSION = 87;
    public static final int ERR_UM_GET_OBJECT_BY_ID = 88;
    public static final int ERR_UM_SESSION_POOL_TYPE_MISMATCH = 89;
    public static final int ERR_UM_CHECK_NULL = 90;
    public static final int ERR_UM_SQL_DISCONNECT_FAILED = 91;
    public static final int ERR_UM_DBM_DISCONNECT_FAILED = 92;
    public static final int ERR_UM_DETERMINE_USER_PRIVILEGES_FAILED = 93;
    public static final int ERR_UM_GET_PROPERTIES = 94;
    public static final int ERR_UM_MISSING_PROPERTIES = 95;
    public static final int ERR_UM_ADD_CONNECTION_KEY_FAILED = 96;
    public static final int ERR_UM_CONNECTED_USER_HAS_PERMISSION_FAILED = 97;
    public static final int ERR_UM_UMDB_ACCESS_FAILED = 98;
    public static final int ERR_UM_UMDB_SOFTWARE_NOT_INSTALLED = 99;
    public static final int ERR_UM_UMDB_CREATE_FAILED = 100;
    public static final int ERR_UM_UMDB_START__XSERVER_FAILED = 101;
    public static final int ERR_UM_UMDB_RESTART_FAILED = 102;
    public static final int ERR_UM_UMDB_ACCESS_TO_OWN_REPOSITORY_FAILED = 103;
    public static final int ERR_UM_UMDB_ACCESS_TO_SHARED_REPOSITORY_FAILED = 104;
    public static final int ERR_UM_LOGGING_FAILED = 105;
    public static final int ERR_UM_GET_LOCAL_HOST_NAME = 106;
    public static final int ERR_UM_UMDB_CHECK_SOFTWARE_FAILED = 107;
    public static final int ERR_UM_UMDB_DROP_FAILED = 108;
    public static final int ERR_UM_UMDB_DBM_UTILITY_ACCESS_FAILED = 109;
    public static final int ERR_UM_UMDB_MISSING_MIGRATION = 110;
    public static final int ERR_UM_UMDB_STOP_FAILED = 111;
    /**
     * As the highest id, 112 is the last valid index of errorMessages. Any id above it, or below
     * 0, makes the id-based constructors throw ArrayIndexOutOfBoundsException before the exception
     * exists.
     */
    public static final int ERR_UM_MISSING_SAP_NI_ROUTER_STRING = 112;

    
    // messages indexed by error code
    private static final String[] errorMessages = {
            "",
            "Usermanagement currenty not available",
            "Connect failed", "Unknown property",
            "Internal error",
            "No object type specified", "No object found",
            "Update of an object as a property not allowed", "Add permission failed",
            "Delete permission failed", "Storage not available", 
            "Get permissions failed",
            "Permission no more available", "Invalid input",
            "Invalid type", "Add link failed",
            "Delete of connected user not allowed", "Remove link failed",
            "Unknown user", "Init usermanagement failed",
            "Database login not available", "Get first child object",
            "Get next child object", "Add child", "Missing object type: ",
            "Delete childs", "Delete child", "Add user failed",
            "Add object type failed", "Get first object type failed",
            "Get next object type failed", "Delete object type failed",
            "Set property failed", "Authentication failed",
            "Repository database is not properly defined", "Repository HTTP is not properly defined",
            "Repository type mismatch","Logins not found",
            "Try to find objects failed","Object not found",
            "Login not found","Invalid session","Update object value failed",
            "Object type is in use","Delete object failed",
            "Check zombies failed","Not allowed duplicate",
            "Add ACE failed","Get ACEs failed",
            "Add permission to user failed", "Add permission to role failed",
            "Delete permission from user failed", "Delete permission from role failed",
            "User role not found", "User permission not found","Get user permissions failed",
            "Delete permissions failed", "Add role to user failed","Add role failed",
            "Get roles failed", "Get user roles failed","Get role's permissions failed",
            "Delete roles failed","Grant permission failed","Check permission failed",
            "Add ACE to object type failed", "Delete ACE from object type failed","Delete role from user failed",
            "Role not found", "Permission not found","Update of role name failed",
            "Update of permission name/description failed", "Object type not found",
            "Update of object type name/description failed","Get users using role failed",
            "Get users using permission failed", "Get roles using permission failed","DBM Error",
            "Get all user permissions failed","Add role to usergroup failed","Delete role from usergroup failed",
            "Add permission to usergroup failed","Delete permission from usergroup failed",
            "Get roles assigned to usergroup failed","Get permissions assigned to usergroup failed","Get all usergroup permissions failed",
            "Get usergroups using role failed","Get usergroups using permission failed","Get object by id failed",
            "Session pool type mismatch","Check null error","Disconnect of a session(SQL) failed",
            "Disconnect of a session(DBM) failed","Determine user privileges failed","Read of UM properties failed",
            "Missing UM properties","Add login failed","Cannot determine permissions of connected user",
            "Access to UMDB failed",
            "UMDB software not installed","Create UMDB failed",
            "Start XServer failed","Restart of UMDB failed, please check your connect parameters","Can not get/set default own repository",
            "Can not get/set default shared repository","Logging failed",
            "Can not determine local hostname","Check UMDB software (utility package) failed",
            "Drop UMDB failed","UMDB DBM utility access failed","Missing UMDB migration",
            "Stop of local UMDB failed","Missing SAP NI router string"
            
    };
	
    
    /**
	 * DBM RTE Exception
	 * 
	 */
    private static final String DBM_ERR_RTE = "ERR_RTE";

    /*
     * 
     * private data members
     */
    private  int errorCode;
    /**
     * Null for exceptions built from a user management id. Otherwise it holds the DBMException's
     * error id or ERR_RTE, and it is the value the isDBM* checks test.
     */
    private  String errorDBM; 
    /**
     * Set by the (int, Throwable) constructor only when the cause is a SQLException, or later
     * through setSQLException; otherwise it stays null.
     */
    private  SQLException sqlException;
    
    /*
     *  public functions
     */

    /**
     * 
     * User Management exception constructor
     * 
     * @param errorCode = the user management error code of the exception
     * @param cause = the cause of the exception
     * 
     */
    public UM_Exception(int errorCode, Throwable cause)
    {
        // The message lookup happens inside the super call, so an out-of-range id fails here
        // instead of falling back the way getErrorMessage does.
        super(errorMessages[errorCode]);
        // initCause is allowed here because super(String) leaves the cause uninitialized. A null
        // cause is recorded as no cause, and the instanceof test below is then false.
        this.initCause(cause); 
        this.errorCode = errorCode;
        this.errorDBM = null;
        if (cause instanceof SQLException) {
            // Keeping the SQLException typed lets callers reach its SQL state and vendor code
            // through getSQLException without casting getCause().
            setSQLException((SQLException)cause); 
        }
    }
    
    /**
     * 
     * User Management exception constructor
     * 
     * @param errorCode = the user management error code of the exception
     * 
     */
    public UM_Exception(int errorCode)
    {   
    	// No cause is set, so getCause() and getSQLException() both return null.
    	super(errorMessages[errorCode]);
    	this.errorCode = errorCode;
        this.errorDBM = null;
    }

    public UM_Exception(int errorCode, String value)
    {
        // A null value appends nothing. Otherwise the value follows the message with no separator,
        // so messages meant for this form must carry their own punctuation.
        super(errorMessages[errorCode] + (( value != null ) ? value : ""));
        this.errorCode = errorCode;
        this.errorDBM = null;
    }

    /**
     * Constructor for DBMException
     * @param e
     */
    public UM_Exception(DBMException e) 
    {
        super(e.getMessage());
        // The DBM's own code replaces the id and need not lie in 0..112. Use getErrorMessage, not
        // direct array indexing, to turn it into text.
        this.errorCode = e.getErrorCode();
        // When getErrorID() returns non-null, isDBMError reports true for this exception.
        this.errorDBM = e.getErrorID();
    }
    
    /**
     * Constructor for RTEException
     * @param rte
     */
    public UM_Exception(RTEException rte)
    {
        super(rte.getMessage());
        // The RTE detail code replaces the id, and the ERR_RTE marker makes both isDBMError and
        // isDBMRTEError return true.
        this.errorCode = rte.getDetailErrorCode();
        this.errorDBM = DBM_ERR_RTE;
    }
    
    /**
     * 
     * errorCode returns the error code from the exception.
     * 
     * @param  none
     * @return returns this exceptions errorCode
     * 
     */
    public int errorCode()
    {
        return this.errorCode;
    }
    
    /**
     * Returns the error message for the given error code
     *
     * @param errorCode error code to return the message for
     * @return error message
     */
    public static String getErrorMessage(int errorCode)
    {
        // The bounds check makes this usable with codes from DBM or RTE exceptions. For example, 4
        // gives "Internal error", while 113 gives "<Unknown error messages [113]>".
        if (errorCode >= 0 && errorCode < errorMessages.length)
            return errorMessages[errorCode];
        else
            return "<Unknown error messages [" + Integer.toString(errorCode) +"]>";
    }
    
    /**
     * 
     * Retrieves the DBM error
     * 
     * @param none
     * @return DBM Error, null if no DBM error
     * 
     */
    public String getErrorDBM() 
    {
        return this.errorDBM;
    }
    
    /**
     * 
     * Checks for DBM error
     * 
     * @param none
     * @return true, if DBM error occurred
     * 
     */
    public boolean isDBMError() 
    {
        // True for exceptions built from an RTEException, and for those built from a DBMException
        // whose error id is non-null.
        return (this.errorDBM != null);
    }
    
    /** 
     * Checks for DBM RTE error
     * 
     * @param none
     * @return true if rte error occurred
     */
    public boolean isDBMRTEError()
    {
        // Compares against the marker that the RTEException constructor stores. The null test
        // comes first so that id-based exceptions return false instead of failing on equals.
        return (this.errorDBM != null && this.errorDBM.equals(DBM_ERR_RTE));
    }
    
    /**
     * 
     * Checks for DBM SQL error
     * 
     * @param number error number to be look for
     * @return true, if sql error with passed error number occurred
     * 
     */
    public boolean isDBMSQLError(int number) 
    {
        // Only a DBM-originated exception with this exact error code is parsed. Any other
        // exception returns false without the message being inspected.
        if ( isDBMError() && errorCode == -24988 ) 
        {
            // Check the error number
            String s = getMessage();
            // The number is expected right after the first newline and before the next comma. For
            // example, for "abc\n-5,xyz" pos1 is 3, pos2 is 6, and the substring "-5" parses to
            // -5.
            int pos1 = s.indexOf('\n');
            // pos1 > 0 rejects both a missing newline (-1) and a newline at index 0.
            if ( pos1 > 0 ) 
            {
                int pos2 = s.indexOf(',', pos1 + 1);
                // Without a comma after the newline, the method falls through to false.
                if ( pos2 > 0 ) 
                {
                    // If the text between the newline and the comma is not a plain integer
                    // (surrounding spaces included), parseInt throws a NumberFormatException out
                    // of this method.
                    int n = Integer.parseInt(s.substring(pos1 + 1, pos2));
                    if ( n == number ) 
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    public SQLException getSQLException()
    {
        return this.sqlException;
    }
    /**
     * Replaces any SQLException recorded by the constructor; passing null clears it.
     */
    public void setSQLException(SQLException sqlException)
    {
        this.sqlException = sqlException;
    }
}
