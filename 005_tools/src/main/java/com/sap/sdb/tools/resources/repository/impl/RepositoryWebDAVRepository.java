package com.sap.sdb.tools.resources.repository.impl;

import com.sap.sdb.tools.jrs.api.IJrsContainerDescriptor;
import com.sap.sdb.tools.jrs.api.JrsAuthorizationRequiredException;
import com.sap.sdb.tools.jrs.api.JrsContainerCreationFailedException;
import com.sap.sdb.tools.jrs.api.JrsInternalException;
import com.sap.sdb.tools.jrs.api.JrsMalformedURLException;
import com.sap.sdb.tools.jrs.api.JrsResourceNotFoundException;
import com.sap.sdb.tools.jrs.api.JrsSystemException;

/**
 * This class represents a repository for a saved WebDAV connection.
 */
public class RepositoryWebDAVRepository extends RepositoryWebdavContainer {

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
	public RepositoryWebDAVRepository(IJrsContainerDescriptor container, String repbasepath) throws JrsInternalException, JrsResourceNotFoundException, JrsContainerCreationFailedException, JrsSystemException, JrsMalformedURLException, JrsAuthorizationRequiredException {
		super(container,repbasepath);
	}
	
	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.ui.repository.RepositoryResource#getCategory()
	 */
	public int getCategory() {
		// Same category value as RepositorySharedObjectsContainerInValid.
		return 1200;
	}

	/**
	 * Set credentials
	 * @param user The username
	 * @param pwd The password
	 */
	public void setAuthentication(String user, String pwd) {
		RepLog.getLogger().trace();
		// The credentials go onto this container's descriptor; whether they take effect is up to
		// the descriptor.
		this.getDescriptor().setAuthentication(user, pwd);
	}
}
