package com.sap.sdb.tools.ui.dbm.editors.sections;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_BackupHistoryItem;
import com.sap.sdb.tools.databasemanagement.IDM_BackupMedium;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.dbm.jobs.DBMJob;
import com.sap.sdb.tools.ui.dbm.editors.plaintext.PlainTextWriter;
import com.sap.sdb.tools.ui.dbm.forms.FormTable;
import com.sap.sdb.tools.ui.dbm.model.BackupHistoryLabelProvider;
import com.sap.sdb.tools.ui.dbm.viewer.ColumnsDescription;
import com.sap.sdb.tools.ui.dbm.viewer.ViewerUtil;
import com.sap.sdb.tools.ui.forms.editors.FormEditor;

import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * The Form Section of the Backup Editor.
 * The table viewer sections displays the details of a backup history item.
 */
public class BackupHistoryDetailsSection extends BackupSection {
	
	/**
	 * Helper class representing an object in the lower table viewer. 
	 */
	private class MediaViewerItem {
		
		int number;
		String device;
		String deviceType;
		String externalID;
		String externalState;

		/**
		 * Create a new MediaViewerItem object (constructor)
		 * @param n the number
		 * @param d the device name or file name
		 * @param t the type of the device
		 * @param id the external backup id
		 * @param s the external backup state
		 */
		public MediaViewerItem(int n, String d, String t, String id, String s) {
			number = n;
			device = d;
			deviceType = t;
			externalID = id;
			externalState = s;
		}
		
	}

	/**
	 * TableViewerContentProvider for the lower table viewer.
	 */
	private class MediaViewerContentProvider implements IStructuredContentProvider {

	    /*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
		 */
		public void dispose() {
		}

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
		 */
		public Object[] getElements(Object inputElement) {
			
			// Any other input, including null, yields null, which leaves the table with no rows.
			if (inputElement instanceof IDM_BackupHistoryItem) {
				return getMediaViewerItems((IDM_BackupHistoryItem) inputElement);
			}
			return null;
			
		}

	    /*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

	}
	
	/**
	 * TableViewerLabelProvider for the lower table viewer.
	 */
	private class MediaViewerLabelProvider implements ITableLabelProvider {

	    /*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ILabelProvider#addListener(org.eclipse.jface.viewers.ILabelProviderListener)
		 */
		public void addListener(ILabelProviderListener listener) {
		}

	    /*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
		 */
		public void dispose() {
		}

	    /*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.lang.Object, java.lang.String)
		 */
		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

	    /*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ILabelProvider#removeListener(org.eclipse.jface.viewers.ILabelProviderListener)
		 */
		public void removeListener(ILabelProviderListener listener) {
		}

	    /*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
		 */
		public Image getColumnImage(Object element, int columnIndex) {
			
			// No images in this table
			return null;
			
		}

	    /*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
		 */
		public String getColumnText(Object element, int columnIndex) {
			
			// The indices follow the column order set up in createContent. Any other index gives
			// null.
			switch(columnIndex) {
				case 0 : 
					return ((MediaViewerItem)element).device;
				case 1 : 
					return ((MediaViewerItem)element).deviceType;
				case 2 :
					return ((MediaViewerItem)element).externalID;
				case 3 :
					return ((MediaViewerItem)element).externalState;
				default :
					return null;
			}
			
		}

	}

	/**
	 * The ViewerSorter for the lower table viewer.
	 * Sorts the items by their numbers. 
	 */
	private class MediaViewerSorter extends ViewerSorter {
		
	    /*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ViewerSorter#category(java.lang.Object)
		 */
		public int category(Object element) {
			
			// The item number is used as the category. Numbers are unique and follow creation
			// order, so devices come first, then replacement devices.
			return ((MediaViewerItem)element).number;
			
		}
		
	}
	
	/**
	 * The FormTable for the upper left details.
	 */
	private FormTable tableLeft;
	
	/**
	 * The FormTable for the upper right details.
	 */
	private FormTable tableRight;
	
	/**
	 * The TableViewer in the lower part of the section.
	 */
	private TableViewer mediaViewer;
	
	/**
	 * The BackupHistoryLabelProvider
	 */
	private BackupHistoryLabelProvider labelProvider;

	/**
	 * The number of columns supposed for the left table
	 */
	private int numColumnsLeft;
	
	/**
	 * Constructor. 
	 * @param FormEditor the parent editor instance
	 * @param Composite the parent Composite.
	 */
	public BackupHistoryDetailsSection(FormEditor editor, Composite parent) {
		
		this(editor, parent, SWT.NONE);
		
	}

	/**
	 * Constructor. 
	 * @param FormEditor the parent editor instance
	 * @param Composite the parent Composite.
	 * @param style the style of the Section.
	 */
	public BackupHistoryDetailsSection(FormEditor editor, Composite parent, int style) {
		
		super(editor, parent, "Details", style);
		
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.sdb.tools.ui.forms.editors.FormSection#createContent(org.eclipse.swt.widgets.Composite)
	 */
	public void createContent(Composite parent) {
		
		// Set the layout of the parent composite
		GridLayout layout = new GridLayout();
		// Three grid columns, so the left table, the right table and the media viewer sit side by
		// side in one row.
		layout.numColumns = 3;
		parent.setLayout(layout);
		
	    // Get the toolkit
	    FormToolkit toolkit = editor.getToolkit();
		
		// Not attached to any viewer; it is used only to read the column labels and cell texts for
		// the two form tables.
		labelProvider = new BackupHistoryLabelProvider(null);
		
		ColumnsDescription columnsDescription = labelProvider.getColumnsDescription();
		// Calculate the number of columns needed for the left table
		numColumnsLeft = columnsDescription.getSize() / 2;
		// The left table takes the larger half. For example, 7 columns give 4 rows on the left
		// (ids 0-3) and 3 on the right (ids 4-6).
		if (columnsDescription.getSize() % 2 > 0) {
			numColumnsLeft += 1;
		}
		
		tableLeft = new FormTable(parent, toolkit, new String[] {null}, false);
		for (int i = 0; i < numColumnsLeft; i++) {
			
			// The row id is the column index, which setContent later passes back to getColumnText.
			tableLeft.addRow(columnsDescription.getLabel(i), i);
		
		}		
		tableLeft.getBody().setLayoutData(new GridData(SWT.BEGINNING, SWT.NONE, false, false));
		
		tableRight = new FormTable(parent, toolkit, new String[] {null}, false);
		for (int i = numColumnsLeft; i < columnsDescription.getSize(); i++) {
			
			tableRight.addRow(columnsDescription.getLabel(i), i);
			
		}
		tableRight.getBody().setLayoutData(new GridData(SWT.BEGINNING, SWT.NONE, false, false));
		
		// Create a table viewer
		mediaViewer = new TableViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.HIDE_SELECTION | SWT.FULL_SELECTION);
		// The column order here must match the indices 0-3 in
		// MediaViewerLabelProvider.getColumnText.
		ViewerUtil.addTableViewerColumns(
				mediaViewer,
				new String[] {"Device/File,200",
							  "Device Type,80",
							  "External Backup ID,200",
							  "External Backup State,100"});
		mediaViewer.getTable().setHeaderVisible(true);
		mediaViewer.setContentProvider(new MediaViewerContentProvider());
	    mediaViewer.setLabelProvider(new MediaViewerLabelProvider());
	    mediaViewer.setSorter(new MediaViewerSorter());
	    
	    mediaViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	    
	}

	/* 
	 * (non-javadoc)
	 * Method declared in AbstractFormPart.
	 */
	public void dispose() {
		
		if (tableLeft != null) {
			tableLeft.dispose();
			tableLeft = null;
		}
		if (tableRight != null) {
			tableRight.dispose();
			tableRight = null;
		}
		
		super.dispose();
		
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.sdb.tools.ui.dbm.editors.sections.BaseSection#write(com.sap.sdb.tools.ui.dbm.editors.plaintext.PlainTextWriter)
	 */
	public void write(PlainTextWriter writer) {
		
		super.write(writer);
		
		// A collapsed section writes only its title. The two increaseIndent calls must stay
		// matched by two decreaseIndent calls.
		if (getSection().isExpanded()) {
			
			writer.increaseIndent();
			writer.writeFormTable(tableLeft);
			writer.writeFormTable(tableRight);
			writer.writeLabel("Devices:");
			writer.println();
			writer.increaseIndent();
			writer.writeTableViewer(mediaViewer);
			writer.decreaseIndent();
			writer.decreaseIndent();
			
		}
		
	}

	/**
	 * Display the details for the backup history item dmItem.
	 */
	public void setBackupHistoryItem(final IDM_BackupHistoryItem dmItem) {
		
		// A null item clears the upper tables and the media viewer.
		if (dmItem == null) {
			setContent(null);
			mediaViewer.setInput(null);
			return;
		}
		
		// This runs before the lost-history check, so such items still show their summary in the
		// upper tables.
		setContent(dmItem);
		
		if (dmItem.isHistLost()) {
			
			// The details of an item with lost history are not read.
			mediaViewer.setInput(null);
			return;
			
		}
		
		// With no database, no job is scheduled and the media viewer keeps its previous input.
		IDM_Database dmDatabase = getDMDatabase();

		if (dmDatabase != null) {
		
			// Get the details in a background job
			DBMJob job = new DBMJob(dmDatabase, "Reading details of backup history item") {
	
				/*
				 * (non-Javadoc)
				 * @see com.sap.sdb.tools.dbm.jobs.DBMJob#run(com.sap.sdb.tools.databasemanagement.IDM_Database, org.eclipse.core.runtime.IProgressMonitor)
				 */
				protected void run(IDM_Database dmDatabase, IProgressMonitor monitor) throws DM_Exception {
					
					dmDatabase.getBackup().getHistory().readDetails(dmItem);
					
				}
				
			};
			final Display display = getSection().getDisplay();
			// done() is called however the job ends, including failure or cancellation. The input
			// is therefore set even when reading the details failed.
			job.addJobChangeListener(new JobChangeAdapter() {
				
				/*
				 * (non-Javadoc)
				 * @see org.eclipse.core.runtime.jobs.JobChangeAdapter#done(org.eclipse.core.runtime.jobs.IJobChangeEvent)
				 */
				public void done(IJobChangeEvent event) {
			
					// done() runs on the job's thread. SWT widgets must be touched only on the UI
					// thread, so the update is posted there.
					display.asyncExec(new Runnable() {
						
						/*
						 * (non-Javadoc)
						 * @see java.lang.Runnable#run()
						 */
						public void run() {
							
							// The section may have been closed while the job was running.
							if (getSection().isDisposed()) {
								return;
							}
							mediaViewer.setInput(dmItem);
							
						}
						
					});
		
				}
				
			});
			job.schedule();
			
		}
		
	}
	
	/**
	 * Sets the details in the upper tables.
	 * @param dmItem the IDM_BackupHistoryItem.
	 */
	private void setContent(IDM_BackupHistoryItem dmItem) {
		
		// A disposed section has no widgets left to fill.
		if (getSection().isDisposed()) {
			return;
		}
		
		tableLeft.reset();
		if (dmItem != null) {
			
			for (int i = 0; i < tableLeft.getRows().size(); i++) {
				
				FormTable.FormTableRow row = tableLeft.getRow(i);
				row.setValue(labelProvider.getColumnText(dmItem, row.getID()));
				if (i == 0) {
						// Only the first left row gets the item's background colour.
						row.setBackground(labelProvider.getBackground(dmItem));
				}
				
			}
			
		} else {

			for (int i = 0; i < tableLeft.getRows().size(); i++) {
				
				FormTable.FormTableRow row = tableLeft.getRow(i);
				row.setValue(null);
				
			}
			
		}
		// Relayout after the values change so the rows resize to their new texts.
		tableLeft.getBody().layout();
		
		tableRight.reset();
		if (dmItem != null) {
			
			for (int i = 0; i < tableRight.getRows().size(); i++) {
				
				FormTable.FormTableRow row = tableRight.getRow(i);
				row.setValue(labelProvider.getColumnText(dmItem, row.getID()));
				
			}
			
		} else {

			for (int i = 0; i < tableRight.getRows().size(); i++) {
				
				FormTable.FormTableRow row = tableRight.getRow(i);
				row.setValue(null);
				
			}
			
		}
		tableRight.getBody().layout();
		
		getSection().layout();
		
	}
	
	/**
	 * Returns the items to be displayed in the lower table.
	 */
	private Object[] getMediaViewerItems(IDM_BackupHistoryItem dmItem) {
		
		ArrayList<MediaViewerItem> items = new ArrayList<MediaViewerItem>();
		
		if (dmItem != null) {
			
			IDM_BackupMedium dmBackupMedium = dmItem.getMedium();
			
			if (dmBackupMedium != null) {
				
				int m = 0;
				
				// getExternalIDs() is indexed with the same i as getDevices(), so it must have at
				// least as many entries. The same holds for the Replace arrays below.
				for (int i = 0; i < dmBackupMedium.getDevices().length; i++) {
					
					items.add(
						new MediaViewerItem(
							m++,
							dmBackupMedium.getDevices()[i],
							dmBackupMedium.getDeviceTypeName(),
							dmBackupMedium.getExternalIDs()[i].getID(),
							dmBackupMedium.getExternalIDs()[i].getStateName()));
					
				}
				
				// m keeps counting from the first loop. For example, 2 devices and 1 replacement
				// device get the numbers 0, 1 and 2.
				for (int i = 0; i < dmBackupMedium.getDevicesReplace().length; i++) {
					
					items.add(
						new MediaViewerItem(
							m++,
							dmBackupMedium.getDevicesReplace()[i],
							dmBackupMedium.getDeviceTypeName(),
							dmBackupMedium.getExternalIDsReplace()[i].getID(),
							dmBackupMedium.getExternalIDsReplace()[i].getStateName()));
					
				}
				
			}
			
		}

		return items.toArray();
		
	}

}
