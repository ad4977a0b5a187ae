/*
 * Resource status line item whose only addition is the fixed category EditorSyncMan, passed to its
 * base class.
 */
package com.sap.sdb.tools.ui.syncman.editor;

import com.sap.sdb.tools.ui.actionbarcontributors.ResourceStatusLineContributionItem;

public class SyncManStatusLineContributionItem extends ResourceStatusLineContributionItem
{
    private static final String STATUS_CATEGORY_EDITOR_SYNCMAN = "EditorSyncMan"; //$NON-NLS-1$

    public SyncManStatusLineContributionItem()
    {
	super(STATUS_CATEGORY_EDITOR_SYNCMAN);
    }
}
