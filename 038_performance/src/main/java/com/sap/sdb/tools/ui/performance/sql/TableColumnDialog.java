/*
 * Builds a modal dialog that lets the user choose which columns of an existing SWT Table are
 * shown, by moving them between a "Visible Columns" list and an "Available Columns" list. Two
 * lists hold the source table's own TableColumn objects. getColumnVisibility seeds them from each
 * column's "VISIBLE" data, the four arrow buttons move columns between them, and refreshTable
 * rebuilds both list widgets from them. Columns whose "EXCLUDE" data is "1" never appear in either
 * list widget. Only OK writes the result back, as "Y" or "N" under "VISIBLE" on every source
 * column; this code never hides or resizes those columns itself.
 */
package com.sap.sdb.tools.ui.performance.sql;

import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.ui.performance.PaUiLog;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Subclasses create it through the protected constructors. The JFace dialog lifecycle then calls
 * createDialogArea before createButtonBar, so client exists by the time the button bar reads its
 * background.
 */
public class TableColumnDialog extends Dialog {
	
	/**
	 * Source table whose columns are listed. It is read each time a list is filled, so both lists
	 * always follow mTable.getColumns() order, not the order in which columns were moved.
	 */
	protected Table mTable;
	/**
	 * Columns in mVisible and mAvailable are moved between the two lists by the arrow buttons.
	 * Both lists are replaced in getColumnVisibility. They may also hold excluded columns, which
	 * the fill methods filter out when drawing.
	 */
	protected ArrayList<TableColumn> mVisible;
	protected ArrayList<TableColumn> mAvailable;
	
	/* columns to be excluded from the list */
	protected int[] mExcludeColumns;

	/* client composite */
	protected Composite client;
	/* bold dialog font */
	protected Font labelFont;	
	protected Composite sevComposite;
	protected Table severityTable;
	protected Composite layoutComposite;
	protected Composite columnsComposite;
	protected Table columnsTable;
	protected Table visibleColumnsTable;
	protected Label columnsHeading;
	protected Label visibleColumnsHeading;
	
	protected Composite buttonsComposite;
	protected Button addButton;
	protected Button addAllButton;
	protected Button removeButton;
	protected Button removeAllButton;
	
	/**
	 * Key of the column data checked against the string "1". Any non-null value stored under it
	 * must be a String, or the casts in the fill methods throw ClassCastException.
	 */
	protected final static String COLUMN_EXCLUDE = "EXCLUDE";
	
	/**
	 * A null excludeCols is replaced by an empty array, so mExcludeColumns is never null after
	 * either constructor.
	 */
	protected TableColumnDialog(Shell parentShell, Table table, int[] excludeCols) {
		super(parentShell);
		PaUiLog.getLogger().trace("Entering");
		
		// Only modal and title styles are requested; no close or resize trim is asked for.
		setShellStyle(SWT.APPLICATION_MODAL | SWT.TITLE);
		
		mTable = table;
		if(null != excludeCols) {
			mExcludeColumns = excludeCols;
		} else {
			mExcludeColumns = new int[0];
		}
	}
	
	protected TableColumnDialog(Shell parentShell, Table table) {
		super(parentShell);
		PaUiLog.getLogger().trace("Entering");
		
		setShellStyle(SWT.APPLICATION_MODAL | SWT.TITLE);
		
		mTable = table;
		mExcludeColumns = new int[0];
	}

	
	/**
	 * Must run before createContent, which adds its widgets to client. It also sets the shell
	 * title and icon.
	 */
	public void createClientComposite(Composite parent) {
		PaUiLog.getLogger().trace("Entering");
		
		getShell().setText("Table Layout");
		getShell().setImage(ResourceImages.getImage("obj16/columns"));
		
		client = new Composite(parent, SWT.NONE);
		GridLayout layoutClient = new GridLayout();
		layoutClient.numColumns = 1;		
		// The client grows with the dialog but asks for 520 by 350 pixels and never less than 300
		// by 300.
		GridData cgd = new GridData(SWT.FILL, SWT.FILL, true, true);
		cgd.minimumWidth = 300;
		cgd.minimumHeight = 300;
		cgd.heightHint = 350;
		cgd.widthHint = 520;
		client.setLayout(layoutClient);
		client.setLayoutData(cgd);
		
		labelFont = JFaceResources.getFontRegistry().getBold(
				JFaceResources.DIALOG_FONT);
	}	
	
	/**
	 * Create the dialog area with the column lists.
	 * 
	 * @return Control
	 */
	protected Control createDialogArea(Composite parent){
		PaUiLog.getLogger().trace("Entering");
		
		// Order matters: createContent parents every widget on client, which this first call
		// creates.
		createClientComposite(parent);
		createContent();
		
		return client;
	}
	
	/**
	 * Create the button bar with the background of the client composite.
	 * 
	 * @return Control
	 */
	@Override
	protected Control createButtonBar(Composite parent) {	
		PaUiLog.getLogger().trace("Entering");
		
		// The superclass may return null, so the OK and Cancel buttons are recoloured only when a
		// bar was actually made.
		Control control = super.createButtonBar(parent);
		if (control != null) {
			control.setBackground(client.getBackground());
			getButton(IDialogConstants.OK_ID).setBackground(client.getBackground());
			getButton(IDialogConstants.CANCEL_ID).setBackground(client.getBackground());
		}
		
		return control;
	}
	
	
	/**
	 * Lays out a three-column grid: visible list, arrow buttons, available list. It then loads the
	 * column state and fills both lists.
	 */
	public void createContent() {
		PaUiLog.getLogger().trace("Entering");
		
		/* columns table composite */
		columnsComposite = new Composite(client, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		layout.makeColumnsEqualWidth = false;		

		GridData griddata = new GridData(SWT.FILL, SWT.TOP, true, false);
		griddata.minimumWidth = 200;
		griddata.minimumHeight = 200;
		griddata.widthHint = 300;
		griddata.heightHint = 300;
		// This later assignment wins over the 300 above, so the composite's height is computed
		// from its children.
		griddata.heightHint = SWT.DEFAULT; 

		columnsComposite.setLayout(layout);
		columnsComposite.setLayoutData(griddata);
		
		/* headings */
		visibleColumnsHeading = new Label(columnsComposite, SWT.NONE);
		visibleColumnsHeading.setText("Visible Columns");
		/* space */
		new Label(columnsComposite, SWT.NONE);
		columnsHeading = new Label(columnsComposite, SWT.NONE);
		columnsHeading.setText("Available Columns");
		
		/* visible columns table */
		visibleColumnsTable = new Table(columnsComposite, SWT.MULTI | SWT.FULL_SELECTION
				| SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.LEFT);
		layout = new GridLayout();
		layout.marginWidth = 20;
		layout.marginHeight = 20;
		layout.numColumns = 1;
		visibleColumnsTable.setLayout(layout);	
		griddata = new GridData(SWT.FILL, SWT.FILL, false, false);
		griddata.heightHint = 300;
		visibleColumnsTable.setLayoutData(griddata);
		visibleColumnsTable.setBackgroundMode(SWT.INHERIT_FORCE);
		visibleColumnsTable.setLinesVisible(false);
		visibleColumnsTable.setHeaderVisible(false);
		// Single fixed 200-pixel column with no header. Each row's data is the source TableColumn,
		// which the move methods read back.
		TableColumn column = new TableColumn(visibleColumnsTable, SWT.NONE, 0);
		column.setResizable(false);
		column.setMoveable(false);
		column.setWidth(200);
		column.setAlignment(SWT.LEFT);
		
		/* add,remove buttons */
		buttonsComposite = new Composite(columnsComposite, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 1;
		griddata = new GridData(SWT.FILL, SWT.CENTER, true, true);
        griddata.widthHint = 50;
		buttonsComposite.setLayout(layout);
		buttonsComposite.setLayoutData(griddata);
		addButton = new Button(buttonsComposite, SWT.NONE);
		addButton.setText("<");
		griddata = new GridData(SWT.FILL, SWT.FILL, true, false);
		addButton.setLayoutData(griddata);
		// Left button only (button 1). The double-click and down handlers just trace.
		addButton.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {
				PaUiLog.getLogger().trace("Entering");
			}

			public void mouseDown(MouseEvent e) {
				PaUiLog.getLogger().trace("Entering");
			}

			// Acts on release of the left mouse button, with no check that the pointer is still over
			// the button. There is no selection listener, so this and keyReleased are the only
			// triggers.
			public void mouseUp(MouseEvent e) {
				PaUiLog.getLogger().trace("Entering");
				if(e.button == 1) addToVisibleColumns();
			}
		});
		addButton.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				PaUiLog.getLogger().trace("Entering");
			}
			// Only Space or Enter released while the button has focus runs the move.
			public void keyReleased(KeyEvent e) {
				PaUiLog.getLogger().trace("Entering");
				if((e.character == ' ')||(e.character == SWT.CR)||(e.keyCode == SWT.KEYPAD_CR)) addToVisibleColumns();
			}
		});
		
		addAllButton = new Button(buttonsComposite, SWT.NONE);
		addAllButton.setText("<<");
		griddata = new GridData(SWT.FILL, SWT.FILL, true, false);
		addAllButton.setLayoutData(griddata);
		addAllButton.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {
				PaUiLog.getLogger().trace("Entering");
			}
			public void mouseDown(MouseEvent e) {
				PaUiLog.getLogger().trace("Entering");
			}
			public void mouseUp(MouseEvent e) {
				PaUiLog.getLogger().trace("Entering");
				if(e.button == 1) addAllToVisibleColumns();
			}
		});
		addAllButton.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				PaUiLog.getLogger().trace("Entering");
			}
			public void keyReleased(KeyEvent e) {
				PaUiLog.getLogger().trace("Entering");
				if((e.character == ' ')||(e.character == SWT.CR)||(e.keyCode == SWT.KEYPAD_CR)) addAllToVisibleColumns();
			}
		});
		
		/* space */
		new Label(buttonsComposite, SWT.NONE);
		
		removeButton = new Button(buttonsComposite, SWT.NONE);
		removeButton.setText(">");
		griddata = new GridData(SWT.FILL, SWT.FILL, true, false);
		removeButton.setLayoutData(griddata);
		removeButton.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {
				PaUiLog.getLogger().trace("Entering");
			}
			public void mouseDown(MouseEvent e) {
				PaUiLog.getLogger().trace("Entering");
			}
			public void mouseUp(MouseEvent e) {
				PaUiLog.getLogger().trace("Entering");
				if(e.button == 1) removeFromVisibleColumns();
			}
		});
		removeButton.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				PaUiLog.getLogger().trace("Entering");
			}
			public void keyReleased(KeyEvent e) {
				PaUiLog.getLogger().trace("Entering");
				if((e.character == ' ')||(e.character == SWT.CR)||(e.keyCode == SWT.KEYPAD_CR)) removeFromVisibleColumns();
			}
		});
		
		removeAllButton = new Button(buttonsComposite, SWT.NONE);
		removeAllButton.setText(">>");
		griddata = new GridData(SWT.FILL, SWT.FILL, true, false);
		removeAllButton.setLayoutData(griddata);
		removeAllButton.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {
				PaUiLog.getLogger().trace("Entering");
			}
			public void mouseDown(MouseEvent e) {
				PaUiLog.getLogger().trace("Entering");
			}
			public void mouseUp(MouseEvent e) {
				PaUiLog.getLogger().trace("Entering");
				if(e.button == 1) removeAllFromVisibleColumns();
			}
		});
		removeAllButton.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				PaUiLog.getLogger().trace("Entering");
			}
			public void keyReleased(KeyEvent e) {
				PaUiLog.getLogger().trace("Entering");
				if((e.character == ' ')||(e.character == SWT.CR)||(e.keyCode == SWT.KEYPAD_CR)) removeAllFromVisibleColumns();
			}
		});
		
		/* available columns table */
		columnsTable = new Table(columnsComposite, SWT.MULTI | SWT.FULL_SELECTION
				| SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.LEFT);
		layout = new GridLayout();
		layout.marginWidth = 20;
		layout.marginHeight = 20;
		layout.numColumns = 1;
		columnsTable.setLayout(layout);	
		griddata = new GridData(SWT.FILL, SWT.FILL, false, false);
		griddata.heightHint = 300;
		columnsTable.setLayoutData(griddata);
		columnsTable.setBackgroundMode(SWT.INHERIT_FORCE);
		columnsTable.setLinesVisible(false);
		columnsTable.setHeaderVisible(false);
		// Same one-column setup as the visible table.
		TableColumn column2 = new TableColumn(columnsTable, SWT.NONE, 0);
		column2.setResizable(false);
		column2.setMoveable(false);
		column2.setWidth(200);
		column2.setAlignment(SWT.LEFT);
		
		// getColumnVisibility must run before the fills, which read mVisible and mAvailable. The
		// fills also enable or disable the arrow buttons, so all buttons must already exist.
		getColumnVisibility();
		fillVisibleColumns();
		fillAvailableColumns();
		
		client.layout();
	}
	
	/**
	 * OK writes "Y" or "N" under "VISIBLE" on each source column. For example, with columns A, B,
	 * C and only B in mVisible, B gets "Y" while A and C get "N". Any other id closes without
	 * changing the return code.
	 */
	protected void buttonPressed(int buttonId) {
		PaUiLog.getLogger().trace("Entering");
		
		if(IDialogConstants.OK_ID == buttonId) {
			/* set visible */
			TableColumn[] cols = mTable.getColumns();
			for(int i = 0; i < cols.length; i++) {
				if(mVisible.contains(cols[i])) {
					cols[i].setData("VISIBLE", "Y");
				} else {
					cols[i].setData("VISIBLE", "N");
				}
			}
			
			// These return codes are SWT constants, not the JFace Window codes, and open() passes
			// them on.
			setReturnCode(SWT.OK);
		} else if(IDialogConstants.CANCEL_ID == buttonId) {
			setReturnCode(SWT.CANCEL);
		}
		
		close();
	}
	
	/**
	 * Moves each selected available column into mVisible, then redraws both lists. An empty
	 * selection just redraws.
	 */
	protected void addToVisibleColumns() {
		PaUiLog.getLogger().trace("Entering");
		
		TableItem[] selection = columnsTable.getSelection();
		for(int i = 0; i < selection.length; i++) {
			// Row data is the TableColumn set in fillAvailableColumns.
			TableColumn col = (TableColumn)selection[i].getData(); 
			mAvailable.remove(col);
			mVisible.add(col);
		}
		
		refreshTable();
	}
	
	/**
	 * Rebuilds both lists from scratch. Non-excluded columns go to mVisible, and mAvailable is
	 * left empty.
	 */
	protected void addAllToVisibleColumns() {
		PaUiLog.getLogger().trace("Entering");
		
		mVisible.clear();
		mAvailable.clear();
		TableColumn[] cols = mTable.getColumns(); 
		for(int i = 0; i < cols.length; i++) {
			// Null or any value other than "1" counts as not excluded. The same test appears in
			// both fill methods.
			if(null == cols[i].getData(TableColumnDialog.COLUMN_EXCLUDE) ||
					!((String)cols[i].getData(TableColumnDialog.COLUMN_EXCLUDE)).equals("1")) {
				mVisible.add(cols[i]);
			}
		}
		
		refreshTable();
	}
	
	/**
	 * Mirror of addToVisibleColumns, taking the selection from the visible list.
	 */
	protected void removeFromVisibleColumns() {
		PaUiLog.getLogger().trace("Entering");
		
		TableItem[] selection = visibleColumnsTable.getSelection();
		for(int i = 0; i < selection.length; i++) {
			TableColumn col = (TableColumn)selection[i].getData(); 
			mVisible.remove(col);
			mAvailable.add(col);
		}
		
		refreshTable();
	}
	
	/**
	 * Unlike adding all, this puts every source column into mAvailable, excluded ones included.
	 */
	protected void removeAllFromVisibleColumns() {
		PaUiLog.getLogger().trace("Entering");
		
		mVisible.clear();
		mAvailable.clear();
		TableColumn[] cols = mTable.getColumns(); 
		for(int i = 0; i < cols.length; i++) {
			mAvailable.add(cols[i]);
		}
		
		refreshTable();
	}
	
	/**
	 * Redraws both list widgets from the current mVisible and mAvailable, and resets the button
	 * states.
	 */
	protected void refreshTable() {
		PaUiLog.getLogger().trace("Entering");
		
		fillVisibleColumns();
		fillAvailableColumns();
	}

	/**
	 * Builds fresh lists from mTable's current data. Only the exact value "N" makes a column
	 * available; a missing or any other value makes it visible.
	 */
	protected void getColumnVisibility() {
		PaUiLog.getLogger().trace("Entering");
		
		mVisible = new ArrayList<TableColumn>();
		mAvailable = new ArrayList<TableColumn>();
		
		TableColumn[] cols = mTable.getColumns(); 
		for(int i = 0; i < cols.length; i++) {
			// The null check comes first, because equals is called on the stored value.
			if(null != cols[i].getData("VISIBLE") &&
					cols[i].getData("VISIBLE").equals("N")) {
				mAvailable.add(cols[i]);
			} else {
				mVisible.add(cols[i]);
			}
		}
	}
	
	/**
	 * Clears and refills the visible list, then enables the remove buttons only if it has rows.
	 */
	protected void fillVisibleColumns() {
		PaUiLog.getLogger().trace("Entering");
		
		/* remove items from columns table */
		visibleColumnsTable.removeAll();
		
		/* add table columns */
		TableColumn[] cols = mTable.getColumns(); 
		for(int i = 0; i < cols.length; i++) {
			if(null == cols[i].getData(TableColumnDialog.COLUMN_EXCLUDE) ||
					!((String)cols[i].getData(TableColumnDialog.COLUMN_EXCLUDE)).equals("1")) {
				// Membership decides the list. Iterating over mTable keeps the source order and
				// skips any column not in that table.
				if(mVisible.contains(cols[i])) {
					TableItem item = new TableItem(visibleColumnsTable, SWT.NONE);
					item.setData(cols[i]);
					item.setText(cols[i].getText());
				}
			}
		}
		
		// With no visible rows there is nothing to remove, so both remove buttons are disabled.
		if(0 == visibleColumnsTable.getItemCount()) {
			removeButton.setEnabled(false);
			removeAllButton.setEnabled(false);
		} else {
			removeButton.setEnabled(true);
			removeAllButton.setEnabled(true);
		}
	}
	
	/**
	 * Same as fillVisibleColumns for mAvailable. It enables the add buttons only while the
	 * available list has rows.
	 */
	protected void fillAvailableColumns() {
		PaUiLog.getLogger().trace("Entering");
		
		/* remove items from columns table */
		columnsTable.removeAll();
		
		/* add table columns */
		TableColumn[] cols = mTable.getColumns(); 
		for(int i = 0; i < cols.length; i++) {
			if(null == cols[i].getData(TableColumnDialog.COLUMN_EXCLUDE) ||
					!((String)cols[i].getData(TableColumnDialog.COLUMN_EXCLUDE)).equals("1")) {
				if(mAvailable.contains(cols[i])) {
					TableItem item = new TableItem(columnsTable, SWT.NONE);
					item.setData(cols[i]);
					item.setText(cols[i].getText());
				}
			}
		}
		
		// With an empty available list, "<" and "<<" are disabled until something is removed.
		if(0 == columnsTable.getItemCount()) {
			addButton.setEnabled(false);
			addAllButton.setEnabled(false);
		} else {
			addButton.setEnabled(true);
			addAllButton.setEnabled(true);
		}
	}
}
