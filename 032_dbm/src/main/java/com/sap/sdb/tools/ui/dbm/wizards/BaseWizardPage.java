/*
 * Base for wizard pages whose content sits either directly in a plain composite or inside a
 * scrolled composite, chosen by the scroll bits of the style given at construction. createControl
 * builds the container, calls the subclass's createPageContent on the body and installs the result
 * as the page control. reflow later redoes the layout and the scroll minimum size after the
 * content changes. Status is kept on the owning wizard, which must be a BaseWizard, so every page
 * of a wizard shares one status; setStatusMessage turns that shared status into this page's error
 * message.
 */
package com.sap.sdb.tools.ui.dbm.wizards;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.ui.dbm.widgets.FormToolkitExtension;
import com.sap.sdb.tools.usermanagement.UM_Exception;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;

public abstract class BaseWizardPage extends WizardPage {
	/**
	 * Taken from the owning wizard in createControl, so it is null until then; subclasses use it
	 * inside createPageContent.
	 */
	protected FormToolkitExtension toolkit;

	/**
	 * Only the V_SCROLL and H_SCROLL bits are tested here, but the whole value is passed on to the
	 * ScrolledComposite.
	 */
	private int style;
	/**
	 * Stays null for a non-scrolled page, and reflow picks its branch on that.
	 */
	private ScrolledComposite scrolled;
	private Composite body;

	public BaseWizardPage(String pageName) {
		this(pageName, SWT.NONE);
	}

	public BaseWizardPage(String pageName, int style) {
		super(pageName);
		this.style = style;
	}

	public void createControl(Composite parent) {
		Dialog.applyDialogFont(parent);
		toolkit = ((BaseWizard) getWizard()).getToolkit();
		// Either bit is enough, so SWT.V_SCROLL alone and SWT.H_SCROLL | SWT.V_SCROLL both take
		// the scrolled branch.
		if ((style & SWT.V_SCROLL) == SWT.V_SCROLL
				|| (style & SWT.H_SCROLL) == SWT.H_SCROLL) {
			scrolled = new ScrolledComposite(parent, style);
			scrolled.setFont(parent.getFont());
			scrolled.setExpandHorizontal(true);
			scrolled.setExpandVertical(true);
			body = new Composite(scrolled, SWT.NONE);
			body.setFont(parent.getFont());
			scrolled.setContent(body);
			createPageContent(body);
			// Must come after createPageContent so the size covers the real content; with both
			// expand flags on, scroll bars appear only when the visible area is smaller than this
			// size.
			scrolled.setMinSize(body.computeSize(SWT.DEFAULT, SWT.DEFAULT));
			setControl(scrolled);
		} else {
			scrolled = null;
			body = new Composite(parent, SWT.NONE);
			body.setFont(parent.getFont());
			createPageContent(body);
			setControl(body);
		}

		// Runs after the content exists so the dialog font also reaches the widgets created by
		// createPageContent.
		Dialog.applyDialogFont(body);
	}

	protected abstract void createPageContent(Composite parent);

	/**
	 * Called when the selection in the page's widgets changed; pages that react override it.
	 */
	protected void handleSelectionChanged() {
	}

	public Composite getBody() {
		return body;
	}

	public IWorkbench getWorkbench() {
		return ((BaseWizard) getWizard()).getWorkbench();
	}

	/**
	 * Default answer is true; subclasses override to return false.
	 */
	public boolean handelBackPressed() {
		return true;
	}

	public boolean handelNextPressed() {
		return true;
	}
	
	public boolean handelFinishPressed() {
		return true;
	}

	public IStatus getStatus() {
		return ((BaseWizard) getWizard()).getStatus();
	}

	public void setStatus(IStatus status) {
		((BaseWizard) getWizard()).setStatus(status);
	}

	public void clearStatus() {
		((BaseWizard) getWizard()).clearStatus();
	}

	/**
	 * Gives no message when the status is OK, so setErrorMessage(null) clears any earlier error.
	 * Otherwise an attached exception wins over the status text, and a DM_Exception that wraps a
	 * user-management exception is reported through the wrapped one; an error code 5 with message
	 * "x" shows as "5 x".
	 */
	public void setStatusMessage() {
		String message = null;
		if (!getStatus().isOK()) {
			if (getStatus().getException() != null) {
				Throwable e = getStatus().getException();
				if (e instanceof DM_Exception) {
					if (((DM_Exception) e).isUMException()) {
						message = getUMExceptionMessage(((DM_Exception) e)
								.getUMException());
					} else {
						message = getDMExceptionMessage((DM_Exception) e);
					}
				} else if (e instanceof UM_Exception) {
					message = getUMExceptionMessage((UM_Exception) e);
				} else {
					message = e.getMessage();
				}
			} else {
				message = getStatus().getMessage();
			}
		}
		setErrorMessage(message);
	}

	/**
	 * Call after content is added or removed; in the scrolled case the minimum size is recomputed
	 * so the scroll bars match the new content.
	 */
	public void reflow() {
		if (scrolled != null) {
			scrolled.layout(true, true);
			scrolled.setMinSize(body.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		} else {
			body.layout(true, true);
		}
	}

	private String getDMExceptionMessage(DM_Exception e) {
		return e.getErrorCode() + " " + e.getMessage();
	}

	private String getUMExceptionMessage(UM_Exception e) {
		return e.errorCode() + " " + e.getMessage();
	}
}
