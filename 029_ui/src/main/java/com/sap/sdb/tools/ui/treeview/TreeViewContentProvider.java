package com.sap.sdb.tools.ui.treeview;

import com.sap.sdb.tools.ui.resources.ResourceContentProvider;

/**
 * Content provider of the resource trees.
 */
public class TreeViewContentProvider extends ResourceContentProvider {
}
