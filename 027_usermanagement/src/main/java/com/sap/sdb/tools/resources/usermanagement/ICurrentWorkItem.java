package com.sap.sdb.tools.resources.usermanagement;

import com.sap.sdb.tools.resources.base.ILink;

import org.eclipse.ui.IEditorPart;

/**
 * Interface for items of a CurrentWork resource.
 * 
 */
public interface ICurrentWorkItem extends ILink {
	
	
	/**
	 * Get the editor part linked by this ICurrentWorkItem.
	 *
	 * @return	editor part
	 */
	public IEditorPart getEditorPart();
	
	/**
	 * Set the label of this ICurrentWorkItem.
	 * 
	 * @param newLabel	new label of item
	 */
	public void setLabel(String newLabel);
}
