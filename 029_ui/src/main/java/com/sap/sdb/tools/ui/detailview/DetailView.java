/*
 * Builds a view around a DetailTableViewer and a DetailViewMainActionGroup: selection changes give
 * the action group a new context and refresh the action bars, a double click runs its default
 * action, and the viewer serves as the site's selection provider. getViewer returns null until
 * createPartControl has run.
 */
package com.sap.sdb.tools.ui.detailview;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.part.ViewPart;

/**
 * A view showing the children of a resource in a DetailTableViewer.
 */
public class DetailView extends ViewPart {

	private DetailTableViewer viewer;
	private DetailViewMainActionGroup actionGroup;

	public void createPartControl(Composite parent) {
		viewer = new DetailTableViewer(parent);
		actionGroup = new DetailViewMainActionGroup(this, viewer);
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// The context is replaced before the bars are updated, so action enablement
				// reflects the new selection rather than the previous one.
				actionGroup.setContext(new ActionContext(event.getSelection()));
				actionGroup.updateActionBars();
			}
		});
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				actionGroup.runDefaultAction((IStructuredSelection) event.getSelection());
			}
		});
		getSite().setSelectionProvider(viewer);
		actionGroup.fillActionBars(getViewSite().getActionBars());
	}

	public DetailTableViewer getViewer() {
		return viewer;
	}

	public void setFocus() {
		viewer.getControl().setFocus();
	}

	public void dispose() {
		// The action group is null when the part is disposed before its control was created.
		if (actionGroup != null)
			actionGroup.dispose();
		super.dispose();
	}
}
