/*
 * Answers workbench attribute tests by passing them to a target that implements
 * IResourceActionFilter, and returns false for any other target.
 */
package com.sap.sdb.tools.ui.actions;

import com.sap.sdb.tools.resources.base.IResourceActionFilter;

import org.eclipse.ui.IActionFilter;

public class ActionFilter implements IActionFilter {

	public boolean testAttribute(Object target, String name, String value) {
		if (target instanceof IResourceActionFilter)
			return ((IResourceActionFilter) target).testAttribute(name, value);
		else
			return false;
	}

}
