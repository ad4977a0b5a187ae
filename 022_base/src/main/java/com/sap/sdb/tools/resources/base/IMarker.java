/*
 * Declares a marker: a typed record attached to one IResource whose named attributes are read raw
 * through getAttribute(String) or through typed overloads that take a fallback value. Resource
 * obtains markers through the IMarkerManager of its tree, and it asks for an existing marker of a
 * type before adding a new one.
 */
package com.sap.sdb.tools.resources.base;

import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;

public interface IMarker extends IAdaptable {
    /**
     * The marker ID
     */
    public final static String MARKER        = "com.sap.sdb.tools.resources.base.marker";
    
    /**
     * The problem marker ID
     */
    public final static String PROBLEM       = "com.sap.sdb.tools.resources.base.problemmarker";

    /**
     * The message attribute ID
     */
    public final static String MESSAGE       = "message";

    /**
     * The severity attribute ID
     */
    public final static String SEVERITY      = "severity";

    /**
     * The status attribute ID
     */
    public final static String STATUS        = "status";

    /**
     * The severety info constant
     */
    public final static int    SEVERITY_INFO    = 0;

    /**
     * The severety warning constant
     */
    public final static int    SEVERITY_WARNING = 1;

    /**
     * The severety error constant
     */
    public final static int    SEVERITY_ERROR   = 2;

    public IResource getResource();

    public String getType();
    
    public Object getAttribute(String attributeName);

    /**
     * Each typed getter has a matching typed setAttribute overload below, so int, String, boolean
     * and IStatus values can be stored and then read back with a fallback for an absent attribute.
     */
    public int getAttribute(String attributeName,
            int defaultValue);

    public String getAttribute(String attributeName,
            String defaultValue);

    public boolean getAttribute(String attributeName,
            boolean defaultValue);

    public IStatus getAttribute(String attributeName,
            IStatus defaultValue);

    /**
     * This returns a raw Map, while setAttributes takes a map from attribute name to value.
     */
    public Map getAttributes();

    public void setAttribute(String attributeName,
            int value);

    public void setAttribute(String attributeName,
            Object value);

    public void setAttribute(String attributeName,
            boolean value);

    public void setAttribute(String attributeName,
            IStatus value);

    public void setAttributes(Map<String, Object> attributes);
    
    public void delete();
}
