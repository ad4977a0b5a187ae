/*
 * Builds a report from the result set shown in the active SQL editor. Eclipse passes the editor to
 * setActiveEditor, and run later finds its result page and hands the connection URL, credentials,
 * SQL text and column names to ReportUIPlugin.report.
 */
package com.sap.sdb.tools.ui.report.action;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.report.ReportLog;
import com.sap.sdb.tools.ui.report.ReportUIPlugin;
import com.sap.sdb.tools.ui.report.Resources;
import com.sap.sdb.tools.ui.sqlstudio.editor.resulteditor.ResultEditor;
import com.sap.sdb.tools.ui.sqlstudio.editor.sqleditor.SQLEditorFrame;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

public class ReportAction extends BaseResourceAction implements IEditorActionDelegate {

	private IEditorPart   m_parent  = null;
	
	public void run() {

		// A ResultEditor is used as it is, and an SQLEditorFrame gives its active result page. Any
		// other editor leaves this null, so the action does nothing.
		ResultEditor resultEditor = null;
		if (m_parent instanceof ResultEditor) {
			resultEditor = (ResultEditor)m_parent;
		}
		else if (m_parent instanceof SQLEditorFrame) {
			SQLEditorFrame tmpEditor = (SQLEditorFrame)m_parent;
			resultEditor = tmpEditor.getEditor().getActiveResultPage();
		}
		if(resultEditor == null){
			return;
		}
		UM_SessionSQL sqlSession = resultEditor.getSQLSession();
		
		try {
			ReportUIPlugin.report(sqlSession.getConnection().getMetaData().getURL(),
					              sqlSession.getConnectionKey().getUserName(), 
					              sqlSession.getConnectionKey().getUserPassword(), 
					              resultEditor.getSQLText(),
					              resultEditor.getResultColumnNames());
		} catch (Exception ex) {
			// Any failure, from reading the connection metadata to building the report, goes both
			// to the console and to the report log.
			CorePlugin.logConsoleError(Resources.getString("ErrorText_1"));
        	ReportLog.getLogger().error(Resources.getString("ErrorText_1"),ex);
		}	
	}
	
	/**
	 * Eclipse calls this when the active editor changes, and the editor is kept for the next run.
	 */
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		m_parent = targetEditor;
	}

		
}
