/*
 * Shows server information in one editor section that fills the form, and adds the server's own
 * information object to the inherited refresh set. createContent builds the section first and only
 * then registers its global action handlers. getAdapter hands out that section's viewer for
 * find/replace and its text widget, so it depends on createContent having run.
 */
package com.sap.sdb.tools.ui.dbm.editors;

import com.sap.sdb.tools.databasemanagement.IDM_Refreshable;
import com.sap.sdb.tools.resources.management.IServerInfo;
import com.sap.sdb.tools.ui.dbm.editors.sections.ServerInfoEditorSection;

import java.util.ArrayList;

import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public class ServerInfoEditor extends RefreshableEditor {

	private ServerInfoEditorSection sectionEditor;
	
	public ServerInfoEditor(){
		super(2);
	}
	
	protected void createContent(ManagedForm managedForm) {
		ScrolledForm form = managedForm.getForm();
		
		Composite body = form.getBody();
		GridLayout layout = new GridLayout();
		body.setLayout(layout);

		createEditorSection(body);
		sectionEditor.getActionGroup().setGlobalActionHandlers();
	}

	/**
	 * Answers only these two adapter types, both taken from the section's viewer. Before
	 * createContent has run, or for any other type, the result is null.
	 */
	@SuppressWarnings("unchecked")
	public Object getAdapter(Class adapter) {
		if (sectionEditor != null) {
			if (IFindReplaceTarget.class.equals(adapter)){
				return sectionEditor.getViewer().getFindReplaceTarget();
			}
			if (Widget.class.equals(adapter)){
				return sectionEditor.getViewer().getTextWidget();
			}
		} 
	
		return null;
	}


	public void dispose() {
		super.dispose();
	}

	/**
	 * Copies the inherited refreshables in order, dropping repeats found with contains, then
	 * appends the server information object if it is not already there. For example, [A, B, A]
	 * becomes [A, B, S], and a null inherited array gives just [S].
	 */
	public IDM_Refreshable[] getDMRefreshables(){
		ArrayList<IDM_Refreshable> list = new ArrayList<IDM_Refreshable>();
		IDM_Refreshable[] DM_Refreshables = super.getDMRefreshables();
		if (DM_Refreshables != null){
			for (int i = 0; i < DM_Refreshables.length; i++){
				if (!list.contains(DM_Refreshables[i])) 
				list.add(DM_Refreshables[i]);
			}
		}
		if (!list.contains(getServerInfo().getDMServerInfo()))
			list.add(getServerInfo().getDMServerInfo());
		
		return list.toArray(new IDM_Refreshable[list.size()]);
	}

	private IServerInfo getServerInfo(){
		return (IServerInfo) getResource();
	}
	
	private void createEditorSection(Composite parent) {
			sectionEditor = new ServerInfoEditorSection(this, parent);
			
			GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
			sectionEditor.getSection().setLayoutData(gd);
			addPart(sectionEditor);
	}




}
