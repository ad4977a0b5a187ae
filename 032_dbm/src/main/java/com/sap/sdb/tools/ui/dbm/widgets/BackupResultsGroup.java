package com.sap.sdb.tools.ui.dbm.widgets;

import com.sap.sdb.tools.databasemanagement.IDM_BackupResult;
import com.sap.sdb.tools.ui.dbm.model.BackupResultsContentProvider;
import com.sap.sdb.tools.ui.dbm.model.BackupResultsLabelProvider;
import com.sap.sdb.tools.ui.dbm.viewer.NumberedViewerSorter;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Read-only table of backup results, with no checks, actions or event listening.
 */
public class BackupResultsGroup extends Composite {

	// the default style of the viewer
	private int styleViewer;

	// the viewer
	private TableViewer viewer;

	/**
	 * Constructor
	 * 
	 * @param parent
	 * @param style
	 * @param styleViewer
	 */
	public BackupResultsGroup(Composite parent, int style, int styleViewer) {
		super(parent, style);
		this.styleViewer = styleViewer;
		createContent();
	}

	/**
	 * Gives the focus to the viewer
	 */
	public boolean setFocus() {
		return viewer.getControl().setFocus();
	}

	/**
	 * Returns the viewer
	 * 
	 * @return
	 */
	public StructuredViewer getViewer() {
		return viewer;
	}

	/**
	 * Sets the input to the viewer
	 */
	public void setInput(IDM_BackupResult[] input) {
		viewer.setInput(input);
		// force minimal column widths
		getDisplay().asyncExec( new Runnable() {
			public void run() {
				TableColumn[] tableColumns = viewer.getTable().getColumns();
				for( int i=0 ; i<tableColumns.length ; i++ )
					tableColumns[i].pack();
			}
		});
	}

	/**
	 * Returns the input used by the viewer
	 * 
	 * @return
	 */
	public IDM_BackupResult[] getInput() {
		// Returns null if setInput was never called.
		return (IDM_BackupResult[])viewer.getInput();
	}

	/**
	 * Sets the selection
	 * 
	 */
	public void setSelection(ISelection selection) {
		viewer.setSelection(selection);
	}

	/**
	 * Refreshes the viewer
	 */
	public void refresh() {
		viewer.refresh();
	}

	/**
	 * Enables and disables the viewer
	 */
	public void setEnabled(boolean flag) {
		viewer.getControl().setEnabled(flag);
		super.setEnabled(flag);
	}

	private void createContent() {

		GridLayout layout = new GridLayout();
		layout.marginWidth = 1;
		layout.marginHeight = 1;
		setLayout(layout);

		// no grey background
		setBackground(getParent().getBackground());

		// create the viewer
		viewer = new TableViewer(this,styleViewer);
		viewer.getTable().setHeaderVisible(true);
		viewer.setLabelProvider( new BackupResultsLabelProvider(viewer));
		viewer.setContentProvider( new BackupResultsContentProvider() );
		viewer.setSorter( new NumberedViewerSorter() );

		// add listener
		initListener();

		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 50;
		gd.heightHint = 50;
		viewer.getControl().setLayoutData(gd);
	}

	/**
	 * Hook for listeners, currently none.
	 */
	private void initListener() {

	}
}
