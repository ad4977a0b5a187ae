/*
 * A base class for database property pages. createContents finds the IDM_Database for the selected
 * element and runs the subclass's refreshContents under a busy cursor to load data. If loading
 * worked it calls fillContainer, and otherwise it shows a warning. An IDatabaseCommon element is
 * resolved through GetDMDatabaseRunnableWithProgress, which also gives a connection key that gets
 * registered. An IDM_DatabaseObject already carries its database. The status field is shared by
 * the loading callbacks and the widget code. The FormToolkit is created per page and disposed with
 * it.
 */
package com.sap.sdb.tools.ui.dbm.properties;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_DatabaseObject;
import com.sap.sdb.tools.dbm.util.StatusValues;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseCommon;
import com.sap.sdb.tools.ui.dbm.Logger;
import com.sap.sdb.tools.ui.dbm.util.GetDMDatabaseRunnableWithProgress;
import com.sap.sdb.tools.ui.dbm.util.ResourceUtil;
import com.sap.sdb.tools.ui.dbm.widgets.MessageComposite;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class BaseDatabasePage extends PropertyPage implements IWorkbenchPreferencePage {
	
	/**
	 * Set during createContents. It stays null when the runnable gives no database, and also for
	 * elements of any other type.
	 */
	protected IDM_Database dmDatabase = null;
	protected FormToolkit toolkit;
	
	/**
	 * Reset to OK at the start of each createContents call. A DM_Exception from refreshContents,
	 * or a failure of the progress service, turns it into an error. Its state decides between
	 * fillContainer and the warning.
	 */
	protected IStatus status;

	
	@Override
	public void init(IWorkbench workbench) {
		
	}
	
	
	@Override
	protected Control createContents(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		
		toolkit = new FormToolkit(container.getDisplay());
		
		//---------------------------------------------------------------------
		
		status = Status.OK_STATUS;
		// An element of any other type skips loading, so status stays OK and fillContainer runs
		// with dmDatabase null.
		Object element = this.getElement();
		if (element instanceof IDatabaseCommon) {
			final IDatabaseCommon database = (IDatabaseCommon) element;
			// Throws ClassCastException unless getDatabase returns a UM_DatabaseMaxDB.
			UM_DatabaseMaxDB umDatabase = (UM_DatabaseMaxDB) database.getDatabase();

			GetDMDatabaseRunnableWithProgress runnable = new GetDMDatabaseRunnableWithProgress(umDatabase) {
				// Runs the subclass load with the database and monitor this hook receives. A
				// DM_Exception is logged and stored as an error status instead of being thrown.
				public void refresh(IDM_Database dmDatabase, IProgressMonitor monitor) {
					try {
						refreshContents(dmDatabase, monitor);
					} catch (DM_Exception e) {
						Logger.log(e);
						status = new Status(IStatus.ERROR, "com.sap.sdb.tools.ui.dbm", 0, e.getMessage(), e);
					}
				}
			};
			runnable.busyCursorWhile();
			
			// The database and connection key are read only after busyCursorWhile returns.
			dmDatabase = runnable.getDMDatabase();
			if (dmDatabase != null) {
				// The connection key is registered only when a database was obtained.
				ResourceUtil.addConnectionKey(database, runnable.getUMConnectionKey());
			}
		}
		else if (element instanceof IDM_DatabaseObject) {
			dmDatabase = ((IDM_DatabaseObject) element).getDatabase();
			
			// ... get contents

			try {
				// The workbench progress service shows a busy cursor while the load runs and
				// returns when it ends.
				PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {				
					@Override
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						try {
							refreshContents(dmDatabase, monitor);
						} catch (DM_Exception e) {
							Logger.log(e);
							status = new Status(IStatus.ERROR, "com.sap.sdb.tools.ui.dbm", 0, e.getMessage(), e);
						}
						return;
					}
				});
			} catch (InvocationTargetException e) {
				// Failures of the progress service itself, such as a wrapped exception or an
				// interruption, are also turned into status, so the warning path shows them.
				Logger.log(e);
				status = StatusValues.getStatus(e);
			} catch (InterruptedException e) {
				Logger.log(e);				
				status = StatusValues.getStatus(e);
			}
		}
		
		//---------------------------------------------------------------------

		if (status.isOK()) {
			// Runs only after a load with no errors. The container has no layout yet, so
			// fillContainer must set one.
			this.fillContainer(container);
		}
		else {
			GridLayout layout = new GridLayout();
			// Zero margins let the warning sit flush with the page edge.
			layout.marginWidth = 0;
			layout.marginHeight = 0;
			container.setLayout(layout);
			
			// No Default or Apply buttons are shown when nothing was loaded.
			this.noDefaultAndApplyButton();
			
			MessageComposite message = new MessageComposite(container, MessageComposite.WARNING, status.getMessage());
			message.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		}
		
		Dialog.applyDialogFont(parent);
		
		return container;
	}
	
	@Override
	public void dispose() {
		// toolkit is null when createContents never ran.
		if (toolkit != null) {
			toolkit.dispose();
		}
		super.dispose();
	}
	
	/**
	 * Loads the subclass's data for dmDatabase. Throwing DM_Exception makes the page show its
	 * message as a warning instead of calling fillContainer.
	 */
	protected abstract void refreshContents(IDM_Database dmDatabase, IProgressMonitor monitor) throws DM_Exception;
	
	/**
	 * Builds the page widgets into container after a successful load. toolkit and dmDatabase are
	 * set by then, but dmDatabase may be null for elements of other types.
	 */
	public abstract void fillContainer(Composite container);
	
	
}
