/*
 * Builds the backup page as one column of three stacked containers: the backup history table, a
 * collapsible details section for one history item, and a collapsible backup templates table. The
 * table and the details section are linked through setSelectionForHistoryDetails. A selection
 * change in the table, or expanding the details section, calls it. It shows the first selected
 * history item only while the details section is expanded, and clears the details otherwise.
 * Refresh covers only the database's backup media object.
 */
package com.sap.sdb.tools.ui.dbm.editors.pages;

import com.sap.sdb.tools.databasemanagement.IDM_BackupHistoryItem;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Refreshable;
import com.sap.sdb.tools.ui.database.editors.DatabasePageEditor;
import com.sap.sdb.tools.ui.dbm.editors.sections.BackupHistoryDetailsSection;
import com.sap.sdb.tools.ui.dbm.editors.sections.BackupHistoryTableSection;
import com.sap.sdb.tools.ui.dbm.editors.sections.BackupTemplatesTableSection;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.events.IExpansionListener;
import org.eclipse.ui.forms.widgets.Section;

/**
 * The backup page.
 * 
 */
public class BackupPage extends RefreshablePage
{
	/**
	 * Source of the selection that is shown in historyDetails.
	 */
	private BackupHistoryTableSection historyTable;
	private BackupHistoryDetailsSection historyDetails;
	private BackupTemplatesTableSection templatesTable;
	
	/**
	 * Creates a new BackupPage.
	 * 
	 * @param editor The owner editor.
	 * @param parent The parent composite.
	 */
	public BackupPage(DatabasePageEditor editor, Composite parent)
	{
		super(editor, parent, "Backup");
	}

	public void createContent(Composite parent)
	{
		// layout
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		parent.setLayout(layout);
		
		// table section
		Composite tableContainer = editor.getToolkit().createComposite(parent);
		layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		tableContainer.setLayout(layout);
		// The small width hint with a 250 minimum keeps the table from demanding a wide page while
		// it still grabs all spare space in both directions; the other two containers only fill
		// horizontally.
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.widthHint = 50;
		gd.minimumWidth = 250;
		tableContainer.setLayoutData(gd);
		createTableSection(tableContainer);
		
		// details section
		Composite detailsContainer = editor.getToolkit().createComposite(parent);
		layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		detailsContainer.setLayout(layout);
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.widthHint = 350;
		detailsContainer.setLayoutData(gd);
		createDetailsSection(detailsContainer);
		
		// templates section
		Composite templatesContainer = editor.getToolkit().createComposite(parent);
		layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		templatesContainer.setLayout(layout);
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.widthHint = 350;
		templatesContainer.setLayoutData(gd);
		createTemplatesSection(templatesContainer);
		
		// Listeners are attached only after all three sections exist, because both callbacks reach
		// historyTable and historyDetails.
		historyTable.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event)
			{
				setSelectionForHistoryDetails(event.getSelection());
			}
		});
		
		historyDetails.getSection().addExpansionListener(new IExpansionListener(){
			public void expansionStateChanged(ExpansionEvent e)
			{
				// Only expanding pushes the current table selection; collapsing does nothing here,
				// and while the section is collapsed setSelectionForHistoryDetails clears the
				// details anyway.
				if (e.getState())
				{
					setSelectionForHistoryDetails(historyTable.getViewer().getSelection());
				}
			}

			public void expansionStateChanging(ExpansionEvent e)
			{
			}});
	}

	public void setFocus()
	{
		historyTable.setFocus();
	}
	
	public void dispose()
	{
		// Clearing historyDetails turns setSelectionForHistoryDetails into a no-op for any
		// listener call that arrives after disposal.
		historyTable = null;
		historyDetails = null;
		
		super.dispose();
	}

	public IDM_Refreshable[] getDMRefreshables()
	{
		IDM_Database dmDatabase = getDMDatabase();
		return new IDM_Refreshable[] {dmDatabase.getBackup().getMedia()};
	}

	private void createTableSection(Composite parent)
	{
		historyTable = new BackupHistoryTableSection(editor, parent);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		historyTable.getSection().setLayoutData(gd);
		addPart(historyTable);
	}
	
	private void createDetailsSection(Composite parent)
	{
		historyDetails = new BackupHistoryDetailsSection(editor, parent, Section.TITLE_BAR | Section.TWISTIE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		historyDetails.getSection().setLayoutData(gd);
		addPart(historyDetails);
	}
	
	private void createTemplatesSection(Composite parent)
	{
		templatesTable = new BackupTemplatesTableSection(editor, parent, Section.TITLE_BAR | Section.TWISTIE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		templatesTable.getSection().setLayoutData(gd);
		addPart(templatesTable);
	}
	
	/**
	 * Shows an item only when the selection is structured, its first element is an
	 * IDM_BackupHistoryItem and the details section is expanded. Every other case falls through to
	 * clearing the details with null, including an empty selection whose first element is null.
	 * For example, selecting a history row while the section is collapsed sets null, and expanding
	 * it later re-reads the table selection.
	 */
	private void setSelectionForHistoryDetails(ISelection selection)
	{
		if (historyDetails != null)
		{
			if ((selection instanceof IStructuredSelection))
			{
				Object element = ((IStructuredSelection)selection).getFirstElement();
				if (element instanceof IDM_BackupHistoryItem)
				{
					IDM_BackupHistoryItem dmItem = (IDM_BackupHistoryItem)element;
					if (historyDetails.getSection().isExpanded())
					{
						historyDetails.setBackupHistoryItem(dmItem);
						return;
					}
				}
			}
			historyDetails.setBackupHistoryItem(null);
		}
	}
}
