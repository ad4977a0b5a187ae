/*
 * Stands in for a container whose descriptor could not be opened: it shows an error icon, reports
 * no children, and its lock and property operations do nothing. loadChildren is the retry path. It
 * copies the descriptor, marks the copy valid, and asks RepositoryResourceFactory to build a
 * normal container from it. If the new container's descriptor is valid, it is added to this node's
 * parent and this node is deleted. Otherwise the failure cause is written back onto this node's
 * own descriptor. testAttribute lets callers tell this node apart by the ResourceIsValid
 * attribute.
 */
package com.sap.sdb.tools.resources.repository.impl;

import com.sap.sdb.tools.jrs.api.IJrsContainerDescriptor;
import com.sap.sdb.tools.jrs.api.JrsAuthorizationRequiredException;
import com.sap.sdb.tools.jrs.api.JrsContainerCreationFailedException;
import com.sap.sdb.tools.jrs.api.JrsInternalException;
import com.sap.sdb.tools.jrs.api.JrsMalformedURLException;
import com.sap.sdb.tools.jrs.api.JrsMultiStatusException;
import com.sap.sdb.tools.jrs.api.JrsResourceLockedException;
import com.sap.sdb.tools.jrs.api.JrsResourceNotFoundException;
import com.sap.sdb.tools.jrs.api.JrsSystemException;
import com.sap.sdb.tools.jrs.impl.JrsDocumentContainer;
import com.sap.sdb.tools.resources.repository.IRepositoryWebdavContainer;
import com.sap.sdb.tools.resources.repository.IRepositoryWebdavContainerInvalid;
import com.sap.sdb.tools.resources.repository.RepositoryResourceFactory;
import com.sap.sdb.tools.usermanagement.UM_RepositoryLocation;
import com.sap.sdb.tools.usermanagement.UM_RepositoryLocationDB;
import com.sap.sdb.webdav.client.Lock;

import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.progress.IElementCollector;
import org.eclipse.webdav.internal.kernel.DAVException;

public class RepositoryWebdavContainerInValid extends RepositoryResource implements IRepositoryWebdavContainer, IRepositoryWebdavContainerInvalid
{
	private IJrsContainerDescriptor container;
	protected String mAlias = null;
	protected boolean mSortDescending = false;
	

	public RepositoryWebdavContainerInValid(IJrsContainerDescriptor container, String repbasepath) throws JrsInternalException,
			JrsResourceNotFoundException, JrsContainerCreationFailedException, JrsSystemException,
			JrsMalformedURLException, JrsAuthorizationRequiredException
	{
		// Only the alias is read from the descriptor here; unlike the valid container, no root
		// collection is requested while constructing.
		super(container.getAlias(), null, repbasepath);
		RepLog.getLogger().trace();
		this.container = container;
	}
	
	
	public void setAuthentication(String user, String pwd)
	{
		super.setAuthentication(user, pwd);
	}
	
	/**
	 * Refresh is always allowed, even though the node never has children of its own.
	 */
	public boolean canRefresh()
	{
		return true;
	}

	public String getIcon()
	{
		RepLog.getLogger().trace();
		return "res://obj16/error";
	}


	public int getCategory()
	{
		return 1100;
	}

	public String getDetailsValue(int columnIndex)
	{
		RepLog.getLogger().trace();
		if(columnIndex==1)
		{
			return "";
		}

		else if(columnIndex==2)
		{
			return "";
		}

		else if(columnIndex==3)
		{
			return "";
		}
		return "";
	}

	public IJrsContainerDescriptor getDescriptor()
	{
		RepLog.getLogger().trace();
		return container;
	}

	private void getChildren(IElementCollector collector, IProgressMonitor monitor)
	{
		RepLog.getLogger().trace();
	}

	/**
	 * The node never expands; it can only gain content by being replaced in loadChildren.
	 */
	public boolean hasChildren()
	{
		RepLog.getLogger().trace();
		return false;
	}

	public void loadChildren()
	{
		RepLog.getLogger().trace();
		if(container!=null)
		{
			// A copy is used so this node's descriptor keeps its invalid state until a new
			// container is confirmed; validity is set and the old cause cleared so the factory
			// attempts a normal container.
			IJrsContainerDescriptor conDesc = getContainerDescriptor().getCopy();
			conDesc.setValid(true);
			conDesc.setInvalidationCause(null); 
			try
			{
				IRepositoryWebdavContainer conValid = RepositoryResourceFactory.createWebdavContainer(conDesc, getRepositoryBasePath());
				// The factory can still hand back a container whose descriptor is invalid, so
				// validity is checked again; the cast requires that descriptor to be a
				// JrsDocumentContainer.
				if(((JrsDocumentContainer)conValid.getDescriptor()).isValid())
				{
					// The replacement is added under the parent before this root resource is
					// deleted, so the parent holds the new node when this one goes away.
					getWebdavContainerRootResource().getParent().addChild(conValid);
					getWebdavContainerRootResource().delete();
				}
				else
				{
					// The new container's invalidation cause is copied onto this node's descriptor
					// so the stored error reflects the latest attempt.
					getContainerDescriptor().setValid(false);
					getContainerDescriptor().setInvalidationCause(((JrsDocumentContainer)conValid.getDescriptor()).getInvalidationCause());
				}
			}
			catch (Exception ex)
			{
				RepLog.getLogger().warning("Could still not create 'valid container' for '"+getPath()+"'.", "URL: " + getRepositoryBasePath());
				getContainerDescriptor().setValid(false);
				getContainerDescriptor().setInvalidationCause(ex);
			}
		}
	}
	

	public Lock getLockInfo() throws JrsInternalException,
			JrsMalformedURLException, JrsResourceNotFoundException,
			JrsAuthorizationRequiredException
	{
		RepLog.getLogger().trace();
		// An invalid container has no lock information; isLocked below likewise always reports
		// unlocked.
		return null;
	}

	public boolean isLocked() throws JrsInternalException, DAVException,
			JrsMalformedURLException, JrsAuthorizationRequiredException
	{
		RepLog.getLogger().trace();
		return false;
	}


	public void removeProperties(Vector properties)
			throws JrsInternalException, JrsResourceNotFoundException,
			JrsMultiStatusException, JrsResourceLockedException,
			JrsMalformedURLException, JrsAuthorizationRequiredException
	{
		RepLog.getLogger().trace();
	}


	public void setProperties(Vector properties) throws JrsInternalException,
			JrsResourceNotFoundException, JrsMultiStatusException,
			JrsResourceLockedException, JrsMalformedURLException,
			JrsAuthorizationRequiredException
	{
		RepLog.getLogger().trace();
	}

	public String[] getDetailsHeaders()
	{
		RepLog.getLogger().trace();
		// Three column headers, although getDetailsValue answers every column with an empty
		// string.
		return new String[]{ ">Size", "Type", "Date Modified" };
	}

	public UM_RepositoryLocation getUMRepository()
	{
		RepLog.getLogger().trace();
		return container.getUMRepository();
	}

	public boolean isRepLocDB()
	{
		RepLog.getLogger().trace();
		if(container.getUMRepository() instanceof UM_RepositoryLocationDB)
			return true;
		return false;
	}


	/**
	 * Returns true for this one attribute name with the value "false", whatever the target. Every
	 * other name gives false.
	 */
	public boolean testAttribute(Object target, String name, String value)
	{
		RepLog.getLogger().trace();
		// The literal is compared against value, so a null value gives false rather than an
		// exception.
		if(name.equals("com.sap.sdb.tools.ui.repository.ResourceIsValid"))
			return "false".equals(value);
		return false;
	}

}
