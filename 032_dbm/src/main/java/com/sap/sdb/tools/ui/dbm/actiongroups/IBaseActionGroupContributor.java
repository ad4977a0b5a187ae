/*
 * Lets a part expose the action group it uses.
 */
package com.sap.sdb.tools.ui.dbm.actiongroups;

public interface IBaseActionGroupContributor {
	public BaseActionGroup getActionGroup();
}
