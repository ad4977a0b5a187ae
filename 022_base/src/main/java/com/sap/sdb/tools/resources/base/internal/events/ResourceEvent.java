/*
 * An event carrying a type value and an ordered list of resources, where the first resource stands
 * for the whole event: getResource returns it and getTree is derived from its root. The manager
 * builds one through a constructor, may keep adding resources to it while events are being
 * collected, and empties it after delivery.
 */
package com.sap.sdb.tools.resources.base.internal.events;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceEvent;
import com.sap.sdb.tools.resources.base.IRoot;
import com.sap.sdb.tools.resources.base.ITree;

import java.util.Arrays;
import java.util.Collection;
import java.util.EventObject;
import java.util.Vector;

public class ResourceEvent extends EventObject implements IResourceEvent {

	private static final long serialVersionUID = -2660582665506026107L;

	/**
	 * Never null after construction; element 0 decides getResource and getTree.
	 */
	private Vector resources = null;

	private int type;


	protected ResourceEvent(Object source, int type, IResource resource) {
		super(source);
		this.type = type;
		this.resources = new Vector();
		this.resources.add(resource);
	}

	protected ResourceEvent(Object source, int type, IResource[] resources) {
		super(source);
		this.type = type;
		// The array's elements are copied into a new Vector, so later changes to the caller's
		// array don't reach the event.
		this.resources = new Vector(Arrays.asList(resources));
	}

	protected ResourceEvent(Object source, int type, Collection resources) {
		super(source);
		this.type = type;
		this.resources = new Vector(resources);
	}


	public IResource getResource() {
		if (resources.size() > 0) {
			return (IResource)resources.get(0);
		} else {
			return null;
		}
	}


	public Collection getResources() {
		// Returns a copy, so callers can change the returned collection without touching the
		// event; the resources themselves are shared.
		return new Vector(resources);
	}


	public int getType() {
		return type;
	}


	/**
	 * Uses only the first resource: if its root is null the result is null even when later
	 * resources have a root.
	 */
	public ITree getTree() {
		if (resources.size() > 0) {
			IRoot root = ((IResource)resources.get(0)).getRoot();
			if (root != null)
				return root.getTree();
		}
		return null;
	}


	public void addResource(IResource resource) {
		resources.add(resource);
	}


	public void addResources(IResource[] resources) {
		this.resources.addAll( Arrays.asList(resources) );
	}


	public void addResources(Collection resources) {
		this.resources.addAll(resources);
	}


	public void setType(int type) {
		this.type = type;
	}


	public void clearResources() {
		resources.clear();
	}


	public String toString() {
		String s = "ResourceEvent: type=" + getTypeString();
		if (resources != null) {
			s += ",size=" + resources.size();
			if (resources.size() > 0) {
				s += ",first=" + ((IResource)resources.get(0)).getName();
				if (getTree() == null)
					s += ",tree=null";
			}
		} else {
			s += ",resources=null";
		}
		return s;
	}


	/**
	 * Tests the bits in a fixed order and reports the first one fully set, so a type with both the
	 * EXPAND and ADD bits reads EXPAND; labels are padded to eight characters to keep trace lines
	 * aligned.
	 */
	private String getTypeString() {
		if ((type & IResourceEvent.RESOURCE_EVENT_EXPAND) == IResourceEvent.RESOURCE_EVENT_EXPAND) {
			return "EXPAND  ";
		} else if ((type & IResourceEvent.RESOURCE_EVENT_COLLAPSE) == IResourceEvent.RESOURCE_EVENT_COLLAPSE) {
			return "COLLAPSE";
		} else if ((type & IResourceEvent.RESOURCE_EVENT_DROPPED) == IResourceEvent.RESOURCE_EVENT_DROPPED) {
			return "DROPPED ";
		} else if ((type & IResourceEvent.RESOURCE_EVENT_CHILDREN_FETCHED) == IResourceEvent.RESOURCE_EVENT_CHILDREN_FETCHED) {
			return "FETCHED ";
		} else if ((type & IResourceEvent.RESOURCE_EVENT_REMOVE) == IResourceEvent.RESOURCE_EVENT_REMOVE) {
			return "REMOVE  ";
		} else if ((type & IResourceEvent.RESOURCE_EVENT_CHANGE) == IResourceEvent.RESOURCE_EVENT_CHANGE) {
			return "CHANGE  ";
		} else if ((type & IResourceEvent.RESOURCE_EVENT_ADD) == IResourceEvent.RESOURCE_EVENT_ADD) {
			return "ADD     ";
		} else {
			return "???     ";
		}
	}

}
