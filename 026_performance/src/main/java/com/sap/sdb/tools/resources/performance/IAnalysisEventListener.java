package com.sap.sdb.tools.resources.performance;

import java.util.EventListener;

/**
 * Called inside Platform.run, so anything thrown here is ignored and the remaining listeners still
 * run.
 */
public interface IAnalysisEventListener extends EventListener {

	/**
	 * Notifies this listener that some filter event has occurred.
	 * 
	 * @param event the resource event
	 */
	public void analysisEvent(IAnalysisEvent event);	
	
}
