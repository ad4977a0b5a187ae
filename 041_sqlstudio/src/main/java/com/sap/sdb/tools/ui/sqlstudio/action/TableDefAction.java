/*
 * Opens catalog editors for tables, views, synonyms and result-type entries chosen in the catalog
 * tree, and sets up editors for a new table or a new synonym. Both entry points branch on
 * ITableSDB.getTableType. Each builds a catalog object (SDBTable, MaxDBView or MaxDBSynonym) in
 * show or new mode and fills views and synonyms from the database under a busy cursor. It then
 * wraps that object with a SQL session in a CatalogEditorInput and opens the matching editor by
 * id. run(IAction) picks its branch from the action id and the resource's place in the tree, while
 * run(IResource) only shows an existing table-like resource. Sessions are taken from the resource
 * with "ON" or "OFF", and the ON session is handed back with putConnection on error paths and
 * whenever a result editor needs the OFF one instead.
 */
package com.sap.sdb.tools.ui.sqlstudio.action;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.catalog.ICatalogFolder;
import com.sap.sdb.tools.resources.catalog.ICatalogObject;
import com.sap.sdb.tools.resources.catalog.IDomain;
import com.sap.sdb.tools.resources.catalog.IPublicSynonyms;
import com.sap.sdb.tools.resources.catalog.ISchemaSDB;
import com.sap.sdb.tools.resources.catalog.ITableSDB;
import com.sap.sdb.tools.resources.catalog.ITables;
import com.sap.sdb.tools.resources.catalog.internal.SchemaSDB;
import com.sap.sdb.tools.resources.catalog.internal.TableSDB;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseCommon;
import com.sap.sdb.tools.ui.actions.IResourceActionDelegate;
import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioLog;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioUIPlugin;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBCatalogObject;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBSynonym;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBView;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.SDBTable;
import com.sap.sdb.tools.ui.sqlstudio.editor.CatalogEditorInput;
import com.sap.sdb.tools.ui.sqlstudio.editor.resulteditor.ResultEditor;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

public class TableDefAction extends CatalogObjectAction implements IResourceActionDelegate
{
    /**
     * Action ids compared with IAction.getId() in run(IAction); each id selects one of the three
     * branches there.
     */
    public static String					NewTableDefAction		= "com.sap.sdb.tools.ui.sqlstudio.action.NewTableDefAction";
    /**
     * Id for showing an existing object; it is the same string as this class's fully qualified
     * name.
     */
    public static String					ShowTableDefAction		= "com.sap.sdb.tools.ui.sqlstudio.action.TableDefAction";
    public static String					NewSynonymDefAction		= "com.sap.sdb.tools.ui.sqlstudio.action.NewSynonymDefAction";

    /**
     * Resolves the first selected resource into a table and an enclosing catalog folder, builds
     * the editor input for the action id, then opens the editor in a second pass. Nothing happens
     * when there is no selection or no active page. Show and new-synonym need a selected table,
     * while new-table can also start from a schema or a folder.
     */
    public void run(IAction action)
    {
        IResource res = getFirstSelectedResource();
        ICatalogFolder folder = null;
        ITableSDB table = null;

        if(res != null)
        {
            // For a table, the folder is its parent when that parent is a public-synonym node or a
            // catalog folder; otherwise the table sits one level deeper and its grandparent is
            // used.
            if(res instanceof ITableSDB)
            {
                table = (ITableSDB)res;

                if(table.getParent() instanceof IPublicSynonyms)
                {
                    folder = (ICatalogFolder)res.getParent();
                }
                else if(table.getParent() instanceof ICatalogFolder)
                {
                    folder = (ICatalogFolder)res.getParent();
                }
                else
                {
                    folder = (ICatalogFolder)res.getParent().getParent();
                }
            }
            else if(res instanceof ISchemaSDB)
            {
                // A selected schema yields its parent as folder and a selected folder is used as
                // is; any other resource leaves folder null.
                folder = (ICatalogFolder)res.getParent();
            }
            else if(res instanceof ICatalogFolder)
            {
                folder = (ICatalogFolder)res;
            }

            // No editor can be opened without an active workbench page, so the action ends quietly
            // here.
            IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

            if(page == null)
            {
                return;
            }

            CatalogEditorInput input = null;

            try
            {
                // Show branch. The ON session, schema and name are final so that the anonymous
                // loaders below can capture them.
                if(action.getId().equals(ShowTableDefAction) && table != null)
                {
                    final UM_SessionSQL session = table.getSQLSession("ON");
                    final String schema = table.getSchema();
                    final String name = table.getName();

                    // table types: 0 and 2 are tables, 1 view, 3 synonym, 4 shown as a result set
                    if((table.getTableType() == ITableSDB.TABLE_TYPE_TABLE)||(table.getTableType() == ITableSDB.TABLE_TYPE_SYSTEM_TABLE))
                    {
                        // A null from createNewSDBTable ends the action without opening an editor.
                        SDBTable sdbTable = createNewSDBTable(table);
                        if(sdbTable == null)
                        {
                            return;
                        }
                        sdbTable.setSchema(schema);
                        sdbTable.setName(name);
                        // mode 2: show an existing object
                        sdbTable.setMode(MaxDBCatalogObject.MODE_SHOW);
                        input = new CatalogEditorInput(session, table, sdbTable);
                    }
                    else if(table.getTableType() == ITableSDB.TABLE_TYPE_SYNONYM)
                    {
                        final MaxDBSynonym maxDBSynonym = new MaxDBSynonym();
                        maxDBSynonym.setMode(MaxDBCatalogObject.MODE_SHOW);

                        IProgressService progressService = PlatformUI.getWorkbench().getProgressService();

                        // busyCursorWhile runs the load while a busy cursor is shown. An
                        // SQLException is only logged, so the synonym editor still opens with
                        // whatever populateSynonym managed to fill in.
                        progressService.busyCursorWhile(new IRunnableWithProgress()
                        {
                            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
                            {
                                try
                                {
                                    maxDBSynonym.populateSynonym(session, schema, name);
                                }
                                catch(SQLException e)
                                {
                                    CorePlugin.logConsoleError(Resources.getString("ErrorText_Load_CatalogObject"));
                                    SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Load_CatalogObject"), e);
                                }
                            }
                        });
                        input = new CatalogEditorInput(session, table, maxDBSynonym);
                    }
                    else if(table.getTableType() == ITableSDB.TABLE_TYPE_VIEW)
                    {
                        final MaxDBView maxDBView = new MaxDBView();
                        maxDBView.setMode(MaxDBCatalogObject.MODE_SHOW);

                        IProgressService progressService = PlatformUI.getWorkbench().getProgressService();

                        // Same pattern as the synonym: a load failure is logged and the view
                        // editor opens regardless.
                        progressService.busyCursorWhile(new IRunnableWithProgress()
                        {
                            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
                            {
                                try
                                {
                                    maxDBView.populateView(session, schema, name);
                                }
                                catch(SQLException e)
                                {
                                    CorePlugin.logConsoleError(Resources.getString("ErrorText_Load_CatalogObject"));
                                    SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Load_CatalogObject"), e);
                                }
                            }
                        });
                        input = new CatalogEditorInput(session, table, maxDBView);
                    }
                    else if(table.getTableType() == ITableSDB.TABLE_TYPE_RESULT)
                    {
                        // The result-type entry is opened right here, not in the second pass
                        // below. Both names are escaped and double-quoted, so schema S and table T
                        // with nothing to escape give SELECT * FROM "S"."T".
                        String query = "SELECT * FROM \"" + CorePlugin.escapeIdentifier(table.getSchema()) + "\".\"" + CorePlugin.escapeIdentifier(table.getName()) + "\"";
                        
                        // When results are editable, the ON session is handed back and a separate
                        // OFF session is taken, the one the code names commit-off; read-only
                        // results keep the ON session.
                        if (!SQLStudioUIPlugin.getPreferences().getResultReadOnly())
                        {
                            session.putConnection();
                            UM_SessionSQL sessionCommitOff = table.getSQLSession("OFF");
                            input = new CatalogEditorInput(sessionCommitOff, table, null);
                        }
                        else
                        {
                            input = new CatalogEditorInput(session, table, null);
                        }
                        
                        // The cast holds only if the editor registered under this id is a
                        // ResultEditor; the query then runs in that editor.
                        ResultEditor resultEditor = (ResultEditor) page.openEditor(input, "com.sap.sdb.tools.ui.sqlstudio.editor.resulteditor.ResultEditor");
                        resultEditor.selectAndShowResult(query);
                    }
                    else
                    {
                        // For an unknown type, the type number is placed between two message
                        // fragments and logged to the console, and the ON session is handed back
                        // before returning.
                        String errText = Resources.getString("TableDefAction.Table_Error_1")+table.getTableType()+Resources.getString("TableDefAction.Table_Error_2");
                        CorePlugin.logConsoleError(errText);
                        
                        if (session != null)
                            session.putConnection();
                        return;
                    }
                }
                else if(action.getId().equals(NewSynonymDefAction) && table != null)
                {
                    // New synonym: the selected table becomes the synonym's target through
                    // setTableSchema and setTableName.
                    MaxDBSynonym maxDBSynonym = new MaxDBSynonym();
                    // mode 0: new object
                    maxDBSynonym.setMode(MaxDBCatalogObject.MODE_NEW);
                    maxDBSynonym.setTableSchema(table.getSchema());
                    maxDBSynonym.setTableName(table.getName());

                    ICatalogObject catalogParent = null;
                    // A draft catalog node of kind SYNONYM is created under a tables folder or a
                    // selected schema. In any other case catalogParent stays null and is still
                    // passed on to the tree and the input.
                    if(folder instanceof ITables)
                    {
                        catalogParent = ((ITables)folder).createTable("SYNONYM");
                    }
                    else if(res instanceof ISchemaSDB)
                    {
                        catalogParent = ((ISchemaSDB)res).createTable("SYNONYM");
                    }
                    SQLStudioUIPlugin.addToTreeSQLEditorAndCatalogDrafts(catalogParent, true);
                    
                    // The new-synonym editor gets an OFF session. The synonym's own schema
                    // defaults to that session's user name and is set after the input is built.
                    UM_SessionSQL session = table.getSQLSession("OFF");
                    input = new CatalogEditorInput(session, ((ICatalogObject)res).getUMDatabase(), ((ICatalogObject)res).getDatabase(), catalogParent, maxDBSynonym);
                    maxDBSynonym.setSchema(session.getConnectionKey().getUserName());
                }
                else if(action.getId().equals(NewTableDefAction))
                {
                    // New table: the session comes from the folder, so folder must have been
                    // resolved above.
                    final UM_SessionSQL session = folder.getSQLSession("OFF");

                    String schema = null;
                    SDBTable sdbTable = null;
                    // The default schema depends on the selection. It is a schema's own name, a
                    // table's schema, the schema above a folder, or otherwise the connection's
                    // user name.
                    if(res instanceof SchemaSDB)
                    {
                        schema = (((SchemaSDB)res).getName());
                        sdbTable = createNewSDBTable(res);
                        sdbTable.setSchema(schema);
                    }
                    else if(res instanceof TableSDB)
                    {
                        schema = (((TableSDB)res).getSchema());

                        // a selected table serves as template for the new one
                        final SDBTable showSDBTable = createNewSDBTable(res);
                        if(showSDBTable != null)
                        {
                            sdbTable = showSDBTable;
                            // The template keeps the selected table's schema, name and show mode
                            // while its design attributes load; the name and mode are replaced
                            // further down.
                            showSDBTable.setSchema(table.getSchema());
                            showSDBTable.setName(table.getName());
                            showSDBTable.setMode(MaxDBCatalogObject.MODE_SHOW);

                            IProgressService progressService = PlatformUI.getWorkbench().getProgressService();

                            progressService.busyCursorWhile(new IRunnableWithProgress()
                            {
                                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
                                {
                                    try
                                    {
                                        showSDBTable.populateDesignTableAttributes(session);
                                    }
                                    catch(SQLException e)
                                    {
                                        CorePlugin.logConsoleError(Resources.getString("ErrorText_Load_CatalogObject"));
                                        SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Load_CatalogObject"), e);
                                    }
                                }
                            });
                            // Commits on the OFF session after the template read, before that same
                            // session is handed to the new-table editor.
                            session.getConnection().commit();
                        }
                        else
                        {
                            // With no template available, a blank SDBTable is used in the table's
                            // schema instead.
                            sdbTable = createNewSDBTable(res);
                            sdbTable.setSchema(schema);
                        }
                    }
                    else if(res instanceof ICatalogFolder && res.getParent() instanceof ISchemaSDB)
                    {
                        schema = res.getParent().getName();
                        sdbTable = createNewSDBTable(res);
                        sdbTable.setSchema(schema);
                    }
                    else
                    {
                        schema = folder.getConnectionKey().getConnectionKey().getUserName();
                        sdbTable = createNewSDBTable(res);
                        sdbTable.setSchema(schema);
                    }
                    // A null table hands the session back and stops without opening an editor.
                    if(sdbTable == null)
                    {
                        if (session != null)
                            session.putConnection();
                        return;
                    }
                    // Whatever came from the template, the new table starts unnamed and in new
                    // mode, so the editor gets copied attributes but a fresh definition.
                    sdbTable.setName("");
                    sdbTable.setMode(MaxDBCatalogObject.MODE_NEW);

                    // Draft node of kind TABLE, chosen the same way as the synonym draft above.
                    ICatalogObject catalogParent = null;
                    if(folder instanceof ITables)
                    {
                        catalogParent = ((ITables)folder).createTable("TABLE");
                    }
                    else if(res instanceof ISchemaSDB)
                    {
                        catalogParent = ((ISchemaSDB)res).createTable("TABLE");
                    }
                    SQLStudioUIPlugin.addToTreeSQLEditorAndCatalogDrafts(catalogParent, true);

                    IDatabaseCommon database = null;

                    // A folder supplies its database. If the resource is also an ICatalogObject,
                    // that value wins because it is assigned second.
                    if(res instanceof ICatalogFolder)
                    {
                        database = ((ICatalogFolder)res).getDatabase();
                    }
                    if(res instanceof ICatalogObject)
                    {
                        database = ((ICatalogObject)res).getDatabase();
                    }
                    input = new CatalogEditorInput(session, folder.getUMDatabase(), database, catalogParent, sdbTable);
                }

                // Second pass, which opens the editor matching what was built. The result-type
                // show case is absent because it was opened above, and without a table only the
                // new-table action gets an editor.
                if(table != null)
                {
                    if(action.getId().equals(ShowTableDefAction))
                    {
                        if((table.getTableType() == ITableSDB.TABLE_TYPE_TABLE)||(table.getTableType() == ITableSDB.TABLE_TYPE_SYSTEM_TABLE))
                        {
                            page.openEditor(input, "com.sap.sdb.tools.ui.sqlstudio.editor.tabledefeditor.TableDefEditor");
                        }
                        else if(table.getTableType() == ITableSDB.TABLE_TYPE_VIEW)
                        {
                            page.openEditor(input, "com.sap.sdb.tools.ui.sqlstudio.editor.vieweditor.ViewEditor");
                        }
                        else if(table.getTableType() == ITableSDB.TABLE_TYPE_SYNONYM)
                        {
                            page.openEditor(input, "com.sap.sdb.tools.ui.sqlstudio.editor.synonymeditor.SynonymEditor");
                        }
                    }
                    if(action.getId().equals(NewSynonymDefAction))
                    {
                        page.openEditor(input, "com.sap.sdb.tools.ui.sqlstudio.editor.synonymeditor.SynonymEditor");
                    }
                    if(action.getId().equals(NewTableDefAction))
                    {
                        page.openEditor(input, "com.sap.sdb.tools.ui.sqlstudio.editor.tabledefeditor.TableDefEditor");
                    }
                }
                else
                {
                    if(action.getId().equals(NewTableDefAction))
                    {
                        page.openEditor(input, "com.sap.sdb.tools.ui.sqlstudio.editor.tabledefeditor.TableDefEditor");
                    }
                }

            }
            catch(Exception ex)
            {
                // On any failure the error is logged with the input's session if there is one.
                // That session is then handed back and cleared from the input, so the input no
                // longer holds it.
                SQLStudioUIPlugin.logErrorMessage((input == null)?null:input.getSQLSession(), ex);
                if (input!= null && (input.getSQLSession() != null))
                {
                    input.getSQLSession().putConnection();
                    input.setSQLSession(null);
                }
            }
        }
    }

    /**
     * Shows an existing table-like resource and returns true only when an editor opened. Non-table
     * resources, no active page, a failed ON session, a null SDBTable, an unknown type or any
     * exception all return false.
     */
    @Override
    public boolean run(IResource res)
    {
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

        if(page == null)
        {
            return false;
        }

        if(res instanceof ITableSDB)
        {
            CatalogEditorInput input = null;
            
            final ITableSDB table = (ITableSDB)res;
            final UM_SessionSQL session;
            
            try
            {
                // Fetching the ON session is tried on its own, so a failure here returns before
                // there is anything to hand back.
                session = table.getSQLSession("ON");
            }
            catch (Exception ex)
            {
                SQLStudioUIPlugin.logErrorMessage(ex);
                return false;
            }
            
            try
            {
                // Final copy of the session, captured by the anonymous loaders below.
                final UM_SessionSQL tmpSession = session;
            
                if((table.getTableType() == ITableSDB.TABLE_TYPE_TABLE)||(table.getTableType() == ITableSDB.TABLE_TYPE_SYSTEM_TABLE))
                {
                    SDBTable sdbTable = createNewSDBTable(table);
                    if(sdbTable == null)
                    {
                        return false;
                    }
                    sdbTable.setSchema(table.getSchema());
                    sdbTable.setName(table.getName());
                    sdbTable.setMode(MaxDBCatalogObject.MODE_SHOW);
                    input = new CatalogEditorInput(session, table, sdbTable);
                }
                else if(table.getTableType() == ITableSDB.TABLE_TYPE_SYNONYM)
                {
                    final MaxDBSynonym maxDBSynonym = new MaxDBSynonym();
                    maxDBSynonym.setMode(MaxDBCatalogObject.MODE_SHOW);

                    IProgressService progressService = PlatformUI.getWorkbench().getProgressService();

                    progressService.busyCursorWhile(new IRunnableWithProgress()
                    {
                        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
                        {
                            try
                            {
                                maxDBSynonym.populateSynonym(tmpSession, table.getSchema(), table.getName());
                            }
                            catch(SQLException e)
                            {
                                CorePlugin.logConsoleError(Resources.getString("ErrorText_Load_CatalogObject"));
                                SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Load_CatalogObject"), e);
                            }
                        }
                    });
                    input = new CatalogEditorInput(session, table, maxDBSynonym);
                }
                else if(table.getTableType() == ITableSDB.TABLE_TYPE_VIEW)
                {
                    final MaxDBView maxDBView = new MaxDBView();
                    maxDBView.setMode(MaxDBCatalogObject.MODE_SHOW);

                    IProgressService progressService = PlatformUI.getWorkbench().getProgressService();

                    progressService.busyCursorWhile(new IRunnableWithProgress()
                    {
                        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
                        {
                            try
                            {
                                maxDBView.populateView(tmpSession, table.getSchema(), table.getName());
                            }
                            catch(SQLException e)
                            {
                                CorePlugin.logConsoleError(Resources.getString("ErrorText_Load_CatalogObject"));
                                SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Load_CatalogObject"), e);
                            }
                        }
                    });
                    input = new CatalogEditorInput(session, table, maxDBView);
                }
                else if(table.getTableType() != ITableSDB.TABLE_TYPE_RESULT)
                {
                    String errText = Resources.getString("TableDefAction.Table_Error_1")+table.getTableType()+Resources.getString("TableDefAction.Table_Error_2");
                    CorePlugin.logConsoleError(errText);
                    SQLStudioLog.getLogger().error(errText);
                    if (session != null)
                        session.putConnection();
                    return false;
                }
                
                if((table.getTableType() == ITableSDB.TABLE_TYPE_TABLE)||(table.getTableType() == ITableSDB.TABLE_TYPE_SYSTEM_TABLE))
                {
                    page.openEditor(input, "com.sap.sdb.tools.ui.sqlstudio.editor.tabledefeditor.TableDefEditor");
                }
                else if(table.getTableType() == ITableSDB.TABLE_TYPE_VIEW)
                {
                    page.openEditor(input, "com.sap.sdb.tools.ui.sqlstudio.editor.vieweditor.ViewEditor");
                }
                else if(table.getTableType() == ITableSDB.TABLE_TYPE_SYNONYM)
                {
                    page.openEditor(input, "com.sap.sdb.tools.ui.sqlstudio.editor.synonymeditor.SynonymEditor");
                }
                else if(table.getTableType() == ITableSDB.TABLE_TYPE_RESULT)
                {
                    // The query's target depends on the parent. Under a table, the parent's name
                    // replaces this entry's name. Under a domain, a query on domain.domains is
                    // used instead: owner S and domain D give select * from domain.domains where
                    // owner='S' and domainname='D'. Otherwise the entry's own name is used.
                    String query = "SELECT * FROM \"" + CorePlugin.escapeIdentifier(table.getSchema()) + "\".\"";
                    if (table.getParent() instanceof ITableSDB) 
                        {
                            query = query +  CorePlugin.escapeIdentifier(table.getParent().getName()) + "\"" ;
                        } 
                    else if (table.getParent() instanceof IDomain)
                        {
                            query = "select * from domain.domains where owner='"+ CorePlugin.escapeIdentifier(((IDomain) table.getParent()).getSchema()) + "'" + " and domainname="  + "'"  + CorePlugin.escapeIdentifier(table.getParent().getName()) + "'" ;
                        }
                    else
                    {
                        query = query + CorePlugin.escapeIdentifier(table.getName()) + "\"" ;
                    }
                    // Same session swap as in run(IAction) when results are editable.
                    if (!SQLStudioUIPlugin.getPreferences().getResultReadOnly())
                    {
                        session.putConnection();
                        UM_SessionSQL sessionCommitOff = table.getSQLSession("OFF");
                        input = new CatalogEditorInput(sessionCommitOff, table, null);
                    }
                    else
                    {
                        input = new CatalogEditorInput(session, table, null);
                    }
                    ResultEditor resultEditor = (ResultEditor) page.openEditor(input, "com.sap.sdb.tools.ui.sqlstudio.editor.resulteditor.ResultEditor");
                    resultEditor.selectAndShowResult(query);
                    
                }
                
                return true;
            }
            catch(Exception ex)
            {
                // The error is logged, the ON session is handed back and the input's session
                // reference is cleared before false is returned.
                SQLStudioUIPlugin.logErrorMessage(session, ex);
                
                if (session != null)
                {
                    session.putConnection();
                }
                
                if (input != null)
                {
                    input.setSQLSession(null);
                }
            }
        }
        return false;
    }

}
