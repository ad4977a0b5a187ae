/*
 * Shows a backup action in a tab folder. The Summary tab holds a tree of database and
 * backup-medium facts. A Backup Results tab, fed with the action's results, exists unless it was
 * hidden at construction. The constructor stores the hide flag before building any controls,
 * because createContent reads that flag to decide whether the second tab and its viewer are
 * created. setInput clears and refills the summary tree from the action, schedules column packing
 * on the display thread, and passes the results on only when the results viewer exists. refresh
 * reruns setInput with the stored action, so it expects an earlier setInput call.
 */
package com.sap.sdb.tools.ui.dbm.widgets;

import com.sap.sdb.tools.databasemanagement.IDM_BackupAction;
import com.sap.sdb.tools.databasemanagement.IDM_BackupMedium;
import com.sap.sdb.tools.databasemanagement.IDM_BackupResult;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.values.IDM_SizeValue;
import com.sap.sdb.tools.resources.ResourceColors;
import com.sap.sdb.tools.resources.ResourcesPlugin;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class BackupStateGroup extends Composite {
	/**
	 * Tab indices for setActiveTab. TAB_RESULT only exists when backup results are not hidden.
	 */
	public static final int TAB_SUMMARY 	= 0;
	public static final int TAB_RESULT 	= 1;
	
	private TabFolder 					tabFolder;
	private SimpleTreeComposite 		treeSummary;
	private BackupResultsGroup    		viewerResults;
	
	private IDM_BackupAction 			dmAction;
    private boolean                     hideBackupResults;
	
	/**
	 * Create the composite
	 * @param parent
	 * @param style
	 */
	public BackupStateGroup(Composite parent, int style, boolean hideBackupResults) {
		super(parent, style);
        // This must be assigned before createContent, which reads it to decide whether the results
        // tab and viewerResults are built.
        this.hideBackupResults  = hideBackupResults;
		createContent();
	}

    /**
     * Indicates if the backup results in this BackupStateGroup are hidden.
     * @return true if the backup results are hidden
     */
    public boolean isBackupResultsHidden() {
        return hideBackupResults;
    }

	/**
	 * Set input
	 * @param dmAction
	 */
	public void setInput(IDM_BackupAction dmAction) {
		this.dmAction 	= dmAction;
		
        // Clearing first means repeated setInput or refresh calls replace the rows instead of
        // appending a second copy.
        treeSummary.removeAll();
		
		addDatabaseInfos();
		addActionInfos();
		
		//pack tree columns asynchronously
		getDisplay().asyncExec(new Runnable() {
		    public void run() {
				// asyncExec runs this later on the UI thread, after the rows added above exist, so
				// each column is packed to fit the new content.
				TreeColumn[] treeColumns = treeSummary.getTree().getColumns();
				for (int i = 0; i < treeColumns.length; i++) {
					treeColumns[i].pack();
				}
		    }
		});
		
		// viewerResults is null when the results tab was hidden at construction, so results are
		// skipped in that case.
		if (viewerResults != null) {
			IDM_BackupResult[] recoveryResults = dmAction.getResults();
			viewerResults.setInput(recoveryResults);
		}
	}

	/**
	 * Set the active tab, specified by a numbered position
	 * @param index the zero-based tab index
	 */
	public void setActiveTab(int index) {
		// Indices at or above the tab count are ignored. With results hidden only index 0 exists,
		// so TAB_RESULT has no effect.
		if (index < tabFolder.getItemCount()) {
			tabFolder.setSelection(index);
		}
	}

	/**
	 * Refresh
	 */
	public void refresh() {
		setInput(dmAction);
	}

	/**
	 * Create the inner controls.
	 */
	private void createContent() {
		GridLayout layout = new GridLayout();
		layout.marginWidth	= 0;
		layout.marginHeight	= 0;
		setLayout(layout);

		tabFolder = new TabFolder(this, SWT.NONE);
		
		//Summary
		TabItem tabSummary = new TabItem(tabFolder, SWT.NONE);
		tabSummary.setText("Summary");
		tabSummary.setControl(createSummary(tabFolder));
		
		//Backup Results
        if (!hideBackupResults) {
            TabItem tabResults = new TabItem(tabFolder, SWT.NONE);
            tabResults.setText("Backup Results");
            tabResults.setControl(createRecoveryResults(tabFolder));
        }else{
            // A null viewer marks the absent tab. setInput tests for it before passing results.
            viewerResults = null;
        }
		
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	/**
	 * Create the summary (tree)
	 * @param parent the parent composite.
	 * @return the control.
	 */
	private Control createSummary(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout());
		
		// treeSummary is assigned here as a side effect, so createContent must have run before
		// setInput uses it.
		treeSummary = new SimpleTreeComposite(container, SWT.NONE);
		treeSummary.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		return container;
	}

	/**
	 * Create the backup results (table)
	 * @param parent the parent composite.
	 * @return the control.
	 */
	private Control createRecoveryResults(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout());
		
		viewerResults = new BackupResultsGroup(container, SWT.NONE, SWT.FULL_SELECTION | SWT.HIDE_SELECTION | SWT.BORDER);
		viewerResults.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		return container;
	}

	/**
	 * Add a treeitem with the database informations
	 */
	private void addDatabaseInfos() {
		IDM_Database dmDatabase 		= dmAction.getDatabase();

		treeSummary.addRootItem("Database:", dmDatabase.getLabel());
		treeSummary.addRootItem("Version:", dmDatabase.getVersion().getText());
		treeSummary.addRootItem("Rundirectory:", dmDatabase.getRundirectory());
	}
	
	/**
	 * Add treeitems with the backup action informations
	 */
	private void addActionInfos() {
		IDM_BackupMedium dmBackupMedium	= dmAction.getMedium();
		
		treeSummary.addRootItem("Backup Type:", dmAction.getBackupTypeName());

		TreeItem itemBackupTemplate = treeSummary.addRootItem("Backup Template:", dmBackupMedium.getName());
		// The Overwrite row is added only when overwrite is set, and it is drawn in red.
		if (dmBackupMedium.getOverwrite().value()) {
			TreeItem itemOverwrite = treeSummary.addItem(itemBackupTemplate, "Overwrite:", dmBackupMedium.getOverwrite().getText(1));
			itemOverwrite.setForeground(ResourcesPlugin.getColors().getColor(ResourceColors.RED));
		}
		
		treeSummary.addItem(itemBackupTemplate, "Device Type:", dmBackupMedium.getDeviceTypeName());
		
		String [] devices 			= dmBackupMedium.getDevices();
		IDM_SizeValue [] dmSizes 	= dmBackupMedium.getSizes();
		// Adds one child row per device, numbered from 0. Two devices give "Device #0:" and
		// "Device #1:". dmSizes is indexed in parallel, so it needs at least as many entries as
		// devices.
		for (int i = 0; i < devices.length; i++) {
			TreeItem itemDevice = treeSummary.addItem(itemBackupTemplate, "Device #" + Integer.toString(i) + ":", devices[i]);
			
			// A Size row, in megabytes, is added only for a positive size. A zero size adds no
			// row.
			if (dmSizes[i].doubleValue() > 0) {
				treeSummary.addItem(itemDevice, "Size", dmSizes[i].getText(IDM_SizeValue.DM_SIZE_UNIT_MB));
			}
			
			itemDevice.setExpanded(true);
		}
		
		// Expanded after its children are added, so the overwrite, device type and device rows are
		// visible.
		itemBackupTemplate.setExpanded(true);
	}
	
}
