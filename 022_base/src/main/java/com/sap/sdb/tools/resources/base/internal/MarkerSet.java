/*
 * Holds at most one marker per type for a single resource and broadcasts a change event for that
 * resource through its workspace whenever a marker is actually added or removed.
 */
package com.sap.sdb.tools.resources.base.internal;

import com.sap.sdb.tools.resources.base.IMarker;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceEvent;

import java.util.Hashtable;

public class MarkerSet {

	private IResource resource;

	@SuppressWarnings("unchecked")
	private Hashtable<String, IMarker> markers;
	
	@SuppressWarnings("unchecked")
	public MarkerSet(IResource resource) {
		this.resource = resource;
		markers = new Hashtable<String, IMarker>(1);
	}
	
	public IMarker addMarker(String type) {
		
		IMarker marker = markers.get(type);
		// Repeated adds of the same type return the first marker and send no second event.
		if (marker == null) {
			// create new marker if not found already
			marker = new Marker(resource, type);
			markers.put(type, marker);
			
			// notify listeners about the change of this resource
			resource.getWorkspace().broadcastResourceEvent(resource, IResourceEvent.RESOURCE_EVENT_CHANGE);
		}
		
		return marker;
	}
	
	public void removeMarker(String type) {
		// The event is sent only when a marker of that type was present.
		if (markers.containsKey(type)) {
			markers.remove(type);
			
			// notify listeners about the change of this resource
			resource.getWorkspace().broadcastResourceEvent(resource, IResourceEvent.RESOURCE_EVENT_CHANGE);
		}
	}
	
	public IMarker getMarker(String type) {
		return markers.get(type);
	}
}
