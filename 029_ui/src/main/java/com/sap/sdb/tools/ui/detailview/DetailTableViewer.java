/*
 * A table viewer whose columns are rebuilt for each input resource: a Name column first, then one
 * column per header the resource supplies. Rows come from the detail view content provider, and
 * the first column's label passes through the workbench label decorator. setResource rebuilds the
 * columns and input synchronously on the display thread, and dispose removes the columns and the
 * table widget.
 */
package com.sap.sdb.tools.ui.detailview;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceDetailsHeaders;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.PlatformUI;

/**
 * A table viewer preconfigured to display the underlying resource details as columns.
 * 
 */
public class DetailTableViewer extends TableViewer {

	/**
	 * Constructor
	 *
	 * @param parent
	 */
	public DetailTableViewer(Composite parent) {
		// The default style gives both scrollbars, full-row selection and multiple selection.
		this(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.MULTI);
	}

	/**
	 * Constructor
	 *
	 * @param parent
	 * @param style
	 */
	public DetailTableViewer(Composite parent, int style) {
		super(createTable(parent, style));
		// Hash lookup maps elements to items by hashing, so elements need consistent equals and
		// hashCode.
		setUseHashlookup(true);
		setContentProvider(new DetailViewContentProvider());
		setLabelProvider(new DecoratingTableLabelProvider(new DetailViewLabelProvider(), PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator()));
	}

	public IResource getResource() {
		return (IResource) getInput();
	}

	/**
	 * @param resource
	 */
	public void setResource(final IResource resource) {
		// syncExec blocks the caller until the rebuild has run on the UI thread, so callers on any
		// thread see the new input when it returns.
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable(){

			public void run() {
				//Create table columns
				Table table = getTable();
				if (!table.isDisposed()) {
					table.removeAll();
					// Column 0 is disposed repeatedly because each dispose shifts the remaining
					// columns down.
					while(table.getColumnCount()>0) {
						TableColumn tc = table.getColumn(0);
						tc.dispose();
					}
					TableLayout layout = new TableLayout();
					table.setLayout(layout);
					table.setHeaderVisible(true);
					ArrayList<TableColumn> columns = new ArrayList<TableColumn>(); 
					TableColumn tcName = new TableColumn(table, SWT.NONE);
					tcName.setText("Name");
					tcName.setResizable(true);
					layout.addColumnData(new ColumnWeightData(75));
					columns.add(tcName);
					// A null resource, or one without headers, leaves only the Name column.
					if (resource != null && resource instanceof IResourceDetailsHeaders) {
						IResourceDetailsHeaders headers = (IResourceDetailsHeaders) resource;
						// Example: the headers Size and >Rows give the columns Name, Size and
						// Rows, with Rows right-aligned.
						for (int i=0;i<headers.getDetailsHeaders().length;i++) {
							String headerName = headers.getDetailsHeaders()[i];
							TableColumn tc = new TableColumn(table, SWT.NONE);
							// a leading '>' marks a right-aligned column
							if (headerName.startsWith(">")) {
								tc.setAlignment(SWT.RIGHT);
								headerName = headerName.substring(1);
							}
							tc.setText(headerName);
							tc.setResizable(true);
							layout.addColumnData(new ColumnWeightData(75));
							columns.add(tc);
						}
					}
					table.layout();
					// The input is set after the columns exist so the label provider is asked for
					// every column; the columns are then packed to fit the loaded content.
					setInput(resource);
					for (int i=0;i<columns.size();i++) {
						columns.get(i).pack();
					}
				}				
			}
		});
	}

	public void dispose() {
		Table table = getTable();
		if (table != null && !table.isDisposed()) {
			table.removeAll();
			while(table.getColumnCount()>0) {
				TableColumn tc = table.getColumn(0);
				tc.dispose();
			}
			table.dispose();
			table = null;
		}
	}

	/**
	 * Create and return SWT table widget
	 * 
	 * @param parent
	 * @param style
	 * @return
	 */
	private static Table createTable(Composite parent, int style) {
		Table table = new Table(parent, style);
		return table;
	}
}
