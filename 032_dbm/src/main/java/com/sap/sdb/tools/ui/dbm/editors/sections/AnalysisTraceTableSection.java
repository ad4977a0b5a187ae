/*
 * Section holding a tree viewer over an analysis trace, filled by AnalysisTraceContentProvider and
 * labelled by WorkbenchLabelProvider. On write it adds the tree, indented, after the output of
 * BaseSection.write.
 */
package com.sap.sdb.tools.ui.dbm.editors.sections;

import com.sap.sdb.tools.ui.dbm.editors.plaintext.PlainTextWriter;
import com.sap.sdb.tools.ui.dbm.model.AnalysisTraceContentProvider;
import com.sap.sdb.tools.ui.forms.editors.FormEditor;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * The elements of an analysis trace (a diagnosis file read as a structured trace) as a tree.
 */
public class AnalysisTraceTableSection extends BaseSection {

	private TreeViewer viewer;

	public AnalysisTraceTableSection(FormEditor editor, Composite parent) {
		super(editor, parent, "Trace", 4096);
	}

	public void createContent(Composite parent) {
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		parent.setLayout(layout);
		viewer = new TreeViewer(parent, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		viewer.setContentProvider(new AnalysisTraceContentProvider());
		viewer.setLabelProvider(new WorkbenchLabelProvider());
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		// The height hint and minimum width give the tree a starting size, while FILL and grab let
		// it grow with the section.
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
		// The indent is raised only around the tree, so output written after this section keeps
		// the previous level.
		writer.increaseIndent();
		writer.writeTreeViewer(viewer);
		writer.decreaseIndent();
	}
}
