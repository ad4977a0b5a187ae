/*
 * Root of the databases tree, whose content comes from a user-management landscape that can be
 * replaced.
 */
package com.sap.sdb.tools.resources.management;

import com.sap.sdb.tools.resources.base.IRoot;
import com.sap.sdb.tools.usermanagement.UM_Landscape;

public interface IDatabasesRoot extends IRoot {
	public UM_Landscape getUMLandscape();
	public void setUMLandscape(UM_Landscape umLandscape);
}
