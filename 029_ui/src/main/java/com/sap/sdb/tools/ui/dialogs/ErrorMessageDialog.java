package com.sap.sdb.tools.ui.dialogs;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

/**
 * Error message dialog
 * 
 */
public class ErrorMessageDialog {

	/**
	 * Open a error dialog
	 * @param exception
	 */
	public static void open(Exception exception) {
		// The dialog is parented on the active workbench window's shell and shows the exception's
		// message.
		MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				"Problem Occurred", exception.getMessage());
	}

}
