package com.sap.sdb.tools.ui.usermanagement.editors.sections;

import com.sap.sdb.tools.ui.forms.editors.FormEditor;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Permission;
import com.sap.sdb.tools.usermanagement.UM_Permissions;
import com.sap.sdb.tools.usermanagement.UM_PermissionsIterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.IFormColors;

/**
 * Section that contains a table with a given number of columns and shows permissions accordingly.
 */
public class TableSection extends UMSection {

	private Table table;
	private final String emptyTableMessage;
	private final String[] columnNames;
	private UM_Permissions umPermissions;
	private Label message;
	
	/**
	 * Constructor.
	 * 
	 * @param editor The parent editor.
	 * @param parent The parent composite.
	 * @param title The title.
	 * @param emptyTableMessage The message to show if table is empty. If null, nothing is displayed.
	 * @param columnNames Array with the names of columns. If null, no table is created. 
	 * 					 There are as many columns as there are entries in this array.
	 */
	public TableSection(FormEditor editor, Composite parent, String title, String emptyTableMessage, String[] columnNames) {
		super(editor, parent, title);
		this.emptyTableMessage = emptyTableMessage;
		this.columnNames = columnNames;
		// umPermissions is still null here, so redraw builds the empty message rather than a
		// table.
		redraw();
	}
	
	public void createContent(Composite parent) {
		Log.getLogger().trace();
		
		// Builds nothing while columnNames is null, including any call made before the
		// constructor has assigned it. In that case not even the empty message is shown.
		if (columnNames == null) {
			return;
		}
		
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginBottom = 20;
		parent.setLayout(layout);
		
		try {
			// A table is built only for at least one permission. Otherwise the empty message label
			// is shown.
			if (umPermissions != null && umPermissions.getSize() > 0) {
				// create table			
				table = new Table(parent, SWT.SINGLE | SWT.HIDE_SELECTION);
				table.setLinesVisible (true);
				table.setHeaderVisible (true);
				GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
				gd.heightHint = 140;
				table.setLayoutData(gd);
				
				// add columns with titles
				for (int i = 0; i < columnNames.length; i++) {
					TableColumn firstColumn = new TableColumn(table, SWT.NONE);
					firstColumn.setWidth(200);
					firstColumn.setText(columnNames[i]);
				}
				
				fillTable();
			} else {
				// table == null marks the message state, which refresh checks to decide whether to
				// rebuild.
				table = null;
				// create an information message
				if (emptyTableMessage != null) {
					message = toolkit.createLabel(parent, emptyTableMessage, SWT.NULL);
					message.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
					message.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
				}
			}
		} catch (UM_Exception e) {
			Log.getLogger().error(e.getMessage(), e);
		}
	
		// after setting the new layout and filling and painting the content in it,
		// needs to be called to get all borders
		toolkit.paintBordersFor(parent);
	}	
	
	/**
	 * Writes columns 0 to 3, so the table needs four column names. The columns take the name, the
	 * description and two via columns. Via type 1 fills column 2 and type 2 fills column 3. Any
	 * other type leaves both as ---.
	 */
	private void fillTable() {
		try {
			if (umPermissions != null) {
				UM_PermissionsIterator iter = umPermissions.iterator();
				while (iter.hasNext()) {
					UM_Permission permission = iter.next();
					TableItem tableItem = new TableItem(table, 4);
					tableItem.setText(0, permission.getName());
					tableItem.setText(1, permission.getDescription());
					tableItem.setText(2, "---");
					tableItem.setText(3, "---");
					// if via type is set, set it accordingly
					if (permission.getViaType() == UM_Permission.VIA_ROLE) {
						tableItem.setText(2, permission.getViaName());
					} else if (permission.getViaType() == UM_Permission.VIA_USERGROUP) {
						tableItem.setText(3, permission.getViaName());
					}
				}
			}
		} catch (UM_Exception e) {
			Log.getLogger().error(e.getMessage(), e);
		}
	}	
	
	/**
	 * Sets the list of permissions to be shown.
	 * 
	 * @param permissions The permissions.
	 */
	public void setPermissions(UM_Permissions permissions) {
		// A null or empty value makes the next refresh show the empty message.
		umPermissions = permissions;
		// mark as stale, so that actual displaying is done on the next refresh
		markStale();
	}
	
	/*
	 * Redraws the section based on parameters. 
	 * 
	 */
	private void redraw() {
		// The new body is built before the old client is disposed, so the section always has a
		// client. The parent is laid out again because the height changes between table and
		// message.
		Composite body = editor.getToolkit().createComposite(getSection());
		createContent(body);
		getSection().getClient().dispose();
		getSection().setClient(body);
		getSection().getParent().layout();
	}
	
	/**
	 * Refreshes the page depending on underlying data.
	 */
	public void refresh() {
		// There are four cases. Entries with no table rebuild to create the table. Entries with a
		// table refill it in place. No entries with a table rebuild to show the message. No
		// entries and no table change nothing.
		try {
			if (umPermissions != null && umPermissions.getSize() > 0) {
				// if table does not exist yet, redraw completely
				if (table == null) {
					redraw();
				} else {
					table.removeAll();
					fillTable();
					getSection().layout(true, true);
				}
			} else if (table != null) {
				redraw();
			}
		} catch (UM_Exception e) {
			Log.getLogger().error(e.getMessage(), e);
		}
		super.refresh();
	}
}
