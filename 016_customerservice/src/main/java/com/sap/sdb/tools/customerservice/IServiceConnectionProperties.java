package com.sap.sdb.tools.customerservice;

import java.util.Date;

public interface IServiceConnectionProperties {
	
	public String getDescription(); // the real description for the remote system
	public String getKey(); // the short key
	public String getRouter(); // the last used router
	/**
	 * Up to three entries; slots with no value are null.
	 */
	public String[] getPasswords(); // the last used passwords
	public String getDatabaseName(); // the database name
	/**
	 * Null when the stored value cannot be parsed.
	 */
	public Date getDate(); // the date of the last usage
	
}
