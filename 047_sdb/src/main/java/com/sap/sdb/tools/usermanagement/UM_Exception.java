package com.sap.sdb.tools.usermanagement;

import com.sap.dbtech.powertoys.DBMException;
import com.sap.dbtech.rte.comm.RTEException;

/**
 * This class represent all the exceptions within this usermanagement plugin.
 */
public class UM_Exception extends Exception {
	/**
	 * Changing this value makes previously serialized instances of this class fail to deserialize.
	 */
	static final long serialVersionUID = 0x8000000000000000L;

	/**
	 * Error codes. The code of an exception is returned by errorCode(),
	 * the matching message by getMessage().
	 */
	public static final int ERR_UM_NOT_AVAILABLE				=  1;
	public static final int ERR_UM_CONNECT						=  2;
	public static final int ERR_UM_UNKNOWN_PROPERTY				=  3;
	public static final int ERR_UM_INTERNAL_ERROR				=  4;
	public static final int ERR_UM_NO_OBJECT_TYPE_SPECIFIED		=  5;
	public static final int ERR_UM_NO_OBJECT					=  6;
	public static final int ERR_UM_OBJECT_PROPERTY_CONFLICT		=  7;
	public static final int ERR_UM_ADD_PERMISSION				=  8;
	public static final int ERR_UM_DELETE_PERMISSION			=  9;
	public static final int ERR_UM_STORAGE_NOT_AVAILABLE		= 10;
	public static final int ERR_UM_GET_PERMISSIONS				= 11;
	public static final int ERR_UM_PERMISSION_NO_MORE_AVAILABLE	= 12;
	public static final int ERR_UM_INVALID_INPUT				= 13;
	public static final int ERR_UM_INVALID_TYPE					= 14;
	public static final int ERR_UM_ADD_LINK_FAILED				= 15;
	public static final int ERR_UM_DELETE_OF_CONNECTED_USER_NOT_ALLOWED			= 16;
	public static final int ERR_UM_REMOVE_LINK_FAILED			= 17;
	public static final int ERR_UM_UNKNWON_USER					= 18;
	public static final int ERR_UM_INIT_USERMANAGEMENT			= 19;
	public static final int ERR_UM_DB_CONNECT_NOT_AVAILABLE		= 20;
	public static final int ERR_UM_GET_FIRST_CHILD				= 21;
	public static final int ERR_UM_GET_NEXT_CHILD				= 22;
	public static final int ERR_UM_ADD_CHILD					= 23;
	public static final int ERR_UM_MISSING_OBJECT_TYPE			= 24;
	public static final int ERR_UM_DELETE_CHILDS				= 25;
	public static final int ERR_UM_DELETE_CHILD					= 26;
	public static final int ERR_UM_ADD_USER						= 27;
	public static final int ERR_UM_ADD_OBJECT_TYPE				= 28;
	public static final int ERR_UM_GET_FIRST_OBJECT_TYPE		= 29;
	public static final int ERR_UM_GET_NEXT_OBJECT_TYPE			= 30;
	public static final int ERR_UM_DELETE_OBJECT_TYPE			= 31;
	public static final int ERR_UM_SET_PROPERTY					= 32;
	public static final int ERR_UM_AUTHENTICATION_FAILED		= 33;
	public static final int ERR_UM_REPOSITORY_DATABASE_MISMATCH	= 34;
	public static final int ERR_UM_REPOSITORY_HTTP_MISMATCH		= 35;
	public static final int ERR_UM_REPOSITORY_TYPE_MISMATCH		= 36;
	public static final int	ERR_UM_GET_CONNECTION_KEYS			= 37;
	public static final int	ERR_UM_OBJECT_EXISTS				= 38;
	public static final int ERR_UM_OBJECT_NOT_FOUND				= 39;
	public static final int ERR_UM_CONNECTION_KEY_NOT_FOUND		= 40;
	public static final int ERR_UM_INVALID_SESSION				= 41;
	public static final int ERR_UM_UPDATE_OBJECT_VALUE_FAILED	= 42;
	public static final int ERR_UM_OBJECT_TYPE_IS_IN_USE		= 43;
	public static final int ERR_UM_DELETE_OBJECT				= 44;
	public static final int ERR_UM_CHECK_ZOMBIES				= 45;
	public static final int ERR_UM_NOT_ALLOWED_DUPLICATE		= 46;
	public static final int ERR_UM_ADD_ACE						= 47;
	public static final int ERR_UM_GET_ACEs						= 48;
	public static final int ERR_UM_ADD_PERMISSION_TO_USER		= 49;
	public static final int ERR_UM_ADD_PERMISSION_TO_ROLE		= 50;
	public static final int ERR_UM_DELETE_PERMISSION_FROM_USER	= 51;
	public static final int ERR_UM_DELETE_PERMISSION_FROM_ROLE	= 52;
	public static final int ERR_UM_HAS_USER_ROLE				= 53;
	public static final int ERR_UM_HAS_USER_PERMISSION			= 54;
	public static final int ERR_UM_GET_USER_PERMISSIONS			= 55;
	public static final int ERR_UM_DELETE_PERMISSIONS			= 56;
	public static final int ERR_UM_ADD_ROLE_TO_USER				= 57;
	public static final int ERR_UM_ADD_ROLE						= 58;
	public static final int ERR_UM_GET_ROLES					= 59;
	public static final int ERR_UM_GET_USER_ROLES				= 60;
	public static final int ERR_UM_GET_ROLE_PERMISSIONS			= 61;
	public static final int ERR_UM_DELETE_ROLES					= 62;
	public static final int ERR_UM_GRANT_PERMISSION				= 63;
	public static final int ERR_UM_HAS_PERMISSION				= 64;
	public static final int ERR_UM_ADD_OT_ACE					= 65;
	public static final int ERR_UM_DELETE_OT_ACE				= 66;
	public static final int ERR_UM_DELETE_ROLE_FROM_USER		= 67;
	public static final int ERR_UM_ROLE_NOT_FOUND				= 68;
	public static final int ERR_UM_PERMISSION_NOT_FOUND			= 69;
	public static final int ERR_UM_UPDATE_ROLE_NAME_FAILED		= 70;
	public static final int ERR_UM_UPDATE_PERMISSION_NAME_DESCRIPTION_FAILED
																= 71;
	public static final int ERR_UM_OBJECT_TYPE_NOT_FOUND		= 72;
	public static final int ERR_UM_UPDATE_OBJECT_TYPE_NAME_DESCRIPTION_FAILED
																= 73;
	public static final int ERR_UM_GET_USERS_USING_ROLE			= 74;
	public static final int ERR_UM_GET_USERS_USING_PERMISSION	= 75;
	public static final int ERR_UM_GET_ROLES_USING_PERMISSION	= 76;
	public static final int ERR_UM_DBM							= 77;

	/**
	 * This array is indexed by error code, so entry N must be the message for the constant with
	 * value N. A new ERR_UM_ constant needs its message appended at the same index. Otherwise the
	 * constructors throw ArrayIndexOutOfBoundsException for it, or pick up the wrong text.
	 */
	private static final String[] errorMessages = {
		/*  0 */ "",
		/*  1 */ "Usermanagement currenty not available",
		/*  2 */ "Connect failed",
		/*  3 */ "Unknown property",
		/*  4 */ "Internal error",
		/*  5 */ "No object type specified",
		/*  6 */ "No object found",
		/*  7 */ "Update of an object as a property not allowed",
		/*  8 */ "Add permission failed",
		/*  9 */ "Delete permission failed",
		/* 10 */ "Storage not available",
		/* 11 */ "Get permissions failed",
		/* 12 */ "Permission no more available",
		/* 13 */ "Invalid input",
		/* 14 */ "Invalid type",
		/* 15 */ "Add link failed",
		/* 16 */ "Delete of connected user not allowed",
		/* 17 */ "Remove link failed",
		/* 18 */ "Unknown user",
		/* 19 */ "Init usermanagement failed",
		/* 20 */ "Database connection not available",
		/* 21 */ "Get first child object",
		/* 22 */ "Get next child object",
		/* 23 */ "Add child",
		/* 24 */ "Missing object type: ",
		/* 25 */ "Delete childs",
		/* 26 */ "Delete child",
		/* 27 */ "Add user failed",
		/* 28 */ "Add object type failed",
		/* 29 */ "Get first object type failed",
		/* 30 */ "Get next object type failed",
		/* 31 */ "Delete object type failed",
		/* 32 */ "Set property failed",
		/* 33 */ "Authentication failed",
		/* 34 */ "Repository database is not properly defined",
		/* 35 */ "Repository HTTP is not properly defined",
		/* 36 */ "Repository type mismatch",
		/* 37 */ "Connection keys not found",
		/* 38 */ "Try to find objects failed",
		/* 39 */ "Object not found",
		/* 40 */ "Connection key not found",
		/* 41 */ "Invalid session",
		/* 42 */ "Update object value failed",
		/* 43 */ "Object type is in use",
		/* 44 */ "Delete object failed",
		/* 45 */ "Check zombies failed",
		/* 46 */ "Not allowed duplicate",
		/* 47 */ "Add ACE failed",
		/* 48 */ "Get ACEs failed",
		/* 49 */ "Add permission to user failed",
		/* 50 */ "Add permission to role failed",
		/* 51 */ "Delete permission from user failed",
		/* 52 */ "Delete permission from role failed",
		/* 53 */ "User role not found",
		/* 54 */ "User permission not found",
		/* 55 */ "Get user permissions failed",
		/* 56 */ "Delete permissions failed",
		/* 57 */ "Add role to user failed",
		/* 58 */ "Add role failed",
		/* 59 */ "Get roles failed",
		/* 60 */ "Get user roles failed",
		/* 61 */ "Get role's permissions failed",
		/* 62 */ "Delete roles failed",
		/* 63 */ "Grant permission failed",
		/* 64 */ "Check permission failed",
		/* 65 */ "Add ACE to object type failed",
		/* 66 */ "Delete ACE from object type failed",
		/* 67 */ "Delete role from user failed",
		/* 68 */ "Role not found",
		/* 69 */ "Permission not found",
		/* 70 */ "Update of role name failed",
		/* 71 */ "Update of permission name/description failed",
		/* 72 */ "Object type not found",
		/* 73 */ "Update of object type name/description failed",
		/* 74 */ "Select users using role failed",
		/* 75 */ "Select users using permission failed",
		/* 76 */ "Select roles using permission failed",
		/* 77 */ "DBM Error"
	};


	/**
	 * The error code for this exception.
	 * @see #ERR_UM_CONNECT
	 * @see #ERR_UM_UNKNOWN_PROPERTY
	 * @see #ERR_UM_INTERNAL_ERROR
	 * @see #ERR_UM_NO_OBJECT_TYPE_SPECIFIED
	 * @see #ERR_UM_NO_OBJECT
	 * @see #ERR_UM_OBJECT_PROPERTY_CONFLICT
	 * @see #ERR_UM_ADD_PERMISSION
	 * @see #ERR_UM_DELETE_PERMISSION
	 * @see #ERR_UM_STORAGE_NOT_AVAILABLE
	 * @see #ERR_UM_GET_PERMISSIONS
	 * @see #ERR_UM_PERMISSION_NO_MORE_AVAILABLE
	 * @see #ERR_UM_INVALID_INPUT
	 * @see #ERR_UM_INVALID_TYPE
	 * @see #ERR_UM_ADD_LINK_FAILED
	 * @see #ERR_UM_DELETE_OF_CONNECTED_USER_NOT_ALLOWED
	 * @see #ERR_UM_REMOVE_LINK_FAILED
	 * @see #ERR_UM_UNKNWON_USER
	 * @see #ERR_UM_INIT_USERMANAGEMENT
	 * @see #ERR_UM_DB_CONNECT_NOT_AVAILABLE
	 * @see #ERR_UM_GET_FIRST_CHILD
	 * @see #ERR_UM_GET_NEXT_CHILD
	 * @see #ERR_UM_ADD_CHILD
	 * @see #ERR_UM_MISSING_OBJECT_TYPE
	 * @see #ERR_UM_DELETE_CHILDS
	 * @see #ERR_UM_DELETE_CHILD
	 * @see #ERR_UM_ADD_USER
	 * @see #ERR_UM_ADD_OBJECT_TYPE
	 * @see #ERR_UM_GET_FIRST_OBJECT_TYPE
	 * @see #ERR_UM_GET_NEXT_OBJECT_TYPE
	 * @see #ERR_UM_DELETE_OBJECT_TYPE
	 * @see #ERR_UM_SET_PROPERTY
	 * @see #ERR_UM_AUTHENTICATION_FAILED
	 * @see #ERR_UM_REPOSITORY_DATABASE_MISMATCH
	 * @see #ERR_UM_REPOSITORY_HTTP_MISMATCH
	 * @see #ERR_UM_REPOSITORY_TYPE_MISMATCH
	 */
	private int errorCode;

	/**
	 * The DBM error.
	 * If an DBM exception occured e.g. 'ERR_RTE'
	 */
	private String errorDBM = null;

	/**
	 * Creates a new Exception for the statement given by errorCode,
	 * which is defined above.
	 * @param     errorCode an Id for the exception - one of the ERR_UM_ Id's.
	 */
	public UM_Exception(int errorCode) {
		// An errorCode outside 0..77, such as a negative value, throws
		// ArrayIndexOutOfBoundsException here, before the exception exists.
		super(errorMessages[errorCode]);
		this.errorCode = errorCode;
		errorDBM = null;
	}

	/**
	 * Creates a new Exception for the statement given by errorCode,
	 * which is defined above. An additional error message can be passed.
	 * @param     errorCode an Id for the exception - one of the ERR_UM_ Id's.
	 * @param     value     Text appended to the message.
	 */
	public UM_Exception(int errorCode, String value) {
		// A null value appends nothing instead of the text "null". For example,
		// ERR_UM_MISSING_OBJECT_TYPE with "X" gives "Missing object type: X".
		super( (new StringBuffer()).append(errorMessages[errorCode]).append(value!=null ? value : "").toString());
		this.errorCode = errorCode;
		errorDBM = null;
	}

	/**
	 * Converts an DBMException into an UM_Exception.
	 * @param exception  an exception thrown in the DBMServer classes.
	 */
	public UM_Exception(DBMException exception) {
		super(exception.getMessage());
		// This code comes from the DBM exception, not from the ERR_UM_ list. errorCode() can
		// therefore return values that have no entry in errorMessages, and they must not be used
		// to index it.
		errorCode = exception.getErrorCode();
		errorDBM = exception.getErrorID();
	}

	/**
	 * Converts an RTEException into an UM_Exception.
	 * @param exception  an exception thrown in the runtime communication classes.
	 */
	public UM_Exception(RTEException exception) {
		super(exception.getMessage());
		// The RTE detail code is kept as errorCode. The fixed marker "ERR_RTE" makes isDBMError()
		// true for these exceptions.
		errorCode = exception.getDetailErrorCode();
		errorDBM = "ERR_RTE";
	}

	/**
	 * get the error code from an exception.
	 * @return    The error Code.
	 */
	public int errorCode() {
		return errorCode;
	}

	/**
	 * get the DBM error from an exception.
	 * @return    The error DBM.
	 */
	public String getErrorDBM() {
		return errorDBM;
	}

	/**
	 * Checks if the exception is a DBM exception.
	 * @return boolean.
	 */
	public boolean isDBMError() {
		// errorDBM is non-null only when the exception was built from a DBMException or an
		// RTEException.
		return errorDBM != null;
	}

	/**
	 * Checks if the exception is a specified (NUMBER) SQL error.
	 * @return boolean.
	 */
	public boolean isDBMSQLError(int number) {
		// Only exceptions built from a DBMException or RTEException can match, because only they
		// set errorDBM; the ERR_UM_ constructors never do. The SQL number is read from the message
		// as the text between the first newline and the next comma after it. For example,
		// "...\n-4004,Unknown table" yields -4004.
		if ( isDBMError() && errorCode == -24988) {
			String s = getMessage();
			int pos1 = s.indexOf('\n');
			// The check pos1 > 0 also skips a newline at index 0, so such a message never matches.
			if ( pos1 > 0) {
				int pos2 = s.indexOf(',',pos1 + 1);
				if ( pos2 > 0) {
					// Integer.parseInt is not guarded. Text that is not a plain integer, including
					// one with surrounding spaces, throws an unchecked NumberFormatException out
					// of this method.
					int n = Integer.parseInt(s.substring(pos1 + 1, pos2));
					if ( n == number) return true;
				}
			}
		}
		return false;
	}
}
