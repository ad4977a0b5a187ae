package com.sap.sdb.tools.loader.util;

public class LoaderFileName {
	private final static String m_OS = System.getProperty("os.name").toLowerCase();
	
	/** This function encapsulates the algorithm that should alter 
		the name of a database schema, in order to be able to use it
		as file name.
		
		Rules are: replace "_" with "__",
							 replace "." with "_2E",
							 replace "\" with "_5C",
							 replace "/" with "_2F",
							 replace ":" with "_3A",
							 replace "*" with "_2A",
							 replace "?" with "_3F",
							 replace "\"" with "_22",
							 replace "<" with "_3C",
							 replace ">" with "_3E",
							 replace "|" with "_7C",
							 replace "'" with "''"
			To preserve uniqueness, the underscore character
			itself is escaped as well.
		 */
	public static String replaceSpecialCharacters(String source) {
		String target = source;
		
				  // "_" must be doubled first. Otherwise the underscores added later would be
				  // doubled too, so "." would become "__2E" instead of "_2E".
				  target = target.replaceAll("_", "__");
				  // replaceAll takes a regular expression, so ".", "\", ":", "*", "?" and "|" are
				  // escaped. Example: "a_b.c" becomes "a__b_2Ec".
				  target = target.replaceAll("\\.", "_2E");
				  target = target.replaceAll("\\\\", "_5C");
				  target = target.replaceAll("/", "_2F");
				  target = target.replaceAll("\\:", "_3A");
				  target = target.replaceAll("\\*", "_2A");
				  target = target.replaceAll("\\?", "_3F");
				  target = target.replaceAll("\"", "_22");
				  target = target.replaceAll("<", "_3C");
				  target = target.replaceAll(">", "_3E");
				  target = target.replaceAll("\\|", "_7C");
				  target = target.replaceAll("'", "''");
		
		 return target;
	}
	
	/**
	 * @return the pipe medium prefix for the current operating system
	 */
	public static String getMediumPipePrefix() {
		// Windows pipe names live under \\.\PIPE\. Both prefixes open a quoted literal, so callers
		// append the name and the closing "'".
		if (-1 != m_OS.indexOf("windows"))
			return "PIPE '\\\\.\\PIPE\\";
		else
			return "PIPE '";
	}
}
