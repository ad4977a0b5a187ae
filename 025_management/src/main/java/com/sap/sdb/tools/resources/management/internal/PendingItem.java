/*
 * Placeholder child shown while a folder refresh runs. Its resource name is always "Pending"; only
 * the label varies.
 */
package com.sap.sdb.tools.resources.management.internal;

import com.sap.sdb.tools.resources.base.Resource;
import com.sap.sdb.tools.resources.management.IPendingItem;

public class PendingItem extends Resource implements IPendingItem {
	private final static String DEFAULT_PENDING_LABEL = "Pending ...";
	private String label = null;

	public PendingItem(){
		this("Pending");
	}
	
	public PendingItem(String label) {
		super("Pending");
		this.label = label;
	}

	/**
	 * A null label gives "Pending ...". The no-argument constructor passes "Pending", so it shows
	 * that word without the dots.
	 */
	public String getLabel() {
		if (label != null)
			return label;
		else
			return DEFAULT_PENDING_LABEL;
	}

	public String getIcon() {
		return "res://obj16/pending";
	}

	public String getNamespace() {
		return "com.sap.sdb.tools.resources.management";
	}

	public int getCategory() {
		return 0;
	}
}
