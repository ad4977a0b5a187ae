/*
 * Wraps a log trace as a root resource that has a display name, a fixed icon path and namespace,
 * and the resource the trace belongs to. The connection key is taken from that wrapped resource
 * when it holds one.
 */
package com.sap.sdb.tools.core.ui.logging.base;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTrace;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.internal.Root;
import com.sap.sdb.tools.resources.usermanagement.IConnectionKey;
import com.sap.sdb.tools.resources.usermanagement.IConnectionKeyHolder;

public class BaseLogViewerResource extends Root implements IConnectionKeyHolder {
    private IStructuredTrace mTrace;
    private String mName;
    private IResource mResource;

    public BaseLogViewerResource(String name, IStructuredTrace trace, IResource resource) {
        mName = name;
        mTrace = trace;
        mResource = resource;
    }

    @Override
    public String getIcon() {
        return "icons/info.gif";
    }

    @Override
    public String getNamespace() {
        return "com.sap.sdb.tools.core.ui.logging";
    }

    @Override
    public boolean isRoot() {
        return true;
    }

    @Override
    public String getName() {
        return mName;
    }

    public IStructuredTrace getTrace() {
        return mTrace;
    }
    
    public IResource getResource() {
        return mResource;
    }

    @Override
    public IConnectionKey getConnectionKey() {
        // Returns null when the wrapped resource is null or is not a connection key holder.
        if (mResource instanceof IConnectionKeyHolder)
            return ((IConnectionKeyHolder) mResource).getConnectionKey();
        return null;
    }
}
