/*
 * Gives task objects a label made of their numeric task ID, so ID 42 becomes "42", and no image;
 * other objects use the base adapter.
 */
package com.sap.sdb.tools.ui.dbm.model;

import com.sap.sdb.tools.databasemanagement.IDM_Task;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.WorkbenchAdapter;

/**
 * Displays {@link IDM_Task} in a viewer 
 */
public class TaskManagerAdapter extends WorkbenchAdapter {
	
	/** {@inheritDoc} */
	public String getLabel(Object obj) {
		
		if ( obj instanceof IDM_Task )
			return Integer.toString(((IDM_Task) obj).getTaskID());
		
		return super.getLabel(obj);
	}
	
	/** {@inheritDoc} */
	public ImageDescriptor getImageDescriptor(Object obj) {
		
		if ( obj instanceof IDM_Task ) {
			// Tasks are shown without an icon.
			return null;
		}
		return super.getImageDescriptor(obj);
	}
}
