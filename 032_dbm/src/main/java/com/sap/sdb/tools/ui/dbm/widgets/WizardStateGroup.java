/*
 * Tab folder for a wizard action: a Summary tab with a tree, built at construction, and a Results
 * tab with the progress table, built on the first showResultTab. setInput stores the action,
 * clears the tree, calls addInfos to fill it, and, once the Results tab exists, gives the table
 * the action's progress messages. refresh repeats setInput with the stored action.
 */
package com.sap.sdb.tools.ui.dbm.widgets;

import com.sap.sdb.tools.databasemanagement.IDM_Action;
import com.sap.sdb.tools.databasemanagement.IDM_ActionProgressMessage;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class WizardStateGroup extends Composite {

	/**
	 * Tab indices follow creation order: Summary is always added first and Results second.
	 */
	private static final int TAB_SUMMARY = 0;
	private static final int TAB_RESULT = 1;

	private TabFolder tabFolder;
	protected SimpleTreeComposite treeSummary;
	/**
	 * Stays null until showResultTab creates the Results tab.
	 */
	private WizardResultsGroup viewerResults;

	private IDM_Action dmAction;

	public WizardStateGroup(Composite parent, int style) {
		super(parent, style);
		createContent();
	}

	/**
	 * dmAction must be non-null once the Results tab exists, because its progress messages are
	 * read then.
	 */
	public void setInput(IDM_Action dmAction) {
		this.dmAction = dmAction;

		treeSummary.removeAll();
		addInfos();

		if (viewerResults != null)
			viewerResults.setInput(dmAction.getProgressMessages());
	}

	/**
	 * Empty here; it runs right after the tree is cleared, so an override adds the summary rows
	 * again on each setInput.
	 */
	public void addInfos() {
	}

	public void showSummaryTab() {
		tabFolder.setSelection(TAB_SUMMARY);
	}

	public void setSummaryNameWidth(int chars) {
		treeSummary.setNameWidth(chars);
	}

	public void setSummaryValueWidth(int chars) {
		treeSummary.setValueWidth(chars);
	}

	public void showResultTab() {
		// Fewer than two tabs means Results was not built yet, so repeated calls add no duplicate
		// tab. A new table has no input until setInput or refresh runs again.
		if (tabFolder.getItemCount() < 2) {
			TabItem tabResults = new TabItem(tabFolder, SWT.NONE);
			tabResults.setText("Results");
			tabResults.setControl(createResults(tabFolder));
		}
		tabFolder.setSelection(TAB_RESULT);
	}

	public void refresh() {
		setInput(dmAction);
	}

	/**
	 * Only valid after showResultTab, since viewerResults is null before then.
	 */
	public void update(IDM_ActionProgressMessage dmActionProgressMessage) {
		viewerResults.update(dmActionProgressMessage);
	}

	private void createContent() {
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);

		tabFolder = new TabFolder(this, SWT.NONE);

		TabItem tabSummary = new TabItem(tabFolder, SWT.NONE);
		tabSummary.setText("Summary");
		tabSummary.setControl(createSummary(tabFolder));

		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	private Control createSummary(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout());

		treeSummary = new SimpleTreeComposite(container, SWT.NONE, 40, 256);
		treeSummary.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		return container;
	}

	private Control createResults(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout());

		viewerResults = new WizardResultsGroup(container, SWT.NONE, SWT.FULL_SELECTION | SWT.HIDE_SELECTION | SWT.BORDER);
		viewerResults.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Applies the dialog font to the whole folder, including the newly added Results tab.
		Dialog.applyDialogFont(parent);

		return container;
	}

}
