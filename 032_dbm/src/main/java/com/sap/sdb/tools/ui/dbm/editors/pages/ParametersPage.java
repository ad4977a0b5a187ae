/*
 * Presents database parameters as a table with a collapsible details section below it, and reloads
 * whichever parameter group the table currently shows. The table section is handed the details
 * section once both exist. Refreshing goes through RefreshablePage, for which getDMRefreshables
 * supplies the table's current group, or the GENERAL group as a fallback.
 */
package com.sap.sdb.tools.ui.dbm.editors.pages;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_ParameterGroup;
import com.sap.sdb.tools.databasemanagement.IDM_Refreshable;
import com.sap.sdb.tools.ui.database.editors.DatabasePageEditor;
import com.sap.sdb.tools.ui.dbm.editors.sections.ParametersDetailsSection;
import com.sap.sdb.tools.ui.dbm.editors.sections.ParametersTableSection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.Section;

public class ParametersPage extends RefreshablePage {
	// Set by createContent, which the super constructor runs: an initializer here would reset it.
	private ParametersTableSection partTable;

	public ParametersPage(DatabasePageEditor editor, Composite parent) {
		super(editor, parent, "Parameters");
	}

	@Override
	public void createContent(Composite parent) {
		GridLayout layout = null;

		// //////////////////////////////////////////
		// Page Layout
		// ////////////////////////////////////////
		layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		parent.setLayout(layout);

		// The table container grabs space in both directions and takes all spare height; the
		// details container below grabs width only.
		final Composite tableContainer = editor.getToolkit().createComposite(parent);
		layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		tableContainer.setLayout(layout);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Small width hints keep wide table content from forcing the page wider than the editor.
		gd.widthHint = 50;
		gd.minimumWidth = 50;
		tableContainer.setLayoutData(gd);
		final ParametersTableSection table = this.createTableSection(tableContainer);

		final Composite detailsContainer = editor.getToolkit().createComposite(parent);
		layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		detailsContainer.setLayout(layout);
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.widthHint = 50;
		gd.minimumWidth = 50;
		detailsContainer.setLayoutData(gd);
		final ParametersDetailsSection details = this.createDetailsSection(detailsContainer);

		// Done last, because both sections must exist before the table can be given the details
		// instance.
		table.setDetailSection(details);
	}

	@Override
	public void setFocus() {
		partTable.setFocus();
	}

	@Override
	public void dispose() {
		// Cleared before the base disposal; setFocus and getDMRefreshables dereference this field
		// and must not run afterwards.
		partTable = null;
		super.dispose();
	}

	@Override
	public IDM_Refreshable[] getDMRefreshables() {
		final IDM_Database dmDatabase = this.getDMDatabase();
		// The group currently shown in the table. When it is null, the GENERAL group is refreshed
		// instead, so the job always has exactly one object.
		IDM_ParameterGroup dmParameterGroup = partTable.getDMParameterGroup();
		if (dmParameterGroup == null) {
			dmParameterGroup = dmDatabase.getParameters().getParameterGroup("GENERAL");
		}
		return new IDM_Refreshable[] { dmParameterGroup };
	}

	private ParametersTableSection createTableSection(Composite parent) {
		partTable = new ParametersTableSection(editor, parent);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		partTable.getSection().setLayoutData(gd);
		addPart(partTable);
		return partTable;
	}

	private ParametersDetailsSection createDetailsSection(Composite parent) {
		// The twistie and title bar make the details section collapsible.
		final ParametersDetailsSection partDetails = new ParametersDetailsSection(editor, parent, Section.TWISTIE
				| Section.TITLE_BAR);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		partDetails.getSection().setLayoutData(gd);
		addPart(partDetails);
		return partDetails;
	}
}
