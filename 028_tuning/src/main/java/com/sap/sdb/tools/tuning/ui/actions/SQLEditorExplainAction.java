/*
 * Runs explain on the statements of the active SQL editor and shows the result. setActiveEditor
 * turns the editor the action is bound to into its form editor. run takes that editor's session
 * and statements, builds an Explainer only when both exist, and opens the explain view.
 */
package com.sap.sdb.tools.tuning.ui.actions;

import com.sap.sdb.tools.tuning.TuningPlugin;
import com.sap.sdb.tools.tuning.processors.Explainer;
import com.sap.sdb.tools.tuning.ui.adapters.SQLEditorFormEditorSessionExtractor;
import com.sap.sdb.tools.tuning.ui.adapters.SQLEditorFormEditorStatementExtractor;
import com.sap.sdb.tools.tuning.ui.views.ExplainView;
import com.sap.sdb.tools.ui.sqlstudio.editor.sqleditor.SQLEditor;
import com.sap.sdb.tools.ui.sqlstudio.editor.sqleditor.SQLEditorFormEditor;
import com.sap.sdb.tools.ui.sqlstudio.editor.sqleditor.SQLEditorFrame;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

public class SQLEditorExplainAction implements IEditorActionDelegate
{
    /**
     * Set by setActiveEditor; it keeps its earlier value when the editor is null or of an
     * unsupported type.
     */
    private SQLEditorFormEditor m_editor;


    public SQLEditorExplainAction()
    {
        super();
    }


    public void setActiveEditor( IAction action, IEditorPart targetEditor )
    {
        if( targetEditor != null )
        {
            // For an SQLEditor the form editor is its parent; for an SQLEditorFrame it is the
            // editor returned by getEditor, cast.
            if( targetEditor instanceof SQLEditor )
            { m_editor = (((SQLEditor)targetEditor).getParent()); }
            else if( targetEditor instanceof SQLEditorFrame )
            { m_editor = (SQLEditorFormEditor)((SQLEditorFrame)targetEditor).getEditor(); }
            else
            { TuningPlugin.getLogger().error( "Could not attach explain action to this editor: " + targetEditor.toString() ); }
        }
    }  

    
    public void selectionChanged( IAction action, ISelection selection )
    { }


    public void run( IAction action )
    {    
         SQLEditorFormEditorSessionExtractor  sessionExtractor   = new SQLEditorFormEditorSessionExtractor(m_editor);
         UM_SessionSQL                        session            = sessionExtractor.getSession();
         Explainer                            explainer          = null;
         
         if (session != null) {
             SQLEditorFormEditorStatementExtractor stmtExtractor = new SQLEditorFormEditorStatementExtractor(m_editor);
             if (stmtExtractor.hasNext()) { // don't bother to create an explainer if the editor has no statements to analyze
                 explainer = new Explainer(stmtExtractor, session);
             }
         }
         
         // The view opens even when explainer is null, which happens when there is no session or
         // no statement.
         ExplainView.open(explainer);
    }

}
