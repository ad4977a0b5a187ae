/*
 * Keeps a resource action visible for a connection key only when its database is of MaxDB type,
 * and for every other target regardless of attribute name or value.
 */
package com.sap.sdb.tools.ui.loader.action;

import com.sap.sdb.tools.resources.usermanagement.impl.ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseCommon;

import org.eclipse.ui.IActionFilter;

public class ActionFilter implements IActionFilter {

	public boolean testAttribute(Object target, String name, String value) {
		if (target instanceof ConnectionKey) {
			return ((ConnectionKey)target).getDatabase().getDatabase().getType() == UM_DatabaseCommon.TYPE_MAXDB;
		}
		return true;
	}

}
