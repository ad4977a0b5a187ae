/*
 * Adds a save action for the active log editor to its local toolbar, plus a filter action when the
 * editor is a KnldiagxLogViewer. setActiveEditor builds these actions from the editor's diagnosis
 * file, and addToolBarActions reads the fields that setActiveEditor last wrote. getResource
 * unwraps log viewer resources, so the diagnosis file check sees the file under the wrapper.
 */
package com.sap.sdb.tools.ui.dbm.logviewer;

import com.sap.sdb.tools.core.ui.logging.base.BaseLogViewerResource;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.management.IDiagnosisFile;
import com.sap.sdb.tools.ui.dbm.editors.actionbarcontributors.DatabaseActionBarContributor;
import com.sap.sdb.tools.ui.editors.ResourceEditorInput;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;

/**
 * This contributor is responsible for contributing the actions for the logviewer.
 */
public class LogviewerActionBarContributor extends DatabaseActionBarContributor {

	private SaveLogfileAction saveAction;
	private KnldiagxLogViewerFilterAction filterAction;
	private IEditorPart editorPart;

	public LogviewerActionBarContributor() {
		super();
	}

	@Override
	public void contributeToLocalToolBar(IToolBarManager toolBarManager) {
		super.contributeToLocalToolBar(toolBarManager);
		addToolBarActions(toolBarManager);
	}

	@Override
	public void setActiveEditor(IEditorPart targetEditor) {
		// Only editors backed by a diagnosis file get new actions; for other editors the fields
		// keep the actions from the last editor that had one.
		IResource resource = getResource(targetEditor.getEditorInput());
		if (resource instanceof IDiagnosisFile) {
			IDiagnosisFile diagnosisFile = (IDiagnosisFile) resource;

			saveAction = new SaveLogfileAction(diagnosisFile, diagnosisFile.getDMDiagnosisFile(),
					targetEditor.getSite().getShell());
			
			// The filter action needs the concrete KnldiagxLogViewer, so it is only built for that
			// editor type.
			if (targetEditor instanceof KnldiagxLogViewer)
					filterAction = new KnldiagxLogViewerFilterAction((KnldiagxLogViewer) targetEditor, 
							targetEditor.getSite().getShell());
			
		}
		// The editor is stored before the superclass call, so addToolBarActions can decide about
		// the filter button.
		editorPart = targetEditor;
		super.setActiveEditor(targetEditor);
	}

	@Override
	protected IResource getResource(IEditorInput editorInput) {
		if (editorInput instanceof ResourceEditorInput) {
			ResourceEditorInput resourceEditorInput = (ResourceEditorInput) editorInput;
			// A BaseLogViewerResource wraps the real resource, and returning the inner one makes
			// the diagnosis file check in setActiveEditor succeed.
			if (resourceEditorInput.getResource() instanceof BaseLogViewerResource) {
				BaseLogViewerResource baselogViewerResource = (BaseLogViewerResource) resourceEditorInput
						.getResource();
				return baselogViewerResource.getResource();
			}
		}
		return super.getResource(editorInput);
	}

	private void addToolBarActions(IToolBarManager toolBarManager) {
		toolBarManager.add(saveAction);
		toolBarManager.add(new Separator());
		// The filter button is added only when the stored editor is a KnldiagxLogViewer, which
		// matches the condition under which filterAction is built.
		if (editorPart instanceof KnldiagxLogViewer)
			toolBarManager.add(filterAction);
	}

}
