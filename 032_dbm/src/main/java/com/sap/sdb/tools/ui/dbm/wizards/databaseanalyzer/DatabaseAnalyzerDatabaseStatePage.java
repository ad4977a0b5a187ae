/*
 * Analyzer-specific form of the database state page, which the wizard adds when the database is
 * not online. It accepts only the online state. It swaps the message text and a three-flag button
 * enablement depending on whether the current state is valid.
 */
package com.sap.sdb.tools.ui.dbm.wizards.databaseanalyzer;

import com.sap.sdb.tools.databasemanagement.values.IDM_StateValue;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.wizards.DatabaseStatePage;

public class DatabaseAnalyzerDatabaseStatePage extends DatabaseStatePage {
    // ************************************************************ //
    // ** DatabaseAnalyzerDatabaseStatePage

    public DatabaseAnalyzerDatabaseStatePage() {
        setTitle(DBMUIMessages.getString("DatabaseAnalyzer.DBState.Title.text")); //$NON-NLS-1$
        setDescription(DBMUIMessages.getString("DatabaseAnalyzer.DBState.Description.text")); //$NON-NLS-1$
    }

    // ************************************************************ //
    // ** DatabaseStatePage

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // The valid states are set on every showing, before super.setVisible runs, so online
            // is the only state the base page is given as valid.
            setValidStates(new int[] { IDM_StateValue.DM_STATE_VALUE_ONLINE });
        }
        super.setVisible(visible);
    }

    @Override
    public boolean handelBackPressed() {
        return true;
    }

    @Override
    public boolean handelNextPressed() {
        return true;
    }

    @Override
    protected void setPageInvalidDatabaseState() {
        setText(DBMUIMessages.getString("DatabaseAnalyzer.DBState.Invalid.text")); //$NON-NLS-1$
        // Only the third of the three buttons is enabled while the state is invalid; the valid
        // state disables all three.
        setButtonsEnabled(new boolean[] { false, false, true });
    }

    @Override
    protected void setPageValidDatabaseState() {
        setText(DBMUIMessages.getString("DatabaseAnalyzer.DBState.Valid.text")); //$NON-NLS-1$
        setButtonsEnabled(new boolean[] { false, false, false });
    }
}
