/*
 * Opens a modal directory chooser on the active workbench window, starting at the given directory,
 * and returns the chosen path, or null when cancelled.
 */
package com.sap.sdb.tools.ui.loader.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class LoaderDirectory {
	static public String browseForDirectory(String initialDirectory) {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getShell();
		DirectoryDialog dlg = new DirectoryDialog(shell, SWT.SAVE | SWT.SYSTEM_MODAL);
		dlg.setFilterPath(initialDirectory);
		return dlg.open();
	}
}
