package com.sap.sdb.tools.resources.repository.impl;

import com.sap.sdb.tools.jrs.api.IJrsContainerDescriptor;
import com.sap.sdb.tools.jrs.api.JrsAuthorizationRequiredException;
import com.sap.sdb.tools.jrs.api.JrsContainerCreationFailedException;
import com.sap.sdb.tools.jrs.api.JrsInternalException;
import com.sap.sdb.tools.jrs.api.JrsMalformedURLException;
import com.sap.sdb.tools.jrs.api.JrsResourceNotFoundException;
import com.sap.sdb.tools.jrs.api.JrsSystemException;
import com.sap.sdb.tools.jrs.impl.JrsDocumentContainer;
import com.sap.sdb.tools.resources.repository.IRepositoryMyObjectsContainer;
import com.sap.sdb.tools.resources.repository.IRepositoryWebdavContainerInvalid;
import com.sap.sdb.tools.resources.repository.RepositoryResourceFactory;
import com.sap.sdb.tools.usermanagement.UM_RepositoryLocation;
import com.sap.sdb.tools.usermanagement.UM_RepositoryLocationDB;

/**
 * An invalid 'My Objects' repository container.
 *
 */

public class RepositoryMyObjectsContainerInvalid extends RepositoryResource implements IRepositoryMyObjectsContainer, IRepositoryWebdavContainerInvalid
{
	/**
	 * the associated descriptor
	 */
	private IJrsContainerDescriptor container;

	/**
	 * @param container
	 * @param repbasepath
	 * @throws JrsInternalException
	 * @throws JrsResourceNotFoundException
	 * @throws JrsContainerCreationFailedException
	 * @throws JrsSystemException
	 * @throws JrsMalformedURLException
	 * @throws JrsAuthorizationRequiredException
	 */
	public RepositoryMyObjectsContainerInvalid(IJrsContainerDescriptor container, String repbasepath) throws JrsInternalException, JrsResourceNotFoundException,
	JrsContainerCreationFailedException, JrsSystemException,
	JrsMalformedURLException, JrsAuthorizationRequiredException
	{
		// Unlike the valid container, this constructor does not ask the descriptor for its root
		// collection. It can therefore be built when that lookup would fail.
		super("My Objects", null, repbasepath); //$NON-NLS-1$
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
		// The error icon marks this 'My Objects' container as invalid in the tree.
		return "res://obj16/error";	//$NON-NLS-1$
	}





	/*
	 * (non-Javadoc)
	 * @see com.sap.sdb.tools.resources.base.Resource#getCategory()
	 */
	public int getCategory()
	{
		return 1100;
	}





	/*
	 * (non-Javadoc)
	 * @see com.sap.sdb.tools.resources.base.IResourceDetailsHeaders#getDetailsHeaders()
	 */
	public String[] getDetailsHeaders()
	{
		RepLog.getLogger().trace();
		return new String[] { ">Size", "Type", "Date Modified" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}


	/*
	 * (non-Javadoc)
	 * @see com.sap.sdb.tools.resources.base.Resource#getDetailsValue(int)
	 */
	@Override
	public String getDetailsValue(int columnIndex)
	{
		RepLog.getLogger().trace();
		if (columnIndex == 1)
		{
			// size
			return ""; //$NON-NLS-1$
		}
		else if (columnIndex == 2)
		{
			// type
			return ""; //$NON-NLS-1$
		}
		else if (columnIndex == 3)
		{
			// date modified
			return ""; //$NON-NLS-1$
		}
		else
		{
			// name/id
			return ""; //$NON-NLS-1$
		}
	}

	// --------------------------- IWebdavContainer implementation ----------------------

	/*
	 * (non-Javadoc)
	 * @see com.sap.sdb.tools.resources.repository.IRepositoryGenericContainer#getDescriptor()
	 */
	public IJrsContainerDescriptor getDescriptor()
	{
		RepLog.getLogger().trace();
		return container;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.sdb.tools.resources.repository.IRepositoryWebdavContainerInvalid#getUMRepository()
	 */
	public UM_RepositoryLocation getUMRepository()
	{
		RepLog.getLogger().trace();
		return container.getUMRepository();
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.sdb.tools.resources.repository.IRepositoryWebdavContainerInvalid#isRepLocDB()
	 */
	public boolean isRepLocDB()
	{
		RepLog.getLogger().trace();
		if (container.getUMRepository() instanceof UM_RepositoryLocationDB)
		{
			return true;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.sdb.tools.resources.repository.IRepositoryWebdavContainerInvalid#hasChildren()
	 */
	public boolean hasChildren()
	{
		RepLog.getLogger().trace();
		// Always false. loadChildren() does not load children; it retries creating a valid
		// container.
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.sdb.tools.resources.repository.IRepositoryWebdavContainerInvalid#loadChildren()
	 */
	public void loadChildren()
	{
		RepLog.getLogger().trace();
		// The retry works on a copy of the descriptor. The original stays marked invalid until the
		// outcome is known.
		if (container != null)
		{
			// clone descriptor
			IJrsContainerDescriptor conDesc = getContainerDescriptor().getCopy();

			// set valid
			conDesc.setValid(true);
			// The copy starts as valid with no old cause, so the factory judges it afresh.
			conDesc.setInvalidationCause(null);

			// try create container
			try
			{
				IRepositoryMyObjectsContainer conValid =  RepositoryResourceFactory.createMyObjectsContainer(conDesc, getRepositoryBasePath());

				// if created ok, replace this one by 'valid' container
				if (((JrsDocumentContainer)conValid.getDescriptor()).isValid())
				{
					// replace ..
					getWebdavContainerRootResource().getParent().addChild(conValid);
					// The new container is added to the root resource's parent before that root
					// resource is deleted.
					getWebdavContainerRootResource().delete();
				}
				else
				{
					// container still invalid, show tooltip
					getContainerDescriptor().setValid(false);
					// Still invalid: the new cause is copied onto this descriptor, so the tooltip
					// shows the latest reason.
					getContainerDescriptor().setInvalidationCause(((JrsDocumentContainer)conValid.getDescriptor()).getInvalidationCause());
				}
			}
			catch (Exception ex)
			{
				// Any exception, runtime ones included, leaves this invalid container in place and
				// records the exception as its cause.
				RepLog.getLogger().warning("Could still not create 'valid container' for '" + getPath() + "'.", "URL: " + getRepositoryBasePath()); //$NON-NLS-1$ //$NON-NLS-2$
				
				// container still invalid, show tooltip
				getContainerDescriptor().setValid(false);
				getContainerDescriptor().setInvalidationCause(ex);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IActionFilter#testAttribute(java.lang.Object, java.lang.String, java.lang.String)
	 */
	public boolean testAttribute(Object target, String name, String value)
	{
		RepLog.getLogger().trace();
		// Only the ResourceIsValid attribute with the value "false" yields true. The name argument
		// must not be null.
		if (name.equals("com.sap.sdb.tools.ui.repository.ResourceIsValid")) //$NON-NLS-1$ 
		{
			return "false".equals(value); //$NON-NLS-1$
		}
		return false;
	}
}
