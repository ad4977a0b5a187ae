/*
 * Drives one AnalysisEventManager with a single listener through a masked broadcast, a collected
 * batch of filter events and removal of the listener. After each step it counts what the listener
 * has heard.
 */
package com.sap.sdb.tools.resources.performance;

import static org.junit.Assert.assertEquals;

import com.sap.sdb.tools.analysis.performance.model.sql.filter.IFilter;
import com.sap.sdb.tools.core.logging.SdbLogger;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The events the analysis editor's parts send each other: each listener hears the types of its mask;
 * filter changes collected while the settings are applied arrive as one event per type.
 */
public class AnalysisEventManagerTest {

	@Test(timeout = 10000)
	public void listenersHearTheirTypesAndCollectedFilterEvents() {
		// The logger is set on PaResLog before the manager is created or any event is sent.
		PaResLog.setLogger(new SdbLogger());
		final List<IAnalysisEvent> heard = new ArrayList<IAnalysisEvent>();
		IAnalysisEventListener listener = new IAnalysisEventListener() {
			public void analysisEvent(IAnalysisEvent event) {
				heard.add(event);
			}
		};
		AnalysisEventManager manager = new AnalysisEventManager();
		manager.addListener(listener, IAnalysisEvent.ANALYSIS_EVENT_START | IAnalysisEvent.FILTER_EVENT_ADD);
		// STOP lies outside the listener's mask, so only the START broadcast reaches the list.
		manager.broadcastEvent(IAnalysisEvent.ANALYSIS_EVENT_STOP, this);
		manager.broadcastEvent(IAnalysisEvent.ANALYSIS_EVENT_START, this);
		assertEquals(1, heard.size());
		assertEquals(IAnalysisEvent.ANALYSIS_EVENT_START, heard.get(0).getType());

		manager.beginnCollectEvents();
		// A single filter and an array of two are both held while collecting. endCollectEvents
		// still delivers nothing, and broadcastCollectedEvents sends them as one FILTER_EVENT_ADD
		// event, so the count goes from 1 to 2, not 4.
		manager.broadcastEvent((IFilter) null, IAnalysisEvent.FILTER_EVENT_ADD, this);
		manager.broadcastEvent(new IFilter[] {null, null}, IAnalysisEvent.FILTER_EVENT_ADD, this);
		manager.endCollectEvents();
		assertEquals(1, heard.size());
		manager.broadcastCollectedEvents();
		assertEquals(2, heard.size());
		assertEquals(IAnalysisEvent.FILTER_EVENT_ADD, heard.get(1).getType());

		// After removal, START no longer reaches the listener, so the count stays at 2.
		manager.removeListener(listener);
		manager.broadcastEvent(IAnalysisEvent.ANALYSIS_EVENT_START, this);
		assertEquals(2, heard.size());
	}
}
