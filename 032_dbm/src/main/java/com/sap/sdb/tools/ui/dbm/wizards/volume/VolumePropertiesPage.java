/*
 * Hosts the volume properties widget on a scrolling wizard page and keeps the page's error message
 * and completion state in step with it. The widget is built from the wizard's mode, that type's
 * volumes and the volume the wizard was opened on. Each modify event, each selection change passed
 * to the page and each showing of the page rerun the same check in setPage. Title, description and
 * dialog buttons are chosen per mode when the page appears.
 */
package com.sap.sdb.tools.ui.dbm.wizards.volume;

import com.sap.sdb.tools.ui.dbm.widgets.VolumeProperties;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.PlatformUI;

/**
 * The volume wizard's only page. It is complete only while the widget's input validates and, for a
 * new volume, the volume count is under the limit.
 */
public class VolumePropertiesPage extends VolumeWizardPage {
	/**
	 * Created in createPageContent, so it is null until the page's controls exist; getProperties
	 * and setPage rely on that order.
	 */
	private VolumeProperties properties;

	public VolumePropertiesPage(String pageName) {
		super(pageName, SWT.H_SCROLL | SWT.V_SCROLL);
	}

	public VolumeProperties getProperties() {
		return properties;
	}

	@Override
	protected void createPageContent(Composite parent) {
		GridLayout layout = new GridLayout();
		parent.setLayout(layout);

		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "."); //$NON-NLS-1$

		// The volume passed here comes from refreshContents, which sets it only when the wizard's
		// input was a volume.
		properties = new VolumeProperties(parent, SWT.NONE, getVolumeWizard().getMode(),
				getDMDatabase().getVolumes(getVolumeWizard().getDMVolumeType()), getVolumeWizard().getDMVolume());
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		properties.setLayoutData(gd);
		// Each edit revalidates, so the error message and Finish state follow the input as it
		// changes.
		properties.addListener(SWT.Modify, new Listener() {
			@Override
			public void handleEvent(Event event) {
				setPage();
			}
		});

		setPage();
		// Overrides the result of the first check so the page starts incomplete; setVisible
		// recomputes it when the page is shown.
		setPageComplete(false);
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			switch (getVolumeWizard().getMode()) {
			case VIEW:
				setTitle(getVolumeWizard().getMessage("Volume.View.Properties.Title.text")); //$NON-NLS-1$
				setDescription(getVolumeWizard().getMessage("Volume.View.Properties.Description.text")); //$NON-NLS-1$
				getVolumeWizard().getDialog().setButtons(false, false, "", IDialogConstants.CLOSE_LABEL); //$NON-NLS-1$
				break;
			case NEW:
				setTitle(getVolumeWizard().getMessage("Volume.New.Properties.Title.text")); //$NON-NLS-1$
				setDescription(getVolumeWizard().getMessage("Volume.New.Properties.Description.text")); //$NON-NLS-1$
				getVolumeWizard().getDialog().setButtons(false, true, IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL);
				// asyncExec defers the focus call until after super.setVisible has shown the page,
				// so focus lands on a visible widget.
				getShell().getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						properties.setFocus();
					}
				});
				break;
			case EDIT:
				setTitle(getVolumeWizard().getMessage("Volume.Edit.Properties.Title.text")); //$NON-NLS-1$
				setDescription(getVolumeWizard().getMessage("Volume.Edit.Properties.Description.text")); //$NON-NLS-1$
				getVolumeWizard().getDialog().setButtons(false, true, IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL);
				getShell().getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						properties.setFocus();
					}
				});
				break;
			}
			setPage();
		} else
			setPageComplete(false);
		super.setVisible(visible);
	}

	@Override
	public IWizardPage getNextPage() {
		// Returning null makes this the only and last page, so there is no next step.
		return null;
	}
	
	@Override
	protected void handleSelectionChanged() {
		setPage();
	}

	private void setPage() {
		// This check runs before input validation and applies only when a new volume is added. At or
		// above the limit (for example 10 of 10), the page stays incomplete whatever the input.
		if (getVolumeWizard().getMode() == VolumeProperties.MODE.NEW
				&& getVolumeWizard().getDMVolumes().size() >= getVolumeWizard().getDMVolumes().getMaxVolumes()) {
			setErrorMessage(getVolumeWizard().getMessage("Volume.New.Properties.error1")); //$NON-NLS-1$
			setPageComplete(false);
			return;
		}

		IStatus status = properties.validateInput();

		if (!status.isOK()) {
			setErrorMessage(status.getMessage());
			setPageComplete(false);
		} else {
			setErrorMessage(null);
			setPageComplete(true);
		}
	}
}
