/*
 * Builds the usergroup editor form in a three-column grid. The Name row holds a text field and a
 * button, and the Description row holds a multi-line field that spans the remaining two columns.
 * For an existing usergroup the name is prefilled and the button reads "update"; for a new one it
 * reads "save". Either label saves the active editor. Callers read both fields through the getters
 * and listen to edits through addModifyListener.
 */
package com.sap.sdb.tools.ui.usermanagement.editors.sections;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.IUsergroup;
import com.sap.sdb.tools.ui.editors.ResourceEditorInput;
import com.sap.sdb.tools.ui.forms.editors.FormEditor;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.usermanagement.UM_Usergroup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.forms.IFormColors;

public class UsergroupGeneralSection extends UMSection {

	private Text usergroupName;
	private Text usergroupDescription;

	public UsergroupGeneralSection(FormEditor editor, Composite parent, String title) {
		super(editor, parent, title);
	}

	public void createContent(Composite parent) {
		Log.getLogger().trace();

		GridLayout layout = new GridLayout();
		layout.marginWidth = 2;
		layout.marginBottom = 10;
		layout.numColumns = 3;
		parent.setLayout(layout);

		IEditorInput input = editor.getEditorInput();
		IResource resource = ((ResourceEditorInput) input).getResource();
		
		if (resource instanceof IUsergroup) {
			String name = "";
			String description = "";
			String buttonLabel = "save";

			// Only the name is taken from the existing usergroup; the description field always
			// starts empty.
			if (((IUsergroup) resource).getUsergroup() != null) {
				
				UM_Usergroup umUsergroup = ((IUsergroup) resource).getUsergroup();
				name = umUsergroup.getName();
				buttonLabel = "update";
			}

			// Each createLabel call fills column one, so every row's remaining widgets must total
			// two columns: the text plus the button here, and the two-column description below.
			createLabel(parent, "Name", 0);
				usergroupName = toolkit.createText(parent, name, SWT.SINGLE);
				GridData gd = new GridData(SWT.BEGINNING, SWT.NONE, false, false);
				gd.widthHint = 200;
				usergroupName.setLayoutData(gd);
				Button updateButton = toolkit.createButton(parent, buttonLabel, SWT.NONE);
				gd = new GridData(SWT.END, SWT.NONE, true, false);
				gd.horizontalIndent = 200;
				updateButton.setLayoutData(gd);
			// The 20-pixel indent matches the description field's verticalIndent, so the label and
			// the field stay aligned.
			createLabel(parent, "Description", 20);
				usergroupDescription = toolkit.createText(parent, description, SWT.MULTI|SWT.V_SCROLL);
				gd = new GridData(SWT.NONE, SWT.FILL, true, true);
				gd.minimumHeight = 100;
				gd.minimumWidth = 500;
				gd.verticalIndent = 20;	
				gd.horizontalSpan = 2;
				usergroupDescription.setLayoutData(gd);

			updateButton.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseUp(MouseEvent e) {
					IWorkbenchPage page = editor.getSite().getPage();
					page.saveEditor(page.getActiveEditor(), false);
				}});
			toolkit.paintBordersFor(parent);
		}		
	}
	
	/**
	 * verticalIndent is in pixels; passing 0 for the first row keeps it flush with the top margin.
	 */
	private void createLabel(Composite parent, String name, int verticalIndent) {
		Log.getLogger().trace();
		Label rowName;
		rowName = toolkit.createLabel(parent, name + ": ", SWT.NONE);
		rowName.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
		GridData gd = new GridData(SWT.FILL, SWT.NONE, false, false);
		gd.verticalIndent = verticalIndent;	
		rowName.setLayoutData(gd);
	}

	/**
	 * Requires createContent to have run for an IUsergroup resource; otherwise the field is null
	 * and this throws NullPointerException.
	 */
	public String getUsergroupName() {
		Log.getLogger().trace();
		return usergroupName.getText();
	}
	
	public String getUsergroupDescription() {
		Log.getLogger().trace();
		return usergroupDescription.getText();
	}
	
	public void addModifyListener(ModifyListener listener) {
		usergroupName.addModifyListener(listener);
		usergroupDescription.addModifyListener(listener);
	}
}
