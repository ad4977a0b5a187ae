/*
 * Shows a modal dialog for editing one index. The constructor stores the index, the table's column
 * list and the upper-case flag. createDialogArea builds an IndexContainer in the index's mode,
 * lays it out, creates its controls, and then passes it the index and columns. okPressed checks
 * the index object before the dialog closes.
 */
package com.sap.sdb.tools.ui.sqlstudio.dialogs;

import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBCatalogObject;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBIndex;
import com.sap.sdb.tools.ui.sqlstudio.editor.indexeditor.IndexContainer;

import java.util.Vector;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * IndexDialog is a wrapper for the container on which are drawn all UI component
 * (tables, combo boxes) that manage the index editing. The real logic of the code 
 * is in the container class.  
 */
public class IndexDialog extends Dialog {

	private MaxDBIndex m_index;
	private Vector m_tableColumns;
	private boolean m_identifierUpperCase;
 
	public IndexDialog(Shell parentShell, Vector tableColumns, MaxDBIndex currentIndex, boolean identifierUpperCase) {		
		super(parentShell);		

		m_index = currentIndex;
		m_tableColumns = tableColumns;
		m_identifierUpperCase = identifierUpperCase;	
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Indexes");
	}

	protected Control createDialogArea(Composite parent) {

		// The container is created in whatever mode m_index reports, so the index's mode must
		// already be set when the dialog opens.
		IndexContainer indexContainer = new IndexContainer(parent, null, m_identifierUpperCase, m_index.getMode());

        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.verticalSpacing = 1;
        gridLayout.horizontalSpacing = 1;
        gridLayout.marginWidth = 1;
        gridLayout.marginHeight = 1;
        indexContainer.setLayout(gridLayout);
        GridData gridData = new GridData(GridData.FILL_BOTH);
        indexContainer.setLayoutData(gridData);
        
        // Controls are created before showIndex is called with the index and the column list.
        indexContainer.createContainerArea();
        indexContainer.showIndex(m_index, m_tableColumns);

        return indexContainer;
    }
	
	protected void okPressed() {
		// Checks run only for indexes in MODE_NEW, and any other mode closes without them. The
		// name and columns are read from m_index itself rather than from a widget.
		if (m_index.getMode() == MaxDBCatalogObject.MODE_NEW) {
			if (m_index.getName().length() < 1) {
				MessageDialog.openError(getShell(), Resources.getString("IndexDialog.Index"), Resources.getString("Valid_Data"));
				// Returning before super.okPressed keeps the dialog open so the name can be
				// corrected.
				return;
			}
			if (m_index.getIndexColumns().size() < 1) {
				MessageDialog.openError(getShell(), Resources.getString("Error"), Resources.getString("Add_At_Least_One_Column"));
				return;
			}
		}
		super.okPressed();
	}
}
