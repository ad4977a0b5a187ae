/*
 * Public entry point for analysis events: every method writes a trace entry through PaResLog and
 * then passes its arguments unchanged to one private InternalAnalysisEventManager made in the
 * constructor. Listeners register with a bit mask of IAnalysisEvent codes. Between
 * beginnAvoidEvents and endAvoidEvents broadcasts are dropped. Between beginnCollectEvents and
 * endCollectEvents filter add, change and remove events are merged and held until
 * broadcastCollectedEvents sends them.
 */
package com.sap.sdb.tools.resources.performance;

import com.sap.sdb.tools.analysis.performance.model.sql.filter.IFilter;
import com.sap.sdb.tools.resources.performance.internal.events.InternalAnalysisEventManager;

import java.util.Collection;

public class AnalysisEventManager {
	
	/**
	 * Each instance creates its own internal manager, so a listener added here never receives
	 * broadcasts made through another AnalysisEventManager.
	 */
	private InternalAnalysisEventManager manager;
	
	public AnalysisEventManager() {
		PaResLog.getLogger().trace("Entering");
		manager = new InternalAnalysisEventManager();
	}

	public void addListener(IAnalysisEventListener listener, int eventMask) {
		PaResLog.getLogger().trace("Entering");
		manager.addListener(listener, eventMask);
	}

	public void removeListener(IAnalysisEventListener listener) {
		PaResLog.getLogger().trace("Entering");
		manager.removeListener(listener);
	}

	public void broadcastEvent(int eventType, Object source) {
		PaResLog.getLogger().trace("Entering");
		manager.broadcastEvent(eventType, source);
	}
	
	public void broadcastEvent(IFilter resource, int eventType, Object source) {
		PaResLog.getLogger().trace("Entering");
		manager.broadcastEvent(resource, eventType, source);
	}
	
	public void broadcastEvent(Collection<IFilter> resources, int eventType, Object source) {
		PaResLog.getLogger().trace("Entering");
		manager.broadcastEvent(resources, eventType, source);
	}
	
	public void broadcastEvent(IFilter[] filters, int eventType, Object source) {
		PaResLog.getLogger().trace("Entering");
		manager.broadcastEvent(filters, eventType, source);
	}

	public void broadcastCollectedEvents() {
		PaResLog.getLogger().trace("Entering");
		manager.broadcastCollectedEvents();		
	}

	public void beginnAvoidEvents() {
		PaResLog.getLogger().trace("Entering");
		manager.beginnAvoidEvents();
	}

	public void endAvoidEvents() {
		PaResLog.getLogger().trace("Entering");
		manager.endAvoidEvents();
	}

	public void beginnCollectEvents() {
		PaResLog.getLogger().trace("Entering");
		manager.beginnCollectEvents();
	}

	public void endCollectEvents() {
		PaResLog.getLogger().trace("Entering");
		manager.endCollectEvents();
	}
}
