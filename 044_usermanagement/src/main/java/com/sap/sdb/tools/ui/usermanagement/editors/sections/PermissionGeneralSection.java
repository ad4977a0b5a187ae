package com.sap.sdb.tools.ui.usermanagement.editors.sections;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.IPermission;
import com.sap.sdb.tools.ui.editors.ResourceEditorInput;
import com.sap.sdb.tools.ui.forms.editors.FormEditor;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.usermanagement.UM_Permission;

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

/**
 * Sections that allows to change the general information of a permission. 
 */
public class PermissionGeneralSection extends UMSection {

	private Text permissionName;
	private Text permissionDescription;

	/**
	 * Constructor.
	 * 
	 * @param editor The parent editor.
	 * @param parent The parent composite.
	 * @param title The title.
	 */
	public PermissionGeneralSection(FormEditor editor, Composite parent, String title) {
		super(editor, parent, title);
	}
	
	/**
	 * Lays out three columns. The first row holds the name label, the name field and the button.
	 * The second row holds the description label and a field spanning two columns. Widgets are
	 * created only for a permission input. Otherwise the text fields stay null, and the getters
	 * and addModifyListener fail.
	 */
	public void createContent(Composite parent) {
		Log.getLogger().trace();

		GridLayout layout = new GridLayout();
		layout.marginWidth = 2;
		layout.marginBottom = 10;
		layout.numColumns = 3;
		parent.setLayout(layout);

		IEditorInput input = editor.getEditorInput(); 
		IResource resource = ((ResourceEditorInput)input).getResource();
		
		if (resource instanceof IPermission) {
			String name = "";
			String description = "";
			String buttonLabel = "save";
			// if permission saved already, get the values
			if (((IPermission)resource).getPermission() != null) {
				UM_Permission umPermission = ((IPermission)resource).getPermission(); 
				name = umPermission.getName();
				description = umPermission.getDescription();
				buttonLabel = "update";
			}
			
			// permission
			createLabel(parent, "Name", 0);
			permissionName = toolkit.createText(parent, name, SWT.SINGLE);
			GridData gd = new GridData(SWT.NONE, SWT.NONE, true, false);
			gd.minimumWidth = 200;
			permissionName.setLayoutData(gd);
			
			Button updateButton = toolkit.createButton(parent, buttonLabel, SWT.NONE);
			gd = new GridData(SWT.END, SWT.NONE, true, false);
			gd.horizontalIndent = 200;
			updateButton.setLayoutData(gd);
			
			// description
			createLabel(parent, "Description", 20);
			permissionDescription = toolkit.createText(parent, description, SWT.MULTI | SWT.V_SCROLL);
			gd = new GridData(SWT.NONE, SWT.FILL, true, true);
			gd.minimumHeight = 100;
			gd.minimumWidth = 500;
			gd.verticalIndent = 20;
			gd.horizontalSpan = 2;
			permissionDescription.setLayoutData(gd);
			
			// add listeners
			updateButton.addMouseListener(new MouseAdapter() {
				public void mouseUp(MouseEvent arg0) {
					IWorkbenchPage page = editor.getSite().getPage();
					page.saveEditor(page.getActiveEditor(), false);
				}
			});
			
			// after setting the new layout and filling and painting the content in it,
			// needs to be called to get all borders
			toolkit.paintBordersFor(parent);
		}
	}

	/**
	 * Appends ": " to the name and uses the form title colour.
	 */
	private void createLabel(Composite parent, String name, int verticalIndent) {
		Log.getLogger().trace();
		Label rowName = toolkit.createLabel(parent, name + ": ", SWT.NULL);
		rowName.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
		GridData gd = new GridData(SWT.FILL, SWT.NONE, false, false);
		gd.verticalIndent = verticalIndent;
		rowName.setLayoutData(gd);
	}

	/**
	 * Returns the name of the permission.
	 * 
	 * @return The name.
	 */
	public String getPermissionName() {
		Log.getLogger().trace();
		return permissionName.getText();
	}
	
	/**
	 * Returns the description of the permission.
	 * 
	 * @return The description.
	 */
	public String getPermissionDescription() {
		Log.getLogger().trace();
		return permissionDescription.getText();
	}

	/**
	 * Adds a ModifyListener to listen to changes.
	 * 
	 * @param listener The listener that should be added.
	 */
	public void addModifyListener(ModifyListener listener) {
		// One listener is attached to both fields, so edits in either are reported. Call only
		// after createContent has built them.
		permissionName.addModifyListener(listener);
		permissionDescription.addModifyListener(listener);
	}
}
