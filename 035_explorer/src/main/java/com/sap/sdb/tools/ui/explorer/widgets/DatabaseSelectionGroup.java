/*
 * Shows the databases that a server's database management reports as a checkbox table, one row
 * each with name, version and installation path, so the user can tick which ones to register.
 * setInput looks up the management server, feeds its database enumeration to the viewer, and then
 * sets the ticks. With auto-sync on, every row is ticked and the whole group is disabled.
 * Otherwise only databases that already exist as MaxDB children of the server are ticked.
 * getSelectedDatabases turns the ticked rows back into names, and Refresh only forwards its event
 * to the registered listeners.
 */
package com.sap.sdb.tools.ui.explorer.widgets;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_EnumDatabase;
import com.sap.sdb.tools.databasemanagement.IDM_EnumDatabases;
import com.sap.sdb.tools.databasemanagement.IDM_Server;
import com.sap.sdb.tools.dbm.DBMPlugin;
import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.IServer;
import com.sap.sdb.tools.resources.usermanagement.impl.DatabaseMaxDB;
import com.sap.sdb.tools.ui.explorer.Logger;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Server;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;

public class DatabaseSelectionGroup extends Composite {
	
	/**
	 * Holds the server last passed to setInput; it is null until then, and getInput returns it
	 * unchanged.
	 */
	private IServer server = null;
	
	private CheckboxTableViewer viewer;
	private Button buttonSelectAll;
	private Button buttonDeselectAll;
	private Button buttonRefresh;
	
	/**
	 * Only an IDM_EnumDatabases input produces rows: its values become the table elements, and any
	 * other input yields null.
	 */
	class ViewContentProvider implements IStructuredContentProvider {
		
		public Object[] getElements(Object parent) {
			if (parent instanceof IDM_EnumDatabases) {
				return ((IDM_EnumDatabases)parent).values().toArray();
			}
			return null;
		}
		
		public void dispose() {
		}
		
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		}
		
	}
	
	/**
	 * The column indexes must match the order in which createContents adds the columns: 0 name, 1
	 * version text, 2 installation path.
	 */
	class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {
		
		private static final int COL_NAME		= 0;
		private static final int COL_VERSION	= 1;
		private static final int COL_PATH		= 2;

		/**
		 * Column-less lookups, such as the one the sorter uses, fall back to the name column.
		 */
		public String getText(Object o) {
			return getColumnText(o, 0);
		}
		
		public Image getImage(Object o) {
			return getColumnImage(o, 0);
		}

		public String getColumnText(Object element, int columnIndex) {
			if (element instanceof IDM_EnumDatabase) {
				IDM_EnumDatabase dmEnumDatabase = (IDM_EnumDatabase)element;
				switch (columnIndex) {
					case COL_NAME:
						return dmEnumDatabase.getName();
					case COL_VERSION:
						return dmEnumDatabase.getVersion().getText();
					case COL_PATH:
						return dmEnumDatabase.getInstPath();
				}
			}
			// Unknown element types, or column indexes outside 0 to 2, give no text.
			return null;
		}

		public Image getColumnImage(Object element, int columnIndex) {
			if (columnIndex == COL_NAME) {
				return ResourceImages.getImage("obj16/db");
			}
			return null;
		}

	}
	
	/**
	 * Adds nothing to ViewerSorter, so rows are ordered by the label provider's getText, which is
	 * the database name.
	 */
	class NameSorter extends ViewerSorter {
	}
	
	/**
	 * Receives the Refresh button's own SelectionEvent unchanged.
	 */
	private ListenerList listenersRefreshButton = new ListenerList();

	public DatabaseSelectionGroup(Composite parent, int style) {
		super(parent, style);
		createContents();
	}
	
	public void addRefreshButtonListener(SelectionListener listener) {
		listenersRefreshButton.add(listener);
	}
	
	public void removeRefreshButtonListener(SelectionListener listener) {
		listenersRefreshButton.remove(listener);
	}
	
	/**
	 * The server must not be null. If the lookup fails, the error is only logged, the viewer keeps
	 * its previous input, and dmServer stays null.
	 */
	public void setInput(IServer server) {
		this.server = server;
		
		UM_Server umServer = server.getServer();

		IDM_Server dmServer = null;
		
		try {
			dmServer = DBMPlugin.getDMServerWithException(umServer);
			viewer.setInput(dmServer.getEnumDatabases());
		} catch (DM_Exception e) {
			Logger.log(e);
		} catch (UM_Exception e) {
			Logger.log(e);
		}
		
		// In auto-sync mode all rows are ticked and the table and all three buttons are disabled,
		// so the user cannot change the choice.
		if (server.getRegistrationPreferences().isAutoSync()) {
			// select all and disable
			viewer.setAllChecked(true);
			setEnabled(false);
		} else {
			// select managed and enable
			ArrayList<IDM_EnumDatabase> selected = new ArrayList<IDM_EnumDatabase>();
			// The registered databases are the server's children, fetched here if the tree has not yet.
			if (!server.hasChildren(true))
				server.fetchDeferredChildren(null, null);
			
			// If the management server could not be obtained, selected stays empty and the rows
			// checked below end up unticked.
			if (dmServer != null) {
				Iterator i = dmServer.getEnumDatabases().values().iterator();
				while (i.hasNext()) {
					IDM_EnumDatabase dmEnumDatabase = (IDM_EnumDatabase)i.next();
					// A database counts as registered only if the server has a child of that name
					// that is a DatabaseMaxDB. For example, with A and B enumerated and only A
					// present as a DatabaseMaxDB child, only A is ticked.
					IResource resource = server.getChild(dmEnumDatabase.getName());
					if (resource instanceof DatabaseMaxDB) {
						selected.add(dmEnumDatabase);
					}
				}
			}
			
			IDM_EnumDatabase [] selectedArray = selected.toArray(new IDM_EnumDatabase[selected.size()]);
			// Replaces the whole ticked set, so rows not in selectedArray become unticked.
			viewer.setCheckedElements(selectedArray);
			setEnabled(true);
		}
	}
	
	public IServer getInput() {
		return server;
	}

	/**
	 * The cast holds because the content provider only supplies IDM_EnumDatabase elements; with
	 * nothing ticked, an empty array is returned.
	 */
	public String[] getSelectedDatabases() {
		Object [] databases = viewer.getCheckedElements();
		String [] names = new String[databases.length];
		for (int i = 0; i < databases.length; i++) {
			names[i] =  ((IDM_EnumDatabase)databases[i]).getName();
		}
		return names;
	}
	
	/**
	 * Disables the table and the buttons one by one as well as the composite itself.
	 */
	public void setEnabled(boolean enabled) {
	    viewer.getControl().setEnabled(enabled);
	    buttonSelectAll.setEnabled(enabled);
	    buttonDeselectAll.setEnabled(enabled);
	    buttonRefresh.setEnabled(enabled);
	    
	    super.setEnabled(enabled);
	}

	private void createContents() {
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		// Three grid columns let the table span the full width above, with the three buttons side
		// by side in one row.
		layout.numColumns = 3;
		setLayout(layout);
		
		// viewer
		viewer = CheckboxTableViewer.newCheckList(this, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		
		// Each entry is "title,width"; their order has to match the COL_ constants of the label
		// provider.
		addColumns(new String[] {
			"Name,100",
			"Version,70",
			"Installation Path,500",
		});

		viewer.getTable().setHeaderVisible(true);
		viewer.setContentProvider(new ViewContentProvider());
		viewer.setLabelProvider(new ViewLabelProvider());
		viewer.setSorter(new NameSorter());
		// Fills and grabs space in both directions; the width hint of 50 keeps the table's
		// preferred width small, so the layout decides its size.
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
		gd.widthHint = 50;
		gd.horizontalSpan = 3;
		viewer.getControl().setLayoutData(gd);
		
		// buttons
		
		buttonSelectAll = new Button(this, SWT.NONE);
		buttonSelectAll.setText("Select All");
		buttonSelectAll.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				viewer.setAllChecked(true);
			}
		});

		buttonDeselectAll = new Button(this, SWT.NONE);
		buttonDeselectAll.setText("Deselect All");
		buttonDeselectAll.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				viewer.setAllChecked(false);
			}
		});

		buttonRefresh = new Button(this, SWT.NONE);
		buttonRefresh.setText("Refresh");
		buttonRefresh.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				notifyRefreshButtonListeners(e);
			}
		});
	}
	
	/**
	 * Listeners are called in the order of the array returned by getListeners, each through
	 * widgetSelected only.
	 */
	protected void notifyRefreshButtonListeners(SelectionEvent e) {
		Object [] listeners = listenersRefreshButton.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			SelectionListener listener = (SelectionListener)listeners[i];
			listener.widgetSelected(e);
		}
	}

	/**
	 * Parses each spec: "Name,100" gives title Name with width 100, a spec without a comma keeps
	 * the default width 72, and a leading ">" right-aligns the column and is stripped, so
	 * ">Size,60" gives a right-aligned "Size". A width that is not a number throws
	 * NumberFormatException.
	 */
	private void addColumns(String [] columns) {
		for (int i = 0; i < columns.length; i++) {
			String [] s = columns[i].split(",");
			String name = "";
			int width = 72;
			if (s.length > 0) {
				name = s[0];
				if (s.length > 1) {
					width = Integer.parseInt(s[1]);
				}
			}
			TableColumn tc = new TableColumn(viewer.getTable(), SWT.NONE);
			if (name.startsWith(">")) {
				tc.setAlignment(SWT.RIGHT);
				name = name.substring(1);
			}
			tc.setText(name);
			tc.setWidth(width);
			tc.setResizable(true);
		}
	}

}
