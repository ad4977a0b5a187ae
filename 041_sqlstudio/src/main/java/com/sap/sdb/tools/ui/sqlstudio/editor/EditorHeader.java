/*
 * Database header with an extra left-aligned label for the connection user and session settings.
 * setTextFromSession fills that label and the database icon from a session, or resets both to the
 * no-connection state when the session is null.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.ui.database.widgets.DatabaseHeader;
import com.sap.sdb.tools.ui.database.widgets.DatabaseIcon;
import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioUIPlugin;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.JdbcExtended;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class EditorHeader extends DatabaseHeader 
{
    private Label m_labelName;

    public EditorHeader(Composite parent, FormToolkit toolkit) 
    {
    	// 6 equals 2 | 4, so the default style sets exactly the bits the other constructor always
    	// adds.
    	this(parent, toolkit, 6); 
    }
    public EditorHeader(Composite parent, FormToolkit toolkit, int style) 
    {
    	super(parent, toolkit, style | 2 | 4); 
    }
    @Override
    public void createContent(Composite parent) 
    {
    	super.createContent(parent);
    	// Created after the superclass content, so the label follows it in the parent's layout. It
    	// starts with the no-connection text.
    	createLabel(parent);
    	m_labelName.setText(Resources.getString("No_Connection"));	//$NON-NLS-1$
    }
    private void createLabel(Composite parent) 
    {
        m_labelName = new Label(parent, SWT.NONE);
		m_labelName.setBackground(parent.getBackground());
        m_labelName.setAlignment(SWT.LEFT);
        m_labelName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    }
    public void setText(String text) 
    {
    	if (! m_labelName.isDisposed())
    		m_labelName.setText(text);
    }
    public void setTextFromSession(UM_SessionSQL session) {
		DatabaseIcon icon = getDatabaseIcon();
	    if (session != null)
	    {
	    	try {
				// For user MONA with readable values A, M and I, the label becomes " MONA", a tab,
				// then "(Auto Commit: A, SQL Mode: M, Isolation Level: I)".
				String text = " " + JdbcExtended.removeQuotes(session.getConnectionKey().getUserName())+
							 '\t' + "(" +  //$NON-NLS-1$
				             "Auto Commit" +  //$NON-NLS-1$
				             ": " + session.getSessionAttributes().getReadableAutocommit() + ", " +  //$NON-NLS-1$ //$NON-NLS-2$
				             "SQL Mode" + ": " + session.getSessionAttributes().getReadableSqlMode() + ", " + "Isolation Level" + ": " +  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
							 session.getSessionAttributes().getReadableIsolation() +")"; //$NON-NLS-1$
				setText(text);
	    	} 
	    	catch (UM_Exception e) 
	    	{
				// On failure the label keeps its previous text, but the icon below is still
				// updated from the session's database.
				SQLStudioUIPlugin.logErrorMessage(session, e);
			}
	    	
			if (! icon.isDisposed())
	    	{
	    		// The icon shows host label and database name, for example "h1:DB1".
	    		icon.setName(CorePlugin.getHostLabel(session.getDatabase().getNodeName())+ ":" + session.getDatabase().getName()); //$NON-NLS-1$
	    		icon.setState(3, ""); //$NON-NLS-1$
	    	}
	    }
		else
		{
			setText(Resources.getString("No_Connection"));	//$NON-NLS-1$
			if (! icon.isDisposed())
			{
				// Without a session the icon name is cleared and state 0 is set. A connected
				// session sets state 3.
				icon.setName("");	//$NON-NLS-1$
				icon.setState(0, "");	//$NON-NLS-1$
			}
		}
	}
}
