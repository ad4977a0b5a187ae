package com.sap.sdb.tools.resources.repository.impl;

import com.sap.sdb.tools.jrs.api.IJrsCollection;
import com.sap.sdb.tools.jrs.api.IJrsContainerDescriptor;
import com.sap.sdb.tools.jrs.api.JrsAuthorizationRequiredException;
import com.sap.sdb.tools.jrs.api.JrsContainerCreationFailedException;
import com.sap.sdb.tools.jrs.api.JrsInternalException;
import com.sap.sdb.tools.jrs.api.JrsMalformedURLException;
import com.sap.sdb.tools.jrs.api.JrsResourceNotFoundException;
import com.sap.sdb.tools.jrs.api.JrsSystemException;
import com.sap.sdb.tools.resources.repository.IRepositoryMyObjectsContainer;

/**
 * The 'My Objects' repository container.
 *
 */

public class RepositoryMyObjectsContainer extends RepositoryGenerellCollection implements IRepositoryMyObjectsContainer
{
	/**
	 * the associated descriptor
	 */
	private IJrsContainerDescriptor container;
	
	/**
	 * Creates a new container by using the container descriptor provided and the base path provided. 
	 * 
	 * @param container is a JRS information descriptor container
	 * @param repbasepath is the base path used for delegation of generic repository resources
	 * @throws JrsInternalException
	 * @throws JrsResourceNotFoundException
	 * @throws JrsContainerCreationFailedException
	 * @throws JrsSystemException
	 * @throws JrsMalformedURLException
	 * @throws JrsAuthorizationRequiredException
	 */
	public RepositoryMyObjectsContainer(IJrsContainerDescriptor container, String repbasepath) throws JrsInternalException, JrsResourceNotFoundException,
																					JrsContainerCreationFailedException, JrsSystemException,
																					JrsMalformedURLException, JrsAuthorizationRequiredException
	{
		// getRootCollection() runs before this.container is assigned, because the superclass
		// constructor needs the collection. A null descriptor throws NullPointerException here.
		super("My Objects", "My Objects", container.getRootCollection(), repbasepath); //$NON-NLS-1$ //$NON-NLS-2$
		this.container = container;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.sdb.tools.resources.base.Resource#getIcon()
	 */
	@Override
	public String getIcon()
	{
		RepLog.getLogger().trace();
		return "res://obj16/rep_myobjects";	//$NON-NLS-1$
	}
	
	
	 
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.sdb.tools.resources.base.Resource#getCategory()
	 */
	@Override
	public int getCategory()
	{
		// Same category as RepositoryMyObjectsContainerInvalid, so the valid and the invalid 'My
		// Objects' containers are sorted alike.
		return 1100;
	}



	// --------------------------- IRepositoryGenericContainer implementation ------------------
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.sdb.tools.resources.repository.IRepositoryGenericContainer#getDescriptor()
	 */
	public IJrsContainerDescriptor getDescriptor()
	{
		RepLog.getLogger().trace();
		return container;
	}

	// --------------------------- IRepositoryGenericCollection implementation ----------------------
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.sdb.tools.resources.repository.IRepositoryGenericCollection#getRootCollection()
	 */
	public IJrsCollection getRootCollection() throws JrsInternalException, JrsSystemException, JrsMalformedURLException
	{
		RepLog.getLogger().trace();
		try
		{
			// The root collection is fetched from the descriptor again on every call.
			return container.getRootCollection();
		}
		catch (JrsContainerCreationFailedException e)
		{
			// report as internal error
			RepLog.getLogger().error("Could not get root collection for '" + getPath() + "'.", e); //$NON-NLS-1$ //$NON-NLS-2$
			// Creation failures and authorization failures both surface as JrsInternalException
			// carrying only the message. The original exception appears only in the log.
			throw new JrsInternalException(e.getMessage());
		}
		catch (JrsAuthorizationRequiredException e)
		{
			// report as internal error
			RepLog.getLogger().error("Could not get root collection for '" + getPath() + "'.", e); //$NON-NLS-1$ //$NON-NLS-2$
			throw new JrsInternalException(e.getMessage());
		}
	}
}
