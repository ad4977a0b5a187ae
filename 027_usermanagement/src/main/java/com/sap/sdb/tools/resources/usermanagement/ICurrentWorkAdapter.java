package com.sap.sdb.tools.resources.usermanagement;

import com.sap.sdb.tools.resources.base.IResource;

/**
 * This interface enable adapting an editor part to add a resource
 * at the 'Current Work' category.
 * 
 *
 */
public interface ICurrentWorkAdapter {
	
	/**
	 * Get the resource to link at the 'Current Work' category.
	 * 
	 * @return	resource to add
	 */
	public IResource getCurrentWorkResource();
}
