/*
 * Holds one DBSTATE value, UNKNOWN by default, and maps database-management state values onto it.
 * Callers read the value through one boolean test per state or through toString, which gives the
 * display text.
 */
package com.sap.sdb.tools.ui.dbm.base.util;

import com.sap.sdb.tools.databasemanagement.values.IDM_StateValue;

//-----------------------------------------------------------------------------
public class DatabaseState {

	//-------------------------------------------------------------------------
	static public enum DBSTATE {
		/**
		 * Each text equals its constant name, so toString yields the name.
		 */
		UNKNOWN ("UNKNOWN"), 
		OFFLINE ("OFFLINE"), 
		ADMIN 	("ADMIN"),
		ONLINE 	("ONLINE"),
		STANDBY ("STANDBY"),
		ERROR 	("ERROR");
		
		private String			text	= null;
		
		DBSTATE(String text)	{this.text = text;}
		public String getText()	{return text; }
	};
	
	/**
	 * The no-argument constructor leaves UNKNOWN.
	 */
	private DBSTATE value = DBSTATE.UNKNOWN;

	//-------------------------------------------------------------------------
	public DatabaseState() {
	}
	
	//-------------------------------------------------------------------------
	public DatabaseState(DBSTATE value) {
		
		setValue(value);
	}

	//-------------------------------------------------------------------------
	public DatabaseState(IDM_StateValue value) {
		
		setValue(value);
	}

	//-------------------------------------------------------------------------
	public DBSTATE getValue() {
		return value;
	}

	//-------------------------------------------------------------------------
	public void setValue(DBSTATE value) {
		this.value = value;
	}

	//-------------------------------------------------------------------------
	public void setValue(IDM_StateValue value) {
		
		// Only four DM states are recognised; any other value becomes UNKNOWN, so ERROR is set
		// only through setValue(DBSTATE). A null value throws NullPointerException at equals.
		if (value.equals(IDM_StateValue.OFFLINE)) {
			this.value = DBSTATE.OFFLINE;
		} else if (value.equals(IDM_StateValue.ADMIN)) {
			this.value = DBSTATE.ADMIN;
		} else if (value.equals(IDM_StateValue.ONLINE)) {
			this.value = DBSTATE.ONLINE;
		} else if (value.equals(IDM_StateValue.STANDBY)) {
			this.value = DBSTATE.STANDBY;
		} else {
			this.value = DBSTATE.UNKNOWN;
		}
	}

	//-------------------------------------------------------------------------
	public boolean isUnknown() {
		return (value == DBSTATE.UNKNOWN);
	}
	
	//-------------------------------------------------------------------------
	public boolean isOffline() {
		return (value == DBSTATE.OFFLINE);
	}
	
	//-------------------------------------------------------------------------
	public boolean isAdmin() {
		return (value == DBSTATE.ADMIN);
	}

	//-------------------------------------------------------------------------
	public boolean isOnline() {
		return (value == DBSTATE.ONLINE);
	}

	//-------------------------------------------------------------------------
	public boolean isError() {
		return (value == DBSTATE.ERROR);
	}
	
	//-------------------------------------------------------------------------
	public String toString() {
		// Returns the text of the current value, for example "ONLINE".
		return value.getText();
	}

}
