/*
 * Shows a visual table's size in the properties view from a copy taken at construction, so the
 * view keeps that size even if the model's dimension changes later.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.model;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * The size of a visual table in the properties view: width and height, read only.
 */
public class DimensionPropertySource implements IPropertySource {

	private static final String ID_WIDTH = "width";
	private static final String ID_HEIGHT = "height";

	private Dimension m_dimension;

	public DimensionPropertySource(Dimension dimension) {
		m_dimension = dimension.getCopy();
	}

	public Object getEditableValue() {
		// Another copy, so callers cannot change the stored size.
		return m_dimension.getCopy();
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		// A plain PropertyDescriptor has no cell editor, which is what keeps both rows read only.
		return new IPropertyDescriptor[] { new PropertyDescriptor(ID_WIDTH, "Width"), new PropertyDescriptor(ID_HEIGHT, "Height") };
	}

	public Object getPropertyValue(Object id) {
		if (ID_WIDTH.equals(id)) {
			// Values are strings; an unknown id gives null.
			return String.valueOf(m_dimension.width);
		} else if (ID_HEIGHT.equals(id)) {
			return String.valueOf(m_dimension.height);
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

	/**
	 * A 120 by 80 size reads "(120, 80)".
	 */
	public String toString() {
		return "(" + m_dimension.width + ", " + m_dimension.height + ")";
	}
}
