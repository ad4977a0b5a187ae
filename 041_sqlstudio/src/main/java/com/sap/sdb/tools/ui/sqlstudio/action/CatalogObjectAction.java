package com.sap.sdb.tools.ui.sqlstudio.action;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.catalog.ICatalogFolder;
import com.sap.sdb.tools.resources.catalog.ISchemaMaxDB;
import com.sap.sdb.tools.resources.catalog.ISchemaMinDB;
import com.sap.sdb.tools.resources.catalog.ITableMaxDB;
import com.sap.sdb.tools.resources.catalog.ITableMinDB;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseMaxDB;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseMinDB;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioLog;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBTable;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MinDBTable;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.SDBTable;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;

/**
 * Base action for catalog object.
 */
public abstract class CatalogObjectAction extends BaseResourceAction
{
    /**
     * Constructor.
     */
    public CatalogObjectAction()
    {
        super();
    }

    /**
     * Constructor with text.
     * @param text Button text.
     */
    public CatalogObjectAction(String text)
    {
        super(text);
    }

    /**
     * Constructor with text and image.
     * @param text Button text.
     * @param image Button image.
     */
    public CatalogObjectAction(String text, ImageDescriptor image)
    {
        super(text, image);
    }

    /**
     * Method executed when the action is called.
     */
    @Override
    public void run()
    {
        // Only the first selected resource is handled; the rest of a multi-selection is ignored.
        IResource resource = getFirstSelectedResource();
        run(resource);
    }

    /**
     * Method executed when the action is called. 'Resource' representing catalog object should be passed.
     * @param resource Resource.
     * @return Was the operation successful or not
     */
    public abstract boolean run(IResource resource);

    /**
     * Take over the id of the action if none is set yet.
     */
    @Override
    public void selectionChanged(IAction action, ISelection selection)
    {
        // The first id taken from the delegating action is kept; later selection changes never
        // overwrite it.
        if (getId() == null)
            setId(action.getId());

        super.selectionChanged(action, selection);
    }

    /**
     * Create new table object based on the resource.
     * @param obj
     * @return New table object, or null if the database is not supported.
     */
    protected SDBTable createNewSDBTable(IResource obj)
    {
        // Tables and schemas pick the table class from their own type. Catalog folders decide by
        // the type of the database they belong to.
        if (obj instanceof ITableMaxDB || obj instanceof ISchemaMaxDB)
            return new MaxDBTable();
        else if (obj instanceof ITableMinDB || obj instanceof ISchemaMinDB)
            return new MinDBTable();
        else if (obj instanceof ICatalogFolder)
        {
            if (((ICatalogFolder)obj).getDatabase() instanceof IDatabaseMaxDB)
                return new MaxDBTable();
            else if (((ICatalogFolder)obj).getDatabase() instanceof IDatabaseMinDB)
                return new MinDBTable();
            else
            {
                // An unsupported database is reported both on the console and in the plug-in log.
                // Null is returned, so callers must check for null.
                CorePlugin.logConsoleError(Resources.getString("DataBase_Not_Supported")); //$NON-NLS-1$
                SQLStudioLog.getLogger().error(Resources.getString("DataBase_Not_Supported")); //$NON-NLS-1$
                return null;
            }
        }
        else
        {
            // Any other resource type is reported the same way and also ends with null.
            CorePlugin.logConsoleError(Resources.getString("DataBase_Not_Supported")); //$NON-NLS-1$
            SQLStudioLog.getLogger().error(Resources.getString("DataBase_Not_Supported")); //$NON-NLS-1$
        }
        return null;
    }
}
