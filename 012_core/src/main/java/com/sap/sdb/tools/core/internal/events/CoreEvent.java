/*
 * Read-only event record that carries a bit-mask type. The five-argument constructor builds the
 * preference-change form with type 16 and the changed property's old and new values, while the
 * other constructor leaves those fields null. toString appends the preference details only when
 * the type is exactly 16.
 */
package com.sap.sdb.tools.core.internal.events;

import com.sap.sdb.tools.core.ICoreEvent;

import java.util.EventObject;

public class CoreEvent extends EventObject implements ICoreEvent {

	private static final long serialVersionUID = 1874426671571226464L;
	
	private int type;
	private String preferenceID;
	private String property;
	private Object oldValue;
	private Object newValue;
	
	protected CoreEvent(Object source, int type) {
		super(source);
		
		this.type = type;
		preferenceID = null;
		property = null;
		oldValue = null;
		newValue = null;
	}

	protected CoreEvent(Object source, String preferenceID, String property, Object oldValue, Object newValue) {
		super(source);
		
		// 16 = preference changed
		this.type = 16;
		this.preferenceID = preferenceID;
		this.property = property;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public int getType() {
		return type;
	}

	public String getPreferenceID() {
		return preferenceID;
	}

	public String getProperty() {
		return property;
	}

	public Object getOldValue() {
		return oldValue;
	}

	public Object getNewValue() {
		return newValue;
	}
	
	public String toString() {
		String s = "CoreEvent: type=" + getTypeString(); //$NON-NLS-1$
		
		if (type == 16) {
			s += "preferenceID=" + preferenceID + ",property=" + property + " " + oldValue + "->" + newValue; //$NON-NLS-1$
		}
		
		return s;
	}

	/**
	 * Renders bits 16, 8, 2 and 1 as P, L, C and O in that order, with '-' for a clear bit; bit 4
	 * and higher bits are not shown. For example, type 17 gives "P--O" and type 10 gives "-LC-".
	 */
	private String getTypeString() {
		StringBuffer s = new StringBuffer();
		
		if ((type & 16) == 16)
			s.append('P');
		else
			s.append('-');
		
		if ((type & 8) == 8)
			s.append('L');
		else
			s.append('-');
		
		if ((type & 2) == 2)
			s.append('C');
		else
			s.append('-');
		
		if ((type & 1) == 1)
			s.append('O');
		else
			s.append('-');
		
		return s.toString();
	}
}
