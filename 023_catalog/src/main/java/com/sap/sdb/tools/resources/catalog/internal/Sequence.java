/*
 * A catalog object for one sequence, identified by schema and name, that shows the sequence icon.
 */
package com.sap.sdb.tools.resources.catalog.internal;

import com.sap.sdb.tools.resources.catalog.ISequence;

public class Sequence extends CatalogObject implements ISequence {

	public Sequence(String schemaName, String objectName) {
		super(schemaName, objectName);
	}
	
	public String getIcon() {
		return "icons/full/obj16/sequence.gif";
	}	
}
