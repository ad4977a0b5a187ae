/*
 * Editor input for catalog folders and catalog objects. It carries the SQL session, the
 * user-management database, an optional catalog object descriptor, and an optional repository file
 * or workspace file. equals decides which inputs count as the same: a repository file, then
 * resource plus catalog object mode, then resource alone against other resource inputs. The
 * setters let the owning editor swap the session, database, descriptor or backing file after the
 * input is created.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.catalog.ICatalogFolder;
import com.sap.sdb.tools.resources.catalog.ICatalogObject;
import com.sap.sdb.tools.resources.repository.IRepositoryFile;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseCommon;
import com.sap.sdb.tools.ui.database.editors.DatabaseEditorInput;
import com.sap.sdb.tools.ui.editors.ResourceEditorInput;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBCatalogObject;
import com.sap.sdb.tools.usermanagement.UM_DatabaseCommon;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import org.eclipse.core.resources.IFile;

public class CatalogEditorInput extends DatabaseEditorInput
{
	private IRepositoryFile m_repository_file;
	private MaxDBCatalogObject m_maxDBCatalogObject;
	private UM_SessionSQL m_session;
	private UM_DatabaseCommon m_database;
	private IFile m_file;
	
	public CatalogEditorInput(UM_SessionSQL session, ICatalogFolder resource) 
	{
		// The first two constructors take both database forms from the resource: the
		// IDatabaseCommon goes to the superclass and the user-management database is kept here.
		// The third constructor lets the caller supply each one separately.
		super( null, resource.getDatabase(), resource);
		m_database = resource.getUMDatabase();
		// A folder input has no catalog object. In equals, two such inputs with the same resource
		// therefore compare false, and each equals only itself.
		m_maxDBCatalogObject = null;
		m_session = session;
	}
	
	public CatalogEditorInput(UM_SessionSQL session, ICatalogObject resource, MaxDBCatalogObject catalogObject) 
	{
		super( null, resource.getDatabase(), resource);
		m_database = resource.getUMDatabase();
		m_maxDBCatalogObject = catalogObject;
		m_session = session;
	}
	
	public CatalogEditorInput(UM_SessionSQL session, UM_DatabaseCommon dataBase , IDatabaseCommon resourceDatabase, ICatalogObject resource, MaxDBCatalogObject catalogObject) 
	{
		super( null, resourceDatabase, resource);
		m_database = dataBase;
		m_maxDBCatalogObject = catalogObject;
		m_session = session;
	}
	public UM_DatabaseCommon getDatabase()
	{
		return m_database;
	}
	/**
	 * @param dataBase The database to set.
	 */
	public void setDatabase(UM_DatabaseCommon dataBase)
	{
		m_database = dataBase;
	}
	/**
	 * @return Returns the host and database name, or the resource label if there is no database.
	 */
	public String getToolTipText()
	{
		if ( m_database != null )
		{
			// Host label h1 and database DB1 give the tool tip "h1:DB1".
			return CorePlugin.getHostLabel(m_database.getNodeName()) + ":" + m_database.getName(); //$NON-NLS-1$	
		}
		else
			return getResource().getLabel();
	}
	/**
	 * @return Returns m_maxDBCatalogObject.
	 */
	public MaxDBCatalogObject getMaxDBCatalogObject()
	{
		return m_maxDBCatalogObject;
	}
	/**
	 * @param catalogObject The maxDBCatalogObject to set.
	 */
	public void setMaxDBCatalogObject(MaxDBCatalogObject catalogObject)
	{
		m_maxDBCatalogObject = catalogObject;
	}
	@Override
	public boolean equals(Object obj) 
	{
		if (this == obj)
			return true;
		if (obj instanceof CatalogEditorInput) 
		{
			CatalogEditorInput other = (CatalogEditorInput) obj;
			// When either input has a repository file set, the repository files alone decide,
			// and resources and catalog objects are not compared.
			if (other.m_repository_file != null || m_repository_file != null)
			{
				// If only one side has a repository file, the result is false. If both have one,
				// the files' own equals decides.
				return other.m_repository_file != null && other.m_repository_file.equals(m_repository_file);
			}
			else
			{
				if ( getResource().equals(other.getResource()))
				{
				    MaxDBCatalogObject catObj = this.getMaxDBCatalogObject();
				    MaxDBCatalogObject otherCatObj = other.getMaxDBCatalogObject();
				    // Same resource with the same catalog object mode gives true. If either side
				    // lacks a catalog object, the branches below give false.
				    if ( catObj != null && otherCatObj != null )
				    {
				        return catObj.getMode() == otherCatObj.getMode();
				    }
				    else
				        if ( catObj == null && otherCatObj == null )
				            return false;
				        else
				            if ( catObj != null && otherCatObj == null )
				                return false;
				            else
				                if ( catObj == null && otherCatObj != null )
				                    return false;
				                else
				                    return true;
				}
			}
			// Reached when the resources differ.
			return false;
		}
		else
			if (obj instanceof ResourceEditorInput) 
        	{
				ResourceEditorInput other = (ResourceEditorInput) obj;
				// A plain resource input is matched on the resource alone; repository file and
				// catalog object are ignored.
				return getResource().equals(other.getResource());
        	}
		return false;
	}
	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.ui.editors.ResourceEditorInput#getRepositoryFile()
	 */
	public IRepositoryFile getRepositoryFile() 
	{
		return m_repository_file;
	}
	
	public void setRepositoryFile(IRepositoryFile repository_file, boolean setResourceName) 
	{
		m_repository_file = repository_file;
		// Passing true requires a non-null repository file, because its name is read to rename the
		// resource.
		if ( setResourceName )
			getResource().setName( m_repository_file.getName() );
	}
	/**
	 * @return Returns the m_session.
	 */
	public UM_SessionSQL getSQLSession()
	{
		return m_session;
	}

	/**
	 * @param session The session to set.
	 */
	public void setSQLSession(UM_SessionSQL session)
	{
		m_session = session;
	}
	
	public IResource getEditorLinkResource()
	{
	    return getResource();
	}

	public void setFile(IFile file, boolean setResourceName) throws Exception
	{
		m_file = file;
		// As with setRepositoryFile, passing true needs a non-null file.
		if ( setResourceName )
			getResource().setName( m_file.getName() );
	}
	
	public IFile getFile()
	{
		return m_file;
	}
}
