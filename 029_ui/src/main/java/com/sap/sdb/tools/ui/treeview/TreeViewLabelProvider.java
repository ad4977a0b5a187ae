/*
 * Workbench label provider used as it is, under a tree-view name.
 */
package com.sap.sdb.tools.ui.treeview;

import org.eclipse.ui.model.WorkbenchLabelProvider;

public class TreeViewLabelProvider extends WorkbenchLabelProvider {
}
