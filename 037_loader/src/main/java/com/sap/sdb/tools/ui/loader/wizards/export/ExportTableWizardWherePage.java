/*
 * Shows a multi-line text field for an optional where clause on a table export. The text reaches
 * the wizard's shared transport package only when saveDataToModel is called; the Modify listener
 * takes no action. createControl must run first, since init reads the package from the wizard and
 * saveDataToModel reads the text field it creates. The page is always complete, so canFinish
 * always returns true.
 */
package com.sap.sdb.tools.ui.loader.wizards.export;

import com.sap.sdb.tools.loader.transport.TransportPackageTable;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class ExportTableWizardWherePage extends WizardPage implements Listener
{

	private ExportTableWizard m_Wizard = null;
	private Text m_textWhere = null;
	private TransportPackageTable m_TransportPackage = null;

	public ExportTableWizardWherePage (String pageName) 
	{
		super(pageName, pageName, null);
		setDescription("You can specify a where clause");
	}

	public void createControl(Composite parent) 
	{
		init();
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		container.setLayout(layout);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// where clause text 
		m_textWhere = new Text(container, SWT.BORDER | SWT.MULTI);
		// Caps the clause at 131072 characters (1024 * 128).
		m_textWhere.setTextLimit(1024*128);
		GridData gd = new GridData(GridData.FILL_BOTH);
		// Spanning ten rows and grabbing spare space lets the field fill the page.
		gd.verticalSpan = 10;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		m_textWhere.setLayoutData(gd);
		// finish
		addListener();
		setControl(container);
	}
	
	/**
	 * The where field is the only registered widget, and its branch is empty, so edits are not
	 * stored here.
	 */
	public void handleEvent(Event e) 
	{
		if ( m_textWhere == e.widget)
		{
		}
	}

	public boolean canFinish()
	{
	    if ( true == this.isPageComplete() )
	    {
	    	return true;
	    }
	    return false;
	}

	public boolean isPageComplete() 
	{
	    return true;
	}

	private void addListener()
	{
	    m_textWhere.addListener (SWT.Modify, this);	    
	}
	private void init()
	{
		m_Wizard = (ExportTableWizard)getWizard();
		m_TransportPackage = m_Wizard.getTransportPackage();
	}
	/**
	 * Overwrites the package's where clause with the whole text, an empty string when nothing was
	 * typed.
	 */
	public void saveDataToModel()
	{
		m_TransportPackage.setWhereClause( m_textWhere.getText() );
	}
}
