package com.sap.sdb.websql.tags.setter;

/** A GUI state maintained as a session in HttpSession. */

public interface WriteOnlySessionState {	
	/**
	 * Write access to the session state goes through the setter and the processor.
	 */
	SessionStateSetter getSetter();
	SessionStateProcessor getProcessor();	
}
