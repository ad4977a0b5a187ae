package com.sap.sdb.tools.dbm.session;

import com.sap.sdb.tools.core.events.IEventListener;
import com.sap.sdb.tools.core.internal.events.EventListenerEntry;

/**
 * An implementation for the database session events listener entries of the dbm part using {@link EventListenerEntry}.
 */
public class SessionEventListenerEntry extends EventListenerEntry {

    /**
     * Database name compared, ignoring case, by SessionEvent.verifyEvent() when deciding whether
     * this entry gets an event.
     */
    private String name;

    /**
     * Constructor.
     *
     * @param listener Listener belonging to the session event listener entry.
     * @param eventMask Event type(s) the listener entry should listen to.
     * @param name Name of the database that should be registered for the session event listener entry.
     */
    public SessionEventListenerEntry(final IEventListener listener, final int eventMask, final String name) {
        super(listener, eventMask);
        this.name = name;
    }

    /**
     * @return Name of the database that is registered for this session event listener entry.
     */
    public String getName() {
        return this.name;
    }

}
