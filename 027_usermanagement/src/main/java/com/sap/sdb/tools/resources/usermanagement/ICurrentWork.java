package com.sap.sdb.tools.resources.usermanagement;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceCategory;

import org.eclipse.ui.IEditorPart;

/**
 * Interface for resources that represent the 'Current Work' resources
 * that store links to editor parts.
 * 
 *
 */
public interface ICurrentWork extends IResource, IResourceCategory {
	
	/**
	 * Add a new item to Current Work.
	 * 
	 * @param editor	editor part to create ICurrentWorkItem for
	 * @param context	resource context for editor part
	 * @param name		name of new item
	 * @return			created item
	 */
	public ICurrentWorkItem addItem(IEditorPart editor, IResource context, String name);
	
	/**
	 * Find an existing item
	 * 
	 * @param context	resource context
	 * @return			found item or <code>null</code>
	 */
	public IResource findItem(IResource context);
}
