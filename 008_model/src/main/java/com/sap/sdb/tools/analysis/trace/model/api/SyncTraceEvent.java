/*
 * Event passed to IStructuredSyncTraceListener. It carries its source, a java.util.logging Level
 * and an integer type. The type can be changed after construction through setType; the level
 * cannot.
 */
package com.sap.sdb.tools.analysis.trace.model.api;

import java.util.EventObject;
import java.util.logging.Level;

public class SyncTraceEvent extends EventObject {

	private static final long serialVersionUID = -2660582665506026107L;
	private int type;
	private Level level;
	

	public SyncTraceEvent(Object source, Level level, int type) {
		super(source);
		this.type = type;
		this.level = level;
	}
	
	public int getType() {
		return type;
	}
	
	public Level getLevel()  {
		return level;
	}
	
	public void setType(int type) {
		this.type = type;
	}

}
