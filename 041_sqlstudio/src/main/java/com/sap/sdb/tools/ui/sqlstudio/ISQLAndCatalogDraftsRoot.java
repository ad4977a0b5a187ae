package com.sap.sdb.tools.ui.sqlstudio;

import com.sap.sdb.tools.resources.base.IRoot;

/**
 * The resource interface to represent the SQL and Catalog draft folder
 * of SQL Studio. This is an extension from resource tree root only
 *
 * @see com.sap.sdb.tools.resources.base.internal.Root
 */
public interface ISQLAndCatalogDraftsRoot extends IRoot
{

}
