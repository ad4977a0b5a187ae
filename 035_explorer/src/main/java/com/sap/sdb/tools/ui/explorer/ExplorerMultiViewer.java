/*
 * Wraps a MultiViewer of tree-viewer panes and presents them to the workbench as a single
 * selection provider and selection target. There is one pane here, because getViewerCount returns
 * 1. Tree selection changes, focus changes and input changes in each pane all go through
 * setSelection, which stores a structured selection and notifies the registered listeners. Each
 * pane's header label and image follow that pane's input. Linking, reveal, action-bar updates and
 * disposal are passed on to every pane. createContent also subscribes to the shared label
 * provider, to workspace resource events and to the font registry, and a dispose listener removes
 * those subscriptions again.
 */
package com.sap.sdb.tools.ui.explorer;

import com.sap.sdb.tools.resources.base.BaseResourcesPlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceEvent;
import com.sap.sdb.tools.resources.base.IResourceEventListener;
import com.sap.sdb.tools.ui.UIPlugin;
import com.sap.sdb.tools.ui.actions.IToggleLinkingAdapter;
import com.sap.sdb.tools.ui.treeview.IInputChangedListener;
import com.sap.sdb.tools.ui.treeview.InputChangedEvent;
import com.sap.sdb.tools.ui.treeview.TreeViewTreeViewer;
import com.sap.sdb.tools.ui.widgets.MultiViewer;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.part.ISetSelectionTarget;

public class ExplorerMultiViewer extends Composite implements ISetSelectionTarget, ISelectionProvider, IToggleLinkingAdapter {

	// font of the explorer panes 
	private static final String PREF_EXPLORERVIEW_FONT = "com.sap.sdb.tools.ui.explorerview.font"; //$NON-NLS-1$

	/**
	 * Owning view part: each tree viewer is built with it, and each header context menu is
	 * registered with its site.
	 */
	private IViewPart part;
	private MultiViewer multiViewer;
	/**
	 * Holds one menu manager per pane, sized once in initContextMenus from the viewer count at
	 * that moment.
	 */
	private MenuManager[] menuManager = null;
	/**
	 * Listeners that fireSelectionChanged calls, in the order the list returns them.
	 */
	private ListenerList selectionChangedListeners = new ListenerList();
	/**
	 * The last selection given to setSelection; it is never null, because non-structured input is
	 * stored as EMPTY.
	 */
	private IStructuredSelection currentSelection = StructuredSelection.EMPTY;
	/**
	 * Panes read this flag back through the isLinkingEnabled override in createTreeViewTreeViewer.
	 */
	private boolean linkingEnabled = false;
	public ExplorerMultiViewer(Composite parent, int style, IViewPart part) {
		super(parent, style);
		this.part = part;
		// This call must come after part is assigned, because createTreeViewTreeViewer and
		// initContextMenus both read part.
		createContent();
	}
	public TreeViewTreeViewer getViewer(int index) {
		// The cast holds because createViewerControl, overridden in createContent, returns a
		// TreeViewTreeViewer for each index.
		return (TreeViewTreeViewer)multiViewer.getViewerControl(index);
	}
	public TreeViewer getTreeViewer(int index) {
		return getViewer(index).getTreeViewer();
	}
	public IResource getInput(int index) {
		return getViewer(index).getInput();
	}
	public void setInput(int index, IResource resource) {
		// The header text and image are set from the resource before the pane itself receives it.
		setViewerItem(index, resource);
		getViewer(index).setInput(resource);
	}
	public void setHome(int index, IResource resource) {
		getViewer(index).setHome(resource);
	}
	public void updateActionBars(IStructuredSelection selection) {
		for (int i=0; i<getViewerCount(); i++) {
			getViewer(i).updateActionBars(selection);
		}
	}
	public int getCurrentIndex() {
		return multiViewer.getCurrentIndex();
	}
	public void setVisible(int index, boolean visible) {
		multiViewer.setVisible(index, visible);
	}
	public int[] getWeights() {
		return multiViewer.getWeights();
	}
	public void setWeights(int[] weights) {
		multiViewer.setWeights(weights);
	}

	public void editorActivated(IEditorPart editor) {
		// While linking is off, editor activations are dropped here and never reach the panes.
		if (linkingEnabled == false) return;
		for (int i=0; i<getViewerCount(); i++) {
			getViewer(i).editorActivated(editor);
		}
	}

	protected int getViewerCount() {
		// Pane count: MultiViewer asks for it through the override in createContent, and every
		// loop in this class, plus the size of the menu array, follows it.
		return 1;
	}

	/**
	 * 
	 * @see org.eclipse.ui.part.ISetSelectionTarget#selectReveal(org.eclipse.jface.viewers.ISelection)
	 */
	public void selectReveal(ISelection selection) {
		for (int i=0; i<getViewerCount(); i++) {
			getViewer(i).selectReveal(selection);
		}
	}

	/**
	 * Returns true if linking with the active editor is enabled, and false otherwise
	 */
	public boolean isLinkingEnabled() {
		return linkingEnabled;
	}
	
	/**
	 * Enables or disables linking to active editor
	 */
	public void setLinkingEnabled(boolean enabled) {
		// The flag is stored before the panes are told, and panes also read it back through their
		// isLinkingEnabled override.
		linkingEnabled = enabled;
		for (int i=0; i<getViewerCount(); i++) {
			getViewer(i).setLinkingEnabled(enabled);
		}
	}

	/**
	 * @see org.eclipse.jface.viewers.ISelectionProvider#addSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
	 */
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		selectionChangedListeners.add(listener);
	}

	/**
	 * @see org.eclipse.jface.viewers.ISelectionProvider#getSelection()
	 */
	public ISelection getSelection() {
		return currentSelection;
	}

	/**
	 * @see org.eclipse.jface.viewers.ISelectionProvider#removeSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
	 */
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		selectionChangedListeners.remove(listener);
	}

	/**
	 * @see org.eclipse.jface.viewers.ISelectionProvider#setSelection(org.eclipse.jface.viewers.ISelection)
	 */
	public void setSelection(ISelection selection) {
		// Any other selection, null included, becomes EMPTY, so getSelection never hands out null.
		if (selection instanceof IStructuredSelection) {
			currentSelection = (IStructuredSelection)selection;
		} else {
			currentSelection = StructuredSelection.EMPTY;
		}
		// Listeners are notified on every call, even when the new selection equals the previous
		// one.
		fireSelectionChanged(new SelectionChangedEvent(this, getSelection()));
	}

	protected void createContent() {

		// initializing The layout
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0; 
        setLayout(layout);
        
		// The anonymous MultiViewer asks this class for the pane count and for each pane control,
		// so a subclass overriding getViewerCount or createTreeViewTreeViewer changes the panes
		// that get built.
		multiViewer = new MultiViewer(this, SWT.NONE) {
			protected int getViewerCount() {
				return ExplorerMultiViewer.this.getViewerCount();
			}
			protected Control createViewerControl(int index, Composite parent) {
				return createTreeViewTreeViewer(index, parent);
			}
		};
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		multiViewer.setLayoutData(gd);

		final ILabelProviderListener labelListener = new ILabelProviderListener() {
			public void labelProviderChanged(LabelProviderChangedEvent event) {
				// On any label change, every header is redrawn from its pane's current input,
				// including panes whose resource did not change.
				for (int i=0; i<getViewerCount(); i++) {
					setViewerItem(i, getViewer(i).getInput());
				}
			}
		};
		UIPlugin.getLabelProvider().addListener(labelListener);

		// clears every viewer whose input is the resource of a type 4 event
		final IResourceEventListener resourceListener = new IResourceEventListener() {
			public void resourceEvent(IResourceEvent event) {
				if (event.getType() == IResourceEvent.RESOURCE_EVENT_REMOVE) {
					for (int i=0; i<getViewerCount(); i++) {
						// The input is checked for null before equals is called on it, because a
						// pane may have no input.
						if (getViewer(i).getInput() != null) {
							if (getViewer(i).getInput().equals(event.getResource())) {
								getViewer(i).setInput(null);
							}
						}
					}
				}
			}
		};
		BaseResourcesPlugin.getWorkspace().addResourceEventListener(resourceListener);
		
		// Must run after multiViewer exists, because each context menu is attached to a
		// MultiViewer header control.
		initContextMenus();
		
		final IPropertyChangeListener fontListener = new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				if (event.getProperty().equals(PREF_EXPLORERVIEW_FONT)) {
					for (int i=0; i<getViewerCount(); i++) {
						// Each pane receives whatever font is currently registered under the
						// preference key.
						getViewer(i).setFont(JFaceResources.getFont(PREF_EXPLORERVIEW_FONT));
					}
				}
			}
		};
		JFaceResources.getFontRegistry().addListener(fontListener);
		
		// The shared label provider, workspace and font registry drop these listeners when this
		// composite is disposed, also when only its parent is.
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				UIPlugin.getLabelProvider().removeListener(labelListener);
				BaseResourcesPlugin.getWorkspace().removeResourceEventListener(resourceListener);
				JFaceResources.getFontRegistry().removeListener(fontListener);
			}
		});
		
	}
	
	public boolean setFocus() {
		// Focus always goes to pane 0, whatever getCurrentIndex reports.
		return getViewer(0).setFocus();
	}
	
	public void dispose() {
		// Panes are disposed explicitly before the composite, but only when this override runs;
		// disposal through the parent does not call it.
		for (int i=0; i<getViewerCount(); i++) {
			getViewer(i).dispose();
		}
		super.dispose();
	}
	
	private void initContextMenus() {
		// The array is sized once, so a later change in the viewer count is not reflected here.
		menuManager = new MenuManager[getViewerCount()];
		for (int i=0; i<getViewerCount(); i++) {
			final int index = i;
			menuManager[index] = new MenuManager();
			// The menu is emptied on each showing and rebuilt in menuAboutToShow, so its entries
			// always match the pane's current context.
			menuManager[index].setRemoveAllWhenShown(true);
			menuManager[index].addMenuListener(new IMenuListener() {
				public void menuAboutToShow(IMenuManager manager) {
					// Opening a header menu focuses that header and makes the pane's input the
					// shared selection (EMPTY when there is none), so the actions filled in next
					// act on the pane root rather than on a tree item.
					multiViewer.getHeaderControl(index).setFocus();
					IResource input = getViewer(index).getInput();
					setSelection(input != null ? new StructuredSelection(input) : StructuredSelection.EMPTY);
					getViewer(index).getActionGroup().setContext(new ActionContext(getSelection()));
					getViewer(index).getActionGroup().fillContextMenu(menuManager[index]);
				}
			});
			Menu menu = menuManager[index].createContextMenu(multiViewer.getHeaderControl(index));
			multiViewer.getHeaderControl(index).setMenu(menu);
			// Registered with this composite as the selection provider, so site menu contributions
			// see the selection that was just set.
			part.getSite().registerContextMenu(menuManager[index], this);
		}
	}

	protected void fireSelectionChanged(final SelectionChangedEvent event) {
		// Listeners are copied out first; each call is wrapped in SafeRunnable so that one failing
		// listener is handled and the remaining ones still run.
		Object[] listeners = selectionChangedListeners.getListeners();
		for (int i = 0; i < listeners.length; ++i) {
			final ISelectionChangedListener l = (ISelectionChangedListener) listeners[i];
			SafeRunnable.run(new SafeRunnable() {
				public void run() {
					l.selectionChanged(event);
				}
			});
		}
	}

	protected TreeViewTreeViewer createTreeViewTreeViewer(final int index, Composite parent) {
		TreeViewTreeViewer viewer =
			new TreeViewTreeViewer(parent, SWT.NONE, part) {
				protected ISelectionProvider getSelectionProvider() {
					return ExplorerMultiViewer.this;
				}
				public boolean isLinkingEnabled() {
					return ExplorerMultiViewer.this.isLinkingEnabled();
				}
			};
		// Sets the starting font; later changes arrive through fontListener in createContent.
		viewer.setFont(JFaceResources.getFont(PREF_EXPLORERVIEW_FONT));
		viewer.getTreeViewer().addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// The pane is made current before its selection is published, so listeners calling
				// getCurrentIndex see the pane that changed.
				multiViewer.setCurrentIndex(index);
				setSelection(event.getSelection());
			}
		});
		viewer.getTreeViewer().getTree().addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				// Gaining focus republishes that tree's existing selection, so moving between
				// panes updates listeners without any new click.
				multiViewer.setCurrentIndex(index);
				setSelection(getTreeViewer(index).getSelection());
			}
			public void focusLost(FocusEvent e) {}
		});
		viewer.addInputChangedListener(new IInputChangedListener() {
			public void inputChanged(InputChangedEvent event) {
				// Any input that is not an IResource, null included, clears the header text and
				// image.
				if (event.getNewInput() instanceof IResource) {
					setViewerItem(index, (IResource)event.getNewInput());
				} else {
					setViewerItem(index, null);
				}
				// After an input change, that pane's tree selection becomes the shared selection.
				setSelection(((TreeViewer)event.getSource()).getSelection());
			}
		});
		return viewer;
	}
	
	private Image getImage(IResource resource) {
		return UIPlugin.getLabelProvider().getImage(resource);
	}

	private void setViewerItem(int index, IResource resource) {
		// Returns at once if this composite or the MultiViewer is disposed, so listener callbacks
		// arriving late change no disposed widget.
		if (isDisposed()) return;
		if (multiViewer.isDisposed()) return;
		if (resource != null) {
			multiViewer.setText(index, resource.getLabel());
			multiViewer.setImage(index, getImage(resource));
		} else {
			// No resource means an empty title and no image.
			multiViewer.setText(index, ""); //$NON-NLS-1$
			multiViewer.setImage(index, null);
		}
	}

}
