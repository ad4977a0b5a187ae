/*
 * Abstract base that stores an integer position, publicly readable and settable only by
 * subclasses.
 */
package com.sap.sdb.tools.ui.sqlstudio.dbutil;

public abstract class MaxDBTablePart {
	protected static final String XML_SEP = "\r\n";
	protected int m_pos;

	public final int getPos() {
		return m_pos;
	}

	protected final void setPos(int pos) {
		m_pos = pos;
	}

}
