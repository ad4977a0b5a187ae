/*
 * Base class for the data-area-full pages. Its getter casts the owning wizard to
 * DataAreaFullWizard, so it throws ClassCastException if a page is added to any other wizard.
 */
package com.sap.sdb.tools.ui.dbm.wizards.dataareafull;

import com.sap.sdb.tools.ui.dbm.wizards.BaseDatabaseWizardPage;

public abstract class DataAreaFullWizardPage extends BaseDatabaseWizardPage {
    // ************************************************************ //
    // ** DataAreaFullWizardPage

    public DataAreaFullWizardPage(String pageName) {
        super(pageName);
    }

    public DataAreaFullWizardPage(String pageName, int style) {
        super(pageName, style);
    }

    public DataAreaFullWizard getDataAreaFullWizard() {
        return (DataAreaFullWizard) getWizard();
    }
}
