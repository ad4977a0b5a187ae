/*
 * A workbench view holds a single-pane ExplorerMultiViewer and registers it as the site's
 * selection provider. Selection changes from the viewer drive the action-bar updates, the
 * status-line message and two status-line items. Editor activations on the page are passed to the
 * viewer for linking. Core events of types 1 and 2 are handled on the display thread through
 * asyncExec, and type 2 clears the view input. dispose removes the core and part listeners that
 * createPartControl added.
 */
package com.sap.sdb.tools.ui.explorer;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.ICoreEvent;
import com.sap.sdb.tools.core.ICoreEventListener;
import com.sap.sdb.tools.core.ICoreUser;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.actionbarcontributors.ConnectedUserStatusLineContributionItem;
import com.sap.sdb.tools.ui.actionbarcontributors.StatusLineContributionItem;
import com.sap.sdb.tools.ui.testhelper.ControlConstants;

import java.text.MessageFormat;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.eclipse.ui.part.ViewPart;

public class ExplorerSubTreeView extends ViewPart implements ISetSelectionTarget, ICoreEventListener {

	public static final String VIEW_ID = "com.sap.sdb.tools.ui.explorer.subtreeView"; //$NON-NLS-1$

	// font of the explorer panes 
	public static final String PREF_EXPLORERVIEW_FONT = "com.sap.sdb.tools.ui.explorerview.font"; //$NON-NLS-1$

	public static final String STATUS_LINE_ITEM_EXPLORER_CONNECTED_USER = "ExplorerConnectedUser";
	public static final String STATUS_LINE_ITEM_EXPLORER_DATABASE = "ExplorerDatabase";

	/**
	 * Null until createPartControl runs, which is why several methods check it first.
	 */
	private ExplorerMultiViewer viewer;
	private ConnectedUserStatusLineContributionItem connectedUserStatusLineItem = null;
	private StatusLineContributionItem databaseStatusLineItem = null;

	private ExplorerSubTreeViewActionGroup actionGroup = null;

	private IPartListener partListener = null;

	public IResource getInput() {
		// Returns null before createPartControl has built the viewer.
		if (viewer != null) {
			return viewer.getInput(0);
		} else {
			return null;
		}
	}

	public void setInput(IResource resource) {
		if (viewer != null) {
			viewer.setInput(0, resource);
		}
	}

	public void updateActionBars(IStructuredSelection selection) {
		if (actionGroup != null) {
			// A fresh context wrapping pane 0 is built on every update before the action group
			// refreshes its bars.
			actionGroup.setContext(new ExplorerEasyViewActionContext(viewer.getViewer(0)));
			actionGroup.updateActionBars();
		}
		if (viewer != null) {
			viewer.updateActionBars(selection);
		}
		// Runs even when the viewer or the action group is still null.
		updateStatusLine(selection);
	}

	public void createPartControl(Composite parent) {

		FillLayout layout = new FillLayout();
		parent.setLayout(layout);
		
		viewer = new ExplorerMultiViewer(parent, SWT.NONE, this);
		// Gives the main tree control a fixed name through ControlConstants.
		ControlConstants.setControlName(viewer.getTreeViewer(0).getControl(), "com.sap.sdb.tools.ui.explorer.subtreeview.maintree"); //$NON-NLS-1$

		// initialize the status line items
		connectedUserStatusLineItem = new ConnectedUserStatusLineContributionItem(STATUS_LINE_ITEM_EXPLORER_CONNECTED_USER); 
		getViewSite().getActionBars().getStatusLineManager().add(connectedUserStatusLineItem);
		databaseStatusLineItem = new StatusLineContributionItem(STATUS_LINE_ITEM_EXPLORER_DATABASE); 
		getViewSite().getActionBars().getStatusLineManager().add(databaseStatusLineItem);

		// Registration comes before the open check, so a user who is already open at creation is
		// handled directly, and later openings arrive as core events.
		CorePlugin.getDefault().getCoreEventManager().addListener(this, 15);
		if (CorePlugin.getCoreUser().isOpen()) {
			userOpen(CorePlugin.getCoreUser());
		}

		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				handleSelectionChanged(event.getSelection());
			}
		});

		partListener = new IPartListener() {
			public void partActivated(IWorkbenchPart part) {
				if (part instanceof IEditorPart) {
					editorActivated((IEditorPart)part);
				}
			}
			public void partBroughtToTop(IWorkbenchPart part) {
			}
			public void partClosed(IWorkbenchPart part) {
			}
			public void partDeactivated(IWorkbenchPart part) {
			}
			public void partOpened(IWorkbenchPart part) {
			}
		};
		getSite().getPage().addPartListener(partListener);

		actionGroup = new ExplorerSubTreeViewActionGroup(this, viewer);
		actionGroup.fillActionBars(getViewSite().getActionBars());
		// The initial action bars come from the current pane's selection, which is cast to
		// IStructuredSelection.
		updateActionBars((IStructuredSelection)viewer.getTreeViewer(viewer.getCurrentIndex()).getSelection());

        // Register viewer with site.
        getSite().setSelectionProvider(viewer);    	

	}

	public void setFocus() {
		viewer.setFocus();
	}

	public void dispose() {
		CorePlugin.getDefault().getCoreEventManager().removeListener(this);
		if (partListener != null) {
			getSite().getPage().removePartListener(partListener);
			partListener = null;
		}
		super.dispose();
	}
	
	/**
	 * 
	 * @see org.eclipse.ui.part.ISetSelectionTarget#selectReveal(org.eclipse.jface.viewers.ISelection)
	 */
	public void selectReveal(ISelection selection) {
		if (viewer != null) {
			viewer.selectReveal(selection);
		}
	}

    protected void handleSelectionChanged(ISelection selection) {
    	// The selection is cast to IStructuredSelection; ExplorerMultiViewer only ever publishes
    	// structured selections.
    	updateActionBars((IStructuredSelection)selection);
		if (connectedUserStatusLineItem != null) {
			// Shows the open user's name, or clears the item when no user is open.
			if (CorePlugin.getCoreUser().isOpen()) {
				connectedUserStatusLineItem.setText(CorePlugin.getCoreUser().getUser().getName());
			} else {
				connectedUserStatusLineItem.setText(""); //$NON-NLS-1$
			}
		}
		updateStatusLine((IStructuredSelection)selection);
    }

	protected void editorActivated(IEditorPart editor) {
		viewer.editorActivated(editor);
	}

	public void coreEvent(ICoreEvent event) {
		// Event handling is posted with asyncExec, so the view is touched only on the display
		// thread, and the user is captured in a final local variable for the runnable.
		if (event.getType() == 1) {
			final ICoreUser user = (ICoreUser)event.getSource();
			getSite().getShell().getDisplay().asyncExec(new Runnable() {
				public void run() {
					userOpen(user);
				}
			});
		} else if (event.getType() == 2) {
			final ICoreUser user = (ICoreUser)event.getSource();
			getSite().getShell().getDisplay().asyncExec(new Runnable() {
				public void run() {
					userClose(user);
				}
			});
		}
	}

	private void userOpen(ICoreUser coreUser) {
	}

	private void userClose(ICoreUser user) {
		// When the user closes, pane 0's input is cleared.
		setInput(null);
	}

	private void updateStatusLine(IStructuredSelection selection) {
		getViewSite().getActionBars().getStatusLineManager().setMessage(getStatusLineMessage(selection));
		// Only the first element decides the database item; when it is not an IResource, or the
		// selection is empty, the item's text and image are cleared.
		Object element = selection.getFirstElement();
		if (element instanceof IResource) {
			IResource resource = (IResource)element;
			if (databaseStatusLineItem != null) {
				databaseStatusLineItem.setText(ExplorerUIPlugin.getInfoTextForResource(resource));
				databaseStatusLineItem.setImage(ExplorerUIPlugin.getInfoImageForResource(resource));
			}
		} else {
			if (databaseStatusLineItem != null) {
				databaseStatusLineItem.setText(null);
				databaseStatusLineItem.setImage(null);
			}
		}
	}
	
	private String getStatusLineMessage(IStructuredSelection selection) {
		// Example: one IResource gives its path; one other element gives "1 item selected"; three
		// elements give "3 items selected"; an empty selection gives an empty string.
		if (selection.size() == 1) {
			Object element = selection.getFirstElement();
			if (element instanceof IResource) {
				return ((IResource)element).getPath();
			}
			return "1 item selected"; //$NON-NLS-1$
		} else if (selection.size() > 1) {
			return MessageFormat.format("{0} items selected", new Integer[] {new Integer(selection.size())});
		}
		return ""; //$NON-NLS-1$
	}
	
}
