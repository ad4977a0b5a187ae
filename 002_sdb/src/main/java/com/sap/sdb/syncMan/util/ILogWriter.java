package com.sap.sdb.syncMan.util;

/**
 * Receives the progress lines of SQLBuilder while it marks and unmarks tables.
 */
public interface ILogWriter
{
	public void write(String text, boolean isError);
}
