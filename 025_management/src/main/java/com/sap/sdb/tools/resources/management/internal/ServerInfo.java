/*
 * Wraps one server info from the database-management layer as a tree resource named after it, with
 * two read-only property-sheet entries, Name and Description, under the Details category. Each
 * descriptor's id is an Integer column index that getPropertyValue passes to getDetailsValue, so
 * ids and switch cases must stay in step. Setting, resetting and editing properties are not
 * supported.
 */
package com.sap.sdb.tools.resources.management.internal;

import com.sap.sdb.tools.databasemanagement.IDM_ServerInfo;
import com.sap.sdb.tools.resources.management.IManagementExtension;
import com.sap.sdb.tools.resources.management.IServerInfo;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class ServerInfo extends ManagementResource implements IServerInfo {
	private static final String CATEGORY_DETAILS = "Details";
	private IDM_ServerInfo dmServerInfo;
	
	// Properties
	protected static IPropertyDescriptor[] propertyDescriptors = new IPropertyDescriptor[2];
	static {
		// The id doubles as the column index and equals the array slot, so id 0 is the name and id
		// 1 the description; being always incompatible hides the entry when several elements are
		// selected.
		PropertyDescriptor descriptor = new PropertyDescriptor(new Integer(0), "Name");
        descriptor.setAlwaysIncompatible(true);
        descriptor.setCategory(CATEGORY_DETAILS);
        propertyDescriptors[0] = descriptor;

		descriptor = new PropertyDescriptor(new Integer(1), "Description");
        descriptor.setAlwaysIncompatible(true);
        descriptor.setCategory(CATEGORY_DETAILS);
        propertyDescriptors[1] = descriptor;
	}

	public ServerInfo(IDM_ServerInfo dmServerInfo, IManagementExtension managementExtension) {
		// dmServerInfo must not be null, and its name becomes the resource name that
		// ServerInfos.fillFolder uses to find existing children.
		super(dmServerInfo.getName(), managementExtension);

		this.dmServerInfo = dmServerInfo;
	}
	
    
	public IDM_ServerInfo getDMServerInfo()
	{
		return dmServerInfo;
	}


	
    //
    // Override functions
    //
    
	public boolean canRefresh()
	{
		return true;
	}
	
	public String getIcon() 
	{
		return "res://obj16/file";
	}
	
    
    //
    // Properties
    //
    
    public String getDetailsValue(int columnIndex) {
		// For example, index 1 returns the description, while any index outside 0 and 1 yields an
		// empty string instead of failing.
		switch (columnIndex) {
		case 0:
			return getName();
		case 1:
			return dmServerInfo.getDescription();
		default:
			return "";
	    }
	}

    public Object getEditableValue() {
		return null;
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		return propertyDescriptors;
	}

	public Object getPropertyValue(Object id) {
		// The id is cast and unboxed, so a non-Integer id throws ClassCastException and a null id
		// throws NullPointerException.
		return getDetailsValue((Integer)id);
	}

	/**
	 * Always false, since values come straight from the wrapped server info and are never set
	 * here.
	 */
	public boolean isPropertySet(Object id) {
		return false;
	}

	public void resetPropertyValue(Object id) {
	}

	public void setPropertyValue(Object id, Object value) {
	}
}
