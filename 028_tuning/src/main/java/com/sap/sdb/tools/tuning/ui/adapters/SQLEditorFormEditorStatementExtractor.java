/*
 * Walks the valid SQL statements of an SQL editor. The constructor has the editor prepare either
 * the whole text, when the selection is empty, or only the selected range. hasNext and next then
 * delegate to the editor's statement cursor. A latch flag stops further calls to the editor once
 * it reports no more statements. close drains whatever statements remain.
 */
package com.sap.sdb.tools.tuning.ui.adapters;

import com.sap.sdb.tools.ui.editors.ToolsTextEditor;
import com.sap.sdb.tools.ui.sqlstudio.editor.sqleditor.SQLEditorFormEditor;

import org.eclipse.jface.text.TextSelection;

public class SQLEditorFormEditorStatementExtractor implements IStatementExtractor {

    private ToolsTextEditor m_editor;
    private boolean m_hasNextReturnedFalse;

    public SQLEditorFormEditorStatementExtractor(SQLEditorFormEditor editor) {
        m_editor = editor.getSQLEditor();
        TextSelection selection = (TextSelection) m_editor.getSelectionProvider().getSelection();
        if (selection.getLength() == 0) {
            m_editor.initValidStatements();
        } else {
            m_editor.initValidStatements(selection.getOffset(), selection.getLength());
        }
        m_hasNextReturnedFalse = false;
    }

    public boolean hasNext() {
        boolean retval = false;

        if (!m_hasNextReturnedFalse) {
            retval = m_editor.hasNextValidStatement();
            // Latches on the first false, so later hasNext and next calls return false and null
            // without asking the editor again.
            m_hasNextReturnedFalse = (retval == false);
        }

        return retval;
    }

    public Object next() {
        Object retval = null;

        if (!m_hasNextReturnedFalse) {
            retval = m_editor.nextValidStatement();
        }

        return retval;
    }

    public void remove() {
        throw new UnsupportedOperationException("SQLEditorFormEditorStatementExtractor.remove() is not supported.");

    }

    public void close() {
        while (hasNext()) {
            next();
        }
    }

}
