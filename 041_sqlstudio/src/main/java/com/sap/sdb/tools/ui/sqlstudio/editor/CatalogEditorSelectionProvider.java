/*
 * Keeps the current selection of a catalog editor's site and notifies every registered listener
 * whenever a selection is set. The selection starts empty, and each setSelection call notifies,
 * even when the new selection equals the old one.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Selection provider of a catalog object editor's site: holds the last selection set and tells
 * the listeners about each new one.
 */
public class CatalogEditorSelectionProvider implements ISelectionProvider {

	/**
	 * Starts empty so getSelection has a value before the first setSelection.
	 */
	private ISelection m_selection = StructuredSelection.EMPTY;
	/**
	 * Listeners are kept in registration order; adding one twice makes it notified twice.
	 */
	private List<ISelectionChangedListener> m_listeners = new ArrayList<ISelectionChangedListener>();

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		m_listeners.add(listener);
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		m_listeners.remove(listener);
	}

	public ISelection getSelection() {
		return m_selection;
	}

	public void setSelection(ISelection selection) {
		m_selection = selection;
		SelectionChangedEvent event = new SelectionChangedEvent(this, selection);
		// The list is copied first so a listener may add or remove listeners during notification
		// without a ConcurrentModificationException.
		for (ISelectionChangedListener listener : new ArrayList<ISelectionChangedListener>(m_listeners)) {
			listener.selectionChanged(event);
		}
	}
}
