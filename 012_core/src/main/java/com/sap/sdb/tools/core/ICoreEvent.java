package com.sap.sdb.tools.core;

/**
 * Event raised by the core plug-in: user opened (1), user closed (2), console log (8) and
 * preference changed (16).
 */
public interface ICoreEvent {

	public Object getSource();

	public int getType();

	public String getPreferenceID();

	public String getProperty();

	public Object getOldValue();

	public Object getNewValue();
}
