package com.sap.sdb.tools.ui.repository.filters;

import com.sap.sdb.tools.resources.repository.impl.RepLog;
import com.sap.sdb.tools.resources.repository.impl.RepositoryInstancesTreeResource;
import com.sap.sdb.tools.resources.repository.impl.RepositoryInstancesTreeRoot;
import com.sap.sdb.tools.ui.treeview.TreeViewSubTreeViewerFilter;

import org.eclipse.jface.viewers.Viewer;

/**
 * RepositoryListViewerFilter
 */
public class RepositoryListViewerFilter extends 
            TreeViewSubTreeViewerFilter
{
    
    /**
     * Constructor
     *
     */
    public RepositoryListViewerFilter()
    {
        // The superclass receives null.
        super(null);
        RepLog.getLogger().trace();
    }

    /**
     * Tests if a TreeViewNodeObject is filtered out
     * 
     * @param viewer Viewer
     * @param parentElement Object
     * @param element Object
     * 
     * @return true, if the TreeViewNodeObject is not filtered out; otherwise, false
     *
     */
    public boolean select( //
            final Viewer viewer, //
            final Object parentElement, //
            final Object element)
    {
        RepLog.getLogger().trace();
        
        // Only instance tree roots and instance tree resources pass. Every other element is
        // hidden, and so is null, because instanceof is false for null.
        if( element instanceof RepositoryInstancesTreeRoot)
            return true;

        if( element instanceof RepositoryInstancesTreeResource)
            return true;
        
        
        return false;
    }
}
