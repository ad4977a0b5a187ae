/*
 * Marker root type for the administration tree that adds nothing to the inherited root contract.
 */
package com.sap.sdb.tools.resources.management;

import com.sap.sdb.tools.resources.base.IRoot;

public interface IAdministrationRoot extends IRoot {
}
