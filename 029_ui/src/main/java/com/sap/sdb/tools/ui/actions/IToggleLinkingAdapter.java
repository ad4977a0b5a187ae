/*
 * Lets an action read and switch a view's linking flag.
 */
package com.sap.sdb.tools.ui.actions;

public interface IToggleLinkingAdapter {

	public boolean isLinkingEnabled();
	
	public void setLinkingEnabled(boolean linking);
}
