/*
 * A catalog object for one domain, keyed by its owner schema and name, and shown with the system
 * icon.
 */
package com.sap.sdb.tools.resources.catalog.internal;

import com.sap.sdb.tools.resources.catalog.IDomain;

public class Domain extends CatalogObject implements IDomain {
    public Domain(String schemaName, String objectName) {
        super(schemaName, objectName);
    }

    public String getIcon() {
        return "icons/full/obj16/system.gif";
    }
}
