/*
 * Delivers resource events from the workspace to registered listeners in one of three modes chosen
 * by two flags: dropping them, merging them into pending add, change and remove events, or sending
 * each at once. Each broadcastEvent overload wraps its input in a ResourceEvent whose source is
 * the workspace and passes it to notify, which picks listeners by event mask and optional tree.
 * While collecting, callers must later call broadcastCollectedEvents to send what was gathered;
 * nothing sends it automatically.
 */
package com.sap.sdb.tools.resources.base.internal.events;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceEvent;
import com.sap.sdb.tools.resources.base.IResourceEventListener;
import com.sap.sdb.tools.resources.base.ITree;
import com.sap.sdb.tools.resources.base.internal.Workspace;
import com.sap.sdb.tools.resources.base.internal.debug.Debug;

import java.util.Collection;

import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.Platform;

public class ResourceEventManager {

	private Workspace workspace;

	private ResourceEventListenerList listeners;

	/**
	 * Checked before collecting, so while set events are neither sent nor gathered, and
	 * broadcastCollectedEvents also holds back anything already pending.
	 */
	private boolean avoidEvents = false;

	private boolean collectEvents = false;

	/**
	 * At most one pending event per type; each is created by the first matching collect call and
	 * grows with later ones until broadcastCollectedEvents sends and discards it.
	 */
	private IResourceEvent collectedAddEvent = null;

	private IResourceEvent collectedChangeEvent = null;

	private IResourceEvent collectedRemoveEvent = null;


	public ResourceEventManager(Workspace workspace) {
		this.workspace = workspace;
		this.listeners = new ResourceEventListenerList();
	}


	public void addListener(IResourceEventListener listener, int eventMask) {
		listeners.add(listener, eventMask);
	}


	public void addListener(IResourceEventListener listener, int eventMask, ITree tree) {
		listeners.add(listener, eventMask, tree);
	}


	public void removeListener(IResourceEventListener listener) {
		listeners.remove(listener);
	}


	public void broadcastEvent(IResource resource, int eventType) {
		if (! avoidEvents) {
			if (! collectEvents) {
				notify( getListeners(), new ResourceEvent(workspace, eventType, resource), false );
			} else { // collectEvents
				collect(resource, eventType);
			}
		}
	}


	public void broadcastEvent(Collection resources, int eventType) {
		if (! avoidEvents) {
			if (! collectEvents) {
				notify( getListeners(), new ResourceEvent(workspace, eventType, resources), false );
			} else { // collectEvents
				collect(resources, eventType);
			}
		}
	}


	public void broadcastEvent(IResource[] resources, int eventType) {
		if (! avoidEvents) {
			if (! collectEvents) {
				notify( getListeners(), new ResourceEvent(workspace, eventType, resources), false );
			} else { // collectEvents
				collect(resources, eventType);
			}
		}
	}


	/**
	 * Sends pending events in the order add, remove, change, whatever order they were gathered in.
	 * Each event is emptied after delivery, so a listener that keeps a reference to it later sees
	 * no resources.
	 */
	public void broadcastCollectedEvents() {
		if (! avoidEvents) {
			if (collectedAddEvent != null) {
				notify( getListeners(), collectedAddEvent, false );
				((ResourceEvent)collectedAddEvent).clearResources();
				collectedAddEvent = null;
			}
			if (collectedRemoveEvent != null) {
				notify( getListeners(), collectedRemoveEvent, false );
				((ResourceEvent)collectedRemoveEvent).clearResources();
				collectedRemoveEvent = null;
			}
			if (collectedChangeEvent != null) {
				notify( getListeners(), collectedChangeEvent, false );
				((ResourceEvent)collectedChangeEvent).clearResources();
				collectedChangeEvent = null;
			}
		}
	}


	/**
	 * The flags are plain booleans, so calls don't nest: one endAvoidEvents re-enables events
	 * however many times beginnAvoidEvents ran.
	 */
	public void beginnAvoidEvents() {
		avoidEvents = true;
	}


	public void endAvoidEvents() {
		avoidEvents = false;
	}


	public void beginnCollectEvents() {
		collectEvents = true;
	}


	public void endCollectEvents() {
		collectEvents = false;
	}


	private ResourceEventListenerList.ListenerEntry[] getListeners() {
		return listeners.getListeners();
	}


	/**
	 * A listener registered with a tree gets the event only if the event's tree is non-null and
	 * the same object as its own, and the type shares a bit with its mask; a listener without a
	 * tree needs only the shared bit.
	 */
	private void notify(ResourceEventListenerList.ListenerEntry[] resourceListeners, final IResourceEvent event, boolean lockTree) {
		if (Debug.DEBUG_EVENTS)
			Debug.debug(event.toString());

		int type = event.getType();

		// When lockTree is set the workspace is locked for the loop and the finally block restores
		// the earlier lock state rather than false, so an outer lock survives.
		boolean oldLock = workspace.isLocked();
		if (lockTree) {
			workspace.setLocked(true);
		}

		try {
			for (int i = 0; i < resourceListeners.length; i++) {
				boolean notify = false;
				if (resourceListeners[i].tree != null) {
					ITree tree = event.getTree();
					if (tree != null) {
						if (resourceListeners[i].tree == event.getTree()) {
						if ((type & resourceListeners[i].eventMask) != 0)
							notify = true;
					}
					}
				} else {
					if ((type & resourceListeners[i].eventMask) != 0)
						notify = true;
				}
				if (notify) {
					// Every matched listener receives the same event object, so a change one
					// listener makes through the public setters is visible to the next.
					final IResourceEventListener listener = resourceListeners[i].listener;
					// Platform.run catches what the listener throws and hands it to
					// handleException, which does nothing, so one failing listener does not stop
					// delivery to the rest.
					Platform.run(new ISafeRunnable() {
						public void handleException(Throwable e) {
						}

						public void run() throws Exception {
							if (Debug.DEBUG_EVENTSLISTENER)
								Debug.debug(event.toString() + ",listener=" + listener.getClass().toString());
							listener.resourceEvent(event);
						}
					});
				}
			}
		} finally {
			if (lockTree)
				workspace.setLocked(oldLock);
		}
	}


	/**
	 * Only the exact types ADD, CHANGE and REMOVE are gathered; any other type passed to
	 * broadcastEvent while collecting falls through the switch and is dropped.
	 */
	private void collect(IResource resource, int eventType) {
		switch (eventType) {
			case IResourceEvent.RESOURCE_EVENT_ADD:
				if (collectedAddEvent == null) {
					collectedAddEvent = new ResourceEvent(workspace, eventType, resource);
				} else {
					((ResourceEvent)collectedAddEvent).addResource(resource);
				}
				break;

			case IResourceEvent.RESOURCE_EVENT_CHANGE:
				if (collectedChangeEvent == null) {
					collectedChangeEvent = new ResourceEvent(workspace, eventType, resource);
				} else {
					((ResourceEvent)collectedChangeEvent).addResource(resource);
				}
				break;

			case IResourceEvent.RESOURCE_EVENT_REMOVE:
				if (collectedRemoveEvent == null) {
					collectedRemoveEvent = new ResourceEvent(workspace, eventType, resource);
				} else {
					((ResourceEvent)collectedRemoveEvent).addResource(resource);
				}
				break;
		}
	}


	private void collect(IResource[] resources, int eventType) {
		switch (eventType) {
			case IResourceEvent.RESOURCE_EVENT_ADD:
				if (collectedAddEvent == null) {
					collectedAddEvent = new ResourceEvent(workspace, eventType, resources);
				} else {
					((ResourceEvent)collectedAddEvent).addResources(resources);
				}
				break;

			case IResourceEvent.RESOURCE_EVENT_CHANGE:
				if (collectedChangeEvent == null) {
					collectedChangeEvent = new ResourceEvent(workspace, eventType, resources);
				} else {
					((ResourceEvent)collectedChangeEvent).addResources(resources);
				}
				break;

			case IResourceEvent.RESOURCE_EVENT_REMOVE:
				if (collectedRemoveEvent == null) {
					collectedRemoveEvent = new ResourceEvent(workspace, eventType, resources);
				} else {
					((ResourceEvent)collectedRemoveEvent).addResources(resources);
				}
				break;
		}
	}


	private void collect(Collection resources, int eventType) {
		switch (eventType) {
			case IResourceEvent.RESOURCE_EVENT_ADD:
				if (collectedAddEvent == null) {
					collectedAddEvent = new ResourceEvent(workspace, eventType, resources);
				} else {
					((ResourceEvent)collectedAddEvent).addResources(resources);
				}
				break;

			case IResourceEvent.RESOURCE_EVENT_CHANGE:
				if (collectedChangeEvent == null) {
					collectedChangeEvent = new ResourceEvent(workspace, eventType, resources);
				} else {
					((ResourceEvent)collectedChangeEvent).addResources(resources);
				}
				break;

			case IResourceEvent.RESOURCE_EVENT_REMOVE:
				if (collectedRemoveEvent == null) {
					collectedRemoveEvent = new ResourceEvent(workspace, eventType, resources);
				} else {
					((ResourceEvent)collectedRemoveEvent).addResources(resources);
				}
				break;
		}
	}

}
