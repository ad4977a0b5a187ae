package com.sap.sdb.tools.resources.usermanagement.helper;

import com.sap.sdb.tools.resources.usermanagement.ISQLStatements;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;

/**
 * Static helpers that run catalog queries for user management and hand the open ResultSet to the
 * caller, who reads it.
 */
public class JdbcExtended implements ISQLStatements
{

	/**
	 * Returns one row per entry in USERS, sorted by the first selected column, USERNAME.
	 */
	public static ResultSet getUsers(Connection con) throws SQLException
	{
		PreparedStatement stmt = null;

		// Only when isDatabaseNewerThan75 holds is ISREPLICATIONUSER read; otherwise the constant
		// FALSE fills that slot, so both queries give the same twenty columns and labels and
		// readers need no version check.
		if(UM_SessionSQL.isDatabaseNewerThan75(con))
		{
			stmt = con.prepareStatement("SELECT USERNAME AS \"Username\", OWNER AS \"Owner\", GROUPNAME AS \"Groupname\", USERMODE AS \"Usermode\", "
					+ "CONNECTMODE AS \"Connectmode\", MAXTIMEOUT AS \"Max. timeout\", COSTWARNING AS \"Costwarning\", COSTLIMIT AS \"Costlimit\", "
					+ "DEFAULTCODE AS \"Defaultcode\", CREATEDATE AS \"Createdate\", CREATETIME AS \"Createtime\", ALTERDATE AS \"Alterdate\", "
					+ "ALTERTIME AS \"Altertime\", PWCREADATE AS \"PW createdate\", PWCREATIME AS \"PW createtime\", SERVERDB AS \"Server DB\", "
					+ "SERVERNODE AS \"Servernode\", USER_ID AS \"User ID\", ISREPLICATIONUSER AS \"Is replication user\", COMMENT AS \"Comment\" "
					+ "FROM USERS ORDER BY 1");
		}
		else
		{
			stmt = con.prepareStatement("SELECT USERNAME AS \"Username\", OWNER AS \"Owner\", GROUPNAME AS \"Groupname\", USERMODE AS \"Usermode\", "
					+ "CONNECTMODE AS \"Connectmode\", MAXTIMEOUT AS \"Max. timeout\", COSTWARNING AS \"Costwarning\", COSTLIMIT AS \"Costlimit\", "
					+ "DEFAULTCODE AS \"Defaultcode\", CREATEDATE AS \"Createdate\", CREATETIME AS \"Createtime\", ALTERDATE AS \"Alterdate\", "
					+ "ALTERTIME AS \"Altertime\", PWCREADATE AS \"PW createdate\", PWCREATIME AS \"PW createtime\", SERVERDB AS \"Server DB\", "
					+ "SERVERNODE AS \"Servernode\", USER_ID AS \"User ID\", FALSE AS \"Is replication user\", COMMENT AS \"Comment\" "
					+ "FROM USERS ORDER BY 1");
		}

		ResultSet result = stmt.executeQuery();

		return result;
	}

	public static ResultSet getUsergroups(Connection con) throws SQLException
	{
		PreparedStatement stmt;

		// DISTINCT lists each group once, and rows whose GROUPNAME is the empty string are left
		// out.
		stmt = con.prepareStatement("SELECT DISTINCT GROUPNAME FROM USERS WHERE GROUPNAME != ''");

		ResultSet result = stmt.executeQuery();

		return result;
	}

	public static ResultSet getRoles(Connection con) throws SQLException
	{
		PreparedStatement stmt;

		// DISTINCT lists each role name once, however many rows it has in ROLES.
		stmt = con.prepareStatement("SELECT DISTINCT ROLE FROM ROLES");

		ResultSet result = stmt.executeQuery();

		return result;
	}
	
	public static void createUser(Connection con, String user, String password, String userMode, int timeout, int costwarning, int costlimit, boolean exclusive, boolean ascii) throws SQLException
	{
		//TODO not implemented yet
	}

	public static void createUsergroup(Connection con, String usergroup, String usergroupMode, int timeout, int costwarning, int costlimit, boolean exclusive, boolean ascii) throws SQLException
	{
		execute(con, CREATE_USERGROUP + " " + identifier(usergroup) + " " + usergroupMode + options(timeout, costwarning, costlimit, exclusive, ascii));
	}

	public static void createRole(Connection con, String role) throws SQLException
	{
		execute(con, CREATE_ROLE + " " + identifier(role));
	}

	/**
	 * A null userMode leaves the user's mode as it is.
	 */
	public static void editUser(Connection con, String user, String userMode, int timeout, int costwarning, int costlimit, boolean exclusive, boolean ascii) throws SQLException
	{
		execute(con, "ALTER USER " + identifier(user) + (userMode == null ? "" : " " + userMode) + options(timeout, costwarning, costlimit, exclusive, ascii));
	}

	public static void editUsergroup(Connection con, String usergroup, String usergroupMode, int timeout, int costwarning, int costlimit, boolean exclusive, boolean ascii) throws SQLException
	{
		execute(con, "ALTER USERGROUP " + identifier(usergroup) + " " + usergroupMode + options(timeout, costwarning, costlimit, exclusive, ascii));
	}
	
	public static void deleteUser(Connection con, String user) throws SQLException
	{
		//TODO not implemented yet
	}

	public static void deleteUsergroup(Connection con, String usergroup) throws SQLException
	{
		//TODO not implemented yet
	}
	
	public static void deleteRole(Connection con, String role) throws SQLException
	{
		//TODO not implemented yet
	}

	/**
	 * The user's own password is changed from the old one, another user's (as SYSDBA) without it.
	 * Passwords are identifiers in the server's syntax, written as typedIdentifier gives them.
	 */
	public static void changePassword(Connection con, String user, String oldPassowrd, String newPassword) throws SQLException
	{
		if (user.equals(con.getMetaData().getUserName()))
			execute(con, "ALTER PASSWORD " + typedIdentifier(oldPassowrd) + " TO " + typedIdentifier(newPassword));
		else
			execute(con, "ALTER PASSWORD " + identifier(user) + " " + typedIdentifier(newPassword));
	}

	/**
	 * A name as a quoted identifier, so that it is taken as given.
	 */
	private static String identifier(String name)
	{
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/**
	 * A name or password as the user types it, as a quoted identifier: one typed in double quotes
	 * is kept as it is, any other is taken in upper case, as the server takes it unquoted.
	 */
	public static String typedIdentifier(String name)
	{
		if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\"") && name.indexOf('"', 1) == name.length() - 1)
			return name;
		return identifier(name.toUpperCase(Locale.ENGLISH));
	}

	/**
	 * The user options as the SQL user wizard page writes them: no cost warning when it is 0, no
	 * cost limit when it is at most 1 without a warning, and a cost limit not above the warning
	 * raised to one above it.
	 */
	private static String options(int timeout, int costwarning, int costlimit, boolean exclusive, boolean ascii)
	{
		return " " + TIMEOUT + " " + timeout
			+ (costwarning > 0 ? " " + COSTWARNING + " " + costwarning : "")
			+ (costlimit > 1 || costwarning > 0 ? " " + COSTLIMIT + " " + Math.max(costlimit, costwarning + 1) : "")
			+ " " + (exclusive ? EXCLUSIVE : NOT_EXCLUSIVE) + " " + (ascii ? ASCII : UNICODE);
	}

	private static void execute(Connection con, String sql) throws SQLException
	{
		PreparedStatement stmt = con.prepareStatement(sql);
		try
		{
			stmt.execute();
		}
		finally
		{
			stmt.close();
		}
	}
}
