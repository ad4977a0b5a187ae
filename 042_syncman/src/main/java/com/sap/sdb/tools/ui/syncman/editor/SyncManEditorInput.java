/*
 * Editor input that ties a sync resource to its database. The constructor passes the database of
 * the resource's connection key to the database editor input base, and getDatabase reads it back
 * through getDatabaseCommon. The tooltip depends on the kind of resource, and equality compares
 * only the wrapped resources.
 */
package com.sap.sdb.tools.ui.syncman.editor;

import com.sap.sdb.syncMan.design.Participant;
import com.sap.sdb.syncMan.design.ReplicationDesignTable;
import com.sap.sdb.syncMan.design.UnitDesignTable;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.database.editors.DatabaseEditorInput;
import com.sap.sdb.tools.ui.editors.ResourceEditorInput;
import com.sap.sdb.tools.ui.syncman.IRepTable;
import com.sap.sdb.tools.ui.syncman.ISyncResource;
import com.sap.sdb.tools.ui.syncman.IUnit;
import com.sap.sdb.tools.ui.syncman.IUnitTable;
import com.sap.sdb.tools.usermanagement.UM_DatabaseCommon;

public class SyncManEditorInput extends DatabaseEditorInput
{
    public SyncManEditorInput(String editorID, ISyncResource resource_)
    {
	super(editorID, resource_.getConnectionKey().getDatabase(), resource_);
    }

    public UM_DatabaseCommon getDatabase()
    {
	return getDatabaseCommon().getDatabase();
    }

    /**
     * Units, replication tables and unit tables show host:database from their data object, or an
     * empty string when that object is null; any other resource shows its path.
     */
    public String getToolTipText()
    {
	IResource res = getResource();

	if (res instanceof IUnit)
	{
	    Participant part = ((IUnit) res).getData();

	    if (part != null)
		return part.getHost() + ":" + part.getDataBase();
	    else
		return "";
	}
	else if (res instanceof IRepTable)
	{
	    ReplicationDesignTable tab = ((IRepTable) res).getData();

	    if (tab != null)
		return tab.getHost() + ":" + tab.getDataBase();
	    else
		return "";
	}
	else if (res instanceof IUnitTable)
	{
	    UnitDesignTable tab = ((IUnitTable) res).getData();

	    if (tab != null)
		return tab.getHost() + ":" + tab.getDataBase();
	    else
		return "";
	}
	else
	    return res.getPath();
    }

    @Override
    public boolean equals(Object obj_)
    {
	if (this == obj_)
	    return true;

	// Any ResourceEditorInput with an equal resource counts as equal, not only a
	// SyncManEditorInput; the resource's own equals method decides.
	if (!(obj_ instanceof ResourceEditorInput))
	    return false;

	ResourceEditorInput other_ = (ResourceEditorInput) obj_;

	return getResource().equals(other_.getResource());
    }

}
