/*
 * Declares fixed string ids, each equal to its name in lowercase without the MB_ prefix, so code
 * that places menu bar actions can refer to these values by constant instead of repeating
 * literals.
 */
package com.sap.sdb.tools.ui;

/**
 * This interface is used to define constants used in Menu Bar Action
 * contribution.
 */
public interface IActionConstants {
	public static final String MB_TOP = "top";
	public static final String MB_ADD = "add";
	public static final String MB_NEW = "new";
	public static final String MB_OPEN = "open";
	public static final String MB_TASKS = "tasks";
	/**
	 * The numbered task ids differ from tasks and from each other, so each names its own place.
	 */
	public static final String MB_TASKS1 = "tasks1";
	public static final String MB_TASKS2 = "tasks2";
	public static final String MB_TASKS3 = "tasks3";
	public static final String MB_TASKS4 = "tasks4";
	public static final String MB_TASKS5 = "tasks5";
	public static final String MB_TASKS6 = "tasks6";
	public static final String MB_CLOSE = "close";
	public static final String MB_NAVIGATE = "navigate";
	public static final String MB_EDIT = "edit";
}
