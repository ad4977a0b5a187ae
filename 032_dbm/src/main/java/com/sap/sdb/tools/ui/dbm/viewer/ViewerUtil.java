/*
 * Adds resizable SWT columns to a tree or table viewer from a ColumnsDescription, which supplies a
 * label, width and alignment for each column index. The String[] overloads wrap the array in a new
 * ColumnsDescription and then delegate to the matching typed method.
 */
package com.sap.sdb.tools.ui.dbm.viewer;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TreeColumn;

public class ViewerUtil {

    public ViewerUtil() {
        super();
    }
    
    public static void addViewerColumns(StructuredViewer viewer, ColumnsDescription cd){
        // Dispatches on the runtime viewer type. A viewer that is neither a TreeViewer nor a
        // TableViewer gets no columns and raises no error.
        if (viewer instanceof TreeViewer)
            addTreeViewerColumns((TreeViewer) viewer, cd);
        else if (viewer instanceof TableViewer)
            addTableViewerColumns((TableViewer) viewer, cd);
    }

    public static void addTreeViewerColumns(TreeViewer treeViewer, ColumnsDescription columnsDescription){
        // Each call appends new columns after any that already exist, so calling it twice for one
        // tree doubles the columns. Column i takes the label, width and alignment at index i.
        for (int i = 0; i < columnsDescription.getSize(); i ++) {
            TreeColumn tc = new TreeColumn(treeViewer.getTree(), SWT.NONE);
            tc.setText(columnsDescription.getLabel(i));
            tc.setWidth(columnsDescription.getWidth(i));
            tc.setAlignment(columnsDescription.getAlignment(i));
            tc.setResizable(true);
        }
    }

    public static void addTableViewerColumns(TableViewer tableViewer, ColumnsDescription columnsDescription){
        for (int i = 0; i < columnsDescription.getSize(); i ++) {
            // Same as the tree variant, but each column is created on the viewer's underlying
            // Table widget.
            TableColumn tc = new TableColumn(tableViewer.getTable(), SWT.NONE);
            tc.setText(columnsDescription.getLabel(i));
            tc.setWidth(columnsDescription.getWidth(i));
            tc.setAlignment(columnsDescription.getAlignment(i));
            tc.setResizable(true);
        }
    }

    public static void addViewerColumns(StructuredViewer viewer, String[] columnsDescription){
        addViewerColumns(viewer, new ColumnsDescription(columnsDescription));
    }

    public static void addTreeViewerColumns(TreeViewer treeViewer, String[] columnsDescription){
        addTreeViewerColumns(treeViewer, new ColumnsDescription(columnsDescription));
    }

    public static void addTableViewerColumns(TableViewer tableViewer, String[] columnsDescription){
        addTableViewerColumns(tableViewer, new ColumnsDescription(columnsDescription));
    }
}
