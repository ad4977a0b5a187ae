/*
 * Looks up, adds, removes and gathers markers keyed by a resource and a type string, and gathering
 * also takes a depth.
 */
package com.sap.sdb.tools.resources.base;

public interface IMarkerManager {
    public IMarker getMarker(IResource resource, String type);

    public IMarker addMarker(IResource resource, String type);

    public void removeMarker(IResource resource, String type);

    public IMarker[] findMarkers(IResource resource, String type, int depth);
}
