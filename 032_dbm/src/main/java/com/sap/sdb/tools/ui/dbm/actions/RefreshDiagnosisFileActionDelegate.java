package com.sap.sdb.tools.ui.dbm.actions;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.management.IDiagnosisFile;
import com.sap.sdb.tools.ui.actions.IResourceActionDelegate;
import com.sap.sdb.tools.ui.dbm.editors.DiagnosisFileEditor;
import com.sap.sdb.tools.ui.editors.ResourceEditorInput;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

/**
 * {@link IResourceActionDelegate} to refresh selected {@link IDiagnosisFile}.
 * 
 * @see RefreshDiagnosisFileActionDelegate#run(IResource)
 * 
 */
public class RefreshDiagnosisFileActionDelegate implements IResourceActionDelegate {

	/**
	 * This method will refresh {@link DiagnosisFileEditor}.
	 * <p>
	 * It only works if a diagnosis file editor for the given resource is open
	 * in the active page; otherwise nothing is refreshed and false is returned.
	 */
	@Override
	public boolean run(IResource resource) {
		if (resource instanceof IDiagnosisFile) {
			IDiagnosisFile diagnosisFile = (IDiagnosisFile) resource;

			// Relies on input equality: a fresh ResourceEditorInput for the same file must equal
			// the one the open editor was given.
			IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.findEditor(new ResourceEditorInput(diagnosisFile));
			// No editor, or one of another type, means nothing is refreshed.
			if (editor instanceof DiagnosisFileEditor) {
				((DiagnosisFileEditor) editor).refreshDM();
				return true;
			}
		}

		return false;
	}

}
