package com.sap.sdb.tools.loader.util;

import java.io.File;

/**
 * visitFile receives every file. enterDirectory and leaveDirectory bracket a directory's contents,
 * so post-processing belongs in leaveDirectory.
 */
public interface LoaderDirectoryVisitor  {
	/*
	 * It was necessary to split the concept from visiting files and directories,
	 * to separate the different concerns. Visiting files happens even for non 
	 * recursive run, whereas, visiting directories happens only in the recursive 
	 * case. Furthermore it can happen to must needs a pre- or post processing for 
	 * directories (where this is not the case for files).
	 */
	
	/** 
	 * Is applied to leaf nodes.
	 */
	public void visitFile (File file);
	/**
	 * Will be called, when a directory is first visited.
	 */ public void enterDirectory (File dir);
	/** Will be called, when the entire contents of a directory has been visited. */
	public void leaveDirectory (File dir);
}
