/*
 * Dispatches analysis events to registered listeners, filtering by each listener's event mask, and
 * can drop or batch broadcasts instead. The avoidEvents flag makes every broadcast method and
 * broadcastCollectedEvents return at once. The collectEvents flag sends the four broadcastEvent
 * overloads into the matching collect overload instead of notifying. While collecting, only the
 * exact FILTER_EVENT_ADD, CHANGE and REMOVE codes are kept, each in at most one pending event to
 * which later filters are appended. Pending events reach listeners only through
 * broadcastCollectedEvents.
 */
package com.sap.sdb.tools.resources.performance.internal.events;

import com.sap.sdb.tools.analysis.performance.model.sql.filter.IFilter;
import com.sap.sdb.tools.core.internal.debug.Debug;
import com.sap.sdb.tools.resources.base.ITree;
import com.sap.sdb.tools.resources.performance.IAnalysisEvent;
import com.sap.sdb.tools.resources.performance.IAnalysisEventListener;
import com.sap.sdb.tools.resources.performance.PaResLog;

import java.util.Collection;

import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.Platform;

public class InternalAnalysisEventManager {
	
	/**
	 * Registry whose entries pair a listener with its eventMask; notify reads them as an array
	 * taken at the start of each delivery.
	 */
	private AnalysisEventListenerList listeners;

	/**
	 * When true, broadcasts are discarded outright; it is checked before collectEvents, so it wins
	 * when both are set.
	 */
	private boolean avoidEvents = false;
	
	/**
	 * When true and avoidEvents is false, broadcasts go into the three pending events below
	 * instead of to listeners.
	 */
	private boolean collectEvents = false;

	/**
	 * Pending merged events, one per filter event kind, where null means nothing has been
	 * collected for that kind. Each keeps the source and type of the first event collected for it.
	 */
	private IAnalysisEvent collectedAddEvent = null;
	private IAnalysisEvent collectedChangeEvent = null;
	private IAnalysisEvent collectedRemoveEvent = null;

	public InternalAnalysisEventManager() {
		PaResLog.getLogger().trace("Entering");
		
		listeners = new AnalysisEventListenerList();
	}
	
	public void addListener(IAnalysisEventListener listener, int eventMask) {
		PaResLog.getLogger().trace("Entering");

		listeners.add(listener, eventMask);
	}

	/**
	 * The tree is handed to the listener list together with the mask.
	 */
	public void addListener(IAnalysisEventListener listener, int eventMask, ITree tree) {
		PaResLog.getLogger().trace("Entering");

		listeners.add(listener, eventMask, tree);
	}

	public void removeListener(IAnalysisEventListener listener) {
		PaResLog.getLogger().trace("Entering");

		listeners.remove(listener);
	}

	public void broadcastEvent(int eventType, Object source) {
		PaResLog.getLogger().trace("Entering");

		if (avoidEvents) return;
		
		if (!collectEvents) {
			// The exception is thrown and caught only to put a stack trace of the caller into the
			// debug log. The type is logged in hex, so ANALYSIS_EVENT_START appears as "10".
			if (PaResLog.getLogger().isDebug()) {
				try {
					throw new Exception("Stack Back Trace");
				} catch (Exception ex) {
					PaResLog.getLogger().debug("Broadcast event: " + Integer.toHexString(eventType) + " - " + source, ex);
				}
			}
	
			// A fresh event per broadcast, with no filters; notify delivers it to each listener
			// whose mask shares a bit with eventType.
			notify(getListeners(), new AnalysisEvent(source, eventType));

		} else {
			// Unlike the debug line above, this logs the type in decimal, so FILTER_EVENT_REMOVE
			// appears as 4.
			PaResLog.getLogger().debug("Collect event: " + eventType + " - " + source);
			collect(eventType, source);
		}

	}

	/**
	 * Same avoid, collect or notify flow as the type-only overload, but the event carries this one
	 * filter.
	 */
	public void broadcastEvent(IFilter resource, int eventType, Object source) {
		PaResLog.getLogger().trace("Entering");
		
		if (avoidEvents) return;
		
		if (!collectEvents) {
			if (PaResLog.getLogger().isDebug()) {
				try {
					throw new Exception("Stack Back Trace");
				} catch (Exception ex) {
					PaResLog.getLogger().debug("Broadcast event: " + Integer.toHexString(eventType) + " - " + source, ex);
				}
			}
	
			notify(getListeners(), new AnalysisEvent(source, eventType, resource));
		} else {
			PaResLog.getLogger().debug("Collect event: " + eventType + " - " + source);
			collect(resource, eventType, source);
		}
	}

	public void broadcastEvent(Collection<IFilter> resources, int eventType, Object source) {
		PaResLog.getLogger().trace("Entering");

		if (avoidEvents) return;
		
		if (!collectEvents) {
			if (PaResLog.getLogger().isDebug()) {
				try {
					throw new Exception("Stack Back Trace");
				} catch (Exception ex) {
					PaResLog.getLogger().debug("Broadcast event: " + Integer.toHexString(eventType) + " - " + source, ex);
				}
			}
	
			// The event copies the collection into its own Vector, so later changes to resources
			// do not alter an event already sent.
			notify(getListeners(), new AnalysisEvent(source, eventType, resources));
		} else {
			PaResLog.getLogger().debug("Collect event: " + eventType + " - " + source);
			collect(resources, eventType, source);
		}
	}
	
	public void broadcastEvent(IFilter[] filters, int eventType, Object source) {
		PaResLog.getLogger().trace("Entering");

		if (avoidEvents) return;
		
		if (!collectEvents) {
			if (PaResLog.getLogger().isDebug()) {
				try {
					throw new Exception("Stack Back Trace");
				} catch (Exception ex) {
					PaResLog.getLogger().debug("Broadcast event: " + Integer.toHexString(eventType) + " - " + source, ex);
				}
			}
	
			notify(getListeners(), new AnalysisEvent(source, eventType, filters));
		} else {
			PaResLog.getLogger().debug("Collect event: " + eventType + " - " + source);
			collect(filters, eventType, source);
		}
	}

	
	public void broadcastCollectedEvents() {
		PaResLog.getLogger().trace("Entering");

		// While avoidance is on this returns at once and leaves the pending events in place for a
		// later call.
		if (avoidEvents) return;
		
		// Delivery order is fixed as add, then remove, then change, whatever order the events were
		// collected in. Each pending event has its filter list cleared and its field reset to null
		// after delivery, so the next collection starts fresh.
		if (collectedAddEvent != null) {
			notify(getListeners(), collectedAddEvent);
			((AnalysisEvent) collectedAddEvent).clearFilters();
			collectedAddEvent = null;
		}
		
		if (collectedRemoveEvent != null) {
			notify(getListeners(), collectedRemoveEvent);
			((AnalysisEvent) collectedRemoveEvent).clearFilters();
			collectedRemoveEvent = null;
		}
		
		if (collectedChangeEvent != null) {
			notify(getListeners(), collectedChangeEvent);
			((AnalysisEvent) collectedChangeEvent).clearFilters();
			collectedChangeEvent = null;
		}
		
	}

	public void beginnAvoidEvents() {
		PaResLog.getLogger().trace("Entering");
		
		avoidEvents = true;
	}

	public void endAvoidEvents() {
		PaResLog.getLogger().trace("Entering");
		
		avoidEvents = false;
	}

	public void beginnCollectEvents() {
		PaResLog.getLogger().trace("Entering");
		
		collectEvents = true;
	}

	public void endCollectEvents() {
		PaResLog.getLogger().trace("Entering");
		
		// Only clears the flag; events already collected stay pending until
		// broadcastCollectedEvents is called, before or after this.
		collectEvents = false;
	}
	
	private AnalysisEventListenerList.ListenerEntry[] getListeners() {
		PaResLog.getLogger().trace("Entering");

		return listeners.getListeners();
	}

	private void notify(AnalysisEventListenerList.ListenerEntry[] resourceListeners, final IAnalysisEvent event) {
		PaResLog.getLogger().trace("Entering");

		if (Debug.DEBUG_EVENTS) {
			Debug.debug(event.toString());
		}
		
		// Platform.run catches what a listener throws, and the handleException here is empty, so
		// one failing listener does not stop delivery to the rest.
		final int type = event.getType();
		for (int i = 0; i < resourceListeners.length; i++) {
			boolean notify = false;
			// Matching uses any shared bit. A listener with mask 0x5 (ADD|REMOVE) gets events of
			// type 0x1 or 0x4 but not 0x2, and RESOURCE_EVENT_MASK_ALL matches every nonzero type.
			if ((type & resourceListeners[i].eventMask) != 0) {
				notify = true;
			}
			if (notify) {
				final IAnalysisEventListener listener = resourceListeners[i].listener;
				
				Platform.run(new ISafeRunnable() {
					public void handleException(Throwable e) {
					}
					public void run() throws Exception {
						if (Debug.DEBUG_EVENTSLISTENER) {
							Debug.debug(event.toString()+",listener="+listener.getClass().toString());
						}
						listener.analysisEvent(event);
					}
				});
			}
		}
	}
	
	private void collect(int eventType, Object source) {
		PaResLog.getLogger().trace("Entering");

		// A type-only event starts the pending event of its kind with no filters, or leaves an
		// existing one unchanged. The switch matches exact values, so a combined code such as 0x3,
		// or any analysis or bottleneck code, is dropped.
		switch (eventType) {
			case IAnalysisEvent.FILTER_EVENT_ADD:
				if (collectedAddEvent == null) {
					collectedAddEvent = new AnalysisEvent(source, eventType);
				}
				break;
			case IAnalysisEvent.FILTER_EVENT_CHANGE:
				if (collectedChangeEvent == null) {
					collectedChangeEvent = new AnalysisEvent(source, eventType);
				}
				break;
			case IAnalysisEvent.FILTER_EVENT_REMOVE:
				if (collectedRemoveEvent == null) {
					collectedRemoveEvent = new AnalysisEvent(source, eventType);
				}
				break;
		}
		
	}

	private void collect(IFilter resource, int eventType, Object source) {
		PaResLog.getLogger().trace("Entering");

		// The first filter of a kind creates the pending event with that call's source, and later
		// filters are only appended. For example, ADD f1 from s1 and then ADD f2 from s2 give one
		// ADD event with source s1 and filters [f1, f2]. Repeated filters are not removed.
		switch (eventType) {
			case IAnalysisEvent.FILTER_EVENT_ADD:
				if (collectedAddEvent == null) {
					collectedAddEvent = new AnalysisEvent(source, eventType, resource);
				} else {
					((AnalysisEvent) collectedAddEvent).addFilter(resource);
				}
				break;
			case IAnalysisEvent.FILTER_EVENT_CHANGE:
				if (collectedChangeEvent == null) {
					collectedChangeEvent = new AnalysisEvent(source, eventType, resource);
				} else {
					((AnalysisEvent) collectedChangeEvent).addFilter(resource);
				}
				break;
			case IAnalysisEvent.FILTER_EVENT_REMOVE:
				if (collectedRemoveEvent == null) {
					collectedRemoveEvent = new AnalysisEvent(source, eventType, resource);
				} else {
					((AnalysisEvent) collectedRemoveEvent).addFilter(resource);
				}
				break;
		}
	}

	private void collect(IFilter[] filters, int eventType, Object source) {
		PaResLog.getLogger().trace("Entering");

		// Array form of the same merging; the array's elements are appended in order.
		switch (eventType) {
			case IAnalysisEvent.FILTER_EVENT_ADD:
				if (collectedAddEvent == null) {
					collectedAddEvent = new AnalysisEvent(source, eventType, filters);
				} else {
					((AnalysisEvent) collectedAddEvent).addFilters(filters);
				}
				break;
			case IAnalysisEvent.FILTER_EVENT_CHANGE:
				if (collectedChangeEvent == null) {
					collectedChangeEvent = new AnalysisEvent(source, eventType, filters);
				} else {
					((AnalysisEvent) collectedChangeEvent).addFilters(filters);
				}
				break;
			case IAnalysisEvent.FILTER_EVENT_REMOVE:
				if (collectedRemoveEvent == null) {
					collectedRemoveEvent = new AnalysisEvent(source, eventType, filters);
				} else {
					((AnalysisEvent) collectedRemoveEvent).addFilters(filters);
				}
				break;
		}
	}

	private void collect(Collection<IFilter> resources, int eventType, Object source) {
		PaResLog.getLogger().trace("Entering");

		// Collection form of the same merging; the elements are appended in the collection's
		// iteration order.
		switch (eventType) {
			case IAnalysisEvent.FILTER_EVENT_ADD:
				if (collectedAddEvent == null) {
					collectedAddEvent = new AnalysisEvent(source, eventType, resources);
				} else {
					((AnalysisEvent) collectedAddEvent).addFilters(resources);
				}
				break;
			case IAnalysisEvent.FILTER_EVENT_CHANGE:
				if (collectedChangeEvent == null) {
					collectedChangeEvent = new AnalysisEvent(source, eventType, resources);
				} else {
					((AnalysisEvent) collectedChangeEvent).addFilters(resources);
				}
				break;
			case IAnalysisEvent.FILTER_EVENT_REMOVE:
				if (collectedRemoveEvent == null) {
					collectedRemoveEvent = new AnalysisEvent(source, eventType, resources);
				} else {
					((AnalysisEvent) collectedRemoveEvent).addFilters(resources);
				}
				break;
		}
	}

}
