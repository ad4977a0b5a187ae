/*
 * A JFace dialog that lists the tables of one schema of a participant's database and passes the
 * ones the user selects to SyncManUIPlugin.addRepTableToUnit when OK is pressed. When the dialog
 * area is built, the schema combo is filled from DesignSQLLayer.selectRepTableSchema for the
 * participant's database, the first schema is selected, and its tables are loaded. Choosing
 * another schema or pressing the extra Refresh button reloads the list with the current filter
 * text. List items are added in the same order as m_repTables, so applySelectedTables can map
 * selected indices straight to table objects.
 */
package com.sap.sdb.tools.ui.syncman.dialogs;

import com.sap.sdb.syncMan.design.DesignSQLLayer;
import com.sap.sdb.syncMan.design.Participant;
import com.sap.sdb.syncMan.design.ReplicationDesignTable;
import com.sap.sdb.syncMan.tool.ConDataBase;
import com.sap.sdb.tools.ui.syncman.PluginResources;
import com.sap.sdb.tools.ui.syncman.SyncManUIPlugin;

import java.sql.SQLException;
import java.util.Vector;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ReplicationTableDialog extends Dialog {

	private Text				m_tableFilter;
	private Combo				m_schemas;
	private List				m_tables;
	private ConDataBase 		m_con;
	/**
	 * Result of the last table query; element i is shown as list item i. It stays null until
	 * tables are first loaded, which is harmless because the list is then empty and nothing can be
	 * selected.
	 */
	private Vector 				m_repTables;
	private Participant			m_particpant;
	private String 				m_dbNode;
	
	/**
	 * Pixel width given to computeTrim for the list, the filter field and the schema combo, so all
	 * three get the same width hint.
	 */
	int colWidth = 200;

	public ReplicationTableDialog(Shell parentShell, ConDataBase con, Participant particpant) {
		super(parentShell);
		m_con = con;
		m_particpant = particpant;
		// The database is read once here, and addSchemas uses it for the schema query.
		m_dbNode = m_particpant.getDataBase();
	}

	/*
	 * Set the title of the import tables dialog
	 */
	public void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Import Tables");
	}
	
	protected Control createButtonBar(Composite parent) {
		// The base class builds the standard buttons first, so Refresh is added after them in the
		// same bar.
		Composite comp = (Composite)super.createButtonBar(parent);
		createButton(comp,"Refresh");
		return comp;
	}
	
	/**
	 * Builds the Refresh button, which reloads the tables of the selected schema using the filter
	 * text as it is now.
	 */
	private Button createButton(Composite parent, String label) {
		// increment the number of columns in the button bar
		((GridLayout) parent.getLayout()).numColumns++;

		Button button = new Button(parent, SWT.PUSH);
		button.setText(label);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// An empty combo has no selection, and getItem would fail on index -1. Because
				// addSchemas selects item 0 and the combo is read-only, the index is valid
				// whenever items exist.
				if(m_schemas.getItemCount()>0)
					addTablesOfSchema(m_schemas.getItem(m_schemas.getSelectionIndex()), m_tableFilter.getText());
			}
		});
		button.setFont(parent.getFont());

		// Add the button to the button layout data and set the min
		// size.
		setButtonLayoutData(button);

		return button;
	}

	protected Control createDialogArea(Composite parent) {
		Composite page = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.verticalSpacing = 10;
		gridLayout.horizontalSpacing = 10;
		page.setLayout(gridLayout);
		page.setLayoutData(new GridData(GridData.FILL_BOTH));

		// TABLES
		Label tableTables = new Label(page, SWT.NONE);
		tableTables.setText("Tables:");
		
		m_tables = new List(page, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		// Ten rows high; computeTrim adds the border and scrollbars, so the client area stays 200
		// pixels wide by ten rows.
		int listHeight = m_tables.getItemHeight() * 10;
		Rectangle trim = m_tables.computeTrim(0, 0, colWidth, listHeight);
		gridData.heightHint = trim.height;
		gridData.widthHint = trim.width;
		m_tables.setLayoutData(gridData);
		m_tables.addMouseListener(new MouseListener() {			
			public void mouseUp(MouseEvent e) {}
			public void mouseDown(MouseEvent e) {}
			public void mouseDoubleClick(MouseEvent e) {
				// A double-click adds the selected tables and closes the dialog, just as OK does.
				okPressed();
			}
		});
		
		Label tableFilterTable = new Label(page, SWT.NONE);
		tableFilterTable.setText("Table Name:");
		m_tableFilter = new Text(page, SWT.BORDER);
		// Editing this text does not reload the list by itself; the new filter is used on the next
		// Refresh or schema change.
		m_tableFilter.setText("%");
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		trim = m_tables.computeTrim(0, 0, colWidth, 0);
		gridData.widthHint = trim.width;
		m_tableFilter.setLayoutData(gridData);

		// schema of the tables
		Label schemaLabel = new Label(page, SWT.NONE);
		schemaLabel.setText("Table Schema:");
		
		m_schemas = new Combo(page, SWT.READ_ONLY | SWT.DROP_DOWN);
		m_schemas.setText("");
		m_schemas.addSelectionListener(new SelectionAdapter() 
	        {
	            public void widgetSelected(SelectionEvent e)
	            {
	            	if(m_schemas.getItemCount()>0)
	            		addTablesOfSchema(m_schemas.getItem(m_schemas.getSelectionIndex()), m_tableFilter.getText());
	            }
	        });
		gridData = new GridData(GridData.FILL_BOTH);
		trim = m_tables.computeTrim(0, 0, colWidth, 0);
		gridData.widthHint = trim.width;
		m_schemas.setLayoutData(gridData);
		
		// Schemas must be loaded first, because the first table query uses the schema selected
		// there.
		addSchemas();
		if(m_schemas.getItemCount()>0)
    		addTablesOfSchema(m_schemas.getItem(m_schemas.getSelectionIndex()), m_tableFilter.getText());		
		
		return page;
	}
	
	protected void okPressed() {
		// Must run before super.okPressed, which closes the dialog, so the list selection is read
		// while the widgets still exist.
		applySelectedTables();
		super.okPressed();
	}
	
	private void addSchemas() {
		try {
			// On SQLException the combo keeps whatever items were added before the failure, and
			// the error text is shown.
			Vector schemas = DesignSQLLayer.selectRepTableSchema(m_con, m_dbNode);
			for(int i=0;i<schemas.size();i++){
				m_schemas.add(schemas.get(i).toString());
			}
			if(m_schemas.getItemCount()>0)
				m_schemas.select(0);
		} catch (SQLException ex) {
			MessageDialog.openError(getShell(), PluginResources.getString("Error"), ex.toString());
		}
	}
	/**
	 * The list is cleared first, so if the query fails it stays empty. The error is then shown.
	 * Items are added in m_repTables order, so list index i matches m_repTables element
	 * i.
	 */
	private void addTablesOfSchema(String schemaNode, String filter) {

		m_tables.removeAll();
		try {
			m_repTables = DesignSQLLayer.selectRepTables(m_con, schemaNode, filter);
			for (int i = 0; i < m_repTables.size(); i++) {
				m_tables.add(m_repTables.get(i).toString());
			}
		} catch (SQLException ex) {
			// Reset so that table objects from an earlier query can no longer be matched to
			// indices in the now empty list.
			m_repTables = new Vector();
			MessageDialog.openError(getShell(), PluginResources.getString("Error"), ex.toString());
		}
		
	}
	
	private void applySelectedTables() {
		int[] selectedTables; 
		
		selectedTables = m_tables.getSelectionIndices();
		for (int i = 0; i < selectedTables.length; i++) {
			// Each element is cast to ReplicationDesignTable; selecting rows 0 and 2, for example,
			// passes m_repTables elements 0 and 2.
			ReplicationDesignTable table = (ReplicationDesignTable) m_repTables.get(selectedTables[i]);
			SyncManUIPlugin.addRepTableToUnit(m_con, m_particpant, table);
		}
	}
		
}
