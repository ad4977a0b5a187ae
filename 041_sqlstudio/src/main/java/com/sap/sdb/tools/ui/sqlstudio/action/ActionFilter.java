/*
 * Answers true to every attribute test, so this filter never rules out an action.
 */
package com.sap.sdb.tools.ui.sqlstudio.action;

import org.eclipse.ui.IActionFilter;

public class ActionFilter implements IActionFilter	{
	/**
	 * @see org.eclipse.ui.IActionFilter#testAttribute(Object, String, String)
	 */
	public boolean testAttribute(Object target, String name, String value)	{
		return true;
	}
}
