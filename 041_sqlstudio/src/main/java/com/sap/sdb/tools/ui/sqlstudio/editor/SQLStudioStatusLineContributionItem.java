package com.sap.sdb.tools.ui.sqlstudio.editor;

import com.sap.sdb.tools.ui.actionbarcontributors.ResourceStatusLineContributionItem;

/**
 * Provides the resource status line contribution item title for the SQL Studio
 * editor
 */
public class SQLStudioStatusLineContributionItem extends
		ResourceStatusLineContributionItem {
	/** The status line category */
	private static final String STATUS_CATEGORY_EDITOR_STUDIO = "EditorSQLStudio"; //$NON-NLS-1$

	/**
	 * Constructor
	 */
	public SQLStudioStatusLineContributionItem() {
		// Passes this editor's status category string to the base item.
		super(STATUS_CATEGORY_EDITOR_STUDIO);
	}
}
