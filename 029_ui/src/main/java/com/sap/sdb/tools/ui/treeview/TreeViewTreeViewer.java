/*
 * Wraps a JFace tree viewer of resources in a composite that fills it. It routes most user events
 * to a lazily created action group. Selection changes update the action bars and, when linking is
 * on, schedule one asynchronous step that brings the matching open editor to the top. Editor
 * activation works the other way and selects the editor's resource in the tree. setInput keeps a
 * navigation stack for the home, up and into moves and notifies input listeners. A drag-detect
 * flag, shared with the selection handler, stops editor linking while a drag begins.
 */
package com.sap.sdb.tools.ui.treeview;

import com.sap.sdb.tools.resources.base.ILink;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.ICurrentWorkItem;
import com.sap.sdb.tools.ui.actions.INavigationAdapter;
import com.sap.sdb.tools.ui.actions.IToggleLinkingAdapter;
import com.sap.sdb.tools.ui.editors.IEditorLinkAdapter;
import com.sap.sdb.tools.ui.editors.ResourceEditorInput;
import com.sap.sdb.tools.ui.navigation.NavigationStack;
import com.sap.sdb.tools.ui.resources.ResourceLabelProvider;
import com.sap.sdb.tools.ui.resources.ResourceSorter;
import com.sap.sdb.tools.ui.resources.ResourceTransfer;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.actions.ActionGroup;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.eclipse.ui.part.PluginTransfer;

public class TreeViewTreeViewer extends Composite implements ISetSelectionTarget, IToggleLinkingAdapter, INavigationAdapter {
    private IViewPart part;
    private TreeViewer viewer;
    /**
     * Created on the first getActionGroup call; createContent makes that call, so the group exists
     * once construction ends.
     */
    private TreeViewTreeViewerActionGroup actionGroup = null;
    private boolean linkingEnabled = false;
    /**
     * True while an asynchronous link run is pending, so a burst of selection events queues only
     * one run.
     */
    private boolean linkScheduled = false;
    /**
     * Queried by editorActivated, which skips selecting the editor's resource during a drag.
     */
    private TreeViewDragAdapter dragAdapter;
    private Listener dragDetectListener;
    /**
     * Set by the DragDetect listener and cleared on every selection change; a pending link run
     * does nothing while it is set.
     */
    private boolean dragDetected;
    /**
     * Stays null until the first non-null input; it is then built on that resource's root and
     * reused for later inputs.
     */
    private NavigationStack navigationStack = null;
    private ListenerList inputChangedListeners = new ListenerList();

    public TreeViewTreeViewer(Composite parent, int style, IViewPart part) {
        super(parent, style);
        this.part = part;
        createContent();
    }

    public TreeViewer getTreeViewer() {
        return this.viewer;
    }

    public TreeViewTreeViewerActionGroup getActionGroup() {
        if (actionGroup == null) {
            // The anonymous subclass routes getSelectionProvider back to this composite, so an
            // override of getSelectionProvider here also reaches the group.
            actionGroup = new TreeViewTreeViewerActionGroup(part, this) {
                protected ISelectionProvider getSelectionProvider() {
                    return TreeViewTreeViewer.this.getSelectionProvider();
                }
            };
        }
        return actionGroup;
    }

    public IResource getInput() {
        return (IResource) viewer.getInput();
    }

    public void setInput(IResource resource) {
        if (resource != null) {
            // The stack is created only once; a null input clears it but keeps the object for the
            // next input.
            if (navigationStack == null) {
                navigationStack = new NavigationStack(resource.getRoot());
            }
        } else {
            if (navigationStack != null) {
                navigationStack.clear();
            }
        }
        viewer.setInput(resource);
        // The action bars are recomputed from the viewer's selection after the input change, and
        // only then are listeners told.
        updateActionBars((IStructuredSelection) viewer.getSelection());
        fireInputChanged(new InputChangedEvent(viewer, resource));
    }

    /**
     * Invoked for link with editor
     * @param editor
     */
    public void editorActivated(IEditorPart editor) {
        // no link refresh necessary during drag and drop
        if (!linkingEnabled || dragAdapter.inDragOperation()) {
            return;
        }
        // The editor's input must offer a link resource; other editor inputs leave the tree
        // unchanged.
        IEditorInput input = editor.getEditorInput();
        if (input instanceof IEditorLinkAdapter) {
            IResource resource = ((IEditorLinkAdapter)input).getEditorLinkResource();
            if (resource != null) {
                ISelection newSelection = new StructuredSelection(resource);
                // If the resource is already selected, the tree only scrolls to it, which avoids a
                // new selection event.
                if (newSelection.equals(viewer.getSelection())) {
                    viewer.getTree().showSelection();
                } else {
                    viewer.setSelection(newSelection, true);
                }
            }
        }
    }

    public IContentProvider getContentProvider() {
        return viewer.getContentProvider();
    }

    public ILabelProvider getLabelProvider() {
        return (ILabelProvider) viewer.getLabelProvider();
    }

    public void addInputChangedListener(IInputChangedListener listener) {
        inputChangedListeners.add(listener);
    }

    public void removeinputChangedListener(IInputChangedListener listener) {
        inputChangedListeners.remove(listener);
    }

    protected ISelectionProvider getSelectionProvider() {
        return viewer;
    }

    public boolean isLinkingEnabled() {
        return this.linkingEnabled;
    }

    public void setLinkingEnabled(boolean enabled) {
        this.linkingEnabled = enabled;
        if (this.linkingEnabled) {
            // Turning linking on syncs with the active editor at once; turning it off only clears
            // the flag.
            IEditorPart editor = part.getSite().getPage().getActiveEditor();
            if (editor != null) {
                editorActivated(editor);
            }
        }
    }

    public void setHome(IResource home) {
        // Needs an existing navigation stack, which means setInput must have received a non-null
        // resource before.
        navigationStack.setHome(home);
        getActionGroup().getNavigationActionGroup().goHome(home);
    }

    public NavigationStack getNavigationStack() {
        return navigationStack;
    }

    public Viewer getNavigationViewer() {
        return this.viewer;
    }

    public IResource getNavigationInput() {
        return (IResource) viewer.getInput();
    }

    public void setNavigationInput(IResource input) {
        setInput(input);
    }

    /**
     * Returns the single selected expandable resource, or <code>null</code>.
     */
    public IResource getNavigateInto() {
        IStructuredSelection sel = (IStructuredSelection) getTreeViewer().getSelection();
        // Only a single selection counts; for example, two selected items, or one leaf, give null.
        if (sel != null && sel.size() == 1) {
            Object selection = sel.getFirstElement();
            if (getTreeViewer().isExpandable(selection) && selection instanceof IResource) {
                return (IResource) selection;
            }
            return null;
        }
        return null;
    }

    /**
     * Returns the parent of the current input, or <code>null</code> at home or below the root.
     */
    public IResource getNavigateUp() {
        IResource resource = getNavigationInput();
        if (resource != null) {
            // The input is compared with home by identity; at home the result is null. Elsewhere
            // the result is the parent, except that a root parent also gives null, so upward
            // navigation stops below the root.
            if (navigationStack.home() == null || resource != navigationStack.home()) {
                IResource parent = resource.getParent();
                if (parent != null && parent.isRoot()) {
                    return null;
                }
                return parent;
            }
        }
        return null;
    }

    public void setFont(Font font) {
        viewer.getControl().setFont(font);
    }

    public boolean setFocus() {
        return viewer.getControl().setFocus();
    }

    public boolean isDisposed() {
        // The composite reports itself disposed as soon as its inner tree control is, even before
        // the composite itself is disposed.
        if (viewer != null && viewer.getControl().isDisposed()) {
            return true;
        }
        return super.isDisposed();
    }

    public void dispose() {
        if (actionGroup != null) {
            actionGroup.dispose();
        }
        // The viewer is set to null after its control is disposed, so a pending link run finds it
        // null and stops.
        viewer.getControl().dispose();
        this.viewer = null;
        super.dispose();
    }

    private void createContent() {
        // layout
        this.setLayout(new FillLayout());

        // viewer
        this.viewer = new TreeViewer(this, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        // Hash lookup maps elements to tree items through equals and hashCode, so resources must
        // implement both consistently.
        this.viewer.setUseHashlookup(true);
        this.viewer.setContentProvider(new TreeViewContentProvider());
        // Resource labels are wrapped with the workbench label decorators.
        this.viewer.setLabelProvider(new DecoratingLabelProvider(
            new ResourceLabelProvider(),
            PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator()
        ));

        // listener
        initListeners();
        initDragAndDrop();
        initContextMenu();
        initResourceSorter();

        // link with action
        getActionGroup().fillActionBars(this.part.getViewSite().getActionBars());
        updateActionBars((IStructuredSelection)viewer.getSelection());
    }

    /**
     * Selects and reveals the resources contained in the selection.
     *
     * @param s selection to set for this viewer.
     */
    public void selectReveal(ISelection s) {
        StructuredSelection ssel = convertSelection(s);
        // If nothing in the selection is a resource, the current selection is kept; redraw stays
        // off while the tree expands and scrolls to the new items.
        if (!ssel.isEmpty()) {
            viewer.getControl().setRedraw(false);
            viewer.setSelection(ssel, true);
            viewer.getControl().setRedraw(true);
        }
    }

    /**
     * Convert incoming selection to a structured selection containing
     * only valid types, or empty selection if this is not possible.
     */
    private StructuredSelection convertSelection(ISelection s) {
        // Elements that are not resources are dropped; for example, a resource plus a string gives
        // just the resource, and a selection that is not structured gives an empty one.
        ArrayList<Object> list = new ArrayList<Object>();
        if (s instanceof IStructuredSelection) {
            IStructuredSelection ssel = (IStructuredSelection) s;
            Iterator i = ssel.iterator();
            while (i.hasNext()) {
                Object o = i.next();
                IResource resource = null;
                if (o instanceof IResource) {
                    resource = (IResource)o;
                }
                if (resource != null) {
                    list.add(resource);
                }
            }
        }
        return new StructuredSelection(list);
    }

    /**
     * Registers selection, double click, tree and key listeners on the viewer.
     */
    private void initListeners() {
        this.viewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                handleSelectionChanged(event);
            }
        });
        this.viewer.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                handleDoubleClick(event);
            }
        });
        this.viewer.addTreeListener(new ITreeViewerListener() {
            public void treeCollapsed(TreeExpansionEvent event) {
                handleTreeCollapsedEvent(event);
            }
            public void treeExpanded(TreeExpansionEvent event) {
                handleTreeExpandedEvent(event);
            }
        });
        this.viewer.getControl().addKeyListener(new KeyListener() {
            public void keyPressed(KeyEvent event) {
                handleKeyPressed(event);
            }
            public void keyReleased(KeyEvent event) {
                handleKeyReleased(event);
            }
        });
    }

    /**
     * Updates the action bars and schedules linking to the editor.
     * @param event
     */
    protected void handleSelectionChanged(SelectionChangedEvent event) {
        final IStructuredSelection sel = (IStructuredSelection) event.getSelection();
        updateActionBars(sel);
        // The flag is cleared before scheduling, so only a drag detected after this change can
        // cancel the pending link.
        this.dragDetected = false;
        if (isLinkingEnabled() && !linkScheduled) {
            // Bursts of selection events collapse into one async run. That run uses the viewer's
            // selection at the time it runs.
            linkScheduled = true;
            this.part.getSite().getShell().getDisplay().asyncExec(new Runnable() {
                public void run() {
                    linkScheduled = false;
                    // The run can execute after dispose, which sets the viewer to null; it then
                    // does nothing.
                    if (viewer == null || viewer.getControl() == null || viewer.getControl().isDisposed()) {
                        return;
                    }
                    if (!dragDetected) {
                        linkToEditor((IStructuredSelection) viewer.getSelection());
                    }
                }
            });
        }
    }

    public void updateActionBars(IStructuredSelection selection) {
        ActionGroup group = getActionGroup();
        if (group != null) {
            group.setContext(new ActionContext(selection));
            group.updateActionBars();
        }
    }

    /**
     * Links to editor (if option enabled)
     * @param selection
     */
    protected void linkToEditor(IStructuredSelection selection) {
        // Only a single selection links. A work item raises its own editor part, and a link is
        // resolved to its resource. An editor is raised only if the page already has one for an
        // equal ResourceEditorInput; none is opened.
        if (selection != null && selection.size() == 1) {
            Object element = selection.getFirstElement();
            if (element instanceof ICurrentWorkItem) {
                this.part.getSite().getPage().bringToTop(((ICurrentWorkItem)element).getEditorPart());
                return;
            } else {
                IEditorInput editorInput = null;
                IResource resource = null;
                if (element instanceof ILink) {
                    resource = ((ILink)element).getResource();
                } else if (element instanceof IResource) {
                    resource = (IResource)element;
                }
                if (resource != null) {
                    editorInput = new ResourceEditorInput(resource);
                }
                if (editorInput != null) {
                    IEditorPart editor = part.getSite().getPage().findEditor(editorInput);
                    if (editor != null) {
                        this.part.getSite().getPage().bringToTop(editor);
                    }
                }
            }
        }
    }

    /**
     * Toggles expandable elements, otherwise runs the default action.
     * @param event
     */
    protected void handleDoubleClick(DoubleClickEvent event) {
        IStructuredSelection selection = (IStructuredSelection)event.getSelection();
        Object element = selection.getFirstElement();
        // Double-clicking an expandable element toggles it and calls the expand or collapse
        // handler directly, so it runs the same actions as the expander. Any other element runs
        // the group's default action.
        if (viewer.isExpandable(element)) {
            boolean expand = !viewer.getExpandedState(element);
            viewer.setExpandedState(element, expand);
            if (expand) {
                handleTreeExpandedEvent(new TreeExpansionEvent(viewer, element));
            } else {
                handleTreeCollapsedEvent(new TreeExpansionEvent(viewer, element));
            }
        } else {
            // run default action (edit)
            getActionGroup().runDefaultAction(selection);
        }
    }

    /**
     * Runs the expand action and notifies the resource.
     * @param event
     */
    protected void handleTreeExpandedEvent(TreeExpansionEvent event) {
        Object element = event.getElement();
        if (element instanceof IResource) {
            // The group's expand action runs first, then the resource is told it was expanded;
            // non-resources are ignored.
            getActionGroup().runExpandAction((IResource)element);
            ((IResource)element).expanded();
        }
    }

    /**
     * Runs the collapse action and notifies the resource.
     * @param event
     */
    protected void handleTreeCollapsedEvent(TreeExpansionEvent event) {
        Object element = event.getElement();
        if (element instanceof IResource) {
            // Mirrors the expand handler: the collapse action runs, then the resource is notified.
            this.getActionGroup().runCollapseAction((IResource) element);
            ((IResource)element).collapsed();
        }
    }

    /**
     * Delegates to the action group.
     * @param event
     */
    protected void handleKeyPressed(KeyEvent event) {
        getActionGroup().handleKeyPressed(event);
    }

    /**
     * empty
     * @param event
     */
    protected void handleKeyReleased(KeyEvent event) {
    }

    /**
     * Notifies all registered input changed listeners.
     */
    protected void fireInputChanged(final InputChangedEvent event) {
        // The listener array is read once, and each call is wrapped so that an exception in one
        // listener does not stop the others.
        Object[] listeners = inputChangedListeners.getListeners();
        for (int i = 0; i < listeners.length; ++i) {
            final IInputChangedListener l = (IInputChangedListener) listeners[i];
            SafeRunnable.run(new SafeRunnable() {
                public void run() {
                    l.inputChanged(event);
                }
            });
        }
    }

    /**
     * Create the context menu
     */
    private void initContextMenu() {
        // prepare menu
        MenuManager menuMgr = new MenuManager();
        // The menu is emptied each time it opens and rebuilt by fillContextMenu for the current
        // selection.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                fillContextMenu(manager);
            }
        });

        // create menu
        Menu menu = menuMgr.createContextMenu(viewer.getTree());
        viewer.getTree().setMenu(menu);

        // link with view part
        part.getSite().registerContextMenu(menuMgr, viewer);
    }

    /**
     * Fill context menu
     * @param menu
     */
    private void fillContextMenu(IMenuManager menu) {
        IStructuredSelection selection = (IStructuredSelection)viewer.getSelection();
        // The context is reset from the live selection, so the menu matches what is selected when
        // it opens.
        getActionGroup().setContext(new ActionContext(selection));
        getActionGroup().fillContextMenu(menu);
    }

    /**
     * Init resource sorter
     */
    private void initResourceSorter() {
        ResourceSorter resourceSorter = new ResourceSorter();
        ViewerSorter viewerSorter = viewer.getSorter();
        // Redraw is switched off around applying the sorter, so the reordering is painted once.
        viewer.getControl().setRedraw(false);
        if (viewerSorter == resourceSorter) {
            viewer.refresh();
        } else {
            viewer.setSorter(resourceSorter);
        }
        viewer.getControl().setRedraw(true);
    }

    /**
     * Init all drag and drop stuff
     */
    private void initDragAndDrop() {
        int ops = DND.DROP_COPY | DND.DROP_MOVE;
        // Drag and drop share the same two transfers, with copy and move allowed; drops
        // additionally accept the default operation.
        Transfer[] transfers = new Transfer[] { ResourceTransfer.getInstance(), PluginTransfer.getInstance() };
        dragAdapter = new TreeViewDragAdapter(viewer);
        viewer.addDragSupport(ops, transfers, dragAdapter);
        TreeViewDropAdapter dropAdapter = new TreeViewDropAdapter(viewer);
        // With feedback off, the drop shows no insert-before or insert-after positions, only the
        // item under the cursor.
        dropAdapter.setFeedbackEnabled(false);
        viewer.addDropSupport(ops | DND.DROP_DEFAULT, transfers, dropAdapter);
        dragDetectListener = new Listener() {
            public void handleEvent(Event event) {
                dragDetected = true;
            }
        };
        // Marks the start of a drag so that a pending link run skips bringing an editor to the
        // top.
        viewer.getControl().addListener(SWT.DragDetect, dragDetectListener);
    }
}
