/*
 * Workbench adapter for database trace objects. Trace items are labelled by their name and get an
 * on or off icon from their boolean state. Other objects, and the getChildren and getParent
 * results, use the WorkbenchAdapter defaults.
 */
package com.sap.sdb.tools.ui.dbm.model;

import com.sap.sdb.tools.databasemanagement.IDM_DatabaseTrace;
import com.sap.sdb.tools.databasemanagement.IDM_DatabaseTraceItem;
import com.sap.sdb.tools.resources.ResourceImages;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.WorkbenchAdapter;

public class DatabaseTraceAdapter extends WorkbenchAdapter {

    @Override
    public Object[] getChildren(Object object) {
        
    	if (object instanceof IDM_DatabaseTrace) {
    		IDM_DatabaseTrace dmDBTrace = (IDM_DatabaseTrace) object;
	    	dmDBTrace.getItems();
    	}    	
        
		return super.getChildren(object);
    }

    @Override
    public Object getParent(Object object) {
       
    	if (object instanceof IDM_DatabaseTraceItem) {
    		((IDM_DatabaseTrace) object).getDatabase().getDatabaseTrace();
    	}
    	
		return super.getParent(object);
    }

    @Override
    public ImageDescriptor getImageDescriptor(Object object) {

    	if (object instanceof IDM_DatabaseTraceItem) {
    		IDM_DatabaseTraceItem dmItem = (IDM_DatabaseTraceItem) object;			
    		// A true state gives obj16/on and a false state gives obj16/off.
    		if (dmItem.getState().value())
    			return ResourceImages.getImageDescriptor("obj16/on"); //$NON-NLS-1$
    		else
    			return ResourceImages.getImageDescriptor("obj16/off"); //$NON-NLS-1$    			
    	}
				
		return super.getImageDescriptor(object);
    }

    @Override
    public String getLabel(Object object) {
       
    	if (object instanceof IDM_DatabaseTraceItem) {
    		IDM_DatabaseTraceItem dmItem = (IDM_DatabaseTraceItem) object;
    		return dmItem.getName();
    	}
    	
    	return super.getLabel(object);
    }

}
