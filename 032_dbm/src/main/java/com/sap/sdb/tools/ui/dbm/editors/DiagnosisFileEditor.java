/*
 * Editor that shows one diagnosis file in a single section filling the form body. `createContent`
 * builds the section, registers it as a form part so it takes part in stale refreshes, and
 * installs the section's global action handlers. `getAdapter` gives workbench callers the
 * find/replace target and the text widget of the section's viewer, and returns null before the
 * section exists.
 */
package com.sap.sdb.tools.ui.dbm.editors;

import com.sap.sdb.tools.resources.management.IDiagnosisFile;
import com.sap.sdb.tools.ui.dbm.editors.sections.DiagnosisFileEditorSection;

import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public class DiagnosisFileEditor extends RefreshableEditor {
	private DiagnosisFileEditorSection	sectionEditor =	null;
	
	/***************************************************************************************
	 *	Construction
	 ***************************************************************************************/

	public DiagnosisFileEditor() {
		super(2);
	}

	/***************************************************************************************
	 *	Creation
	 ***************************************************************************************/

	protected void createContent(ManagedForm managedForm) {
		ScrolledForm form =	managedForm.getForm();
		Composite body =	form.getBody(); 
		
		GridLayout	layout =	new GridLayout(); 
		body.setLayout(layout);

		createEditorSection(body);
		
		// The section must exist before its action group can install the global handlers.
		sectionEditor.getActionGroup().setGlobalActionHandlers(); 
	}
	
	public Object getAdapter(Class adapter) {
		// Returns null until `createContent` has created the section.
		if (sectionEditor == null) return null;
		if (IFindReplaceTarget.class.equals(adapter)) return sectionEditor.getViewer().getFindReplaceTarget();
		else if (Widget.class.equals(adapter)) return sectionEditor.getViewer().getTextWidget();
		return null; }
	
	public void refreshDM() { super.refreshDM(); }

	public void dispose() {	super.dispose(); }

	/***************************************************************************************
	 *	Building blocks
	 **************************************************************************************/

	public IDiagnosisFile getDiagnosisFile() { return (IDiagnosisFile)getResource(); }

	/***************************************************************************************
	 *	Diagnosis File Editor
	 **************************************************************************************/

	private void createEditorSection(Composite parent) {
		sectionEditor =	new DiagnosisFileEditorSection(this, parent); 
		GridData gd = new GridData(GridData.FILL_BOTH); 
		sectionEditor.getSection().setLayoutData(gd); 
		// Registering the section as a part is what lets `RefreshableEditor.doRefresh` refresh it
		// when it is stale.
		addPart(sectionEditor);
	}
}
