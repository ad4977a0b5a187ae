package com.sap.sdb.tools.ui.sqlstudio;

import com.sap.sdb.tools.resources.base.internal.Root;

/**
 * Resource for resource tree for the SQL and Catalog Drafts folder
 *
 */
public class SQLAndCatalogDraftsRoot extends Root implements ISQLAndCatalogDraftsRoot
{

}
