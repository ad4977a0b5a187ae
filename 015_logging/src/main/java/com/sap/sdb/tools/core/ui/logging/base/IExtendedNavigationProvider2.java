package com.sap.sdb.tools.core.ui.logging.base;

import org.eclipse.swt.widgets.Item;

/**
 * Simple interface for navigation through a structure.
 * The difference to IExtendedNavigationProvider is that it uses SWT Items.
 */
public interface IExtendedNavigationProvider2 {

	public boolean isSelected();

	public boolean isFirstEntry();

	public boolean isLastEntry();

	public int getCurrentEntry();

	public Object getEntry(int i);

	public Item firstMessage();

	/**
	 * Same stepping as IExtendedNavigationProvider, but the position passed in and the results are
	 * SWT items.
	 */
	public Item previousMessage(Item current);

	public Item nextMessage(Item current);

	public Item lastMessage();
}
