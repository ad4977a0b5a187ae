/*
 * A page with no settings of its own. When the core user is open it shows an empty two-column
 * composite, and otherwise it shows the "no user connected" notice. The Default and Apply buttons
 * are removed on both paths. Dialog fonts are applied only when a user is connected.
 */
package com.sap.sdb.tools.ui.dbm.preferences;

import com.sap.sdb.tools.core.CorePlugin;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ManagementPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {

	public ManagementPreferencePage() {
		super();
	}

	public ManagementPreferencePage(String title) {
		super(title);
	}

	public ManagementPreferencePage(String title, ImageDescriptor image) {
		super(title, image);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createContents(Composite parent) {
		// Runs before the user check, so neither branch shows Default or Apply buttons.
		noDefaultAndApplyButton();
		
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		composite.setLayout(layout);
		GridData gd = null;
		
		//---------------------------------------------------------------------
		
		if (!CorePlugin.getCoreUser().isOpen()) {
			this.noDefaultAndApplyButton();
			
			// The notice is created directly on parent and returned as the page control, so
			// composite stays empty.
			UserNotConnectedComposite userNotConnected = new UserNotConnectedComposite(parent);
			gd = new GridData(SWT.FILL, SWT.NONE, true, false);
			gd.horizontalSpan = 2;
			userNotConnected.setLayoutData(gd);
			return userNotConnected;
		}
		else {
			// The connected branch returns only the empty two-column composite.
			Dialog.applyDialogFont(parent);
			return composite;
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
		
	}

}
