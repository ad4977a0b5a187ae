/*
 * Preference page with two check boxes that control whether the easy explorer view shows its "My
 * Repository" and "My Current Work" bars. createContents builds the boxes only when the core user
 * is open, and setValues then fills them from the shared ExplorerEasyViewPreferences. Without an
 * open user it shows a not-connected composite and hides Defaults and Apply. performDefaults puts
 * the preference defaults into the boxes. performOk writes the boxes into the preferences, saves
 * them and passes the same values to the easy view if it is open.
 */
package com.sap.sdb.tools.ui.explorer.preferences;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.ui.explorer.ExplorerEasyView;
import com.sap.sdb.tools.ui.explorer.ExplorerEasyViewPreferences;
import com.sap.sdb.tools.ui.explorer.ExplorerUIPlugin;
import com.sap.sdb.tools.ui.widgets.UserNotConnectedComposite;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class EasyExplorerPreferences extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Both buttons stay null when the page is built without a connected user, and performOk checks
	 * for that.
	 */
	private Button buttonRepository;
	private Button buttonCurrentWork;

	/**
	 * Constructor for EasyExplorerPreferences
	 */
	public EasyExplorerPreferences() {
		super();
	}


	/**
	 * Constructor for EasyExplorerPreferences
	 * @param title
	 */
	public EasyExplorerPreferences(String title) {
		super(title);
	}


	/**
	 * Constructor for EasyExplorerPreferences
	 * @param title
	 * @param image
	 */
	public EasyExplorerPreferences(String title, ImageDescriptor image) {
		super(title, image);
	}


	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createContents(Composite parent) {
	    // This composite is created before the user check, so in the not-connected branch it is
	    // left empty and a different control is returned.
	    Composite composite = new Composite(parent, SWT.NONE);
	    composite.setFont(parent.getFont());
	    // ----------
	    GridLayout layout = new GridLayout();
	    composite.setLayout(layout);
		// ----------
		GridData gd = null;
	    // ----------
		if (!CorePlugin.getCoreUser().isOpen()) {
			// ----------
			noDefaultAndApplyButton();
			// ----------
			UserNotConnectedComposite notConnected = new UserNotConnectedComposite(parent);
			// The not-connected composite is added to parent rather than to the grid composite,
			// and it spans two columns.
			gd = new GridData(SWT.FILL, SWT.NONE, true, false);
			gd.horizontalSpan = 2;
	        notConnected.setLayoutData(gd);
	        // Returning here skips setValues, which would fail on the null check boxes.
	        return notConnected;
		}
		// ----------
		buttonRepository = new Button(composite, SWT.CHECK);
		buttonRepository.setText("Show \"My Repository\"");
	    gd = new GridData(SWT.FILL, SWT.NONE, true, false);
	    buttonRepository.setLayoutData(gd);
		// ----------
		buttonCurrentWork = new Button(composite, SWT.CHECK);
		buttonCurrentWork.setText("Show \"My Current Work\"");
	    gd = new GridData(SWT.FILL, SWT.NONE, true, false);
	    buttonCurrentWork.setLayoutData(gd);
		// ----------
		setValues();
		// ----------
	    return composite;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
	 */
	@Override
	protected void performDefaults() {
		// ----------
		ExplorerEasyViewPreferences preferences = ExplorerUIPlugin.getExplorerEasyViewPreferences();
		// ----------
		buttonRepository.setSelection(preferences.defaultShowMyRepositoryBar());
		// Defaults are written only into the widgets, not into the shared preferences object.
		// They are stored and saved only when performOk runs.
		buttonCurrentWork.setSelection(preferences.defaultShowMyCurentWorkBar());
		// ----------
		super.performDefaults();
	}


	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.IPreferencePage#performOk()
	 */
	@Override
	public boolean performOk() {
		// ----------
		// Without a connected user no check boxes were created
		if (buttonRepository == null || buttonCurrentWork == null) {
			// There is nothing to store, so the superclass result alone decides the outcome.
			return super.performOk();
		}
		// ----------
		ExplorerEasyViewPreferences preferences = ExplorerUIPlugin.getExplorerEasyViewPreferences();
		// ----------
		preferences.setShowMyRepositoryBar(buttonRepository.getSelection());
		preferences.setShowMyCurentWorkBar(buttonCurrentWork.getSelection());
		// ----------
		preferences.save();
		// ----------
		IViewReference viewReference = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findViewReference("com.sap.sdb.tools.ui.explorer.easyView");
		// ----------
		if (viewReference != null) {
			// getView(false) does not create or restore the view, so a view that is not yet
			// instantiated yields null and only the saved preferences are changed.
			ExplorerEasyView view = (ExplorerEasyView)viewReference.getView(false);
			// ----------
			if (view != null) {
				// The open view gets the same values that were just saved, so it changes without
				// being reopened.
				view.setShowMyRepository(buttonRepository.getSelection());
				view.setShowMyCurrentWork(buttonCurrentWork.getSelection());
			}
		}
		// ----------
		return super.performOk();
	}

	/**
	 * Sets the check boxes from the stored preferences
	 */
	private void setValues() {
		// ----------
		ExplorerEasyViewPreferences preferences = ExplorerUIPlugin.getExplorerEasyViewPreferences();
		// ----------
		buttonRepository.setSelection(preferences.isShowMyRepositoryBar());
		// This reads the stored values, not the defaults. It is called only after both buttons
		// exist.
		buttonCurrentWork.setSelection(preferences.isShowMyCurentWorkBar());
	}

}
