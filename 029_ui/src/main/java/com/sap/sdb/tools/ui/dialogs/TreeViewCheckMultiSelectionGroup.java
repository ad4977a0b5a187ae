/*
 * Shows a tree of resources under a given root with a checkbox on each node. It spreads every
 * check change down to all descendants and up through the ancestors, graying any node whose
 * children are only partly checked. Two sets change this: protected resources stay checked when an
 * uncheck pass reaches them, and disabled resources stay unchecked. User selection and user check
 * changes both reach one SWT Listener as SWT.Selection events. Add resources to these sets before
 * calling setCheckedElement(s) or setDisabledElements, because propagation reads the sets at call
 * time.
 */
package com.sap.sdb.tools.ui.dialogs;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.treeview.TreeViewContentProvider;
import com.sap.sdb.tools.ui.treeview.TreeViewLabelProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;

public class TreeViewCheckMultiSelectionGroup extends Composite {
	/** The event listener for selection changes. */
    private Listener listener;
    /** The tree viewer in this group. */
    private CheckboxTreeViewer treeViewer;
    /** The selected resource. */
    private IResource selectedResource;
    
    /**
     * Resources that an uncheck pass leaves checked and ungrayed; membership uses Vector.contains,
     * so equals() decides.
     */
    private Vector mProtectedResources;
    /**
     * Resources that a check pass leaves unchecked with their subtree untouched, and that an
     * uncheck pass leaves grayed; ancestor gray calculations skip them.
     */
    private Vector mDisabledResources;
    
	/**
	 * Constructor for TreeViewCheckMultiSelectionGroup.
	 * @param parent SWT composite.
	 * @param style SWT style.
	 * @param listener Event listener.
	 * @param root Root resource for the tree view.
	 * @param current The current selection of resource.
	 * @param label The decription of the tree view.
	 */
	public TreeViewCheckMultiSelectionGroup(Composite parent, GridData gridData, int style, Listener listener, IResource root, IResource current, String label) {
		// Delegates with a null filter, so no ViewerFilter is installed.
		this(parent, gridData, style, listener, root, current, null, label);
		mProtectedResources = new Vector();
		mDisabledResources = new Vector();
	}

	/**
	 * Constructor for TreeViewCheckMultiSelectionGroup.
	 * @param parent SWT composite.
	 * @param style SWT style.
	 * @param listener Event listener.
	 * @param root Root resource for the tree view.
	 * @param current The current selection of resource.
	 * @param filter The Tree Viewer Filter used in this group.
	 */
	public TreeViewCheckMultiSelectionGroup(Composite parent, GridData gridData, int style, Listener listener, IResource root, IResource current, ViewerFilter filter, String label) {
		super(parent, style);
		this.listener = listener;
		mProtectedResources = new Vector();
		mDisabledResources = new Vector();

		GridLayout gridLayout = new GridLayout();
		setLayout(gridLayout);

		// Create the description text
		if (label!=null && !label.equals("")) {
			Label labelParentFolder = new Label(this, SWT.NONE);
			labelParentFolder.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL));
			labelParentFolder.setText(label);
		}
		
		// The caller's style is added both to the composite and to the tree viewer.
		treeViewer = new CheckboxTreeViewer(this, SWT.CHECK | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | style);
		Tree tree = treeViewer.getTree();
		tree.setLayoutData(gridData);
		treeViewer.setContentProvider(new TreeViewContentProvider());
		treeViewer.setLabelProvider(
			new DecoratingLabelProvider(
				new TreeViewLabelProvider(), 
				PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator()));

		// A null current falls back to root, so setCurrent always gets an element; root itself
		// must be non-null because setCurrent calls getParent on it.
		if (current == null) {
			current = root;
		}
		
		// add filter if any
		if(filter != null) {
			treeViewer.addFilter(filter);
		}
		
		treeViewer.addSelectionChangedListener( new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				handleSelectionChanged(event);
			}
		});
		
		treeViewer.addDoubleClickListener(
			new IDoubleClickListener() {
				public void doubleClick(DoubleClickEvent event) {
					ISelection selection = event.getSelection();
					if (selection instanceof IStructuredSelection) {
						Object item = ((IStructuredSelection)selection).getFirstElement();
						// Double-click opens or closes one level of the first selected element.
						if(treeViewer.getExpandedState(item))
							treeViewer.collapseToLevel(item, 1);
						else
							treeViewer.expandToLevel(item, 1);
						
					}
				}
			}
		);
		
		treeViewer.addCheckStateListener( new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				Object element = event.getElement();
				// Propagation runs before the listener is told, so a listener calling
				// getSelectedResources sees the whole updated tree.
				changeCheckState (element, event.getChecked());
				handleCheckStateChanged(event);
			}			
		});
		
		// The input must be set before setCurrent, or there are no tree items to expand and
		// select.
		treeViewer.setInput(root);
		setCurrent(current);
	}
	
	/**
	 * Propagates a check state change to the children and parents of the element,
	 * keeping protected resources checked and disabled resources grayed.
	 */
	private void changeCheckState(Object element, boolean checked) {
		// Elements that are not IResource are ignored.
		if (element instanceof IResource) {
			// A grayed element counts as a check even if the event reports unchecked, so clicking
			// a partly checked node checks its whole subtree rather than clearing it.
			if (checked || treeViewer.getGrayed(element)) {
				IResource resource = (IResource)element;
				if (!mDisabledResources.contains(resource)) {
					IResource[] elements = resource.getChildren();
					for (int i=0;i<elements.length;i++) {
						IResource subResource = elements[i];
						// Children are checked first, so the ancestor pass below reads their final
						// states.
						changeCheckState (subResource, true);
					}
				
					treeViewer.setChecked(resource, true);
					treeViewer.setGrayed(resource, false);
					resource = resource.getParent ();
					// Every ancestor up to the top is checked, and grayed if any non-disabled
					// child is gray or its children are mixed. Example: children A checked and B
					// disabled and unchecked means B does not count as unselected, so the parent
					// is checked but not gray.
					while (resource!=null) {
						elements = resource.getChildren();
						treeViewer.setChecked(resource, true);
						boolean atLeastOneGreyed = false;
						boolean atLeastOneUnselected = false;
						boolean atLeastOneSelected = false;
						for (int i=0;i<elements.length;i++) {
							IResource subResource = elements[i];
							
							if (treeViewer.getChecked(subResource)) {
								treeViewer.setChecked (resource, true);
								atLeastOneSelected = true;
							}
							else if (!mDisabledResources.contains(subResource))
								atLeastOneUnselected = true;
							if (treeViewer.getGrayed(subResource) && !mDisabledResources.contains(subResource))
								atLeastOneGreyed = true;
						}
						treeViewer.setGrayed(resource, atLeastOneGreyed ? true : (atLeastOneUnselected && atLeastOneSelected));
						resource = resource.getParent();
					}
				}
				else {
					// A disabled resource refuses the check, and its children are left as they
					// were.
					treeViewer.setChecked(resource, false);
				}
			}
			else {
				IResource resource = (IResource)element;
				
				IResource[] elements = resource.getChildren();
				for (int i=0;i<elements.length;i++) {
					IResource subResource = elements[i];					
					// Clearing the subtree first means protected descendants are re-checked and
					// disabled ones grayed before this node is rated.
					changeCheckState (subResource, checked);
				}

				if(mProtectedResources.contains(resource)) {
					treeViewer.setChecked(resource, true);
					treeViewer.setGrayed(resource, false);
				}
				else if(mDisabledResources.contains(resource)) {
					treeViewer.setChecked(resource, false);
					treeViewer.setGrayed(resource, true);
				}
				else {
					treeViewer.setChecked(resource, false);
					treeViewer.setGrayed(resource, false);
				}
				
				// The node's own state is rebuilt from its children. Here any unchecked child,
				// disabled or not, counts as unselected. Example: a protected child that stays
				// checked plus a plain unchecked child leave this node checked and gray.
				boolean atLeastOneGreyed = false;
				boolean atLeastOneUnselected = false;
				boolean atLeastOneSelected = false;
				for (int i=0;i<elements.length;i++) {
					IResource subResource = elements[i];
					
					if (treeViewer.getChecked(subResource)) {
						treeViewer.setChecked (resource, true);
						atLeastOneSelected = true;
					}
					else {
						atLeastOneUnselected = true;
					}
					if (treeViewer.getGrayed(subResource) && !mDisabledResources.contains(subResource))
						atLeastOneGreyed = true;
				}
				// A disabled node stays gray whatever its children are.
				if (!mDisabledResources.contains(resource))
					treeViewer.setGrayed(resource, atLeastOneGreyed ? true : (atLeastOneUnselected && atLeastOneSelected));
				else
					treeViewer.setGrayed(resource, true);
				
				// Update the checked parents only
				resource = resource.getParent();
				// The walk stops at the first ancestor that is not checked, and anything above it
				// is left unchanged. Each visited ancestor is unchecked, then checked again only
				// if some child is still checked.
				while (resource!=null && treeViewer.getChecked(resource)) {
					elements = resource.getChildren();
					treeViewer.setChecked(resource, false);
					atLeastOneGreyed = false;
					atLeastOneUnselected = false;
					atLeastOneSelected = false;
					for (int i=0;i<elements.length;i++) {
						IResource subResource = elements[i];
						
						if (treeViewer.getChecked(subResource)) {
							treeViewer.setChecked (resource, true);
							atLeastOneSelected = true;
						}
						else if (!mDisabledResources.contains(subResource)) {
							atLeastOneUnselected = true;
						}
						if (treeViewer.getGrayed(subResource) && !mDisabledResources.contains(subResource))
							atLeastOneGreyed = true;
					}
					treeViewer.setGrayed(resource, atLeastOneGreyed ? true : (atLeastOneUnselected && atLeastOneSelected));
					resource = resource.getParent();
				}				
			}
		}
	}
		
    /**
     * Handles the resource selection changed in the tree view.
     * @param event The selection changed event.
     */
    protected void handleSelectionChanged(SelectionChangedEvent event) {
		// Retrieve the newly-selected resources
		IStructuredSelection selection = (IStructuredSelection) event.getSelection();
		// Selections are assumed to hold IResource elements; an empty selection stores null.
		selectedResource = (IResource) selection.getFirstElement();	    	

		// Selection and check changes reach the listener with the same event type, so the listener
		// must query this group to tell them apart.
		if (listener != null) {
				Event changeEvent = new Event();
				changeEvent.type = SWT.Selection;
				changeEvent.widget = this;
				listener.handleEvent(changeEvent);			
		}
    }
	
	/**
	 * Occurs when the check box is selected or deselected for a certain resource
	 * @param	event	The check change state info
	 */
	protected void handleCheckStateChanged(CheckStateChangedEvent event) {
		if (listener != null) {
				Event changeEvent = new Event();
				changeEvent.type = SWT.Selection;
				changeEvent.widget = this;
				listener.handleEvent(changeEvent);			
		}		
	}
    
	public void dispose() {
		super.dispose();
	}

	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

    /**
     * Builds the ancestor chain with the root first by inserting each parent at index 0. Example:
     * current c under b under a gives [a, b]. The chain is expanded and c is then selected and
     * revealed. That selection fires the viewer's selection listener, which sets selectedResource
     * during construction.
     */
    private void setCurrent(IResource current) {
    	List itemsToExpand = new ArrayList();
    	IResource parent = current.getParent();
    
    	while (parent != null) {
    		itemsToExpand.add(0, parent);
    		parent = parent.getParent();
    		
    	}
						
		treeViewer.setExpandedElements(itemsToExpand.toArray());
		treeViewer.setSelection(new StructuredSelection(current), true);
    }
    
    public void setCheckedElement(Object obj, boolean isChecked) {
    	// Sets the viewer state directly, then propagates. Programmatic changes never reach the
    	// listener, because only user check events call handleCheckStateChanged.
    	treeViewer.setChecked(obj, isChecked);
    	changeCheckState(obj, isChecked);
    }
    
    public void setCheckedElements(Vector v, boolean isChecked) {
    	if(v!=null) {
	    	Iterator iter = v.iterator();
	    	while(iter.hasNext()) {
	    		Object and = iter.next();
	    		// Elements are handled in order, so each one sees the tree as the earlier ones
	    		// left it.
	    		changeCheckState(and, isChecked);
	    	}
    	}
    }
    
    /**
     * This only runs an uncheck pass and does not add to mDisabledResources. Elements are grayed
     * as disabled only if they were first added with addDisabledResource.
     */
    public void setDisabledElements(Vector v) {
    	if(v!=null) {
	    	Iterator iter = v.iterator();
	    	while(iter.hasNext()) {
	    		Object obj = iter.next();
	    		changeCheckState(obj, false);
	    	}
    	}
    }
    public Object[] getSelectedResources() {
    	// Returns every checked node, including grayed partial ones and protected ones.
    	return treeViewer.getCheckedElements();
    }
    
    public IResource getSelectedResource() {
    	return selectedResource;
    }
    
    public void addProtectedResource(IResource obj) {
    	mProtectedResources.add(obj);
    }
    
    public void addDisabledResource(IResource obj) {
    	mDisabledResources.add(obj);
    }
    
    public void addSelectionChangedListener(ISelectionChangedListener listener) {
    	
    }
    
    public void expandAll(){
    	treeViewer.expandAll();
    }
    
    public void collapseAll(){
    	treeViewer.collapseAll();
    }
    
}
