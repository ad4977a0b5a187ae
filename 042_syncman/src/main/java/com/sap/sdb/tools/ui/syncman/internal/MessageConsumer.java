/*
 * Shows one subscription under a destination as a leaf tree node that cannot be deleted. Its only
 * action-filter attribute, consumerenable, holds for active consumers of topics.
 */
package com.sap.sdb.tools.ui.syncman.internal;

import com.sap.sdb.tools.resources.base.IResourceActionFilter;
import com.sap.sdb.tools.resources.base.Resource;
import com.sap.sdb.tools.ui.syncman.IMessageConsumer;
import com.sap.sdb.tools.ui.syncman.PluginResources;

public class MessageConsumer extends Resource implements IMessageConsumer, IResourceActionFilter
{
    
    public MessageConsumer(String name)
	{
        super(name);
    }
    
    public String getIcon()
    {
    	return "icons/full/obj16/in_1.gif"; //$NON-NLS-1$
    }

    public String getNamespace() 
    {
        return "com.sap.sdb.tools.ui.syncman"; //$NON-NLS-1$
    }
    
    public boolean canDelete()
    {
        return false;
    }
    
    public boolean testAttribute(String name, String value)
    {
        boolean result = false;
        // The test passes only when the attribute name is consumerenable in any case, the name
        // ends with ":" plus the localized active text, and the parent is a SYNC_TOPIC_
        // destination; with active text "active", "c1:active" under "SYNC_TOPIC_X" passes. The
        // value argument is ignored.
        if (name.equalsIgnoreCase("consumerenable")&&getName().endsWith(":"+PluginResources.getString("ConsumerEntity.active"))&&getParent().getName().startsWith("SYNC_TOPIC_")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        {
            result = true;
        }   
        return result;
    }
}
