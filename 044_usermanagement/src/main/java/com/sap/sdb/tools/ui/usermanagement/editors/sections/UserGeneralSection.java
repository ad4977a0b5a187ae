/*
 * Builds the "General" form rows for a user editor in a three-column grid. Each row starts with a
 * titled "Name:" label. If the resource already has a user, the row shows that user's name as
 * read-only text. If it has no user yet, the row shows an editable name field and a button that
 * saves the active editor. The editable field is the only state other code reads, through
 * getUserName and addModifyListener.
 */
package com.sap.sdb.tools.ui.usermanagement.editors.sections;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.IUser;
import com.sap.sdb.tools.ui.editors.ResourceEditorInput;
import com.sap.sdb.tools.ui.forms.editors.FormEditor;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.usermanagement.UM_User;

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

public class UserGeneralSection extends UMSection {

	public UserGeneralSection(FormEditor editor, Composite parent, String title) {
		super(editor, parent, title);
	}

	private Text userName;

	public void createContent(Composite parent) {
		Log.getLogger().trace();

		GridLayout layout = new GridLayout();
		layout.marginWidth = 2;
		layout.marginBottom = 10;
		layout.numColumns = 3;
		parent.setLayout(layout);

		// The cast assumes the editor was opened with a ResourceEditorInput; any other input type
		// throws ClassCastException.
		IEditorInput input = editor.getEditorInput();
		IResource resource = ((ResourceEditorInput) input).getResource();
		
		createLabel(parent, "Name");
		if (resource instanceof IUser) {
			UM_User umUser = (((IUser) resource).getUser());
			// An existing user shows its name as a plain label, so userName stays null and
			// getUserName returns null.
			if (umUser != null) {
				editor.getToolkit().createLabel(parent, umUser.getName(), SWT.NONE);
			}
			else {
				userName = 
					toolkit.createText(parent, "", SWT.SINGLE);
				Button saveButton = toolkit.createButton(parent, "save", SWT.NONE);
				GridData gd = new GridData(SWT.END, SWT.NONE, true, false);
				gd.horizontalIndent = 200;
				saveButton.setLayoutData(gd);
				// Saving goes through the workbench page, which saves whichever editor is active,
				// without a confirmation prompt because of the false argument.
				saveButton.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseUp(MouseEvent e) {
						IWorkbenchPage page = editor.getSite().getPage();
						page.saveEditor(page.getActiveEditor(), false);
					}});
				toolkit.paintBordersFor(parent);
			}
		}
		
		toolkit.paintBordersFor(parent);
	}
	
	private void createLabel(Composite parent, String name) {
		Log.getLogger().trace();
		
		Label rowName;
		rowName = toolkit.createLabel(parent, name + ": ", SWT.NONE);
		rowName.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
		GridData gd = new GridData(SWT.FILL, SWT.NONE, false, false);
		rowName.setLayoutData(gd);
	}

	public String getUserName() {
		Log.getLogger().trace();

		// Null means no editable field was created, either because the resource is an existing
		// user or because it is not a user at all.
		if (userName != null) {
			return userName.getText();
		}
		return null;
	}
	
	public void addModifyListener(ModifyListener listener) {
		userName.addModifyListener(listener);
	}
}
