/*
 * Provides a repository node for a MaxDB repository container that takes all of its behaviour from
 * RepositoryWebdavContainer, built from the same descriptor and base path, and overrides only the
 * category.
 */
package com.sap.sdb.tools.resources.repository.impl;

import com.sap.sdb.tools.jrs.api.IJrsContainerDescriptor;
import com.sap.sdb.tools.jrs.api.JrsAuthorizationRequiredException;
import com.sap.sdb.tools.jrs.api.JrsContainerCreationFailedException;
import com.sap.sdb.tools.jrs.api.JrsInternalException;
import com.sap.sdb.tools.jrs.api.JrsMalformedURLException;
import com.sap.sdb.tools.jrs.api.JrsResourceNotFoundException;
import com.sap.sdb.tools.jrs.api.JrsSystemException;

public class RepositoryMaxDBRepository extends RepositoryWebdavContainer {

  public RepositoryMaxDBRepository(IJrsContainerDescriptor container, String repbasepath) 
    throws JrsInternalException, JrsResourceNotFoundException, JrsContainerCreationFailedException, 
            JrsSystemException, JrsMalformedURLException, JrsAuthorizationRequiredException {
    super(container, repbasepath);
  }
  
  @Override
  public int getCategory() {
    // 1100, lower than the 1300 returned by both local folder node classes.
    return 1100;
  }
 

}
