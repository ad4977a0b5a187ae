/*
 * Shows, as a tree node, the client participants of the parent unit, loaded lazily from the
 * synchronization database, and accepts dropped units to copy them in. fetchDeferredChildren finds
 * a connection for getDatabase() and passes this node, the monitor and the parent unit's
 * participant ID to SQLLayer.addParticipants, which fills in the children. refresh clears the
 * current children before the inherited refresh. validateDrop and performDrop form a pair: the
 * first checks that a dropped unit shares the parent unit's design ID, and the second starts a
 * copy job for each dropped unit.
 */
package com.sap.sdb.tools.ui.syncman.internal;

import com.sap.sdb.syncMan.tool.ConDataBase;
import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceActionFilter;
import com.sap.sdb.tools.resources.base.IResourceDropTarget;
import com.sap.sdb.tools.ui.syncman.IUnit;
import com.sap.sdb.tools.ui.syncman.PluginResources;
import com.sap.sdb.tools.ui.syncman.SyncManLog;
import com.sap.sdb.tools.ui.syncman.SyncManUIPlugin;
import com.sap.sdb.tools.ui.syncman.design.SQLLayer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.progress.IElementCollector;

public class ClientUnits extends SyncResource implements IResourceDropTarget, IResourceActionFilter
{
    public ClientUnits()
    {
        super(PluginResources.getString("ClientUnits.Client_Units_Label")); //$NON-NLS-1$
        // Children are marked deferred, so they are filled in by fetchDeferredChildren below
        // rather than here.
        setDeferredChildren(true);
    }
    
    public String getIcon()
    {
    	return "icons/full/obj16/tables.gif"; //$NON-NLS-1$
    }

    public String getNamespace() 
    {
        return "com.sap.sdb.tools.ui.syncman";//$NON-NLS-1$
    }
    
    public void fetchDeferredChildren(IElementCollector collector, IProgressMonitor monitor)
    {
        try
        {
            ConDataBase conDB = SyncManUIPlugin.getConDataBase(getDatabase());
            // With no connection for this node's database, an error goes to the console and no
            // children are added.
            if (conDB==null)
            {
                CorePlugin.logConsoleError(PluginResources.getString("No_Valid_Connection")); //$NON-NLS-1$
                return;
            }   
            // The parent is cast to IUnit, so this node must sit under a unit; a failed cast is
            // caught below like any other error.
            SQLLayer.addParticipants(this, monitor, conDB, ((IUnit)getParent()).getData().getParticipantID(), false, true);
        }
        catch (Exception ex)
        {
            // Each failure is reported twice: a short message on the console and the full
            // exception in the plugin log.
            CorePlugin.logConsoleError(PluginResources.getString("ErrorText_6")); //$NON-NLS-1$
            SyncManLog.getLogger().error(PluginResources.getString("ErrorText_6"), ex); //$NON-NLS-1$
        }
    }
    
    public boolean canPaste()
    {
        return true;
    }
    
    public boolean canRefresh()
    {
        return true;
    }
    
    public void refresh()
    {
        // Children are dropped before the inherited refresh so the list is rebuilt rather than
        // added onto.
        removeAllChildren();
        super.refresh();
    }
    
    public boolean validateDrop(IResource[] resources)
    {
        Unit masterUnit = (Unit)getParent();
        
        // A missing parent unit rejects the drop.
        if (masterUnit==null)
            return false;
        
        // Only the first IUnit in the array decides the result: with master design ID 5 and
        // resources [non-unit, unit 5, unit 7], the drop is accepted because unit 7 is never
        // checked; an array with no units returns false.
        for (int i=0;i<resources.length;i++)
        {
            if (resources[i] instanceof IUnit)
            {
                IUnit unit = (IUnit)resources[i];
                return unit.getData().getDesignID() == masterUnit.getData().getDesignID();
            }
        }
        return false;
    }
    
    public boolean performDrop(IResource[] resources)
    {
        for (int i=0;i<resources.length;i++)
        {
            if (resources[i] instanceof IUnit)
            {
                IUnit unit = (IUnit)resources[i];
                // Each dropped IUnit gets its own copy job; other resources are skipped, and true
                // is returned in every case.
                SyncManUIPlugin.startCopyClientUnitJob(unit);
            }
        }
        return true;
    }
    
    public boolean testAttribute(String name, String value)
    {
        // Every attribute test succeeds for this node, whatever the name and value.
        return true;
    }
}
