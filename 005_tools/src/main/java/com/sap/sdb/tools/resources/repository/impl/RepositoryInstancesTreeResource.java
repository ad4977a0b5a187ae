/*
 * Gives a node in the repository instances tree its label and icon, in one of three forms. The
 * first form wraps a real resource and forwards its icon and namespace. The second is a message
 * node that shows an info or error icon. The third is an "add" node. The constructor used decides
 * the form for good; setMessage can change only the text and the error flag later.
 */
package com.sap.sdb.tools.resources.repository.impl;

import com.sap.sdb.tools.resources.base.IResourceCategory;
import com.sap.sdb.tools.resources.base.Resource;

public class RepositoryInstancesTreeResource extends Resource implements IResourceCategory {
    //------------------------------------------------------------------------------------------------------------------------
    private Resource mResource;
    private boolean mError;
    /**
     * Only the one-argument constructor sets this to true. When true it outranks mError in getIcon
     * and selects the other category value.
     */
    private boolean mAddNode;

    
	//------------------------------------------------------------------------------------------------------------------------   
    public RepositoryInstancesTreeResource(Resource resource) {
        // The node's label is read from the wrapped resource once, at construction time.
        super(resource.getName());
        mResource = resource;
        mError = false;
        mAddNode = false;
    }
    
	//------------------------------------------------------------------------------------------------------------------------   
    public RepositoryInstancesTreeResource(String message, boolean isError) {
        super(message);
        mResource = null;
        mError = isError;
        mAddNode = false;
    }

	//------------------------------------------------------------------------------------------------------------------------   
    public RepositoryInstancesTreeResource(String message) {
        super(message);
        mResource = null;
        mError = false;
        mAddNode = true;
    }

    
	//------------------------------------------------------------------------------------------------------------------------   
	@Override
	public String getIcon() {
		// The checks run in this order: wrapped resource first, then the add flag, then the error
		// flag. So an add node keeps the add icon even if setMessage later marks it as an error.
		RepLog.getLogger().trace();
        if (mResource != null) {
            return mResource.getIcon();
        } else  {
            if (mAddNode == true) {
                return "res://obj16/add";
            } else {
                if (mError == false) {
                    return "res://obj16/info";
                } else {
                    return "res://obj16/error";
                }
            }
        }
	}
    
	//------------------------------------------------------------------------------------------------------------------------   
    @Override
    public String getNamespace() {
        RepLog.getLogger().trace();
        if (mResource != null) {
            return mResource.getNamespace();
        } else {
            // Message and add nodes have no resource of their own, so they report this fixed
            // package namespace instead.
            return "com.sap.sdb.tools.resources.repository";
        }
    }
    
	//------------------------------------------------------------------------------------------------------------------------   
    public int getCategory() {
        // Add nodes report 1200 and every other node reports 1100, so the two kinds always fall in
        // different categories.
        if (mAddNode == true) {
            return 1200; 
        } else {
            return 1100;
        }
    }

	//------------------------------------------------------------------------------------------------------------------------   
    public void setMessage(String message, boolean isError) {
        RepLog.getLogger().trace();
        // Renames the node in place, so getMessage returns the new text. mAddNode is left as it
        // was.
        this.setName(message);
        mError = isError;
    }
    
	//------------------------------------------------------------------------------------------------------------------------   
    public Resource getResource() {
        RepLog.getLogger().trace();
        return mResource;
    }
    
	//------------------------------------------------------------------------------------------------------------------------   
    public boolean isAddNode() {
        RepLog.getLogger().trace();
        return mAddNode;
    }

	//------------------------------------------------------------------------------------------------------------------------   
    public String getMessage() {
        RepLog.getLogger().trace();
        return getName();
    }
}
