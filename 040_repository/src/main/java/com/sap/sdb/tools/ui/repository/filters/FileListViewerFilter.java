package com.sap.sdb.tools.ui.repository.filters;

import com.sap.sdb.tools.resources.repository.impl.RepLog;
import com.sap.sdb.tools.resources.repository.impl.RepositoryFile;
import com.sap.sdb.tools.resources.repository.impl.RepositoryGenerellCollection;
import com.sap.sdb.tools.resources.repository.impl.RepositoryLocalConnectRoot;
import com.sap.sdb.tools.resources.repository.impl.RepositoryLocalFolderContainer;
import com.sap.sdb.tools.resources.repository.impl.RepositoryLocalFolderRoot;
import com.sap.sdb.tools.resources.repository.impl.RepositoryRemoteConnectRoot;
import com.sap.sdb.tools.resources.usermanagement.impl.Landscape;
import com.sap.sdb.tools.ui.repository.RepositoryLandscapeExtension;
import com.sap.sdb.tools.ui.repository.RepositoryMyRepositoryExtension;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * FileListViewerFilter is the ViewerFilter for the FileDialog
 */
public class FileListViewerFilter extends 
     ViewerFilter 
{
    
    /**
     * Constructor
     * 
     * @param extension String
     *
     */
    public FileListViewerFilter( //
            final String extension)
    {
        super();

        RepLog.getLogger().trace();
        // The stored extension always gets a leading dot, so pass it without one. "xml" becomes
        // ".xml", ".xml" becomes "..xml", and null becomes ".null".
        mFileExtension = "." + extension ;
    }

    /**
     * Tests whether the element should be included in the filtered set
     * 
     * @param viewer Viewer
     * @param parentElement Object
     * @param element Object
     * 
     * @return true, if the given element passes the filter
     *
     */
    public boolean select( //
            final Viewer viewer, //
            final Object parentElement, //
            final Object element)
    {
        // The wildcard test comes first, so with "*" every element passes, including elements of
        // types not listed below.
        RepLog.getLogger().trace();
        
        // all documents can be displayed 
        if( mFileExtension.equals(".*"))
                return true;
        // check for right file extension
        if( element instanceof RepositoryFile)
        {
            final RepositoryFile resource = (RepositoryFile)element;
            // This is a case-sensitive suffix test. With ".xml", "a.xml" passes but "a.XML" does
            // not. The container types accepted below keep the path to matching files visible.
            return (resource.getName().endsWith( mFileExtension) );
        }

        // for the Landscape root
        if( element instanceof RepositoryGenerellCollection)
            return true;

        // for own repository root
        if( element instanceof RepositoryLocalFolderRoot)
            return true;
        
        // for own repository root
        if( element instanceof RepositoryLocalConnectRoot)
            return true;
        
        // for own repository root
        if( element instanceof RepositoryRemoteConnectRoot)
            return true;
        
        // for folder
        if( element instanceof RepositoryLocalFolderContainer)
            return true;

        // for own repository root
        if( element instanceof RepositoryMyRepositoryExtension)
            return true;
        
        // for landscape extension pages 
        if( element instanceof RepositoryLandscapeExtension)
            return true;


        // for identity collection
        if( element instanceof Landscape)
            return true;
        // Elements of any other type are hidden unless the extension is "*".
        return false;
    }

    /**
     * This method is to return the attribute <b>mFileExtension</b>.
     * 
     * @return String
     *
     */
    public String getFileExtension()
    {
        RepLog.getLogger().trace();
        return mFileExtension; 
    }

    /**
     * This method is to set the attribute <b>mFileExtension</b>.
     * 
     * @param extension String
     *
     */
    public void setFileExtension( //
            final String extension)
    {
        RepLog.getLogger().trace();
        // The same rule as the constructor applies here: a dot is prepended, and "*" shows every
        // element.
        mFileExtension = "." + extension ;  
    }

    /**
     * Private attribute <b>mFileExtension</b>
     *
     */
    private String mFileExtension;
}
