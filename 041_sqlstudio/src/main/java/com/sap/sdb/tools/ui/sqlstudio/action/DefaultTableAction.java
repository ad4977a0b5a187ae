/*
 * Default action for table resources. A preference chooses between showing the table content and
 * opening the table definition.
 */
package com.sap.sdb.tools.ui.sqlstudio.action;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.actions.IResourceActionDelegate;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioUIPlugin;

public class DefaultTableAction extends CatalogObjectAction implements IResourceActionDelegate
{
    public DefaultTableAction()
    {
        super();
    }

    /**
     * Without a resource argument, the content view is always used and the preference is ignored.
     */
    @Override
    public void run()
    {
        ShowContentAction action = new ShowContentAction();
        action.run();
    }

	@Override
	public boolean run(IResource resource)
	{
		// The preference is read for each check. Any value other than 1 or 0 makes the method
		// return false without running any action.
		if (SQLStudioUIPlugin.getPreferences().getDefaultTableAction() == 1) // Show content action
		{
		    ShowContentAction action = new ShowContentAction();
            return action.run(resource);
		}
		else if (SQLStudioUIPlugin.getPreferences().getDefaultTableAction() == 0) // Table def. action
		{
		    TableDefAction action = new TableDefAction();
            return action.run(resource);
		}
        return false;
	}
}
