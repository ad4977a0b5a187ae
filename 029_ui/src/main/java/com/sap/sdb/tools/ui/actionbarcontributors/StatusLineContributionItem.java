package com.sap.sdb.tools.ui.actionbarcontributors;

/**
 * A status line field with text and image.
 */
public class StatusLineContributionItem extends org.eclipse.ui.texteditor.StatusLineContributionItem {

	private static final int DEFAULT_WIDTH = 24;

	public StatusLineContributionItem(String id) {
		this(id, DEFAULT_WIDTH);
	}

	public StatusLineContributionItem(String id, int width) {
		super(id, true, width);
	}
}
