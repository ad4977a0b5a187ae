/*
 * Shows the medium recorded in a backup history entry together with the medium that exists now,
 * and lets the user choose how to settle the difference. If the medium is missing, only
 * explanatory text is shown and OK creates it. Otherwise both definitions are listed one above the
 * other, with a warning icon on each differing field, and three radio buttons offer: use a
 * temporary medium, change the existing one, or ignore. Each button stores its resolve value in
 * its widget data, which okPressed reads back and passes to the medium check's resolve. The form
 * toolkit made for the texts is disposed when the dialog closes.
 */
package com.sap.sdb.tools.ui.dbm.dialogs;

import com.sap.sdb.tools.databasemanagement.IDM_BackupHistoryItem;
import com.sap.sdb.tools.databasemanagement.IDM_BackupHistoryMediumCheck;
import com.sap.sdb.tools.ui.dbm.widgets.FormTextExtension;
import com.sap.sdb.tools.ui.dbm.widgets.FormToolkitExtension;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog to resolve differences between medium in the backup history and the
 * existing medium.
 * 
 */
public class BackupHistoryMediumResolveDialog extends TrayDialog {

	/**
	 * Entry being resolved; its medium check is fetched again in each method rather than kept in a
	 * field.
	 */
	private IDM_BackupHistoryItem dmBackupHistoryItem;

	private FormToolkitExtension toolkit;
	private FormTextExtension textTop;
	private FormTextExtension textLeft;
	private FormTextExtension textRight;
	
	private static final String DATA_ID_RESOLVE = "RESOLVE";
	/**
	 * Filled only when the medium exists; otherwise all three slots stay null and must not be
	 * read.
	 */
	private Button[] buttonResolve = new Button[3]; 
	
	/**
	 * @param parentShell Parent shell
	 * @param dmBackupHistoryItem DM backup history item
	 */
	public BackupHistoryMediumResolveDialog(Shell parentShell, IDM_BackupHistoryItem dmBackupHistoryItem) {
		super(parentShell);
		this.dmBackupHistoryItem = dmBackupHistoryItem;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// The item is set in the constructor, before the shell is created, so it can supply the
		// title here.
		newShell.setText("Resolve " + dmBackupHistoryItem.getLabel());
	}	
		
	@Override
	protected Control createDialogArea(Composite parent) {
		
		Composite dialogArea = (Composite)super.createDialogArea(parent);
		Composite container = new Composite(dialogArea, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.makeColumnsEqualWidth = true;
		container.setLayout(layout);
		
		IDM_BackupHistoryMediumCheck dmCheck = dmBackupHistoryItem.getMediumCheck();
		
		toolkit = new FormToolkitExtension(getShell().getDisplay());

		// Each text is created and assigned to its field before its setText method runs, because
		// those methods write into that field.
		textTop = toolkit.createFormTextExtension(container, SWT.NONE);
		textTop.setBackground(dialogArea.getBackground());
		setTextTop();
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		textTop.setLayoutData(gd);

		textLeft = toolkit.createFormTextExtension(container, SWT.NONE);
		textLeft.setBackground(dialogArea.getBackground());
		setTextLeft();
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		textLeft.setLayoutData(gd);

		// The comparison and the choices are built only when a medium with that name exists, since
		// a missing medium has nothing to compare against.
		if (!dmCheck.isNotExists()) {

			textRight = toolkit.createFormTextExtension(container, SWT.NONE);
			textRight.setBackground(dialogArea.getBackground());
			setTextRight();
			gd = new GridData(SWT.FILL, SWT.NONE, true, false);
			textRight.setLayoutData(gd);

			// Empty label used as a spacer row before the group.
			new Label(container, SWT.NONE);

			Group groupResolve = new Group(container, SWT.NONE);
			groupResolve.setLayout(new GridLayout());
			groupResolve.setText("To resolve the problem choose an option below:");

			buttonResolve[0] = new Button(groupResolve, SWT.RADIO);
			buttonResolve[0].setData(DATA_ID_RESOLVE, IDM_BackupHistoryMediumCheck.DM_BACKUPMEDIUMCHECK_RESOLVE.CREATETEMP);
			buttonResolve[0].setText("Create a temporary medium to use for recovey.");
			gd = new GridData(SWT.FILL, SWT.NONE, true, false);
			buttonResolve[0].setLayoutData(gd);

			buttonResolve[1] = new Button(groupResolve, SWT.RADIO);
			buttonResolve[1].setData(DATA_ID_RESOLVE, IDM_BackupHistoryMediumCheck.DM_BACKUPMEDIUMCHECK_RESOLVE.CHANGE);
			buttonResolve[1].setText("Change the existing medium definition as defined in the backup history.");
			gd = new GridData(SWT.FILL, SWT.NONE, true, false);
			buttonResolve[1].setLayoutData(gd);
			
			buttonResolve[2] = new Button(groupResolve, SWT.RADIO);
			buttonResolve[2].setData(DATA_ID_RESOLVE, IDM_BackupHistoryMediumCheck.DM_BACKUPMEDIUMCHECK_RESOLVE.IGNORE);
			buttonResolve[2].setText("Do nothing. Use the existing medium definition.");
			gd = new GridData(SWT.FILL, SWT.NONE, true, false);
			buttonResolve[2].setLayoutData(gd);

			gd = new GridData(SWT.FILL, SWT.NONE, true, false);
			groupResolve.setLayoutData(gd);
			
			// With no earlier choice, the temporary-medium option is preselected. Otherwise the
			// button whose stored value equals the earlier choice is selected and the others are
			// cleared. If the earlier choice matches none of the three, for example CREATE, no
			// button ends up selected.
			if (dmCheck.getResolve() == IDM_BackupHistoryMediumCheck.DM_BACKUPMEDIUMCHECK_RESOLVE.UNKNOWN) {
				buttonResolve[0].setSelection(true);
			}
			else {
				for (int i = 0; i < buttonResolve.length; i++) {
					if ((IDM_BackupHistoryMediumCheck.DM_BACKUPMEDIUMCHECK_RESOLVE) buttonResolve[i].getData(DATA_ID_RESOLVE) == dmCheck.getResolve()) {
						buttonResolve[i].setSelection(true);
					}
					else {
						buttonResolve[i].setSelection(false);
					}
				}
			}
			
		}

		Dialog.applyDialogFont(parent);

		return dialogArea;
	}

	/**
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	@Override
	protected void okPressed() {

		IDM_BackupHistoryMediumCheck dmCheck = dmBackupHistoryItem.getMediumCheck();
		
		IDM_BackupHistoryMediumCheck.DM_BACKUPMEDIUMCHECK_RESOLVE resolve = IDM_BackupHistoryMediumCheck.DM_BACKUPMEDIUMCHECK_RESOLVE.UNKNOWN;
		
		// The missing-medium test comes first because the buttons exist only when the medium does.
		if (!dmCheck.isNotExists()) {
			for (int i = 0; i < buttonResolve.length; i++) {
				if (buttonResolve[i].getSelection()) {
					resolve = (IDM_BackupHistoryMediumCheck.DM_BACKUPMEDIUMCHECK_RESOLVE) buttonResolve[i].getData(DATA_ID_RESOLVE);
					break;
				}
			}
		}
		else {
			resolve = IDM_BackupHistoryMediumCheck.DM_BACKUPMEDIUMCHECK_RESOLVE.CREATE;
		}
		
		// UNKNOWN remains when no button was selected; resolve is then not called, and the dialog
		// still closes with OK.
		if (resolve != IDM_BackupHistoryMediumCheck.DM_BACKUPMEDIUMCHECK_RESOLVE.UNKNOWN) {
			dmBackupHistoryItem.getMediumCheck().resolve(resolve);
		}
		
		super.okPressed();
	}
	
	/**
	 * Set top text
	 */
	private void setTextTop() {

		IDM_BackupHistoryMediumCheck dmCheck = dmBackupHistoryItem.getMediumCheck();
		// States whether the medium is missing or only defined differently; only the missing case
		// tells the user that OK creates it.
		textTop.beginText();

		if (dmCheck.isNotExists()) {
			textTop.appendParagraph("The specified medium '"
					+ dmCheck.getBackupMediumFromHistory().getName()
					+ "' in the backup history was not found.");
			textTop.appendParagraph("Choose 'OK' to create the medium.");
		}
		else {
			textTop.appendParagraph("The definition of the specified medium '"
					+ dmCheck.getBackupMediumFromHistory().getName()
					+ "' in the backup history was different to the definition of the existing medium.");
		}
		textTop.finishText();

	}
	
	/**
	 * Set text in left part of the dialog
	 */
	private void setTextLeft() {

		IDM_BackupHistoryMediumCheck dmCheck = dmBackupHistoryItem.getMediumCheck();

		textLeft.beginText();
		textLeft.appendParagraph("Medium definition from backup history:");
		
		appendItem(textLeft, dmCheck.isDiffBackupType(), "Backup Type:", dmCheck.getBackupMediumFromHistory().getBackupTypeName());
		// A single device is shown as one item with a difference warning. With several devices,
		// each gets a numbered item starting at #0 and no warning icon, so two files give #0 and
		// #1. With no devices the loop adds no line.
		if (dmCheck.getBackupMediumFromHistory().getDevices().length == 1) {
			appendItem(textLeft, dmCheck.isDiffDevices(), "Devices/Files: ", dmCheck.getBackupMediumFromHistory().getDevices()[0]);
		}
		else {
			for (int i = 0; i < dmCheck.getBackupMediumFromHistory().getDevices().length; i++) {
				textLeft.append("<li bindent='8'>");
				textLeft.append("Devices/Files #");
				textLeft.append(new Integer(i).toString());
				textLeft.append(": ");
				textLeft.append(escapeMarkup(dmCheck.getBackupMediumFromHistory().getDevices()[i]));
				textLeft.append("</li>");
			}
		}
		appendItem(textLeft, dmCheck.isDiffToolType(), "Tool Type:", dmCheck.getBackupMediumFromHistory().getToolType());

		textLeft.finishText();
	}

	/**
	 * Set text in right part of the dialog
	 */
	private void setTextRight() {
		
		IDM_BackupHistoryMediumCheck dmCheck = dmBackupHistoryItem.getMediumCheck();

		textRight.beginText();
		textRight.appendParagraph("Existing medium definition:");

		appendItem(textRight, dmCheck.isDiffBackupType(), "Backup Type:", dmCheck.getBackupMedium().getBackupTypeName());
		// Same layout as the left text but filled from the existing medium, so the two can be
		// compared line by line.
		if (dmCheck.getBackupMedium().getDevices().length == 1) {
			appendItem(textRight, dmCheck.isDiffDevices(), "Devices/Files: ", dmCheck.getBackupMedium().getDevices()[0]);
		}
		else {
			for (int i = 0; i < dmCheck.getBackupMedium().getDevices().length; i++) {
				textRight.append("<li bindent='8'>");
				textRight.append("Devices/Files #");
				textRight.append(new Integer(i).toString());
				textRight.append(": ");
				textRight.append(escapeMarkup(dmCheck.getBackupMedium().getDevices()[i]));
				textRight.append("</li>");
			}
		}
		appendItem(textRight, dmCheck.isDiffToolType(), "Tool Type:", dmCheck.getBackupMedium().getToolType());
		
		textRight.finishText();
	}

	/**
	 * Append item
	 * 
	 * @param formText Form text
	 * 
	 * @param warning Show warning (difference)
	 * @param label Label
	 * @param text Text
	 */
	private void appendItem(FormTextExtension formText, boolean warning, String label,
			String text) {
		
		formText.append("<li bindent='8'>");
		// The warning image marks a field that differs between the history and the existing
		// medium, and it is placed before the label inside the list item.
		if (warning) {
			formText.appendWarningImage();
		}
		formText.append(label);
		formText.append(" ");
		// Values are escaped so that characters such as < in a file name show as text rather than
		// break the form markup.
		formText.append(escapeMarkup(text));
		formText.append("</li>");
		
	}

	/**
	 * Escape markup-reserved characters so the value is shown as plain text.
	 * 
	 * @param text Text
	 * @return Escaped text
	 */
	private static String escapeMarkup(String text) {
		// Null passes through unchanged.
		if (text == null) {
			return null;
		}
		// The ampersand is replaced first; if it were replaced later, it would also turn the
		// entities made by the other replacements into forms like &amp;lt;. Example: a<b&c becomes
		// a&lt;b&amp;c.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	@Override
	public boolean close() {
		boolean closed = super.close();
		// The toolkit is disposed only if the dialog really closed, and the field is then cleared
		// so a later close does not dispose it twice.
		if (closed && toolkit != null) {
			toolkit.dispose();
			toolkit = null;
		}
		return closed;
	}

}
