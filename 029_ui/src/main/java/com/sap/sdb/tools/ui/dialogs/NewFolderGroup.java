/*
 * Composite that combines a resource tree for choosing the parent folder with a text field for the
 * new folder's name. Tree selection is handled by the embedded TreeViewSelectionGroup, which
 * receives the same listener. Edits to the name field are turned into an SWT.Modify event from
 * this composite and sent to that listener. getParentFolder and getFolderName read the current
 * state from the two parts each time they are called.
 */
package com.sap.sdb.tools.ui.dialogs;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.treeview.TreeViewSubTreeViewerFilter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Select folder and input folder name
 * 
 */

public class NewFolderGroup extends Composite {

	/**
	 * May be null, in which case name edits are not reported.
	 */
	private Listener listener;

	private TreeViewSelectionGroup treeViewSelectionGroup;

	private Text textFolderName;

	/**
	 * @param parent
	 * @param style
	 * @param listener
	 * @param current
	 */
	public NewFolderGroup(Composite parent, int style, Listener listener, IResource root, IResource current) {
		this(parent, style, listener, root, current, null);
	}
	
	public NewFolderGroup(Composite parent, int style, Listener listener, IResource root, IResource current,
			TreeViewSubTreeViewerFilter filter) {
		super(parent, style);
		this.listener = listener;
		GridLayout gridLayout = new GridLayout();
		setLayout(gridLayout);
		// The tree fills the remaining space, while the name row below it stretches only
		// horizontally.
		treeViewSelectionGroup =
			new TreeViewSelectionGroup(this, SWT.NONE, listener, root,current, filter);
		GridData gridData =
			new GridData(GridData.FILL_BOTH);
		treeViewSelectionGroup.setLayoutData(gridData);
		Composite compositeFolderName = new Composite(this, SWT.NONE);
		GridLayout gridLayout_1 = new GridLayout();
		gridLayout_1.numColumns = 2;
		compositeFolderName.setLayout(gridLayout_1);
		compositeFolderName.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		Label labelFolderName = new Label(compositeFolderName, SWT.NONE);
		labelFolderName.setText("Folder Name:");
		textFolderName = new Text(compositeFolderName, SWT.BORDER);
		textFolderName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				handleModiyText(e);
			}
		});
		textFolderName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}

	protected void handleModiyText(ModifyEvent e) {
		if (listener != null) {
			// The new Event carries only its type and this composite as the source; the listener
			// reads the values back through the getters.
			Event event = new Event();
			event.type = SWT.Modify;
			event.widget = this;
			listener.handleEvent(event);
		}
	}

	public void dispose() {
		super.dispose();
	}

	protected void checkSubclass() {
	}

	public boolean setFocus() {
		// Selecting all existing text before taking focus lets typing replace it; the method
		// always reports success.
		textFolderName.setSelection(0,textFolderName.getText().length());
		textFolderName.setFocus();
		return true;
	}

	public IResource getParentFolder() {
		// Delegates to the tree, and the dialog treats a null result as no parent chosen.
		return treeViewSelectionGroup.getSelectedResource();
	}

	public String getFolderName() {
		return textFolderName.getText();
	}
}
