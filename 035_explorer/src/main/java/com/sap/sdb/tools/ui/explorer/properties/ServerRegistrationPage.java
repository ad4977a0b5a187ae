/*
 * Property page for a server element where the user chooses which databases on that server are
 * registered. createContents loads the server's database enumeration under a busy cursor and
 * records any failure in the status field. It then builds a ServerRegistrationGroup on the server
 * and shows a non-OK status as the page error. performOk writes the group's selected databases to
 * the server and saves its registration preferences. performDefaults resets those preferences and
 * gives the server to the group again.
 */
package com.sap.sdb.tools.ui.explorer.properties;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_EnumDatabases;
import com.sap.sdb.tools.databasemanagement.IDM_Server;
import com.sap.sdb.tools.dbm.DBMPlugin;
import com.sap.sdb.tools.dbm.util.StatusValues;
import com.sap.sdb.tools.resources.usermanagement.IServer;
import com.sap.sdb.tools.resources.usermanagement.impl.Server;
import com.sap.sdb.tools.ui.explorer.ExplorerUIPlugin;
import com.sap.sdb.tools.ui.explorer.Logger;
import com.sap.sdb.tools.ui.explorer.widgets.ServerRegistrationGroup;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Server;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * Properties page where the user can register/unregister databases to the server.
 * 
 */
public class ServerRegistrationPage extends PropertyPage implements IWorkbenchPropertyPage {

	/**
	 * Group for registering and unregistering to databases on one server.
	 */
	private ServerRegistrationGroup groupServerRegistration;

	/**
	 * Status.
	 */
	private IStatus status;

	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createContents(Composite parent) {
		// ----------
		final IServer server = (IServer)getElement();
		// This is final so that the anonymous runnable below can read it.
		final UM_Server umServer = server.getServer();
		// ----------
		status = Status.OK_STATUS;
		// ----------
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				IDM_Server dmServer = null;
				try {
					// The enumeration is refreshed only when isRefreshed reports false, so data
					// that is already loaded is reused.
					dmServer = DBMPlugin.getDMManagement().getServer(umServer);
					// ----------
					IDM_EnumDatabases dmEnumDatabases = dmServer.getEnumDatabases();
					// ----------
					if (!dmEnumDatabases.isRefreshed()) {
						dmEnumDatabases.refresh(false);
					}
				} catch (DM_Exception e) {
					Logger.log(e);
					// Failures are stored in status instead of being thrown, so the page is still
					// built. status is reset to OK before each run.
					status = new Status(IStatus.ERROR, ExplorerUIPlugin.PLUGIN_ID, e.getErrorCode(), e.getMessage(), e);
				} catch (UM_Exception e) {
					Logger.log(e);
					status = new Status(IStatus.ERROR, ExplorerUIPlugin.PLUGIN_ID, e.errorCode(), e.getMessage(), e);
				}
			}
		};
		// ----------
		try {
			// busyCursorWhile returns only after the runnable finishes, so status holds its final
			// value when it is checked below.
			PlatformUI.getWorkbench().getProgressService().busyCursorWhile(runnable);
		} catch (InvocationTargetException e) {
			Logger.log(e);
			// StatusValues.getStatus turns wrapper and interruption failures into a status.
			status = StatusValues.getStatus(e);
		} catch (InterruptedException e) {
			Logger.log(e);
			status = StatusValues.getStatus(e);
		}
		// ----------
		groupServerRegistration = new ServerRegistrationGroup(parent, SWT.NONE);
		groupServerRegistration.setInput(server);
		// ----------
		if (status.isOK() == false) {
			setErrorMessage(status.getMessage());
		}
		// ----------
		return groupServerRegistration;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.preference.IPreferencePage#performOk()
	 */
	@Override
	public boolean performOk() {
		Server server = (Server)getElement();
		// ----------
		try {
			// The database selection is applied before the registration preferences are saved. A
			// UM_Exception is logged and shown on the page, and the page stays open.
			server.updateDatabases(groupServerRegistration.getSelectedDatabases());
			server.getRegistrationPreferences().save();
		} catch (UM_Exception e) {
			Logger.log(e);
			setErrorMessage(e.getMessage());
			return false;
		}
		// ----------
		return super.performOk();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
	 */
	@Override
	protected void performDefaults() {
		// ----------
		Server server = (Server)getElement();
		// ----------
		server.getRegistrationPreferences().setAllToDefault();
		// ----------
		groupServerRegistration.setInput(server);
		// ----------
		super.performDefaults();
	}

}
