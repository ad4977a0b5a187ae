/*
 * SQL text editor for catalog objects. It is never dirty, never saved, and has hyperlinks turned
 * off through a source viewer configuration whose detector finds none. In read-only mode the text
 * widget is disabled and greyed. The widget's font follows a JFace font registry key through a
 * listener, which dispose removes together with the grey colour the editor created.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor;

import com.sap.sdb.tools.ui.editors.ToolsDocumentProvider;
import com.sap.sdb.tools.ui.editors.ToolsSourceViewerConfiguration;
import com.sap.sdb.tools.ui.editors.ToolsTextEditor;
import com.sap.sdb.tools.ui.sqlstudio.editor.sqleditor.SQLSyntax;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

public class CatalogSQLEditor extends ToolsTextEditor
{
    public static final String EDITOR_ID = "com.sap.sdb.tools.ui.sqlstudio.editor.CatalogSQLEditor";  //$NON-NLS-1$

    private StyledText m_textBox;
    private Color m_colorEnabled;
    private Color m_colorDisabled;
    private IPropertyChangeListener m_fontListener;
    
    
    private boolean m_readOnly;

    private class MyToolsSourceViewerConfiguration extends ToolsSourceViewerConfiguration
    {
        public MyToolsSourceViewerConfiguration(ToolsTextEditor editor)
        {
            super(editor);
        }
        public IHyperlinkDetector[] getHyperlinkDetectors(ISourceViewer sourceViewer)
        {
            // With no viewer there are no detectors. Otherwise the single NoHyperlinkDetector
            // suppresses all hyperlinks.
            if (sourceViewer == null)
                return null;
            return new IHyperlinkDetector[] {new NoHyperlinkDetector()};
        }
    }

    public CatalogSQLEditor(boolean readOnly)
    {
        super(new SQLSyntax());
        m_readOnly = readOnly;
        
        // Provider and configuration must be set here, before createPartControl builds the source
        // viewer from them.
        setDocumentProvider(new ToolsDocumentProvider());
        setSourceViewerConfiguration(new MyToolsSourceViewerConfiguration(this));
    }

    public void createPartControl(Composite parent)
    {
        // The context menu ids must be set before super.createPartControl, which creates the
        // menus.
        setEditorContextMenuId(EDITOR_ID);
        setRulerContextMenuId(EDITOR_ID + ".ruler"); //$NON-NLS-1$
        
        super.createPartControl(parent);
        
		m_textBox = getSourceViewer().getTextWidget();
		// The widget's initial foreground is kept so setEditable(true) can restore it. That colour
		// belongs to the widget and is not disposed here.
		m_colorEnabled = m_textBox.getForeground();
		// This grey is created by the editor, so dispose must release it.
		m_colorDisabled = new Color(null, 192, 192, 192);
		// Needs m_textBox, so it must follow the lookup above. setEditable dereferences the widget
		// without a null check.
		setEditable(! m_readOnly);
		
		m_textBox.setFont(JFaceResources.getFont("com.sap.sdb.tools.ui.sqlstudio.sqleditor.font")); //$NON-NLS-1$
		m_fontListener = new IPropertyChangeListener()
        {
        	public void propertyChange(PropertyChangeEvent event)
        	{
        		// Reapplies the font only when this registry key changes.
        		if (event.getProperty().equals("com.sap.sdb.tools.ui.sqlstudio.sqleditor.font")) //$NON-NLS-1$
        			m_textBox.setFont(JFaceResources.getFont("com.sap.sdb.tools.ui.sqlstudio.sqleditor.font")); //$NON-NLS-1$
        	}
        };
		JFaceResources.getFontRegistry().addListener(m_fontListener);
        m_textBox.setFocus();
    }

    public boolean isDirty()
    {
        // Never dirty, and close always passes false, so the workbench never offers to save.
        return false;
    }

    public boolean isSaveAsAllowed()
    {
        return false;
    }

    public void close(boolean save)
    {
        super.close(false);
    }

    public void dispose()
    {
        if (m_fontListener != null)
        {
            JFaceResources.getFontRegistry().removeListener(m_fontListener);
            m_fontListener = null;
        }
        if (m_colorDisabled != null)
        {
            m_colorDisabled.dispose();
            m_colorDisabled = null;
        }
        super.dispose();
    }

    public void setEditable(boolean editable)
	{
    	if (! m_textBox.isDisposed())
    	{
			// The widget stays editable at widget level. Read-only mode instead disables it, which
			// blocks input, and greys the text.
			m_textBox.setEditable(true);
	    	m_textBox.setEnabled(editable);
	    	if (editable)
	    		m_textBox.setForeground(m_colorEnabled);
	    	else
	        	m_textBox.setForeground(m_colorDisabled);
    	}
	}
    
    public void setText(String text)
    {
    	// Unlike setEditable, this tolerates a call before createPartControl.
    	if (m_textBox != null && !m_textBox.isDisposed())
    		m_textBox.setText(text);
    }
}
