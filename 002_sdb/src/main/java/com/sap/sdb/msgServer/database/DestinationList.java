/*
 * Keeps every known topic and queue in memory with its read and write passwords. createInstance
 * loads them from the persistent store, and create and drop keep the two in step. Entries are
 * keyed by a Q: or T: prefix plus the name, so a queue and a topic may share a name. Passwords of
 * one kind are held as one comma-separated string, and a kind with none is null, which isAllowed
 * treats as open to everybody.
 */
package com.sap.sdb.msgServer.database;

import com.sap.sdb.msgServer.agents.AdminException;
import com.sap.sdb.msgServer.agents.DestinationAlreadyExistsException;
import com.sap.sdb.msgServer.util.DestinationAuth;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The topics and queues with their read and write passwords. Temporary ones are not stored.
 */
public class DestinationList {

	private static DestinationList s_instance = null;

	private Hashtable myDestinations = new Hashtable();

	private static class Destination {
		String myReadPasswords;
		String myWritePasswords;

		Destination(String readPasswords, String writePasswords) {
			myReadPasswords = readPasswords;
			myWritePasswords = writePasswords;
		}
	}

	private static String key(String name, boolean isQueue) {
		return (isQueue ? "Q:" : "T:") + name;
	}

	public static synchronized void createInstance(UserConnection connection) throws SQLException {
		s_instance = new DestinationList();
		ResultSet result = connection.getPersistentPreparedStmt(12).executeQuery();
		try {
			while (result.next()) {
				// Columns in order are name, queue flag (1 for a queue), read passwords and write
				// passwords.
				s_instance.myDestinations.put(key(result.getString(1), result.getInt(2) == 1),
						new Destination(result.getString(3), result.getString(4)));
			}
		} finally {
			result.close();
		}
	}

	public static synchronized void destroyInstance() {
		s_instance = null;
	}

	public static synchronized boolean exists(String name, boolean isQueue) {
		return s_instance.myDestinations.containsKey(key(name, isQueue));
	}

	/**
	 * Joins the passwords of the chosen kind with commas: read auths a and b plus write auth c
	 * give "a,b" for read and "c" for write. No match gives null.
	 */
	private static String join(Vector auths, boolean read) {
		String passwords = "";
		for (int i = 0; i < auths.size(); i++) {
			DestinationAuth auth = (DestinationAuth) auths.get(i);
			if (auth.isRead() == read)
				passwords += "," + auth.getPassword();
		}
		return (passwords.length() == 0) ? null : passwords.substring(1);
	}

	public static synchronized void create(UserConnection connection, String name, boolean isQueue,
			boolean isTemporary, Vector auths) throws AdminException, SQLException {
		if (exists(name, isQueue)) {
			throw new DestinationAlreadyExistsException((isQueue ? "Queue " : "Topic ") + name + " already exists");
		}
		Destination destination = new Destination(join(auths, true), join(auths, false));
		// Temporary destinations enter only the in-memory table, so a restart, which reloads from
		// the store, no longer has them.
		if (!isTemporary) {
			DeliveryPreparedStmt stmt = connection.getPersistentPreparedStmt(10);
			stmt.setString(1, name);
			stmt.setInt(2, isQueue ? 1 : 0);
			stmt.setString(3, destination.myReadPasswords);
			stmt.setString(4, destination.myWritePasswords);
			stmt.executeUpdate();
		}
		s_instance.myDestinations.put(key(name, isQueue), destination);
	}

	public static synchronized void drop(UserConnection connection, String name, boolean isQueue)
			throws AdminException, SQLException {
		// Removed from memory first; the store delete runs afterwards and is left to the caller to
		// commit.
		if (s_instance.myDestinations.remove(key(name, isQueue)) == null) {
			throw new AdminException((isQueue ? "Queue " : "Topic ") + name + " does not exist");
		}
		DeliveryPreparedStmt stmt = connection.getPersistentPreparedStmt(11);
		stmt.setString(1, name);
		stmt.setInt(2, isQueue ? 1 : 0);
		stmt.executeUpdate();
	}

	/**
	 * A destination without passwords of that kind may be used by everybody.
	 */
	public static synchronized boolean isAllowed(String name, boolean isQueue, String password, boolean read) {
		Destination destination = (Destination) s_instance.myDestinations.get(key(name, isQueue));
		// An unknown name has no passwords and so is allowed as well. Otherwise the given password
		// must exactly equal one comma-separated entry.
		String passwords = (destination == null) ? null : (read ? destination.myReadPasswords : destination.myWritePasswords);
		if (passwords == null)
			return true;
		for (StringTokenizer st = new StringTokenizer(passwords, ","); st.hasMoreTokens();) {
			if (st.nextToken().equals(password))
				return true;
		}
		return false;
	}

	/**
	 * @param pattern name pattern, % for any characters and _ for one
	 * @return the sorted names of the matching topics or queues
	 */
	public static synchronized Vector listDestinations(boolean isQueue, String pattern) {
		String regex = "";
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			// Translates the SQL-like pattern into a regex and quotes every other character. For
			// example, "ord%" becomes quoted o, r, d followed by .*, which matches "orders" but
			// not "border", because matches needs the whole name.
			regex += (c == '%') ? ".*" : (c == '_') ? "." : java.util.regex.Pattern.quote(String.valueOf(c));
		}
		Vector names = new Vector();
		String prefix = key("", isQueue);
		for (java.util.Enumeration keys = s_instance.myDestinations.keys(); keys.hasMoreElements();) {
			String key = (String) keys.nextElement();
			// substring(2) drops the two-character prefix before matching and listing.
			if (key.startsWith(prefix) && key.substring(2).matches(regex))
				names.add(key.substring(2));
		}
		Collections.sort(names);
		return names;
	}
}
