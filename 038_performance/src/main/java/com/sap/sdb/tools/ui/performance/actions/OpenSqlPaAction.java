/*
 * Opens the SQL Performance Analysis editor for a selected connection key and gates its menu entry
 * on the user's permission. run loads the DM database under a busy cursor and builds an analysis
 * object from the connection key and that database. It wraps the analysis in SqlPaEditorInput and
 * opens it in the active page. Any failure is logged and shown in an error dialog. testAttribute
 * hands the permission test to Activator.validate.
 */
package com.sap.sdb.tools.ui.performance.actions;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.performance.PerformanceAnalysisFactory;
import com.sap.sdb.tools.resources.performance.sql.ISqlPerformanceAnalysis;
import com.sap.sdb.tools.resources.usermanagement.IConnectionKey;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseMaxDB;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.dbm.util.GetDMDatabaseRunnableWithProgress;
import com.sap.sdb.tools.ui.performance.Activator;
import com.sap.sdb.tools.ui.performance.PaUiLog;
import com.sap.sdb.tools.ui.performance.sql.SqlPaEditorInput;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IActionFilter;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * Opens the SQL Performance Analysis editor for the selected connection key.
 */
public class OpenSqlPaAction extends BaseResourceAction implements
		IObjectActionDelegate, IViewActionDelegate, IActionFilter {

	/**
	 * Set by setActivePart for object contributions or by init for view contributions; run itself
	 * does not read it.
	 */
	private IWorkbenchPart part;

	/*
	 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		PaUiLog.getLogger().trace("Entering");
		part = targetPart;
	}

	/*
	 * @see IViewActionDelegate#init(IViewPart)
	 */
	public void init(IViewPart view) {
		PaUiLog.getLogger().trace("Entering");
		part = view;
	}

	/*
	 * Creates the analysis for the selected connection key and opens it in the editor.
	 */
	public void run() {
		PaUiLog.getLogger().trace("Entering");

		try {
			IResource resource = getFirstSelectedResource();

			// Any other selected resource does nothing.
			if (resource instanceof IConnectionKey) {
				IConnectionKey conKey = (IConnectionKey) resource;

				// determine editor id
				String editorID = "com.sap.sdb.tools.analysis.performance.sql.SqlPerformanceAnalysisEditor"; //$NON-NLS-1$

				// get database
				GetDMDatabaseRunnableWithProgress runnable = new GetDMDatabaseRunnableWithProgress(
						(UM_DatabaseMaxDB) ((IDatabaseMaxDB) conKey
								.getDatabase()).getDatabase());
				// This must finish before the analysis is built, because getDMDatabase supplies
				// its last argument. The casts assume the key's database is an IDatabaseMaxDB
				// whose inner database is a UM_DatabaseMaxDB. Otherwise a ClassCastException ends
				// in the catch below.
				runnable.busyCursorWhile();
				
				// create analysis
				ISqlPerformanceAnalysis analysis = PerformanceAnalysisFactory
						.getSqlPerformanceAnalysis(
								"SQL Performance Analysis", conKey, conKey.getDatabase(), //$NON-NLS-1$
								((IDatabaseMaxDB) conKey.getDatabase())
										.getDatabaseMaxDB(), conKey
										.getConnectionKey(), runnable
										.getDMDatabase());

				// create editor input
				SqlPaEditorInput input = new SqlPaEditorInput(
						editorID, analysis);

				// open the editor
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(input,
						editorID);
			}

		} catch (Exception e) {
			// Every exception in run, including failed casts and a failed editor open, ends here
			// and is reported both to the log and to the user.
			PaUiLog.getLogger().error("Internal error occured while opening SQL Performance Analysis.", e); //$NON-NLS-1$
			MessageDialog.openError(getShell(), "ERROR",//$NON-NLS-1$
					"Internal error occured while opening SQL Performance Analysis. Refer to Event Log Viewer for details.");//$NON-NLS-1$
		}
	}

	/*
	 * @see org.eclipse.ui.IActionFilter#testAttribute(java.lang.Object, java.lang.String, java.lang.String)
	 */
	public boolean testAttribute(Object target, String name, String value) {
		PaUiLog.getLogger().trace("Entering");
		// Only this attribute name is tested; any other name returns false.
		if (name.equals("com.sap.sdb.tools.ui.performance.permission.sql")) //$NON-NLS-1$
		{
			try {

				// Activator.validate already turns user-management errors into false, so this
				// catch only sees other exceptions. One such case is getDefault returning null
				// after the plugin has stopped, and those exceptions yield true.
				if (!Activator.getDefault().validate()) {
					return false;
				}
			} catch (Exception e) {
				PaUiLog.getLogger()
						.error("Could not test attribute 'com.sap.sdb.tools.ui.performance.permission.sql'.", e); //$NON-NLS-1$
				return true;
			}
		} else {
			return false;

		}
		return true;
	}

}
