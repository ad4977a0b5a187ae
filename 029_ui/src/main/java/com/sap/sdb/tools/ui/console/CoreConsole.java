/*
 * A Console named Database Studio that subscribes to core events when constructed and logs each
 * event's source through the type-based routing of log; dispose unsubscribes it before removing
 * the console.
 */
package com.sap.sdb.tools.ui.console;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.ICoreEvent;
import com.sap.sdb.tools.core.ICoreEventListener;

public class CoreConsole extends Console implements ICoreEventListener {

	private static final String CONSOLE_ID = "Database Studio";

	public CoreConsole() {
		super(CONSOLE_ID);
		CorePlugin.getDefault().getCoreEventManager().addListener(this, 8);
	}

	public void coreEvent(ICoreEvent event) {
		log(event.getSource());
	}

	@Override
	public void dispose() {
		CorePlugin.getDefault().getCoreEventManager().removeListener(this);
		super.dispose();
	}
}
