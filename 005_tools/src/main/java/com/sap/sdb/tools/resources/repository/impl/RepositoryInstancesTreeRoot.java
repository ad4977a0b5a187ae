/*
 * Serves as the root of the repository instances tree and holds the user-management object given
 * to its constructor, which getResource returns unchanged. The root reports no icon and no
 * namespace (both are null), and getTree only adds a trace entry before returning the inherited
 * tree.
 */
package com.sap.sdb.tools.resources.repository.impl;

import com.sap.sdb.tools.resources.base.ITree;
import com.sap.sdb.tools.resources.base.internal.Root;
import com.sap.sdb.tools.usermanagement.UM_Objects;

public class RepositoryInstancesTreeRoot extends Root {
    //------------------------------------------------------------------------------------------------------------------------
    private UM_Objects mResource;
    
	//------------------------------------------------------------------------------------------------------------------------   
    public RepositoryInstancesTreeRoot(UM_Objects resource) {        
        super();
        // Stored as given, null included. Nothing in this class reads it except getResource.
        mResource = resource;
    }
    
	//------------------------------------------------------------------------------------------------------------------------   
    public String getIcon() {
        RepLog.getLogger().trace();
        return null;
    }
    
	//------------------------------------------------------------------------------------------------------------------------   
    public String getNamespace() {
        RepLog.getLogger().trace();
        return null;
    }
    
	//------------------------------------------------------------------------------------------------------------------------   
    @Override
    public ITree getTree() {
        RepLog.getLogger().trace();
        return super.getTree();
    }
    
	//------------------------------------------------------------------------------------------------------------------------   
	public UM_Objects getResource() {
		return mResource;
	}
}
