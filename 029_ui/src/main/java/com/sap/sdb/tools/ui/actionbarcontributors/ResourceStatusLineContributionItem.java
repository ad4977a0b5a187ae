/*
 * Status line item, visible from construction, whose text and image are both replaced on each
 * setResource call.
 */
package com.sap.sdb.tools.ui.actionbarcontributors;

import org.eclipse.swt.graphics.Image;

/**
 * Shows the current database object 
 */
public class ResourceStatusLineContributionItem extends StatusLineContributionItem {

	public ResourceStatusLineContributionItem(String id) {
		// Uses the superclass default width, unlike the connected-user item.
		super(id);
		this.setVisible(true);
	}
	
	public void setResource(String resourceLabel, Image resourceImage) {
	    this.setText(resourceLabel);
	    this.setImage(resourceImage);
	}


}
