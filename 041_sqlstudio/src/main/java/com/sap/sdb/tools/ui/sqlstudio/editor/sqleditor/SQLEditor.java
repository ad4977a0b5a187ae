package com.sap.sdb.tools.ui.sqlstudio.editor.sqleditor;

import com.sap.sdb.tools.resources.repository.IRepositoryFile;
import com.sap.sdb.tools.ui.editors.ToolsTextEditor;
import com.sap.sdb.tools.ui.sqlstudio.editor.SQLExecuteEditorInput;

import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.widgets.Composite;

/**
 * The SQL text page of the SQL editor. Its statements are run one after the other by the form
 * editor (statements separated by "//" lines); content comes from the input's buffer, a
 * repository file or a workspace file and is saved through the SQLEditorDocumentProvider.
 */
public class SQLEditor extends ToolsTextEditor
{
    private SQLEditorFormEditor m_formEditor;

    /**
     * Set once the statements to run have been split; before that the parser has no document.
     */
    private boolean m_statementLoop = false;

    public SQLEditor(SQLEditorFormEditor formEditor, boolean readOnly)
    {
        super(new SQLSyntax());
        m_formEditor = formEditor;
        // The provider must be set before the editor is initialised with its input.
        setDocumentProvider(new SQLEditorDocumentProvider(readOnly));
    }

    public void createPartControl(Composite parent)
    {
        super.createPartControl(parent);
        getSourceViewer().getTextWidget().setFont(JFaceResources.getFont("com.sap.sdb.tools.ui.sqlstudio.sqleditor.font")); //$NON-NLS-1$
    }

    public SQLEditorFormEditor getParent()
    {
        return m_formEditor;
    }

    public void load(IRepositoryFile file) throws Exception
    {
        // Repository content is stored as UTF-8 bytes.
        load(file.getContent(), "utf-8"); //$NON-NLS-1$
    }

    public void load(IFile file) throws Exception
    {
        load(file.getContents(), file.getCharset());
    }

    /**
     * The text becomes the input's buffer, from which the document is read again, so a freshly
     * loaded editor is not dirty.
     */
    private void load(InputStream in, String charset) throws Exception
    {
        try {
            ((SQLExecuteEditorInput) getEditorInput()).setBuffer(new String(in.readAllBytes(), charset));
        } finally {
            in.close();
        }
        getDocumentProvider().resetDocument(getEditorInput());
    }

    public void doSave(IProgressMonitor monitor)
    {
        super.doSave(monitor);
        m_formEditor.setMyPartName(((SQLExecuteEditorInput) getEditorInput()).getResource().getName());
    }

    public boolean isSaveAsAllowed()
    {
        return true;
    }

    public void initValidStatements(int offset, int length)
    {
        super.initValidStatements(offset, length);
        m_statementLoop = true;
    }

    /**
     * Skips the statements not yet run, so the next run starts a new loop.
     */
    public void finishStatementLoop()
    {
        if (m_statementLoop) {
            while (hasNextValidStatement()) {
                nextValidStatement();
            }
        }
    }

    public void setEditable(boolean editable)
    {
        getSourceViewer().setEditable(editable);
    }
}
