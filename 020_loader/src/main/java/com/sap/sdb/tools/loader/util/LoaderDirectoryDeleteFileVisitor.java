/*
 * Deletes each visited file and ignores directory enter and leave events, so directories
 * themselves remain.
 */
package com.sap.sdb.tools.loader.util;

import java.io.File;

public class LoaderDirectoryDeleteFileVisitor implements LoaderDirectoryVisitor {

	public void enterDirectory(File dir) {
		
	}
	
	public void leaveDirectory(File dir) {
		
	}

	public void visitFile(File file) {
		file.delete();
	}
}
