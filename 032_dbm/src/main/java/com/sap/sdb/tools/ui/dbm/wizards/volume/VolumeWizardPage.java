/*
 * Base for volume wizard pages; getVolumeWizard casts the owning wizard, so a page added to any
 * other wizard throws ClassCastException there.
 */
package com.sap.sdb.tools.ui.dbm.wizards.volume;

import com.sap.sdb.tools.ui.dbm.wizards.BaseDatabaseWizardPage;

public abstract class VolumeWizardPage extends BaseDatabaseWizardPage {
	public VolumeWizardPage(String pageName) {
		super(pageName);
	}

	public VolumeWizardPage(String pageName, int style) {
		super(pageName, style);
	}

	public VolumeWizard getVolumeWizard() {
		return (VolumeWizard)getWizard();
	}
}
