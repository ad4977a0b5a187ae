/*
 * Callback contract with hooks for entering and leaving a directory and for each file.
 */
package com.sap.sdb.tools.ui.loader.util;

import java.io.File;

public interface LoaderDirectoryVisitor {
	
	public void enterDirectory(File dir);
	
	public void leaveDirectory(File dir);
	
	public void visitFile(File file);


}
