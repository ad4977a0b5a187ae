/*
 * Declares selection checks, index lookup and first/previous/next/last stepping over
 * structured-view list elements rather than SWT items.
 */
package com.sap.sdb.tools.core.ui.logging.base;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewListElement;

/**
 * Simple interface for navigation through a structure.
 * 
 */
public interface IExtendedNavigationProvider {

	public boolean isSelected();

	public boolean isFirstEntry();

	public boolean isLastEntry();

	public int getCurrentEntry();

	public Object getEntry(int i);

	public IStructuredViewListElement firstMessage();

	/**
	 * Steps from the given element instead of reading a current selection.
	 */
	public IStructuredViewListElement previousMessage(IStructuredViewListElement current);

	public IStructuredViewListElement nextMessage(IStructuredViewListElement current);

	public IStructuredViewListElement lastMessage();
}
