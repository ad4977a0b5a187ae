/*
 * A tabbed view of a recovery action: a summary tree, an optional backup history tab, a data
 * carriers tab and a recovery results tab. The constructor builds all the tabs. The history tab
 * and its viewer exist only when hideBackupHistory is false. setInput stores the action, refills
 * the summary tree and pushes the action's data into each viewer. refresh later reloads the
 * viewers from the stored action, so setInput must be called before refresh.
 */
package com.sap.sdb.tools.ui.dbm.widgets;

import com.sap.sdb.tools.databasemanagement.IDM_Backup;
import com.sap.sdb.tools.databasemanagement.IDM_BackupHistoryItem;
import com.sap.sdb.tools.databasemanagement.IDM_BackupResult;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Recovery;
import com.sap.sdb.tools.databasemanagement.IDM_RecoveryAction;
import com.sap.sdb.tools.resources.ResourceImages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class RecoveryStateGroup extends Composite
{
	private TabFolder		tabFolder;
	/**
	 * The tab fields stay null until createContent assigns them. The show methods check for null
	 * so they do nothing on a tab that was not created.
	 */
	private TabItem			tabSummary 				= null;
	private TabItem			tabHistoryItems 		= null;
	private TabItem			tabRecoveryItems		= null;
	private TabItem			tabRecoveryResults		= null;
	
	private SimpleTreeComposite	treeSummary;
	/**
	 * This stays null when the history is hidden. Every use of it checks for null first.
	 */
	private BackupHistoryGroup	viewerHistoryItems;
	private RecoveryItemsGroup	viewerRecoveryItems;
	private BackupResultsGroup	viewerRecoveryResults;

	private IDM_RecoveryAction	dmAction;
	private boolean				hideBackupHistory;
	

	/**
	 * Create the composite.
	 */
	public RecoveryStateGroup(final Composite parent, final int style, final boolean hideBackupHistory)
	{
		super(parent, style);
		
		this.hideBackupHistory = hideBackupHistory;
		
		createContent();
	}
	
	public boolean isBackupHistoryHidden()
	{
		return hideBackupHistory;
	}

	/**
	 * The summary is cleared and rebuilt in a fixed order: database, action settings, then backup
	 * history when it applies.
	 */
	public void setInput(final IDM_RecoveryAction dmAction)
	{
		this.dmAction = dmAction;

		treeSummary.removeAll();
		addDatabaseInfos();
		addActionInfos();
		// Backup history lines are shown only for the LAST and SELECTED recovery types.
		if (dmAction.getRecoveryType() == IDM_Recovery.DM_RECOVERY_TYPE.LAST ||
			dmAction.getRecoveryType() == IDM_Recovery.DM_RECOVERY_TYPE.SELECTED)
		{
			addHistoryInfos();
		}
		
		// The column packing runs later on the UI thread, after the items added above exist, so
		// each column is sized to its content.
		getDisplay().asyncExec(new Runnable()
		{
			@Override public void run()
            {
                TreeColumn[] treeColumns = treeSummary.getTree().getColumns();
                for(int i = 0; i < treeColumns.length; i++)
                {
                    treeColumns[i].pack();
                }
            }
		});
		
		if (viewerHistoryItems != null)
		{
			IDM_BackupHistoryItem[] historyItems = dmAction.getBackupHistoryItems();
			viewerHistoryItems.setInput(historyItems);
		}
		
		// The data carriers viewer gets the whole action, while the results viewer gets only the
		// array of results.
		viewerRecoveryItems.setInput(dmAction);
		IDM_BackupResult[] recoveryResults = dmAction.getResults();
		viewerRecoveryResults.setInput(recoveryResults);
	}
	
	public void showSummary()
	{
		if (tabSummary != null)
		{
			tabFolder.setSelection(tabSummary);
		}
	}

	public void showHistoryItems()
	{
		if (tabHistoryItems != null)
		{
			tabFolder.setSelection(tabHistoryItems);
		}
	}

	public void showRecoveryItems()
	{
		if (tabRecoveryItems != null)
		{
			tabFolder.setSelection(tabRecoveryItems);
		}
	}

	public void showRecoveryResults()
	{
		if (tabRecoveryResults != null)
		{
			tabFolder.setSelection(tabRecoveryResults);
		}
	}

	/**
	 * History and carrier viewers refresh their current input, but the results are fetched again
	 * from the action, because that array may have been replaced since setInput.
	 */
	public void refresh()
	{
		if (viewerHistoryItems != null)
		{
			viewerHistoryItems.refresh();
		}
		viewerRecoveryItems.refresh();
		viewerRecoveryResults.setInput(dmAction.getResults());
	}

	/**
	 * Create contents of the composite.
	 */
	private void createContent()
	{
		GridLayout layout = new GridLayout();
		// No margins, so the tab folder lines up with the edges of the parent composite.
		layout.marginWidth = 0;
		layout.marginHeight = 0;

		setLayout(layout);
		
		tabFolder = new TabFolder(this, SWT.NONE);

		// Summary
		tabSummary = new TabItem(tabFolder, SWT.NONE);
		tabSummary.setText("Summary");
		tabSummary.setControl(createSummary(tabFolder));

		// History Items
		if (!hideBackupHistory)
		{
			tabHistoryItems = new TabItem(tabFolder, SWT.NONE);
			tabHistoryItems.setText("Backup History");
			tabHistoryItems.setControl(createHistoryItems(tabFolder));
		}
		else
		{
			viewerHistoryItems = null;
		}
		
		// Recovery Items
		tabRecoveryItems = new TabItem(tabFolder, SWT.NONE);
		tabRecoveryItems.setText("Data Carriers");
		tabRecoveryItems.setControl(createRecoveryItems(tabFolder));

		// Recovery Results
		tabRecoveryResults = new TabItem(tabFolder, SWT.NONE);
		tabRecoveryResults.setText("Recovery Results");
		tabRecoveryResults.setControl(createRecoveryResults(tabFolder));
		
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	/**
	 * Each tab page is a container holding one viewer that fills it. This method also sets
	 * treeSummary, which setInput requires.
	 */
	private Control createSummary(final Composite parent)
	{
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout());
		
		treeSummary = new SimpleTreeComposite(container, SWT.NONE);
		treeSummary.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		return container;
	}
	
	private Control createHistoryItems(final Composite parent)
	{
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout());
		
		viewerHistoryItems = new BackupHistoryGroup(container, 
  													SWT.None, 
  													SWT.FULL_SELECTION | SWT.HIDE_SELECTION | SWT.BORDER, 
  													true,
  													true,
  													true);
  		viewerHistoryItems.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		return container;
	}
	
	private Control createRecoveryItems(final Composite parent)
	{
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout());
		
		viewerRecoveryItems = new RecoveryItemsGroup(container, SWT.None, SWT.FULL_SELECTION | SWT.HIDE_SELECTION | SWT.BORDER);
		viewerRecoveryItems.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		return container;
	}

	private Control createRecoveryResults(final Composite parent)
	{
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout());
		
		viewerRecoveryResults = new BackupResultsGroup(container, SWT.None, SWT.FULL_SELECTION | SWT.HIDE_SELECTION | SWT.BORDER);
		viewerRecoveryResults.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		return container;
	}
	
	private void addDatabaseInfos()
	{
		IDM_Database dmDatabase = dmAction.getDatabase();

		treeSummary.addRootItem("Database:"		,dmDatabase.getLabel());
		treeSummary.addRootItem("Version:"		,dmDatabase.getVersion().getText());
		treeSummary.addRootItem("Rundirectory:"	,dmDatabase.getRundirectory());
	}
	
	private void addActionInfos()
	{
		treeSummary.addRootItem("Recovery Type:"	,dmAction.getRecoveryType().getText());
		// The initialize flag gets a warning icon on its row. When the flag is false, no row is
		// written.
		if (dmAction.isInitilizeDatabaseBeforeRecovery())
		{
			TreeItem item = treeSummary.addRootItem(
										"Initialize Database:", 
										"YES");
			item.setImage(ResourceImages.getImage("obj16/warning"));
		}
		// The recovery-until row is omitted when the target point is unknown.
		if (!dmAction.getRecoveryUntil().isUnknown())
		{
			treeSummary.addRootItem("Recovery Until:", dmAction.getRecoveryUntil().getText());
		}
	}
	
	/**
	 * The history array must not be empty, because its first item is read unconditionally as the
	 * complete data backup. An incremental backup is taken from the second item only if that item
	 * is of the incremental type. The next item is the first log backup, shown with its from-page,
	 * and the array's last item is the last log backup, shown with its to-page. For [full,
	 * incremental, log1, log2] the rows are full, incremental, log1 and log2. For [full, log1]
	 * both log rows show log1. For [full] only the complete row appears.
	 */
	private void addHistoryInfos()
	{
		StringBuffer s;
		int n = 0;
		IDM_BackupHistoryItem dmItem = dmAction.getBackupHistoryItems()[n];

		s = new StringBuffer();
		s.append(dmItem.getLabel());
		s.append(" (");
		// The data backup rows show the log page in parentheses, while the log rows show from-page
		// or to-page instead.
		s.append(Long.toString(dmItem.getLogPage()));
		s.append(")");
		
		treeSummary.addRootItem("Complete Data Backup:"		,s.toString());
		
		n++;
		if (n < dmAction.getBackupHistoryItems().length)
		{
			dmItem = dmAction.getBackupHistoryItems()[n];
			// backup type 2: incremental data backup
			if (dmItem.getBackupType() == IDM_Backup.DM_BACKUP_TYPE_INCREMENTAL)
			{
				s = new StringBuffer();
				s.append(dmItem.getLabel());
				s.append(" (");
				s.append(Long.toString(dmItem.getLogPage()));
				s.append(")");
				
				treeSummary.addRootItem("Incremental Data Backup:"	,s.toString());
			
				n++;
			}
		}
		
		if (n < dmAction.getBackupHistoryItems().length)
		{
			dmItem = dmAction.getBackupHistoryItems()[n];
			
			s = new StringBuffer();
			s.append(dmItem.getLabel());
			s.append(" (");
			s.append(Long.toString(dmItem.getFromPage()));
			s.append(")");
			
			treeSummary.addRootItem("First Log Backup:"				,s.toString());
		
			// This is the array's last element, which can be the same item as the first log
			// backup.
			dmItem = dmAction.getBackupHistoryItems()[dmAction.getBackupHistoryItems().length - 1];
			
			s = new StringBuffer();
			s.append(dmItem.getLabel());
			s.append(" (");
			s.append(Long.toString(dmItem.getToPage()));
			s.append(")");
			
			treeSummary.addRootItem("Last Log Backup:"				,s.toString());
		}
	}
}
