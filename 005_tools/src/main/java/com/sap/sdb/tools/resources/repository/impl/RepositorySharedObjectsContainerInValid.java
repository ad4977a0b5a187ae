/*
 * A tree node that stands in for a shared-objects repository container whose descriptor could not
 * be used as valid. It shows an error icon, reports no children and matches only the "resource is
 * not valid" filter test. When loadChildren runs, it takes a copy of the container descriptor
 * marked valid and asks RepositoryResourceFactory to build a real shared-objects container from
 * it. If the result is valid, it is added under the parent of the WebDAV root resource and that
 * root resource is deleted. Otherwise the failure cause is written back to this node's container
 * descriptor.
 */
package com.sap.sdb.tools.resources.repository.impl;

import com.sap.sdb.tools.jrs.api.IJrsContainerDescriptor;
import com.sap.sdb.tools.jrs.api.JrsAuthorizationRequiredException;
import com.sap.sdb.tools.jrs.api.JrsContainerCreationFailedException;
import com.sap.sdb.tools.jrs.api.JrsInternalException;
import com.sap.sdb.tools.jrs.api.JrsMalformedURLException;
import com.sap.sdb.tools.jrs.api.JrsResourceNotFoundException;
import com.sap.sdb.tools.jrs.api.JrsSystemException;
import com.sap.sdb.tools.jrs.impl.JrsDocumentContainer;
import com.sap.sdb.tools.resources.repository.IRepositorySharedObjectsContainer;
import com.sap.sdb.tools.resources.repository.IRepositoryWebdavContainerInvalid;
import com.sap.sdb.tools.resources.repository.RepositoryResourceFactory;
import com.sap.sdb.tools.usermanagement.UM_RepositoryLocation;
import com.sap.sdb.tools.usermanagement.UM_RepositoryLocationDB;

/**
 * This class represents a container in the repository tree.
 */
public class RepositorySharedObjectsContainerInValid extends RepositoryResource implements IRepositorySharedObjectsContainer, IRepositoryWebdavContainerInvalid {
	/**
	 * Descriptor given at construction, returned unchanged by getDescriptor. getUMRepository and
	 * isRepLocDB dereference it without a null check, while loadChildren skips all work when it is
	 * null.
	 */
	private IJrsContainerDescriptor container;

	/**
	 * Constructor
	 * @param container
	 * @param repbasepath
	 * @throws JrsInternalException 
	 * @throws JrsContainerCreationFailedException 
	 * @throws JrsSystemException 
	 * @throws JrsMalformedURLException 
	 * @throws JrsAuthorizationRequiredException 
	 * @throws JrsResourceNotFoundException 
	 */
	public RepositorySharedObjectsContainerInValid(IJrsContainerDescriptor container, String repbasepath) throws JrsInternalException, JrsResourceNotFoundException, JrsContainerCreationFailedException, JrsSystemException, JrsMalformedURLException, JrsAuthorizationRequiredException {
		// The display name is fixed to "Shared Objects" whatever the descriptor holds, and the
		// superclass gets null as its second argument.
		super("Shared Objects", null, repbasepath);
		this.container = container;
	}
	
	/** (non-Javadoc)
	 * @see com.sap.sdb.tools.resources.base.IResource#getIcon()
	 */
	public String getIcon()
	{
		RepLog.getLogger().trace();		
		// The error icon is what tells this node apart from a valid container in the tree.
		return "res://obj16/error";
	}
	
	/** (non-Javadoc)
	 * @see com.sap.sdb.tools.resources.base.IResource#getCategory()
	 */
	public int getCategory() {
		// A fixed category of 1200, the same value RepositoryWebDAVRepository returns;
		// RepositoryUMContainer returns 1100.
		return 1200;
	}

	/** (non-Javadoc)
	 * @see com.sap.sdb.tools.resources.base.IResource#getDetailsHeaders()
	 */
	public String[] getDetailsHeaders() {
		RepLog.getLogger().trace();
		// Three headers are offered, but getDetailsValue returns an empty string for every column.
		return new String[] { ">Size", "Type", "Date Modified" };
	}

	/** (non-Javadoc)
	 * @see com.sap.sdb.tools.resources.base.IResource#getDetailsValue(int)
	 */
	public String getDetailsValue(int columnIndex) {
		RepLog.getLogger().trace();
		
		// Columns 1 to 3 and any other index, negative or too large, all yield an empty string.
		if (columnIndex == 1) {
			return "";
		}
		else if (columnIndex == 2) {
			return "";
		}
		else if (columnIndex == 3)
			return "";
		
		return "";
	}

	/** (non-Javadoc)
	 * @see com.sap.sdb.tools.ui.repository.IRepositoryContainer#getDescriptor()
	 */
	public IJrsContainerDescriptor getDescriptor() {
		RepLog.getLogger().trace();
		return container;
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.ui.repository.IRepositoryContainer#getUMRepository()
	 */
	public UM_RepositoryLocation getUMRepository() {
		RepLog.getLogger().trace();
		return container.getUMRepository();
	}
	
	public boolean isRepLocDB() {
		RepLog.getLogger().trace();
		
		// The result is true only for a database location. An HTTP location or a null location
		// fails the instanceof test and gives false.
		if (container.getUMRepository() instanceof UM_RepositoryLocationDB)
		{
			return true;
		}
		return false;
	}	

	/** (non-Javadoc)
	 * @see com.sap.sdb.tools.resources.base.IContainer#hasChildren()
	 */
	public boolean hasChildren() {
		RepLog.getLogger().trace();
		// This is always false, so the tree shows no expander, even though loadChildren may still
		// run and replace this node.
		return false;
	}

	/** (non-Javadoc)
	 * @see com.sap.sdb.tools.resources.base.IContainer#loadChildren()
	 */
	public void loadChildren() {
		RepLog.getLogger().trace();
		
		// With no descriptor there is nothing to retry, and the node stays as it is.
		if (this.container != null)
		{
			// The retry uses the descriptor from getCopy(), reset to valid with no invalidation
			// cause, so the factory is not handed the earlier failure state.
			IJrsContainerDescriptor conDesc = this.getContainerDescriptor().getCopy();
			conDesc.setValid(true);
			conDesc.setInvalidationCause(null);
			try {
				IRepositorySharedObjectsContainer conValid = RepositoryResourceFactory.createSharedObjectsContainer(conDesc, this.getRepositoryBasePath());
				
				// The factory can still return a container whose descriptor is invalid, so its
				// validity is checked before anything in the tree changes. The cast to
				// JrsDocumentContainer throwing would also land in the catch below.
				if (((JrsDocumentContainer) conValid.getDescriptor()).isValid())
				{
					//add "valid container" to parent
					this.getWebdavContainerRootResource().getParent().addChild(conValid);
					this.getWebdavContainerRootResource().delete();
				}
				else
				{
					// The new container's invalidation cause is copied onto this node's
					// descriptor, so the node stays invalid with a current reason.
					this.getContainerDescriptor().setValid(false);
					this.getContainerDescriptor().setInvalidationCause(((JrsDocumentContainer) conValid.getDescriptor()).getInvalidationCause());
				}
			} catch (Exception ex) {
                // Any exception from creation or tree changes is logged with this node's path and
                // base path, and then stored as the invalidation cause.
                RepLog.getLogger().warning("Could still not create 'valid container' for '" + this.getPath() + "'.", "URL: " + this.getRepositoryBasePath());
				this.getContainerDescriptor().setValid(false);
				this.getContainerDescriptor().setInvalidationCause(ex);
			}		
		}
	}
	
	/**
	 * Implementation of the Interface IActionFilter to check the properties
	 */		
	public boolean testAttribute(Object target, String name, String value) 
	{
		RepLog.getLogger().trace();
		
		// ResourceIsValid matches only the value "false"; any other name never does.
		if (name.equals("com.sap.sdb.tools.ui.repository.ResourceIsValid"))
		{
			// With the literal first, a null value returns false instead of throwing.
			return "false".equals(value);
		}

		return false;
	}
}
