/*
 * Base class for the analyzer pages. Its getter casts the owning wizard to DatabaseAnalyzerWizard,
 * so it fails with ClassCastException when a page is used under any other wizard.
 */
package com.sap.sdb.tools.ui.dbm.wizards.databaseanalyzer;

import com.sap.sdb.tools.ui.dbm.wizards.BaseDatabaseWizardPage;

public abstract class DatabaseAnalyzerWizardPage extends BaseDatabaseWizardPage {
    // ************************************************************ //
    // ** DatabaseAnalyzerWizardPage

    public DatabaseAnalyzerWizardPage(String pageName) {
        super(pageName);
    }

    public DatabaseAnalyzerWizardPage(String pageName, int style) {
        super(pageName, style);
    }

    public DatabaseAnalyzerWizard getDatabaseAnalyzerWizard() {
        return (DatabaseAnalyzerWizard) getWizard();
    }
}
