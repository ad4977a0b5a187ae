package com.sap.sdb.tools.resources.usermanagement;

/**
 * Interface to define all String constants used
 * for User Management SQL statements.
 *
 */
public interface ISQLStatements {
	
	/**
	 * SQL statement to fetch user data.
	 */
	public static final String USERS =
		"SELECT USERNAME AS \"Username\", "
		+ "OWNER AS \"Owner\", "
		+ "GROUPNAME AS \"Groupname\", "
		+ "USERMODE AS \"Usermode\", "
		+ "CONNECTMODE AS \"Connectmode\", "
		+ "MAXTIMEOUT AS \"Max. timeout\", "
		+ "COSTWARNING AS \"Costwarning\", "
		+ "COSTLIMIT AS \"Costlimit\", "
		+ "DEFAULTCODE AS \"Defaultcode\", "
		+ "CREATEDATE AS \"Createdate\", "
		+ "CREATETIME AS \"Createtime\", "
		+ "ALTERDATE AS \"Alterdate\", "
		+ "ALTERTIME AS \"Altertime\", "
		+ "PWCREADATE AS \"PW createdate\", "
		+ "PWCREATIME AS \"PW createtime\", "
		+ "SERVERDB AS \"Server DB\", "
		+ "SERVERNODE AS \"Servernode\", "
		+ "USER_ID AS \"User ID\", "
		+ "ISREPLICATIONUSER AS \"Is replication user\", "
		+ "COMMENT AS \"Comment\" "
		+ "FROM USERS ORDER BY 1"; //$NON-NLS-1$
	
	/**
	 * SQL statement to fetch user data for 7.5.
	 */
	public static final String USERS75 =
		"SELECT USERNAME AS \"Username\", "
		+ "OWNER AS \"Owner\", "
		+ "GROUPNAME AS \"Groupname\", "
		+ "USERMODE AS \"Usermode\", "
		+ "CONNECTMODE AS \"Connectmode\", "
		+ "MAXTIMEOUT AS \"Max. timeout\", "
		+ "COSTWARNING AS \"Costwarning\", "
		+ "COSTLIMIT AS \"Costlimit\", "
		+ "DEFAULTCODE AS \"Defaultcode\", "
		+ "CREATEDATE AS \"Createdate\", "
		+ "CREATETIME AS \"Createtime\", "
		+ "ALTERDATE AS \"Alterdate\", "
		+ "ALTERTIME AS \"Altertime\", "
		+ "PWCREADATE AS \"PW createdate\", "
		+ "PWCREATIME AS \"PW createtime\", "
		+ "SERVERDB AS \"Server DB\", "
		+ "SERVERNODE AS \"Servernode\", "
		+ "USER_ID AS \"User ID\", "
		+ "FALSE AS \"Is replication user\", "
		+ "COMMENT AS \"Comment\" "
		+ "FROM USERS ORDER BY 1"; //$NON-NLS-1$
	
	/**
	 * SQL statement to fetch user groups.
	 */
	public static final String USERGROUPS =
		"SELECT DISTINCT GROUPNAME FROM USERS WHERE GROUPNAME != ''"; //$NON-NLS-1$
	
	/**
	 * SQL statement to fetch roles.
	 */
	public static final String ROLES =
		"SELECT DISTINCT ROLE FROM ROLES"; //$NON-NLS-1$
	
	/**
	 * SQL statement template to create user.
	 */
	public static final String CREATE_USER =
		"CREATE USER"; //$NON-NLS-1$
	
	/**
	 * SQL statement template to create usergroup.
	 */
	public static final String CREATE_USERGROUP =
		"CREATE USERGROUP"; //$NON-NLS-1$
	
	/**
	 * SQL statement template to create role.
	 */
	public static final String CREATE_ROLE =
		"CREATE ROLE"; //$NON-NLS-1$
	
	/**
	 * Keyword indicating 'timeout'.
	 */
	public static final String TIMEOUT =
		"TIMEOUT"; //$NON-NLS-1$
	
	/**
	 * Keyword indicating 'costwarning'.
	 */
	public static final String COSTWARNING =
		"COSTWARNING"; //$NON-NLS-1$
	
	/**
	 * Keyword indicating 'costlimit'.
	 */
	public static final String COSTLIMIT =
		"COSTLIMIT"; //$NON-NLS-1$
	
	/**
	 * Keyword indicating 'exclusive'.
	 */
	public static final String EXCLUSIVE =
		"EXCLUSIVE"; //$NON-NLS-1$
	
	/**
	 * Keyword indicating 'not exclusive'.
	 */
	public static final String NOT_EXCLUSIVE =
		"NOT EXCLUSIVE"; //$NON-NLS-1$
	
	/**
	 * Keyword indicating 'ascii'.
	 */
	public static final String ASCII =
		"DEFAULTCODE ASCII"; //$NON-NLS-1$
	
	/**
	 * Keyword indicating 'unicode'.
	 */
	public static final String UNICODE =
		"DEFAULTCODE UNICODE"; //$NON-NLS-1$
	
	/**
	 * Prefix for statement to drop user.
	 */
	public static final String DROP_USER =
		""; //$NON-NLS-1$
	
	/**
	 * Prefix for statement to drop usergroup.
	 */
	public static final String DROP_USERGROUP =
		""; //$NON-NLS-1$
	
	/**
	 * Prefix for statement to drop role.
	 */
	public static final String DROP_ROLE =
		""; //$NON-NLS-1$
	
	/**
	 * Keyword indicating 'USERNAME'.
	 */
	public static final String USER_NAME =
		"USERNAME"; //$NON-NLS-1$
}
