/*
 * Supplies cell text and images for the execution plan tree by forwarding each request, with its
 * column index, to the ExecutionPlanTreeNode being shown. Any other element gets null in every
 * column. Listener registration and disposal do nothing, and isLabelProperty returns false, so no
 * property change causes a relabel.
 */
package com.sap.sdb.tools.tuning.ui.content;

import com.sap.sdb.tools.tuning.processors.ExecutionPlanTreeNode;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

public class ExecutionPlanLabelProvider implements ITableLabelProvider {

    public Image getColumnImage(Object element, int columnIndex) {
        Image retval = null;
        if (element instanceof ExecutionPlanTreeNode) {
            ExecutionPlanTreeNode node = (ExecutionPlanTreeNode) element;
            retval = node.getColumnImage(columnIndex);
        }
        return retval;
    }

    public String getColumnText(Object element, int columnIndex) {
        String retval = null;
        if (element instanceof ExecutionPlanTreeNode) {
            ExecutionPlanTreeNode node = (ExecutionPlanTreeNode) element;
            retval = node.getColumnText(columnIndex);
        }
        return retval;
    }

    /**
     * Listeners are dropped, because this provider keeps no listener list to notify.
     */
    public void addListener(ILabelProviderListener listener) {
    }

    public void dispose() {
    }

    public boolean isLabelProperty(Object element, String property) {
        return false;
    }

    public void removeListener(ILabelProviderListener listener) {
    }

}
