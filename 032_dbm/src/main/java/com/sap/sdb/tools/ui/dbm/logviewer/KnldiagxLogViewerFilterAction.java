/*
 * Toolbar action, shown with a filter icon and tooltip, that opens the filter dialog of a knldiagx
 * log viewer. When the dialog closes with SWT.OK, the action reloads the viewer from its current
 * trace.
 */
package com.sap.sdb.tools.ui.dbm.logviewer;

import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.dbm.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;

public class KnldiagxLogViewerFilterAction extends BaseResourceAction implements IObjectActionDelegate {
	
	private Shell mShell = null;
	private KnldiagxLogViewer mLogViewer;
		
	public KnldiagxLogViewerFilterAction() {
		super();
	}
	
	/**
	 * The viewer given here supplies both the dialog's parent shell and the trace that is
	 * refreshed.
	 */
	public KnldiagxLogViewerFilterAction(KnldiagxLogViewer logViewer, Shell shell) {
		super("Filter", ResourceImages.getImageDescriptor("obj16/filter"));
		Logger.getLogger().trace();

		setToolTipText("Filter");
		
		mShell = shell;
		mLogViewer = logViewer;
	}
	
	public void run() {
		Logger.getLogger().trace();
		
		KnldiagxLogViewerFilterDialog dialog = new KnldiagxLogViewerFilterDialog(
				mLogViewer.getSite().getShell(), 
				mLogViewer);
		
		// The viewer reloads its trace only when the dialog returns SWT.OK. Any other result leaves it
		// unchanged.
		if (dialog.open() == SWT.OK) {
			mLogViewer.refresh(mLogViewer.mTrace);
		}
	}
}
