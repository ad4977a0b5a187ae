/*
 * Callback that EventManager invokes for each matching event.
 */
package com.sap.sdb.tools.core.events;

import java.util.EventListener;

public interface IEventListener extends EventListener {
    public void handleEvent(IEvent event);
}
