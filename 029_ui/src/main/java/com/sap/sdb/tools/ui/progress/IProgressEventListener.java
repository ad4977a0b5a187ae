package com.sap.sdb.tools.ui.progress;

import com.sap.sdb.tools.core.events.IEventListener;

/**
 * Listener, cf. {@link ProgressEvent}.
 *
 */
public interface IProgressEventListener extends IEventListener {

}
