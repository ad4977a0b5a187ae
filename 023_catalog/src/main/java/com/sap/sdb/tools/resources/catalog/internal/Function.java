/*
 * A catalog object for one function, keyed by its schema and name, and drawn with the procedure
 * icon.
 */
package com.sap.sdb.tools.resources.catalog.internal;

import com.sap.sdb.tools.resources.catalog.IFunction;

public class Function extends CatalogObject implements IFunction {
    public Function(String schemaName, String objectName) {
        super(schemaName, objectName);
    }

    public String getIcon() {
        return "icons/full/obj16/procedure.gif";
    }
}
