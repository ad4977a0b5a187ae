package com.sap.sdb.tools.ui.detailview;

import com.sap.sdb.tools.ui.resources.ResourceContentProvider;

/**
 * Content provider of the detail tables: the children of the input resource.
 */
public class DetailViewContentProvider extends ResourceContentProvider {
}
