/*
 * Section with a single-selection tree of the analyzer log, filled on refresh from the database's
 * analyzer and written as indented plain text on write. Each viewer selection is forwarded to the
 * managed form as this part's selection.
 */
package com.sap.sdb.tools.ui.dbm.editors.sections;

import com.sap.sdb.tools.ui.dbm.editors.plaintext.PlainTextWriter;
import com.sap.sdb.tools.ui.dbm.model.AnalyzerLogContentProvider;
import com.sap.sdb.tools.ui.forms.editors.FormEditor;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * The database analyzer log: its items with their messages below them. A selection is passed to
 * the other parts of the form, so the details section shows the selected item.
 */
public class AnalyzerLogTableSection extends BaseSection {

	private TreeViewer viewer;

	public AnalyzerLogTableSection(FormEditor editor, Composite parent) {
		super(editor, parent, "Log", 4096);
	}

	/**
	 * This constructor lets the caller pick the section style in place of 4096.
	 */
	public AnalyzerLogTableSection(FormEditor editor, Composite parent, int style) {
		super(editor, parent, "Log", style);
	}

	public void createContent(Composite parent) {
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		parent.setLayout(layout);
		viewer = new TreeViewer(parent, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		viewer.setContentProvider(new AnalyzerLogContentProvider());
		viewer.setLabelProvider(new WorkbenchLabelProvider());
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// Firing through the managed form reaches the form's parts that implement
				// IPartSelectionListener, such as AnalyzerLogDetailsSection.
				getManagedForm().fireSelectionChanged(AnalyzerLogTableSection.this, event.getSelection());
			}
		});
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.heightHint = 80;
		gd.minimumWidth = 100;
		viewer.getTree().setLayoutData(gd);
	}

	public TreeViewer getViewer() {
		return viewer;
	}

	public void setFocus() {
		viewer.getTree().setFocus();
	}

	public void write(PlainTextWriter writer) {
		super.write(writer);
		writer.increaseIndent();
		writer.writeTreeViewer(viewer);
		writer.decreaseIndent();
	}

	/**
	 * Without an input yet, the log items of the database's analyzer are shown.
	 */
	protected void doRefresh() {
		// A refresh can arrive after the section is disposed; in that case nothing is done, not
		// even the inherited refresh.
		if (getSection().isDisposed()) {
			return;
		}
		if (viewer.getInput() == null) {
			// The log items are fetched once and set as the input. Later refreshes only make the
			// viewer query its content provider again.
			viewer.setInput(getDMDatabase().getAnalyzer().getLogItems());
		} else {
			viewer.refresh();
		}
		// The inherited refresh runs after the viewer is updated.
		super.doRefresh();
	}
}
