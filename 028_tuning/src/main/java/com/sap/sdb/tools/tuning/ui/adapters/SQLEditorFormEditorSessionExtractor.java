/*
 * Adapts an SQL editor form editor to ISessionExtractor by reading its SQL session once, at
 * construction, and returning that same reference from getSession afterwards.
 */
package com.sap.sdb.tools.tuning.ui.adapters;

import com.sap.sdb.tools.ui.sqlstudio.editor.sqleditor.SQLEditorFormEditor;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

public class SQLEditorFormEditorSessionExtractor implements ISessionExtractor {

    private UM_SessionSQL m_session;

    public SQLEditorFormEditorSessionExtractor(SQLEditorFormEditor editor) {
        m_session = editor.getSQLSession();
    }

    public UM_SessionSQL getSession() {
        return m_session;
    }

}
