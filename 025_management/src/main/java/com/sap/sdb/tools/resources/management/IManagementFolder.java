/*
 * Folder that can add a temporary pending item with a caption and remove it again.
 */
package com.sap.sdb.tools.resources.management;

public interface IManagementFolder {
	public void addPendingItem (String caption);
	public void removePendingItem ();
}
