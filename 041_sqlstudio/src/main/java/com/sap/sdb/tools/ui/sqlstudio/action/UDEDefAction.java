/*
 * Shows the stored definition text of a procedure, function or trigger in the SQL editor. run
 * accepts only those three resource kinds and passes them on to showUDEDef. showUDEDef reads the
 * definition with a JdbcExtended query on an ON session and closes the result set. It then hands
 * the session back with putConnection and opens the SQL editor frame on the text.
 */
package com.sap.sdb.tools.ui.sqlstudio.action;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.sql.JdbcExtended;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.catalog.ICatalogObject;
import com.sap.sdb.tools.resources.catalog.IFunction;
import com.sap.sdb.tools.resources.catalog.IProcedure;
import com.sap.sdb.tools.resources.catalog.ITrigger;
import com.sap.sdb.tools.ui.actions.IResourceActionDelegate;
import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioLog;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioUIPlugin;
import com.sap.sdb.tools.ui.sqlstudio.editor.SQLExecuteEditorInput;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class UDEDefAction extends CatalogObjectAction implements IResourceActionDelegate
{
    @Override
    public boolean run(IResource res)
    {
        if(res instanceof IProcedure || res instanceof IFunction || res instanceof ITrigger)
        {
            return showUDEDef((ICatalogObject)res);
        }
        else
        {
            return false;
        }
    }

    /**
     * Returns false only when there is no active page. It returns true even when loading failed,
     * and in that case the editor opens with an empty definition.
     */
    private boolean showUDEDef(ICatalogObject ude)
    {
        UM_SessionSQL sqlSession = null;
        ResultSet resultSet = null;
        String definitionField = null;
        String definition = "";

        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

        if(page == null)
        {
            return false;
        }

        try
        {
            sqlSession = ude.getSQLSession("ON");
            if(ude instanceof IProcedure)
            {
                resultSet = JdbcExtended.getProcedureDefinition(sqlSession, ude.getSchema(), ude.getName());
                definitionField = "definition";
            }
            else if(ude instanceof IFunction)
            {
                resultSet = JdbcExtended.getFunctionDefinition(sqlSession, ude.getSchema(), ude.getName());
                definitionField = "definition";
            }
            else if(ude instanceof ITrigger)
            {
                ITrigger trigger = (ITrigger)ude;
                // Triggers are looked up by schema, trigger name and owning table name rather than
                // by the generic object name.
                resultSet = JdbcExtended.getTriggerDefinition(sqlSession, trigger.getSchema(), trigger.getTriggerName(), trigger.getTableName());
                definitionField = "definition";
            }

            // Only the first row is read. An empty result logs an error naming the object and
            // leaves the definition empty.
            if(resultSet.next())
            {
                definition = resultSet.getString(definitionField);
            }
            else
            {
                String errText = Resources.getString("ErrorText_Load_CatalogObject")+ude.getName();
                CorePlugin.logConsoleError(errText);
                SQLStudioLog.getLogger().error(errText);
            }
        }
        catch(Exception e)
        {
            CorePlugin.logConsoleError(Resources.getString("ErrorText_Load_CatalogObject"));
            SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Load_CatalogObject"), e);
        }
        finally
        {
            // The result set is closed in finally so that it is released whether or not reading
            // succeeded; a failure to close is only logged.
            try
            {
                if(resultSet != null)
                {
                    resultSet.close();
                }
            }
            catch(SQLException e)
            {
                CorePlugin.logConsoleError(Resources.getString("ErrorText_Close_Result"));
                SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Close_Result"), e);
            }
        }

        // The session is handed back before the editor opens, since the editor input is built
        // without a session.
        if (sqlSession != null)
            sqlSession.putConnection();
        
        SQLExecuteEditorInput input = new SQLExecuteEditorInput( null, ude, definition);

        try
        {
            page.openEditor(input, "com.sap.sdb.tools.ui.sqlstudio.editor.sqleditor.SQLEditorFrame");
        }
        catch(PartInitException ex)
        {
            SQLStudioUIPlugin.logErrorMessage(sqlSession, ex);
        }

        return true;
    }

}
