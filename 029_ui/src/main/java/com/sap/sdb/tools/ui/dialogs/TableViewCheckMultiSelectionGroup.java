/*
 * Composite that shows a label above a check-style table of the resources below a root, and keeps
 * track of which resource is selected. The table is filled from the root through
 * DetailViewContentProvider and labelled through the workbench decorators. An optional filter
 * restricts the rows and can also choose the starting resource. Each selection change stores the
 * first selected element and sends an SWT.Selection event from this composite to the listener. The
 * constructor ends by selecting the starting resource.
 */
package com.sap.sdb.tools.ui.dialogs;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.detailview.DecoratingTableLabelProvider;
import com.sap.sdb.tools.ui.detailview.DetailViewContentProvider;
import com.sap.sdb.tools.ui.detailview.DetailViewLabelProvider;
import com.sap.sdb.tools.ui.treeview.TreeViewSubTreeViewerFilter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.PlatformUI;

public class TableViewCheckMultiSelectionGroup extends Composite {

	/**
	 * May be null; selection changes are then only recorded.
	 */
	private Listener listener;

	private TableViewer tableViewer;

	/**
	 * First element of the latest selection, or null once the selection becomes empty.
	 */
	private IResource selectedResource;

	/**
	 * @param parent
	 * @param style
	 * @param listener
	 * @param current
	 */
	public TableViewCheckMultiSelectionGroup(Composite parent, int style,
			Listener listener, IResource root, IResource current, String label) {
		this(parent, style, listener, root, current, null, label);
	}

	public TableViewCheckMultiSelectionGroup(Composite parent, int style,
			Listener listener, IResource root, IResource current,
			TreeViewSubTreeViewerFilter filter, String label) {
		super(parent, style);
		this.listener = listener;
		this.setLayout(new GridLayout());
		Label labelParentFolder = new Label(this, SWT.NONE);
		labelParentFolder.setLayoutData(new GridData(
				GridData.GRAB_HORIZONTAL));
		labelParentFolder.setText(label);
		this.tableViewer = new TableViewer(this, SWT.BORDER | SWT.CHECK
				| SWT.H_SCROLL | SWT.V_SCROLL | style);
		this.tableViewer.setContentProvider(new DetailViewContentProvider());
		this.tableViewer.setLabelProvider(new DecoratingTableLabelProvider(
				new DetailViewLabelProvider(), PlatformUI.getWorkbench()
						.getDecoratorManager().getLabelDecorator()));
		// With no current resource the root is the starting point, so root must not be null when
		// current is null.
		if (current == null) {
			current = root;
		}
		// A given filter is added to the table to restrict its rows. If the filter would reject
		// the current resource under its parent, the filter's own root becomes the starting point.
		if (filter != null) {
			// TODO[medium] what should we do if 'current' does not exist?
			if (!filter.select(this.tableViewer, current.getParent(), current)) {
				current = filter.getRoot();
			}
			this.tableViewer.addFilter(filter);
		}
		this.tableViewer
				.addSelectionChangedListener(new ISelectionChangedListener() {
					public void selectionChanged(SelectionChangedEvent event) {
						handleSelectionChanged(event);
					}
				});
		// The input is set after the filter and the listener are in place, so the first rows are
		// already filtered.
		this.tableViewer.setInput(root);
		setCurrent(current);
	}

	protected void handleSelectionChanged(SelectionChangedEvent event) {
		IStructuredSelection selection = (IStructuredSelection) event
				.getSelection();
		// The cast assumes every row is an IResource; getFirstElement returns null for an empty
		// selection.
		selectedResource = (IResource) selection.getFirstElement();
		if (listener != null) {
			Event changeEvent = new Event();
			changeEvent.type = SWT.Selection;
			changeEvent.widget = this;
			listener.handleEvent(changeEvent);
		}
	}

	public void dispose() {
		super.dispose();
	}

	protected void checkSubclass() {
	}

	/**
	 * Selects and reveals current in the table. This fires a selection change, which updates
	 * selectedResource when current is one of the rows.
	 */
	private void setCurrent(IResource current) {
		final List itemsToExpand = new ArrayList();
		IResource parent = current.getParent();
		while (parent != null) {
			itemsToExpand.add(0, parent);
			parent = parent.getParent();
		}
		tableViewer.setSelection(new StructuredSelection(current), true);
	}

	public IResource getSelectedResource() {
		return selectedResource;
	}

}
