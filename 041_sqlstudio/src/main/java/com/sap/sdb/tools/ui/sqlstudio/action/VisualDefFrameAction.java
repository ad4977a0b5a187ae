/*
 * Opens the visual SQL editor frame for a table or for a table collection. setActiveEditor stores
 * the editor as the parent. It enables the action only for a connected CatalogObjectEditor whose
 * catalog object has a non-empty name. run uses the resource it is given, or the parent editor's
 * input resource when it gets null. From that resource it gets the database session and an SQL
 * session, and picks the editor mode and title from the action id. It then registers a draft
 * resource and opens the editor with the mode and title it picked.
 */
package com.sap.sdb.tools.ui.sqlstudio.action;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.catalog.ITableMaxDB;
import com.sap.sdb.tools.resources.catalog.ITables;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseCommon;
import com.sap.sdb.tools.ui.actions.IResourceActionDelegate;
import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioUIPlugin;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBCatalogObject;
import com.sap.sdb.tools.ui.sqlstudio.editor.CatalogEditorInput;
import com.sap.sdb.tools.ui.sqlstudio.editor.CatalogObjectEditor;
import com.sap.sdb.tools.ui.sqlstudio.editor.SQLExecuteResource;
import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.VisualSQLEditorInput;
import com.sap.sdb.tools.usermanagement.UM_DatabaseSession;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;

public class VisualDefFrameAction extends CatalogObjectAction implements
	IResourceActionDelegate{

	public static String VisualSQLAction ="com.sap.sdb.tools.ui.sqlstudio.action.VisualSQLAction";
	public static String VisualRefAction ="com.sap.sdb.tools.ui.sqlstudio.action.VisualRefAction";
	private static String VisualJoinViewAction ="com.sap.sdb.tools.ui.sqlstudio.action.JoinViewAction";

	/**
	 * Set by setActiveEditor and read by run as the source of the resource when run is called with
	 * null.
	 */
	private EditorPart m_parent = null;

    public void setActiveEditor(IEditorPart targetEditor)
	{
		if(targetEditor==null){
			return;
		}

		// The parent is stored before the enablement checks, so run can still fall back to this
		// editor even when the action ends up disabled.
		m_parent = (EditorPart)targetEditor;

		setText(Resources.getString("Visual_Join_Ref"));
		setToolTipText("Show References");
		setImageDescriptor(Resources.getImageDescriptor("visqldialog"));

		if (targetEditor instanceof CatalogObjectEditor) {
			CatalogObjectEditor editor = (CatalogObjectEditor)targetEditor;
			MaxDBCatalogObject catObj = null;
			if (editor.isConnected()) {
				catObj =editor.getMaxDBCatalogObject();
			        // Enabled only when a catalog object exists and has a name of at least one
			        // character; for example, a name of "" disables the action.
			        setEnabled(catObj!=null&&catObj.getName()!=null&&catObj.getName().length()>0);
			}
			else{
			    setEnabled(false);
			}
		} else {
			setEnabled(false);
		}


	}
    @Override
    public boolean run(IResource resource) {
		IWorkbenchWindow workbenchwindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

		IWorkbenchPage page = workbenchwindow.getActivePage();
		// With no active page the method returns false before any session is requested, so there
		// is nothing to release.
		if (page == null)
			return false;

		UM_SessionSQL session = null;
		UM_DatabaseSession databaseSession = null;
  		try {

        	// A null resource only works when the parent is a CatalogObjectEditor; its input is
        	// assumed to be a CatalogEditorInput.
        	if(resource == null) {
            	if (m_parent instanceof CatalogObjectEditor) {
        			CatalogObjectEditor editor = (CatalogObjectEditor)m_parent;
        			resource = ((CatalogEditorInput)editor.getEditorInput()).getResource();
        		} else
            		return false;
        	}

        	IDatabaseCommon resourceDatabase=null;
        	ITableMaxDB table =null;
     		// ITables is tested first; in that branch table stays null, so the editor is opened
     		// without a specific table.
     		if( resource instanceof ITables)
     		{
     			databaseSession = ((ITables)resource).getDatabaseSession();
     			resourceDatabase =  ((ITables)resource).getDatabase();
     		}
     		else if (resource instanceof ITableMaxDB) {

     			table = ((ITableMaxDB)resource);
     			databaseSession = table.getDatabaseSession();
     			resourceDatabase =  ((ITableMaxDB)resource).getDatabase();
     		} else
     			return false;




    		// Only the join-view id passes "OFF" to the default session properties; every other id
    		// passes "ON".
    		if(getId().equals(VisualJoinViewAction)){
    			session = databaseSession.getSessionSQL(SQLStudioUIPlugin.getDefaultSessionProperties("OFF"));
    		}else{
    			session = databaseSession.getSessionSQL(SQLStudioUIPlugin.getDefaultSessionProperties("ON"));
    		}

            // Defaults to the plain visual SQL mode and "Visual_SQL" title; for example, the
            // VisualRefAction id switches both to the reference mode and "Visual_Join_Ref".
            int editorType = VisualSQLEditorInput.VisualSQLAction;
            String name=Resources.getString("Visual_SQL");
    		if(getId().equals(VisualRefAction)){
                editorType = VisualSQLEditorInput.VisualRefAction;
    		    name=Resources.getString("Visual_Join_Ref");
    		}else if(getId().equals(VisualJoinViewAction)){
                editorType = VisualSQLEditorInput.VisualJoinViewAction;
			    name=Resources.getString("Visual_Join_View");
    		}
    		// The draft resource is created and added to the editor and drafts tree before the
    		// editor opens, and it is passed into the editor input.
    		SQLExecuteResource visqlRes = new SQLExecuteResource(name, databaseSession);
        	// Add to the SQL editor and catalog drafts tree
    		SQLStudioUIPlugin.addToTreeSQLEditorAndCatalogDrafts(visqlRes,true);

            // The connection database comes from the session and is null when there is no session,
            // while resourceDatabase comes from the resource itself.
            VisualSQLEditorInput editorInput = new VisualSQLEditorInput(session, databaseSession == null ? null :databaseSession.getDatabase(),resourceDatabase,visqlRes, "",table, editorType);
            page.openEditor(editorInput, "com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.VisualSQLEditorFrame");

        } catch (Exception ex) {
            // Any failure is logged against the database session, and an SQL session that was
            // already obtained is handed back through putConnection.
            SQLStudioUIPlugin.logErrorMessage(databaseSession, ex);
            if (session != null)
                session.putConnection();
        }

		// Returns true also after a caught exception; false only for no page, no usable resource
		// or an unsupported resource type.
		return true;
	}

}
