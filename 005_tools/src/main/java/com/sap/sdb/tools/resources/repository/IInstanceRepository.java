package com.sap.sdb.tools.resources.repository;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_RepositoryLocations;

/**
 * <p>Title: IInstanceRepository</p>
 * 
 * <p>Description: the resource represent a repository in 
 * the users repository docked view {@link com.sap.sdb.tools.gui.views.repository.UserRepositoryView}.</p>
 */
public interface IInstanceRepository extends IResource {

    /**
     * Get the user and password container (UM_RepositoryLocations) for the repository.
     * 
     * @return The UM_RepositoryLocations.
     * @throws UM_Exception 
     */
    UM_RepositoryLocations getUMRepositoryLocations() throws UM_Exception;

}
