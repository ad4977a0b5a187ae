package com.sap.sdb.websql.tags.getter;

/** A GUI state maintained as a session in HttpSession. */

public interface ReadOnlySessionState {
	/**
	 * Read access to the session state goes through the getter.
	 */
	SessionStateGetter getGetter();
}
