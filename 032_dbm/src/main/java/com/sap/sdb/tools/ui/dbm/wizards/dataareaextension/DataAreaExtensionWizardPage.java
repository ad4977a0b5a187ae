/*
 * Base class for the data-area-extension pages that gives them typed access to their
 * DataAreaExtensionWizard, for example to its dialog for relabelling buttons.
 */
package com.sap.sdb.tools.ui.dbm.wizards.dataareaextension;

import com.sap.sdb.tools.ui.dbm.wizards.BaseDatabaseWizardPage;

public abstract class DataAreaExtensionWizardPage extends BaseDatabaseWizardPage
{
	public DataAreaExtensionWizardPage(String pageName)
	{
		super(pageName);
	}

	public DataAreaExtensionWizardPage(String pageName, int mode)
	{
		super(pageName, mode);
	}
	
	public DataAreaExtensionWizard getDataAreaExtensionWizard()
	{
		return (DataAreaExtensionWizard)getWizard();
	}
}
