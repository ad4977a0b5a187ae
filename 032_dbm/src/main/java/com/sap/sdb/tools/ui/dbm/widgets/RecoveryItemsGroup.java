/*
 * Hosts one sortable table viewer of recovery items that fills the composite. Its rows and cells
 * come from the recovery-item content and label providers, and its order comes from
 * NumberedViewerSorter. Callers pass in the viewer style and route input, selection and refresh
 * calls through this class, or reach the viewer directly.
 */
package com.sap.sdb.tools.ui.dbm.widgets;

import com.sap.sdb.tools.ui.dbm.model.RecoveryItemsContentProvider;
import com.sap.sdb.tools.ui.dbm.model.RecoveryItemsLabelProvider;
import com.sap.sdb.tools.ui.dbm.viewer.NumberedViewerSorter;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Composite to display a list of recovery items.
 */
public class RecoveryItemsGroup extends Composite {

	private int styleViewer;
	private TableViewer viewer;

	public RecoveryItemsGroup(Composite parent, int style, int styleViewer) {
		super(parent, style);
		this.styleViewer = styleViewer;
		createContent();
	}

	@Override
	public boolean setFocus() {
		return viewer.getControl().setFocus();
	}

	public StructuredViewer getViewer() {
		return viewer;
	}

	public void setInput(Object input) {
		viewer.setInput(input);
		// Column widths are packed in a later UI-thread run, after setInput has filled the table,
		// so each column fits its header and the rows just loaded.
		getDisplay().asyncExec(new Runnable() {
			public void run() {
				TableColumn[] tableColumns = viewer.getTable().getColumns();
				for (int i = 0; i < tableColumns.length; i++) {
					tableColumns[i].pack();
				}
			}
		});
	}

	public void setSelection(ISelection selection) {
		viewer.setSelection(selection);
	}

	public void refresh() {
		viewer.refresh();
	}

	@Override
	public void setEnabled(boolean enabled) {
		viewer.getControl().setEnabled(enabled);
		super.setEnabled(enabled);
	}

	// private

	private void createContent() {
		GridLayout layout = new GridLayout();
		layout.marginWidth = 1;
		layout.marginHeight = 1;
		setLayout(layout);
		// Copies the parent's background so the one-pixel margin around the table blends into the
		// surrounding area.
		setBackground(getParent().getBackground());

		viewer = new TableViewer(this, styleViewer);
		viewer.getTable().setHeaderVisible(true);
		viewer.setLabelProvider(new RecoveryItemsLabelProvider(viewer));
		viewer.setContentProvider(new RecoveryItemsContentProvider());
		viewer.setSorter(new NumberedViewerSorter());
		initListener();
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Small size hints keep the table's preferred size low. With both grab flags set, the
		// parent layout supplies the actual size.
		gd.widthHint = 50;
		gd.heightHint = 50;
		viewer.getControl().setLayoutData(gd);
	}

	private void initListener() {

	}
}
