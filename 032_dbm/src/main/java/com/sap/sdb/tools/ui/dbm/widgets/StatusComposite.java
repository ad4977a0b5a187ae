/*
 * Displays an IStatus as a severity icon, its message and a details toggle, laid out in three
 * columns with a full-width details area below. The message comes from the status's exception when
 * there is one, otherwise from the status itself. Pressing the toggle flips showingDetails and
 * rebuilds the details area: a read-only text holding the exception's stack trace is created on
 * show and disposed on hide.
 */
package com.sap.sdb.tools.ui.dbm.widgets;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Exception;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class StatusComposite extends Composite {

	private IStatus status;
	/**
	 * Starts false, so the constructor's updateDetailsText call only sets the button label.
	 */
	boolean showingDetails = false;

	private Button buttonDetails;
	private Composite compositeDetails;
	private Control controlDetails = null;
	
	public StatusComposite(Composite parent, int style, IStatus status) {
		super(parent, style);
		this.status = status;

		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		layout.marginWidth = 8;
		layout.marginHeight = 8;
		layout.horizontalSpacing = 8;
		layout.verticalSpacing = 8;
		setLayout(layout);

		GridData gd = null; 

		// image
		Label imageLabel = new Label(this, SWT.NONE);
		Image image = getImage();
		if (image != null) {
			image.setBackground(imageLabel.getBackground());
			imageLabel.setImage(image);
			gd = new GridData(SWT.NONE, SWT.CENTER, false, false);
			imageLabel.setLayoutData(gd);
		}

		// text area
		Text text = new Text(this, SWT.READ_ONLY | SWT.WRAP | SWT.MULTI);
		text.setBackground(text.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		text.setLayoutData(gd);
		text.setText(getStatusText());

		// button details
		buttonDetails = new Button(this, SWT.PUSH);
		buttonDetails.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				showDetails(!showingDetails);
			}
		});
		gd = new GridData(SWT.NONE, SWT.CENTER, false, false);
		buttonDetails.setLayoutData(gd);
		// Without an exception there is no stack trace to show, so the button is hidden; a hidden
		// control still keeps its grid cell.
		buttonDetails.setVisible(status.getException() != null);
		updateDetailsText();		
		
		// composite details
		compositeDetails = new Composite(this, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = 3;
		gd.verticalSpan = 1;
		compositeDetails.setLayoutData(gd);
		compositeDetails.setLayout(new FillLayout());

		layout(true);
	}

	private Image getImage() {
		// Display.getCurrent returns null off the UI thread, so the constructor must run on it.
		// ERROR and WARNING get their own icons; every other severity, such as OK or INFO, gets
		// the information icon.
		Display display = Display.getCurrent();
		switch (status.getSeverity()) {
		case IStatus.ERROR:
			return display.getSystemImage(SWT.ICON_ERROR);
		case IStatus.WARNING:
			return display.getSystemImage(SWT.ICON_WARNING);
		default:
			return display.getSystemImage(SWT.ICON_INFORMATION);
		}	
	}
	
	private void showDetails(boolean shouldShow) {
		// Ignores requests for the state already shown, so the details text is not rebuilt.
		if (shouldShow == showingDetails)
			return;

		showingDetails = shouldShow;
		updateDetailsText();
	}
	
	private void updateDetailsText() {
		// Disposing first keeps at most one details text in compositeDetails; otherwise the
		// FillLayout would split its space among several.
		if (controlDetails != null) {
			controlDetails.dispose();
			controlDetails = null;
		}
		if (showingDetails) {
			buttonDetails.setText(IDialogConstants.HIDE_DETAILS_LABEL);
			Text detailsText = new Text(compositeDetails, SWT.H_SCROLL | SWT.V_SCROLL | SWT.READ_ONLY | SWT.MULTI | SWT.BORDER);
			detailsText.setText(getDetailsText());
			detailsText.setBackground(detailsText.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
			controlDetails = detailsText;
			// Lays out only compositeDetails; the enclosing shell is not resized here.
			compositeDetails.layout(true);
		} else 
			buttonDetails.setText(IDialogConstants.SHOW_DETAILS_LABEL);
	}
	
	private String getStatusText() {
		StringBuffer s = new StringBuffer();
		// DM_Exception and UM_Exception show as code, a space, then the message; e.g. code -1 and
		// message failed give -1 failed. Any other exception shows only getMessage, and a null
		// message is appended as null.
		if (status.getException() != null) {
			Throwable e = status.getException();
			if (e instanceof DM_Exception) {
				DM_Exception dmException = (DM_Exception)e;
				s.append(dmException.getErrorCode());
				s.append(" "); //$NON-NLS-1$
				s.append(dmException.getMessage());
			} else if (e instanceof UM_Exception) {
				UM_Exception umException = (UM_Exception)e;
				s.append(umException.errorCode());
				s.append(" "); //$NON-NLS-1$
				s.append(umException.getMessage());
			} else {
				s.append(e.getMessage());
			}
		} else
			s.append(status.getMessage());
		return s.toString();
	}
	
	private String getDetailsText() {
		if (status.getException() != null) {
			StringWriter swriter = new StringWriter();
			PrintWriter pwriter = new PrintWriter(swriter);
			// printStackTrace writes the throwable and its causes into the buffer; flushing before
			// toString ensures all of it is there.
			status.getException().printStackTrace(pwriter);
			pwriter.flush();
			pwriter.close();
			return swriter.toString();
		}
		return ""; //$NON-NLS-1$
	}
}
