package com.sap.sdb.tools.ui.dialogs;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.treeview.TreeViewContentProvider;
import com.sap.sdb.tools.ui.treeview.TreeViewLabelProvider;
import com.sap.sdb.tools.ui.treeview.TreeViewSubTreeViewerFilter;

import java.util.ArrayList;

import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;

/**
 * Composite with a tree view for selecting a parent folder resource.
 */ 
public class TreeViewSelectionGroup extends Composite {

	/** The event listener for selection changes. */
    private Listener listener;
    /** The tree viewer in this group. */
    private TreeViewer treeViewer;
    /** The selected resource. */
    private IResource selectedResource;
    
	/**
	 * Constructor for TreeViewSelectionGroup.
	 * @param parent SWT composite.
	 * @param style SWT style.
	 * @param listener Event listener.
	 * @param root Root resource for the tree view.
	 * @param current The current selection of resource.
	 */
	public TreeViewSelectionGroup(Composite parent, int style, Listener listener, IResource root, IResource current) {
		// Same as the full constructor but without a filter.
		this(parent, style, listener, root, current, null);
	}

	/**
	 * Constructor for TreeViewSelectionGroup.
	 * @param parent SWT composite.
	 * @param style SWT style.
	 * @param listener Event listener.
	 * @param root Root resource for the tree view.
	 * @param current The current selection of resource.
	 * @param filter The Tree Viewer Filter used in this group.
	 */
	public TreeViewSelectionGroup(Composite parent, int style, Listener listener, IResource root, IResource current, TreeViewSubTreeViewerFilter filter) {
		super(parent, style);
		this.listener = listener;
		
		GridLayout gridLayout = new GridLayout();
		setLayout(gridLayout);

		// Create the description text
		Label labelParentFolder= new Label(this, SWT.NONE);
		labelParentFolder.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL));
		labelParentFolder.setText("Select the parent folder:");	

		treeViewer = new TreeViewer(this, SWT.BORDER);
		Tree tree = treeViewer.getTree();
		GridData gridData = new GridData(GridData.FILL_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL);
		tree.setLayoutData(gridData);
		treeViewer.setContentProvider(new TreeViewContentProvider());
		treeViewer.setLabelProvider(
			new DecoratingLabelProvider(
				new TreeViewLabelProvider(), 
				PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator()));

		// When current is null, root is used instead; both must not be null, since current is
		// dereferenced below.
		if (current == null) {
			current = root;
		}
		
		// add filter if any
		if(filter != null) {
			// If the filter would hide the starting resource, selection starts at the filter's
			// root instead. Otherwise setCurrent would target an element the tree never shows.
			if (!filter.select(treeViewer, current.getParent(), current))
			{
				current = filter.getRoot();
			}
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
						if(treeViewer.getExpandedState(item))
							treeViewer.collapseToLevel(item, 1);
						else
							treeViewer.expandToLevel(item, 1);
						
					}
				}
			}
		);
		
		// The input is set before setCurrent so the ancestors and the target exist in the viewer.
		treeViewer.setInput(root);
		setCurrent(current);
	}

    /**
     * Handles the resource selection changed in the tree view.
     * @param event The selection changed event.
     */
    protected void handleSelectionChanged(SelectionChangedEvent event) {
		// Retrieve the newly-selected resources
		IStructuredSelection selection = (IStructuredSelection) event.getSelection();
		// This is null when the selection is empty. Elements are assumed to be IResource.
		selectedResource = (IResource) selection.getFirstElement();	    	

		// Report the selection to the listener
		if (listener != null) {
				Event changeEvent = new Event();
				changeEvent.type = SWT.Selection;
				// The listener receives SWT.Selection from this composite, not from the inner
				// tree.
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
     * Ancestors are collected from the nearest one outward and inserted at the front, so expansion
     * runs top-down before the target is selected and revealed.
     */
    private void setCurrent(IResource current) {
    	ArrayList itemsToExpand = new ArrayList();
    	IResource parent = current.getParent();
    
    	while (parent != null) {
    		itemsToExpand.add(0, parent);
    		parent = parent.getParent();
    		
    	}
						
		treeViewer.setExpandedElements(itemsToExpand.toArray());
		treeViewer.setSelection(new StructuredSelection(current), true);
    }
    
    /**
     * This is null until the tree reports a selection.
     */
    public IResource getSelectedResource() {
    	return selectedResource;
    }
    
    public void expandAll(){
    	treeViewer.expandAll();
    }
    
    public void collapseAll(){
    	treeViewer.collapseAll();
    }
}
