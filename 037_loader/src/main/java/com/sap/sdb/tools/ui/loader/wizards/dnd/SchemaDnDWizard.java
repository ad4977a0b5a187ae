/*
 * Drives a two-page wizard that transports a schema dropped from one connection onto another: an
 * options page, then a summary page. Leaving the options page first runs that page's database
 * check of the target schema. It then copies the chosen options into the transport package and
 * fills the summary. The drop part given to the constructor decides how the options page offers
 * target schema names.
 */
package com.sap.sdb.tools.ui.loader.wizards.dnd;

import com.sap.sdb.tools.loader.transport.TransportPackage;
import com.sap.sdb.tools.ui.loader.util.LoaderIdentifier;
import com.sap.sdb.tools.ui.loader.wizards.SchemaWizard;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;

import java.util.Vector;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;

/**
 * Wizard transporting a schema using the Drag&Drop functionality between connections.
 *
 */
public class SchemaDnDWizard extends SchemaWizard
{
	protected SchemaDnDWizardOptionsPage m_OptionsPage = null;
	protected SchemaDnDWizardSummaryPage m_SummaryPage = null;
	
	private UM_ConnectionKey m_ConnectionKeySource = null;
	private UM_ConnectionKey m_ConnectionKeyTarget = null;

	private Vector m_TargetUserSchemas = null;
	/**
	 * Read by the options page: 2 offers only the package's target schema, 3 an editable list of
	 * schema names.
	 */
	private int m_DropPart = 2;
	
	public SchemaDnDWizard( UM_ConnectionKey srcConnectionKey,
			UM_ConnectionKey tgtConnectionKey, TransportPackage TransportPackage, int dropPart )
	{
		// Only the target connection key is passed up; the source key is only stored here.
		super( tgtConnectionKey, TransportPackage, null, null );
		
		m_ConnectionKeySource = srcConnectionKey;
		m_ConnectionKeyTarget = tgtConnectionKey;
		m_DropPart = dropPart;
		setWindowTitle( "Transport Schema " +
						LoaderIdentifier.makeIdentifier( getTransportPackage().getSourceSchemaName() ) );
	}
	
	public void addPages()
	{
		m_OptionsPage = new SchemaDnDWizardOptionsPage( "" );
		m_SummaryPage = new SchemaDnDWizardSummaryPage( "" );
		
		addPage( m_OptionsPage );
		addPage( m_SummaryPage );
	}
	
	/**
	 * Disables "Finish" on the first page
	 */
	public boolean canFinish()
	{
		// Finish is possible only on the summary page, which is reached only through getNextPage
		// after saveDataToModel has run.
		if( m_OptionsPage == getContainer().getCurrentPage() ) {
			return false;
		}
		return true;
	}

	public final int getDropPart()
	{
		return m_DropPart;
	}
	
	public String getSourceSchemaName()
	{
		return getTransportPackage().getSourceSchemaName();
	}
	
	public IWizardPage getNextPage( IWizardPage page )
	{
		WizardPage _page = null;
		// The schema check runs before the completeness test and may set an error message on the
		// options page; a null result keeps the wizard on that page.
		if( m_OptionsPage == page ) {
			if( true == m_OptionsPage.lastTimeCheckSchemaExistence() ) {
				// user data are OK, already checked
				if( true == m_OptionsPage.isPageComplete() ) {
					// The options are saved into the package before the summary page fills its
					// text fields.
					m_OptionsPage.saveDataToModel();
					m_SummaryPage.initTextFields();					
					_page = m_SummaryPage;
				}
			}
		}
		return _page;
	}
	
	public boolean performFinish()
	{
		return true;
	}

	public void setSchemas( Vector schemas )
	{
		// Stores the given vector itself, without copying it.
		m_TargetUserSchemas = schemas;
		
	}
}
