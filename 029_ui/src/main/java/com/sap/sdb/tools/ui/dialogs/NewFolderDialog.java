/*
 * Modal dialog in which the user picks a parent folder from a resource tree and types a folder
 * name. The embedded NewFolderGroup reports tree selections and name edits back to this dialog as
 * a Listener, and each event rechecks the OK button. OK is enabled only when a parent is selected
 * and the name is not blank. On OK the chosen parent and name are copied into fields that
 * getParentFolder and getFolderName return after the dialog closes; the dialog itself creates no
 * folder.
 */
package com.sap.sdb.tools.ui.dialogs;

import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.treeview.TreeViewSubTreeViewerFilter;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog for creating a new folder
 * 
 */
public class NewFolderDialog extends TitleAreaDialog implements Listener {

	/**
	 * Preferred width and height, in pixels, for the folder selection group.
	 */
	private static final int SIZING_SELECTION_PANE_WIDTH = 320;

	private static final int SIZING_SELECTION_PANE_HEIGHT = 300;

	private NewFolderGroup newFolderGroup;

	private Image titleImage = null;

	private IResource root;
	
	private IResource current;
	
	/**
	 * Optional filter that may be null; it is passed unchanged to the group's tree.
	 */
	private TreeViewSubTreeViewerFilter filter;

	private IResource parentFolder = null;

	private String folderName;

	/**
	 * @param parentShell
	 */
	public NewFolderDialog(Shell parentShell, IResource root, IResource current) {
		this(parentShell, root, current, null);
	}
	
	/**
	 * Create a folder dialog
	 * @param parentShell
	 */
	public NewFolderDialog(Shell parentShell, IResource root, IResource current, TreeViewSubTreeViewerFilter filter) {
		super(parentShell);
		this.root = root;
		this.current = current;
		this.filter = filter;
	}

	public IResource getParentFolder() {
		return parentFolder;
	}

	public String getFolderName() {
		return folderName;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("New Folder");
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createContents(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createContents(Composite parent) {
		Control control = super.createContents(parent);
		titleImage = ResourceImages.getImage("title/new_folder");
		setTitleImage(titleImage);
		setTitle("Folder");
		setMessage("Create a new folder.");
		return control;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#create()
	 */
	public void create() {
		super.create();
		// Runs after super.create() so that the OK button exists; OK starts disabled until a
		// parent and a name are given.
		validateControls();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL
				| GridData.HORIZONTAL_ALIGN_FILL));
		// The dialog passes itself as the listener, so tree selections and name edits in the group
		// call handleEvent.
		newFolderGroup = new NewFolderGroup(composite, SWT.NONE, this, root, current, filter);
		GridData gridData =
			new GridData(GridData.FILL_BOTH);
		gridData.widthHint = SIZING_SELECTION_PANE_WIDTH;
		gridData.heightHint = SIZING_SELECTION_PANE_HEIGHT;
		newFolderGroup.setLayoutData(gridData);
		// The group's setFocus selects any existing name text and puts focus on the name field.
		newFolderGroup.setFocus();
		Control superControl = super.createDialogArea(parent);
		return superControl;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	protected void okPressed() {
		// The values are read before super.okPressed() closes the dialog and disposes the group.
		parentFolder = newFolderGroup.getParentFolder();
		folderName = newFolderGroup.getFolderName();
		super.okPressed();
	}

	public void handleEvent(Event event) {
		validateControls();
	}

	private void validateControls() {
		// Nothing can be checked until createDialogArea has built the group.
		if (newFolderGroup == null) {
			return;
		}
		if (newFolderGroup.getParentFolder() != null
				&& checkFolderName(newFolderGroup.getFolderName())) {
			getButton(IDialogConstants.OK_ID).setEnabled(true);
		} else {
			getButton(IDialogConstants.OK_ID).setEnabled(false);
		}
	}

	/**
	 * Accepts only a non-null name with a non-whitespace character; for example "data" passes and
	 * "   " does not.
	 */
	private boolean checkFolderName(String name) {
		if (name != null && name.length() > 0 && name.trim().length() > 0) {
			return true;
		} else {
			return false;
		}
	}

}
