package com.sap.sdb.tools.tuning.ui.content;

import com.sap.sdb.tools.tuning.processors.ExecutionPlanTreeNode;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * The execution plan tree: the input is the explainer's invisible root, whose children are the
 * statement nodes. Any other input (the placeholder) shows nothing.
 */
public class ExecutionPlanContentProvider implements ITreeContentProvider {

    public Object[] getElements(Object inputElement) {
        return getChildren(inputElement);
    }

    public Object[] getChildren(Object parentElement) {
        if (parentElement instanceof ExecutionPlanTreeNode) {
            return ((ExecutionPlanTreeNode) parentElement).getChildren();
        }
        return new Object[0];
    }

    public Object getParent(Object element) {
        if (element instanceof ExecutionPlanTreeNode) {
            return ((ExecutionPlanTreeNode) element).getParent();
        }
        return null;
    }

    public boolean hasChildren(Object element) {
        return element instanceof ExecutionPlanTreeNode && ((ExecutionPlanTreeNode) element).hasChildren();
    }

    public void dispose() {
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }
}
