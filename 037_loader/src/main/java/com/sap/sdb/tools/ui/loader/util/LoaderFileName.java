/*
 * Builds loader file and pipe names; the pipe prefix depends on the operating system name read at
 * class load.
 */
package com.sap.sdb.tools.ui.loader.util;

public class LoaderFileName {

	// lower-case name of the operating system
	private final static String m_OS = System.getProperty("os.name").toLowerCase();
	
	public final static String replaceSpecialCharacters( String source ) {
		String target = source;
		// Underscores are doubled first so the _XX codes added below stay distinct from literal
		// underscores: "a.b_c" becomes "a.b__c", then "a_2Eb__c".
		target = target.replaceAll("_", "__");
		target = target.replaceAll("\\.", "_2E");
		target = target.replaceAll("\\\\", "_5C"); // a single backslash needs four backslashes in the regex literal
		target = target.replaceAll("/", "_2F");
		target = target.replaceAll("\\:", "_3A");
		target = target.replaceAll("\\*", "_2A");
		target = target.replaceAll("\\?", "_3F");
		target = target.replaceAll("\"", "_22");
		target = target.replaceAll("<", "_3C");
		target = target.replaceAll(">", "_3E");
		target = target.replaceAll("\\|", "_7C");
		target = target.replaceAll("\'", "''");

		return target;
	}
	
	
	public final static String getMediumPipePrefix() {
		String _pipeString = null;
		
		//Windows OS
		if (-1 != m_OS.indexOf("windows")) {
			// On Windows the prefix also carries the local named-pipe path; both variants end
			// inside an open single quote.
			_pipeString = "PIPE \'" + "\\\\.\\PIPE\\";		
		} else {
			_pipeString = "PIPE \'";
		}
		
		return _pipeString;
	}
}
