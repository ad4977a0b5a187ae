/*
 * Lists a statement model in the outline tree and moves the editor's selection to a statement when
 * it is picked. setModel may come before or after createControl: the model is kept in a field and
 * handed to the tree viewer once the viewer exists.
 */
package com.sap.sdb.tools.ui.editors.toolseditor;

import com.sap.sdb.tools.ui.editors.ToolsTextEditor;

import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;

/**
 * Outline of the statements of a tools editor; selecting one selects its text.
 */
public class OutlinePage extends ContentOutlinePage {

	private ToolsTextEditor editor;
	private List model = null;

	public OutlinePage(IDocumentProvider provider, ToolsTextEditor editor) {
		this.editor = editor;
	}

	public void createControl(Composite parent) {
		super.createControl(parent);
		// ArrayContentProvider shows the list's elements as a flat list of top-level items.
		getTreeViewer().setContentProvider(new ArrayContentProvider());
		if (model != null)
			getTreeViewer().setInput(model);
	}

	public void setModel(List model) {
		this.model = model;
		if (getTreeViewer() != null)
			getTreeViewer().setInput(model);
	}

	public void selectionChanged(SelectionChangedEvent event) {
		super.selectionChanged(event);
		Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
		// Elements other than Statement leave the editor selection unchanged.
		if (element instanceof Statement) {
			Statement statement = (Statement) element;
			editor.selectAndReveal(statement.position.getOffset(), statement.position.getLength());
		}
	}
}
