package com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

/**
 * Base of the visual SQL editor's model: location and size on the diagram, and the property change
 * events the edit parts listen to. A child event carries the index (or null) as the old value and
 * the child as the new one; a removal carries the child as the old value.
 */
public abstract class VisualElement implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The names VisualTable fires with its literals "size" and "location".
	 */
	public static final String ID_SIZE = "size";
	public static final String ID_LOCATION = "location";

	protected static IPropertyDescriptor[] m_descriptors;

	protected Point m_location = new Point(0, 0);
	protected Dimension m_size = new Dimension(-1, -1);

	private transient PropertyChangeSupport m_listeners;

	public abstract Image getIconImage();

	public Image getIcon() {
		return getIconImage();
	}

	public Point getLocation() {
		return m_location;
	}

	public Dimension getSize() {
		return m_size;
	}

	private PropertyChangeSupport getListeners() {
		if (m_listeners == null) {
			m_listeners = new PropertyChangeSupport(this);
		}
		return m_listeners;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		getListeners().addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		getListeners().removePropertyChangeListener(listener);
	}

	protected void firePropertyChange(String prop, Object oldValue, Object newValue) {
		getListeners().firePropertyChange(prop, oldValue, newValue);
	}

	protected void fireChildAdded(String prop, Object child, Object index) {
		getListeners().firePropertyChange(prop, index, child);
	}

	protected void fireChildRemoved(String prop, Object child) {
		getListeners().firePropertyChange(prop, child, null);
	}
}
