/*
 * Tracks markers per resource path, creating one MarkerSet per path on first use and delegating
 * add, remove and lookup of a typed marker to it. findMarkers walks the resource tree from a start
 * resource and collects the marker of the given type at each visited node, with depth limiting how
 * far it descends.
 */
package com.sap.sdb.tools.resources.base.internal;

import com.sap.sdb.tools.resources.base.IMarker;
import com.sap.sdb.tools.resources.base.IMarkerManager;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.internal.debug.Debug;

import java.util.ArrayList;
import java.util.Hashtable;

@SuppressWarnings("unchecked")
public class MarkerManager implements IMarkerManager {
	
	/**
	 * Keyed by the resource path string, so two resource objects with equal paths share one set of
	 * markers.
	 */
	private Hashtable<String, MarkerSet> markerSets;
	
	public MarkerManager() {
		markerSets = new Hashtable<String, MarkerSet>();
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.resources.base.IMarkerManager#getMarker(com.sap.sdb.tools.resources.base.IResource, java.lang.String)
	 */
	public IMarker getMarker(IResource resource, String type) {
		MarkerSet markerSet = markerSets.get(resource.getPath());
		if (markerSet != null) {
			return markerSet.getMarker(type);
		}
		// A path with no set yet has no marker of any type.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.resources.base.IMarkerManager#addMarker(com.sap.sdb.tools.resources.base.IResource, java.lang.String)
	 */
	public IMarker addMarker(IResource resource, String type) {
		MarkerSet markerSet = markerSets.get(resource.getPath());
		if (markerSet == null)  {
			// create new marker set for this resource path
			markerSet = new MarkerSet(resource);
			markerSets.put(resource.getPath(), markerSet);
		}
		
		if (Debug.DEBUG_MARKERMANAGER) {
			Debug.debug("MarkerManager.addMarker() " + type + " for " + resource.getPath());
		}
		
		// Adding a type that already exists returns the present marker instead of a new one.
		return markerSet.addMarker(type);
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.resources.base.IMarkerManager#removeMarker(com.sap.sdb.tools.resources.base.IResource, java.lang.String)
	 */
	public void removeMarker(IResource resource, String type) {
		
		MarkerSet markerSet = markerSets.get(resource.getPath());
		// Removing from a path that never had markers does nothing; a set emptied by removal stays
		// in the table.
		if (markerSet != null)  {
			if (Debug.DEBUG_MARKERMANAGER) {
				Debug.debug("MarkerManager.removeMarker() " + type + " for " + resource.getPath());
			}
			
			markerSet.removeMarker(type);
		}
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.resources.base.IMarkerManager#findMarkers(com.sap.sdb.tools.resources.base.IResource, java.lang.String, int)
	 */
	public IMarker[] findMarkers(IResource resource, String type, int depth) {
		ArrayList<IMarker> result = new ArrayList<IMarker>();
		
		// start the recursion
		recursiveFindMarkers(resource, result, type, depth);

		return result.toArray(new IMarker[result.size()]);
	}
	
	private void recursiveFindMarkers(IResource resource, ArrayList<IMarker> list, String type, int depth) {
		// The resource itself is checked before its children, so results come out in pre-order.
		IMarker marker = getMarker(resource, type);
		if (marker != null) {
			list.add(marker);
		}
		
		// special case for depth == 0
		if (depth == 0) {
			return;
		}
		
		// special case for depth == 1
		if (depth == 1) {
			// Depth 0 checks only this resource; depth 1 also checks the direct children, which
			// are visited with depth 0; any other value, such as 2, is passed on unchanged and so
			// searches the whole subtree.
			depth = 0;
		}

		IResource[] elements = resource.getChildren();
		for (int i = 0; i < elements.length; i++) {
			recursiveFindMarkers(elements[i], list, type, depth);
		}
	}
}
