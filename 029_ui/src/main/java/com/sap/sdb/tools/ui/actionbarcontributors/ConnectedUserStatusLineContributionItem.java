/*
 * Status line item that shows a user icon with the connected user's name, or a fixed text when no
 * session is open; setState must be called to refresh it.
 */
package com.sap.sdb.tools.ui.actionbarcontributors;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.ResourceImages;

/**
 * Status line item to inform the user about the currently connected user.
 */
public class ConnectedUserStatusLineContributionItem extends StatusLineContributionItem {
	
	/**
	 * Passed to the superclass constructor as the item's width.
	 */
	private static final int DEFAULT_WIDTH = 16;
	
	public ConnectedUserStatusLineContributionItem(String id) {
		super(id, DEFAULT_WIDTH);
		this.setVisible(true);
	}
	
	public void setState() {
		this.setImage(ResourceImages.getImage("obj16/user"));
		// The user name is read only while the core user reports open.
		if (CorePlugin.getCoreUser().isOpen()) {
			this.setText(CorePlugin.getCoreUser().getUser().getName());
		} else {
			this.setText("Not Connected");
		}
    }

}
