/*
 * Base for workbench wizards. It keeps the workbench and selection given to init, creates a form
 * toolkit when the page controls are built and disposes it with the wizard, and holds a status
 * that starts as OK_STATUS and that subclasses or callers may replace or clear.
 */
package com.sap.sdb.tools.ui.dbm.wizards;

import com.sap.sdb.tools.ui.dbm.widgets.FormToolkitExtension;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

public abstract class BaseWizard extends Wizard implements IWorkbenchWizard {

	protected IWorkbench workbench;
	protected IStructuredSelection selection;
	protected FormToolkitExtension toolkit;
	protected IStatus status = Status.OK_STATUS;

	public BaseWizard() {
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.workbench = workbench;
		this.selection = selection;
	}

	public void createPageControls(Composite pageContainer) {
		// The toolkit is created before the pages build their controls, so getToolkit works inside
		// them; before this, and after dispose, it is null.
		toolkit = new FormToolkitExtension(getShell().getDisplay());
		super.createPageControls(pageContainer);
	}

	public void dispose() {
		super.dispose();
		// The null check covers a wizard disposed before its pages were built, and clearing the
		// field stops a second dispose call.
		if (toolkit != null) {
			toolkit.dispose();
			toolkit = null;
		}
	}

	public BaseWizardDialog getDialog() {
		return (BaseWizardDialog) getContainer();
	}

	public IWorkbench getWorkbench() {
		return this.workbench;
	}

	public FormToolkitExtension getToolkit() {
		return this.toolkit;
	}

	/**
	 * Get the status of the wizard. Either OK_STATUS or the last status that was set.
	 *
	 * @return The status for the wizard
	 */
	public IStatus getStatus() {
		return status;
	}

	public void setStatus(IStatus status) {
		this.status = status;
	}

	public void clearStatus() {
		this.status = Status.OK_STATUS;
	}

	public void setStatusMessage() {
		// The current page must be a BaseWizardPage for the cast; no page shown means nothing is
		// done.
		IWizardPage page = getDialog().getCurrentPage();
		if (page != null)
			((BaseWizardPage) page).setStatusMessage();
	}

}
