/*
 * Shows a message destination in the tree and treats it as a topic or a queue according to its
 * name. Only topics get deferred children. For those, fetchDeferredChildren asks the parent
 * MsgServer for the subscriptions under this destination's name and adds one MessageConsumer per
 * entry. The type also picks the icon.
 */
package com.sap.sdb.tools.ui.syncman.internal;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.Resource;
import com.sap.sdb.tools.ui.syncman.IDestination;
import com.sap.sdb.tools.ui.syncman.PluginResources;
import com.sap.sdb.tools.ui.syncman.SyncManLog;

import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.progress.IElementCollector;

public class Destination extends Resource implements IDestination
{
    /**
     * TOPIC and QUEUE are the two values m_type takes and getType returns.
     */
    public final int TOPIC = 0;
    public final int QUEUE = 1;
    
        
    /**
     * The constructor sets this on every path, so the default is not what callers see.
     */
    int m_type = TOPIC;
	
    public Destination(String name)
	{
        super(name);
        // A name with the prefix SYNC_TOPIC_ gives a topic, as in "SYNC_TOPIC_A"; any other name,
        // such as "ORDERS", gives a queue.
        if (name.startsWith("SYNC_TOPIC_")) //$NON-NLS-1$
        {
            m_type = TOPIC;
            setDeferredChildren(true);
        }
        else
            m_type = QUEUE;
        
    }
    
    public String getIcon()
    {
    	if (m_type==TOPIC)
    		return "icons/full/obj16/topic.gif"; //$NON-NLS-1$
    	else
    		return "icons/full/obj16/queue.gif"; //$NON-NLS-1$
    }

    public String getNamespace() 
    {
        return "com.sap.sdb.tools.ui.syncman"; //$NON-NLS-1$
    }
    
    public int getType()
    {
        return m_type;
    }

    public boolean canDelete()
    {
        return true;
    }
    
    public void fetchDeferredChildren(IElementCollector collector, IProgressMonitor monitor)
    {
        try
        {
            // The parent must be a MsgServer; a wrong type or a failed load ends in the catch
            // below.
            MsgServer msgServer = (MsgServer)getParent();
            Vector tmp;
            tmp = msgServer.loadSubscriptions(getName());
            // Cancelling the monitor stops further consumers from being added, and those already
            // added stay; the toString of each entry becomes the consumer name.
            for (int i=0;i<tmp.size() && !monitor.isCanceled();i++)
            {
                addChild(new MessageConsumer(tmp.get(i).toString()));        
            }            
        }
        catch (Exception ex)
        {
            CorePlugin.logConsoleError(PluginResources.getString("ErrorText_MessageHub_Operation")); //$NON-NLS-1$
            SyncManLog.getLogger().error(PluginResources.getString("ErrorText_MessageHub_Operation"), ex); //$NON-NLS-1$
        }
    }
}
