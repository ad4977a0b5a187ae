/*
 * Deletes each file it is handed and ignores directories; a failed delete goes unreported.
 */
package com.sap.sdb.tools.ui.loader.util;

import java.io.File;

public class LoaderDirectoryDeleteFileVisitor implements LoaderDirectoryVisitor {

	public	LoaderDirectoryDeleteFileVisitor ()
	{
	}
	
	public void enterDirectory(File dir) {
		// do nothing
	}

	public void leaveDirectory(File dir) {
		// do nothing
	}

	public void visitFile(File file) {
		file.delete();
	}

}
