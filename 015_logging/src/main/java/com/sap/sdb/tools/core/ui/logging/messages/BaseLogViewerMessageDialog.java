/*
 * Shows an error, warning or info message box whose first button, when an event-log message id is
 * set, grows the dialog with a details table instead of closing it. buttonPressed sends that
 * button first to toggleDetailsArea, which creates or disposes a details composite and resizes the
 * shell. It then calls showDetails, which fills the new composite with a one-row tree read by that
 * id from the event log's structured view. mDetailsOpen and mDetailsArea carry the state between
 * those two calls, so the toggle must run before showDetails.
 */
package com.sap.sdb.tools.core.ui.logging.messages;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTrace;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewListElement;
import com.sap.sdb.tools.analysis.trace.model.api.TMInternalException;
import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.ResourceImages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class BaseLogViewerMessageDialog extends MessageDialog {

	protected Composite mDetailsParent;
	/**
	 * Created on each open and disposed on each close, so it must not be used while mDetailsOpen
	 * is false.
	 */
	protected Composite mDetailsArea;
	/**
	 * True only while mDetailsArea exists; toggleDetailsArea flips it, and showDetails builds the
	 * tree only when it is true.
	 */
	protected boolean mDetailsOpen;

	/**
	 * Fetched from the plugin singleton once per dialog instance; showDetails looks the message up
	 * here.
	 */
	protected IStructuredTrace mEventLog = CorePlugin.getDefault().getEventlog();

	/**
	 * Null or blank means no details, and every button then behaves as in MessageDialog.
	 */
	protected String mEventLogMsgId;

	protected BaseLogViewerMessageDialog(Shell parentShell, String dialogTitle, Image dialogTitleImage,
			String dialogMessage, int dialogImageType, String[] dialogButtonLabels, int defaultIndex,
			String eventlogMsgId) {
		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels,
				defaultIndex);
		mEventLogMsgId = eventlogMsgId;
	}

	@Override
	protected Control createCustomArea(Composite parent) {
		// Returns the given parent rather than a new control, so no custom area is added; the
		// details composite is attached later to the dialog contents.
		mDetailsParent = parent;
		return parent;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// With an id, button 0 is Show/Hide Details and toggles the area instead of closing; other
		// buttons go to MessageDialog, which sets the return code and closes. Without an id,
		// button 0 is handled like any other, which matters for the OK-only variants where OK is
		// button 0.
		if (mEventLogMsgId == null || mEventLogMsgId.trim().equals("")) {
			super.buttonPressed(buttonId);
		} else if (buttonId == 0) {
			toggleDetailsArea();
			showDetails();
		} else {
			super.buttonPressed(buttonId);
		}

	}

	public static void openError(Shell parent, String title, String message, String id) {
		// Default index 1 makes OK the default button, while Show Details sits at index 0 as
		// buttonPressed expects.
		BaseLogViewerMessageDialog dialog = new BaseLogViewerMessageDialog(parent, title,
				ResourceImages.getImage("obj16/error"), message, MessageDialog.ERROR,
				new String[] { IDialogConstants.SHOW_DETAILS_LABEL, IDialogConstants.OK_LABEL }, 1, id);
		dialog.open();
	}

	public static void openError(Shell parent, String title, String message) {
		// Passes the fixed id "1", so Show Details looks up the element with that id.
		BaseLogViewerMessageDialog dialog = new BaseLogViewerMessageDialog(parent, title,
				ResourceImages.getImage("obj16/error"), message, MessageDialog.ERROR,
				new String[] { IDialogConstants.SHOW_DETAILS_LABEL, IDialogConstants.OK_LABEL }, 1, "1"); //$NON-NLS-1$
		dialog.open();
	}

	public static void openWarning(Shell parent, String title, String message, String id) {
		BaseLogViewerMessageDialog dialog = new BaseLogViewerMessageDialog(parent, title,
				ResourceImages.getImage("obj16/warning"), message, MessageDialog.WARNING, //$NON-NLS-1$
				new String[] { IDialogConstants.SHOW_DETAILS_LABEL, IDialogConstants.OK_LABEL }, 1, id);
		dialog.open();
	}

	public static void openWarning(Shell parent, String title, String message) {
		// Only OK and a null id, so pressing OK (button 0) closes the dialog.
		BaseLogViewerMessageDialog dialog = new BaseLogViewerMessageDialog(parent, title,
				ResourceImages.getImage("obj16/warning"), message, MessageDialog.WARNING, //$NON-NLS-1$
				new String[] { IDialogConstants.OK_LABEL }, 0, null);
		dialog.open();
	}

	public static void openInfo(Shell parent, String title, String message, String id) {
		BaseLogViewerMessageDialog dialog = new BaseLogViewerMessageDialog(parent, title,
				ResourceImages.getImage("obj16/info"), message, MessageDialog.INFORMATION,
				new String[] { IDialogConstants.SHOW_DETAILS_LABEL, IDialogConstants.OK_LABEL }, 1, id);
		dialog.open();
	}

	public static void openInfo(Shell parent, String title, String message) {
		BaseLogViewerMessageDialog d = new BaseLogViewerMessageDialog(parent, title,
				ResourceImages.getImage("obj16/info"), message, MessageDialog.INFORMATION, new String[] { //$NON-NLS-1$
						IDialogConstants.OK_LABEL }, 0, null);
		d.open();
	}

	protected void showDetails() {
		// Runs right after toggleDetailsArea; when the toggle has just closed the area, the old
		// tree went with the disposed composite and nothing is built.
		if (mDetailsOpen) {
			Tree tree = new Tree(mDetailsArea, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
			GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
			gd.grabExcessHorizontalSpace = true;
			gd.grabExcessVerticalSpace = true;
			tree.setLayoutData(gd);

			TreeColumn tcType = new TreeColumn(tree, SWT.CENTER);
			tcType.setText("");
			tcType.setResizable(true);
			tcType.setWidth(40);
			TreeColumn tcSource = new TreeColumn(tree, SWT.LEFT);
			tcSource.setText("Source");
			tcSource.setResizable(true);
			tcSource.setWidth(100);
			TreeColumn tcDesc = new TreeColumn(tree, SWT.LEFT);
			tcDesc.setText("Description");
			tcDesc.setResizable(true);
			tcDesc.setWidth(400);

			try {
				// Builds exactly one row; column 0 shows a severity icon, or the text UNKNOWN for
				// any severity outside 1 to 5.
				IStructuredViewListElement message = mEventLog
						.getStructuredView("com.sap.sdb.tools.analysis.trace.reader.dbstudio.DbstudioStructuredView")
						.getListElement(mEventLogMsgId);

				TreeItem item = new TreeItem(tree, SWT.WRAP);
				// Severity 1 maps to error, 2 to warning, 3 to info, and both 4 and 5 to the debug
				// icon.
				if (message.getSeverity() == 1) {
					item.setImage(0, ResourceImages.getImage("obj16/error"));
				} else if (message.getSeverity() == 2) {
					item.setImage(0, ResourceImages.getImage("obj16/warning"));
				} else if (message.getSeverity() == 3) {
					item.setImage(0, ResourceImages.getImage("obj16/info"));
				} else if (message.getSeverity() == 4) {
					item.setImage(0, ResourceImages.getImage("obj16/debug"));
				} else if (message.getSeverity() == 5) {
					item.setImage(0, ResourceImages.getImage("obj16/debug"));
				} else {
					item.setText(0, "UNKNOWN");
				}
				item.setText(1, message.getSource());
				item.setText(2, message.getText());
			} catch (TMInternalException e) {
				// A failed lookup still yields one row, with the notice in the Description column,
				// so the table is never blank.
				TreeItem item = new TreeItem(tree, SWT.WRAP);
				item.setText(1, "");
				item.setText(2, "");
				item.setText(2, "No messages found");
			}
			tree.setHeaderVisible(true);
			tree.layout();

			// Lays out the details composite again so the newly added tree gets its size.
			mDetailsArea.layout(true);
		}
	}

	private void toggleDetailsArea() {
		// Both sizes are taken before the change: the real window size and the preferred size, so
		// that only the height the details area adds or removes is applied.
		Point windowSize = getShell().getSize();
		Point oldSize = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);

		if (!mDetailsOpen) {
			mDetailsArea = new Composite((Composite) getContents(), SWT.NONE);

			GridLayout layout = new GridLayout();
			layout.marginTop = 1;
			layout.numColumns = 1;
			layout.marginHeight = 1;
			layout.marginWidth = 1;
			mDetailsArea.setLayout(layout);

			GridData gd = null;
			gd = new GridData();
			gd.grabExcessHorizontalSpace = true;
			gd.minimumWidth = 100;
			// Sizes the area to the current client width so adding it does not widen the dialog.
			Rectangle size = getShell().getClientArea();
			gd.widthHint = size.width;
			gd.horizontalSpan = 2;
			// Vertical space for the details area, in addition to the
			// vertical space already needed by the shell itself
			gd.minimumHeight = 200;
			gd.heightHint = 200;
			gd.grabExcessVerticalSpace = true;

			mDetailsArea.setLayoutData(gd);
			mDetailsOpen = true;

			// Relabels button 0 so the same button closes the area on the next press.
			getButton(0).setText(IDialogConstants.HIDE_DETAILS_LABEL);
		} else {
			// Disposing the composite also disposes the tree built in showDetails.
			mDetailsArea.dispose();
			mDetailsOpen = false;
			getButton(0).setText(IDialogConstants.SHOW_DETAILS_LABEL);
		}
		// We need the new shell size for computing the new layout
		Point newSize = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// Keeps the user's width and shifts the height by the change in preferred height; for
		// example, a 400x180 window whose preferred height goes from 150 to 362 becomes 400x392,
		// and closing the area reverses it.
		getShell().setSize(new Point(windowSize.x, windowSize.y + (newSize.y - oldSize.y)));
	}

}
