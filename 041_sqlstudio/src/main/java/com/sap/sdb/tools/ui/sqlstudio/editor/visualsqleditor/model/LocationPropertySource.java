/*
 * Shows a visual table's position in the properties view and holds a copy of the point, so later
 * moves of the table do not change what it reports.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.model;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * The location of a visual table in the properties view: x and y, read only.
 */
public class LocationPropertySource implements IPropertySource {

	private static final String ID_X = "x";
	private static final String ID_Y = "y";

	private Point m_point;

	public LocationPropertySource(Point point) {
		m_point = point.getCopy();
	}

	public Object getEditableValue() {
		// Hands out a fresh copy on each call.
		return m_point.getCopy();
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		return new IPropertyDescriptor[] { new PropertyDescriptor(ID_X, "X"), new PropertyDescriptor(ID_Y, "Y") };
	}

	/**
	 * Only the ids "x" and "y" match; any other id, including null, yields null.
	 */
	public Object getPropertyValue(Object id) {
		if (ID_X.equals(id)) {
			return String.valueOf(m_point.x);
		} else if (ID_Y.equals(id)) {
			return String.valueOf(m_point.y);
		}
		return null;
	}

	public boolean isPropertySet(Object id) {
		return false;
	}

	public void resetPropertyValue(Object id) {
	}

	public void setPropertyValue(Object id, Object value) {
	}

	public String toString() {
		// A point at x 40, y 15 prints as "(40, 15)".
		return "(" + m_point.x + ", " + m_point.y + ")";
	}
}
