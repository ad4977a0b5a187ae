/*
 * Base for the recovery wizard pages, giving each page typed access to its RecoveryWizard and to
 * the IDM_Recovery and IDM_RecoveryAction that wizard holds.
 */
package com.sap.sdb.tools.ui.dbm.wizards.recovery;

import com.sap.sdb.tools.databasemanagement.IDM_Recovery;
import com.sap.sdb.tools.databasemanagement.IDM_RecoveryAction;
import com.sap.sdb.tools.ui.dbm.wizards.BaseDatabaseWizardPage;

public abstract class RecoveryWizardPage extends BaseDatabaseWizardPage {

    /**
     * Set by subclasses once their one-time page setup has run; a subclass may clear it to force
     * that setup again.
     */
    protected boolean pageInitialized = false;

    public RecoveryWizardPage(String pageName) {
        super(pageName);
    }

    public RecoveryWizardPage(String pageName, int wizardPageStyle) {
        super(pageName, wizardPageStyle);
    }

    public RecoveryWizard getRecoveryWizard() {
        // An unchecked cast, so a page outside a RecoveryWizard fails here with a
        // ClassCastException.
        return (RecoveryWizard) getWizard();
    }

    public IDM_Recovery getDMRecovery() {
        return getRecoveryWizard().getDMRecovery();
    }

    public IDM_RecoveryAction getDMRecoveryAction() {
        return getRecoveryWizard().getDMRecoveryAction();
    }
}
