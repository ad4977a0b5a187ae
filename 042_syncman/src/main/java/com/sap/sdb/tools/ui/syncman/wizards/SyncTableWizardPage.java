/*
 * Base for the sync table wizard pages: createControl builds the grid-layout composite that
 * subclasses fill and stores the owning wizard in m_wizard.
 */
package com.sap.sdb.tools.ui.syncman.wizards;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class SyncTableWizardPage extends WizardPage {

	protected SyncTableWizard m_wizard;
	protected Composite m_composite;

	public SyncTableWizardPage(String pageName) {

		//	constructor
		super(pageName);
		return;
	}

	public void createControl(Composite parent) {

		//	create controls

		m_composite = new Composite(parent, SWT.NONE);

		m_composite.setLayout(new GridLayout());
		m_composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Subclasses call this before using m_composite or m_wizard, since both are only set here.
		m_wizard = (SyncTableWizard) getWizard();
		return;
	}

}
