package com.sap.sdb.tools.core.ui.logging.base;

import org.eclipse.swt.widgets.Item;

/**
 * Simple interface for navigation through a structure.
 * This interface is a simplified version of IExtendedNavigationProvider.
 *
 */
public interface IBaseNavigationProvider {

	public boolean isSelected();

	public boolean isFirstEntry();

	public boolean isLastEntry();

	public int getCurrentEntry();

	public Object getEntry(int i);

	/**
	 * The move methods take no current position, so implementations step from the selection they
	 * hold themselves.
	 */
	public Item firstMessage();

	public Item previousMessage();

	public Item nextMessage();

	public Item lastMessage();
}
