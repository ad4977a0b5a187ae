/*
 * Base for the trace wizard pages. getDatabaseTraceWizard casts the owning wizard, so calling it
 * on a page inside any other wizard throws ClassCastException.
 */
package com.sap.sdb.tools.ui.dbm.wizards.databasetrace;

import com.sap.sdb.tools.ui.dbm.wizards.BaseDatabaseWizardPage;

public abstract class DatabaseTraceWizardPage extends BaseDatabaseWizardPage {

	
	public DatabaseTraceWizardPage( String pageName ){
		super( pageName );
	}
	
	public DatabaseTraceWizardPage( String pageName, int style ){
		super( pageName, style );
	}
	
	public DatabaseTraceWizard getDatabaseTraceWizard( ) {
		return (DatabaseTraceWizard)getWizard( );
	}
}
