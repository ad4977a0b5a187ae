/*
 * Selection provider that SyncManEditor installs on its site. It stores whatever selection is set,
 * returns it, and keeps a list of listeners. setSelection does not notify the listeners; they are
 * called only when fireSelectionChanged is invoked.
 */
package com.sap.sdb.tools.ui.syncman.editor;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

public class SyncManEditorSelectionProvider implements ISelectionProvider
{
    private ListenerList m_listeners = new ListenerList();
    private ISelection m_selection;

    /**
     * Returned while no selection is stored; it always reports itself as empty.
     */
    private class MySelection extends StructuredSelection
    {
	@Override
	public boolean isEmpty()
	{
	    return true;
	}
    }

    @Override
    public void addSelectionChangedListener(ISelectionChangedListener listener_)
    {
	m_listeners.add(listener_);
    }

    public void fireSelectionChanged(final SelectionChangedEvent event_)
    {
	Object listeners[] = m_listeners.getListeners();

	for (int i = 0; i < listeners.length; ++i)
	{
	    final ISelectionChangedListener l = (ISelectionChangedListener) listeners[i];

	    // Each listener runs inside SafeRunner, so an exception in one listener is handled there
	    // and the loop goes on to the rest.
	    SafeRunner.run(new SafeRunnable()
	    {
		@Override
		public void run()
		{
		    l.selectionChanged(event_);
		}
	    });
	}
    }

    @Override
    public ISelection getSelection()
    {
	// A new empty selection object is made on each call until a selection is stored, and storing
	// null returns to this behaviour.
	return m_selection == null ? new MySelection() : m_selection;
    }

    @Override
    public void removeSelectionChangedListener(ISelectionChangedListener listener_)
    {
	m_listeners.remove(listener_);
    }

    @Override
    public void setSelection(ISelection selection_)
    {
	m_selection = selection_;
    }
}
