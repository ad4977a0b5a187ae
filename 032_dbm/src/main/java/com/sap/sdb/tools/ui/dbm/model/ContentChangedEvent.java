/*
 * Event that carries the content provider whose content changed, together with the counts of added
 * and total items. The one-argument constructor reports 0 added and a total of -1.
 */
package com.sap.sdb.tools.ui.dbm.model;

import org.eclipse.jface.viewers.IContentProvider;

public class ContentChangedEvent implements IContentChangedEvent {

	private IContentProvider contentProvider;
	private int added;
	private int total;
	
	public ContentChangedEvent(IContentProvider contentProvider) {
		this(contentProvider, 0, -1);
	}
	
	public ContentChangedEvent(IContentProvider contentProvider, int added, int total) {
		super();
		this.contentProvider = contentProvider;
		this.added = added;
		this.total = total;
	}

	public IContentProvider getContentProvider() {
		return contentProvider;
	}

	public int getAdded() {
		return added;
	}

	public int getTotal() {
		return total;
	}
	
}
