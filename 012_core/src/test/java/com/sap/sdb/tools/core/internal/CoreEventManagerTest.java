/*
 * Checks the delivery rules of CoreEventManager with Recorder listeners, which log each event as
 * type:source:preference id.
 */
package com.sap.sdb.tools.core.internal;

import static org.junit.Assert.assertEquals;

import com.sap.sdb.tools.core.ICoreEvent;
import com.sap.sdb.tools.core.ICoreEventListener;
import com.sap.sdb.tools.core.internal.events.CoreEventManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Which listeners the core events reach.
 */
public class CoreEventManagerTest {

	private static class Recorder implements ICoreEventListener {
		List<String> events = new ArrayList<String>();

		public void coreEvent(ICoreEvent event) {
			events.add(event.getType() + ":" + event.getSource() + ":" + event.getPreferenceID());
		}
	}

	@Test
	public void eventsReachTheListenersWhoseMaskHasTheirType() {
		CoreEventManager manager = new CoreEventManager();
		Recorder user = new Recorder();
		Recorder console = new Recorder();
		// Masks are bit sets: 1 | 2 is 3, so user receives types 1 and 2 but not 8.
		manager.addListener(user, 1 | 2);
		manager.addListener(console, 8);
		manager.raiseEvent("u", 1);
		manager.raiseEvent("text", 8);
		manager.raiseEvent("u", 2);
		manager.removeListener(user);
		// After removeListener this type 1 event no longer reaches user, so its log keeps two
		// entries.
		manager.raiseEvent("u", 1);
		assertEquals("[1:u:null, 2:u:null]", user.events.toString());
		assertEquals("[8:text:null]", console.events.toString());
	}

	@Test
	public void preferenceEventsReachOnlyTheListenersOfThatPreference() {
		CoreEventManager manager = new CoreEventManager();
		Recorder appearance = new Recorder();
		Recorder all = new Recorder();
		// A listener registered with a preference id receives type 16 events only for that id.
		manager.addListener(appearance, "appearance");
		manager.addListener(all, 0xFF);
		manager.raiseEvent("p", "appearance", "font", "a", "b");
		manager.raiseEvent("p", "catalog", "font", "a", "b");
		assertEquals("[16:p:appearance]", appearance.events.toString());
		// The 0xFF mask includes bit 16, yet all receives nothing: preference events reach only
		// listeners registered for their preference id.
		assertEquals("[]", all.events.toString());
	}

	@Test
	public void aFailingListenerDoesNotKeepTheEventFromTheOthers() {
		CoreEventManager manager = new CoreEventManager();
		Recorder recorder = new Recorder();
		// Added before the recorder and always throwing; the recorder must still receive the
		// event.
		manager.addListener(new ICoreEventListener() {
			public void coreEvent(ICoreEvent event) {
				throw new IllegalStateException("listener fails");
			}
		}, 8);
		manager.addListener(recorder, 8);
		manager.raiseEvent("text", 8);
		assertEquals("[8:text:null]", recorder.events.toString());
	}
}
