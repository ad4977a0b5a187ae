/*
 * Integer category codes for management resources: pending placeholder items, diagnosis file
 * folders and single diagnosis files.
 */
package com.sap.sdb.tools.resources.management;

public interface IManagementCategories {
	public static final int CATEGORY_PENDING_ITEM			= 0;
	public static final int CATEGORY_DIAGNOSISFILES_FOLDER	= 1100;
	public static final int CATEGORY_DIAGNOSISFILES_FILE	= 1200;
}
