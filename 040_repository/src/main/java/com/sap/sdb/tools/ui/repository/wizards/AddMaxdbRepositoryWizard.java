/*
 * Wizard that adds MaxDB-hosted repositories to the current landscape and mounts them under a
 * local connect node in the repository tree. The caller must hand over that node through
 * setLocalConnectRoot before finishing, because performFinish climbs two levels above it to reach
 * the Landscape whose user-management repository receives each new database location.
 * performFinish reads the containers collected on the single page and registers each as a
 * repository location. It then mounts each one through JrsRepositoryFactory as a JDBC WebDAV
 * container for the core user and adds the result as a tree child. The remaining fields hold form
 * values exposed through getters and setters.
 */
package com.sap.sdb.tools.ui.repository.wizards;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.jrs.api.IJrsContainerDescriptor;
import com.sap.sdb.tools.jrs.api.JrsAuthorizationRequiredException;
import com.sap.sdb.tools.jrs.api.JrsContainerAliasInUseException;
import com.sap.sdb.tools.jrs.api.JrsContainerCreationFailedException;
import com.sap.sdb.tools.jrs.api.JrsInternalException;
import com.sap.sdb.tools.jrs.api.JrsMalformedURLException;
import com.sap.sdb.tools.jrs.api.JrsRepositoryFactory;
import com.sap.sdb.tools.jrs.api.JrsSystemException;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.repository.IRepositoryWebdavContainer;
import com.sap.sdb.tools.resources.repository.RepositoryResourceFactory;
import com.sap.sdb.tools.resources.repository.impl.RepLog;
import com.sap.sdb.tools.resources.repository.impl.RepositoryLocalConnectRoot;
import com.sap.sdb.tools.resources.repository.impl.RepositoryUMContainer;
import com.sap.sdb.tools.resources.usermanagement.impl.Landscape;
import com.sap.sdb.tools.ui.repository.RepositoryUIPlugin;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Landscape;
import com.sap.sdb.tools.usermanagement.UM_Repository;
import com.sap.sdb.tools.usermanagement.UM_RepositoryLocationDB;
import com.sap.sdb.tools.usermanagement.UM_Server;

import java.util.Iterator;
import java.util.Vector;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

public class AddMaxdbRepositoryWizard extends Wizard implements
		IWorkbenchWizard {

	// Wizard fields
	private IWorkbench workbench;

	// Connection Fields
	private com.sap.sdb.tools.resources.repository.impl.RepositoryLocalConnectRoot mLocalConnectRoot;

	// Wizard Pages
	private AddMaxdbRepositoryWizardPage1 mPage1;

	// Wizard data fields
	private Vector mRepositoryList;

	/**
	 * Starts at 0 in the constructor and is reset to 0 again by init.
	 */
	private int mRepositoryPrivacyType;

	private String mAlias;

	private String mDbHost;

	private String mDbName;

	private String mDbUser;

	private String mDbPwd;

	private String mDbSchema;

	/**
	 * Set to the connect root's grandparent by setLocalConnectRoot, the same node that
	 * performFinish casts to Landscape.
	 */
	private IResource mRepositoryTreeRoot;

	public AddMaxdbRepositoryWizard() {
		mRepositoryPrivacyType = 0;
		mRepositoryTreeRoot = null;
	}

	/**
	 * Returns true once every listed repository has been handled. A mount failure inside
	 * createWebdavContainer is reported but does not stop the loop; if it was reported on the page,
	 * this returns false after the loop so the message stays visible. An
	 * unknown server or database, or a caught Jrs or UM exception, returns false and keeps the
	 * wizard open. Repositories handled before that point stay registered and mounted.
	 */
	public boolean performFinish() {
		RepLog.getLogger().trace();

		((WizardPage) getContainer().getCurrentPage()).setErrorMessage(null);
		try {
			// The cast assumes the connect root sits two levels below a Landscape node; with any
			// other tree shape a ClassCastException propagates out of this method.
			UM_Landscape currentLandscape = ((Landscape) mLocalConnectRoot
					.getParent().getParent()).getLandscape();
			UM_Repository umMyRepository = currentLandscape.getRepository();

			// The repository list is taken from the page currently shown, which must be an
			// AddMaxdbRepositoryWizardPage1 for the cast to hold.
			Iterator iterReps = ((AddMaxdbRepositoryWizardPage1) getContainer()
					.getCurrentPage()).getAddedRepositories().iterator();
			RepositoryUMContainer repContainer = null;
			boolean pageErrorShown = false;
			UM_ConnectionKey conKey;
			UM_Server server;
			UM_DatabaseMaxDB database;
			while (iterReps.hasNext()) {
				repContainer = (RepositoryUMContainer) iterReps.next();
				server = repContainer.getServer();
				database = repContainer.getDatabase();
				// Names in these messages come from the tree: the server is the container's
				// grandparent and the database its parent.
				if (server == null) {
					((WizardPage) getContainer().getCurrentPage())
							.setErrorMessage("Unknown server '"
									+ repContainer.getParent().getParent()
											.getName()
									+ "'. Add it to the landscape first.");
					getContainer().updateMessage();
					return false;
				}
				if (database == null) {
					((WizardPage) getContainer().getCurrentPage())
							.setErrorMessage("Unknown database '"
									+ repContainer.getParent().getName()
									+ "'. Add it to the landscape first.");
					getContainer().updateMessage();
					return false;
				}
				// mAlias and mDbSchema are overwritten on each pass, so after the loop getAlias
				// and getDbSchema report the last repository handled.
				mAlias = repContainer.getName();
				mDbSchema = repContainer.getSchema();

				if ((server != null) && (database != null)) {
					IJrsContainerDescriptor container = null;
					conKey = repContainer.getConnectionKey();
					// The location is registered in the landscape before the mount is attempted;
					// nothing in this method removes it again if the mount below fails.
					UM_RepositoryLocationDB umRep = umMyRepository
							.addRepositoryLocationDB(mAlias, server, database,
									conKey, mDbSchema);

					// try to access repository on database
					container = JrsRepositoryFactory.getInstance()
							.mountJdbcWdvContainer(umRep,
									CorePlugin.getCoreUser().getUser().getName(),
									mAlias);

					// add repository node to tree
					IRepositoryWebdavContainer webdavContainer = null;
					try {
						webdavContainer = RepositoryResourceFactory
								.createWebdavContainer(container,
										mLocalConnectRoot.getPath());
					} catch (Exception e) {
						// Compares exact classes, so a subclass of the page goes to the
						// message-box branch instead of the inline page message.
						if (getContainer().getCurrentPage().getClass() == AddMaxdbRepositoryWizardPage1.class) {
							RepLog.getLogger().error(
									"Error while mounting MaxDB repositories. ("
											+ e.getMessage()
											+ ")");
							((AddMaxdbRepositoryWizardPage1) getContainer()
									.getCurrentPage()).setErrorMessage(e
									.getMessage());
							getContainer().updateMessage();
							// Recorded instead of returning, so the remaining repositories are
							// still processed.
							pageErrorShown = true;
						} else {
							RepLog
									.getLogger()
									.error(
											"Mounting repository '"
													+ mAlias
													+ " on "
													+ server.getName()
													+ ":"
													+ database.getName()
													+ "' failed. ("
													+ e.getMessage() + ")", e);
							MessageBox msg = new MessageBox(RepositoryUIPlugin
									.getDefault().getWorkbench()
									.getActiveWorkbenchWindow().getShell(),
									SWT.ICON_ERROR | SWT.OK);
							msg.setMessage("Mounting repository '"
									+ mAlias
									+ " on "
									+ server.getName()
									+ ":"
									+ database.getName()
									+ "' failed. See log for detailed information.");
							msg.setText("Error");
							msg.open();
						}
					}

					// A null container means creation failed above, so no tree node is added for
					// this repository.
					if (webdavContainer != null) {
						mLocalConnectRoot.addChild(webdavContainer);
					}
				} else {
					RepLog
							.getLogger()
							.error(
									"Error while mounting repository '"
											+ mAlias
											+ " '. Server ("
											+ server
											+ ") or Database ("
											+ database + ") unknown.");
					MessageBox msg = new MessageBox(RepositoryUIPlugin
							.getDefault().getWorkbench()
							.getActiveWorkbenchWindow().getShell(),
							SWT.ICON_ERROR | SWT.OK);
					msg
							.setMessage("Sever error occured while mounting repository '"
									+ mAlias
									+ "'. See log for detailed information.");
					msg.setText("Error");
					msg.open();
				}
			}
			// False after a page-level mount error keeps the wizard open with the message visible;
			// an empty list skips the loop and returns true.
			return !pageErrorShown;
		} catch (JrsContainerAliasInUseException e) {
			RepLog.getLogger().error(
					"Error while mounting MaxDB repositories. ("
							+ e.getMessage() + ")");
			((WizardPage) getContainer().getCurrentPage()).setErrorMessage(e
					.getMessage());
			getContainer().updateMessage();
		} catch (JrsContainerCreationFailedException e) {
			RepLog.getLogger().error(
					"Error while mounting MaxDB repositories. ("
							+ e.getMessage() + ")");
			((WizardPage) getContainer().getCurrentPage()).setErrorMessage(e
					.getMessage());
			getContainer().updateMessage();
		} catch (JrsInternalException e) {
			RepLog.getLogger().error(
					"Error while mounting MaxDB repositories. ("
							+ e.getMessage() + ")");
			((WizardPage) getContainer().getCurrentPage()).setErrorMessage(e
					.getMessage());
			getContainer().updateMessage();
		} catch (JrsMalformedURLException e) {
			RepLog.getLogger().error(
					"Error while mounting MaxDB repositories. ("
							+ e.getMessage() + ")");
			((WizardPage) getContainer().getCurrentPage()).setErrorMessage(e
					.getMessage());
			getContainer().updateMessage();
		} catch (JrsAuthorizationRequiredException e) {
			// An authorization-required failure shows no message and falls through to return
			// false.
			;
		} catch (JrsSystemException e) {
			RepLog.getLogger().error(
					"Error while mounting MaxDB repositories. ("
							+ e.getMessage() + ")");
			((WizardPage) getContainer().getCurrentPage()).setErrorMessage(e
					.getMessage());
			getContainer().updateMessage();
		} catch (UM_Exception e) {
			RepLog.getLogger().error(
					"Error while mounting MaxDB repositories. ("
							+ e.getMessage() + ")");
			((WizardPage) getContainer().getCurrentPage()).setErrorMessage(e
					.getMessage());
			getContainer().updateMessage();
		}
		// Reached only after one of the catch blocks above has run.
		return false;
	}

	public boolean performCancel() {
		RepLog.getLogger().trace();

		return super.performCancel();
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		RepLog.getLogger().trace();

		this.workbench = workbench;
		this.setWindowTitle("Add Remote Location");
		// Each init resets the privacy type and gives getRepositoryList a fresh, empty Vector.
		mRepositoryPrivacyType = 0;
		mRepositoryList = new Vector();
		workbench.getActiveWorkbenchWindow()
				.getPartService().getActivePart().getSite();

	}

	public void addPages() {
		RepLog.getLogger().trace();

		mPage1 = new AddMaxdbRepositoryWizardPage1("Page1");
		addPage(mPage1);

		// With false, setAllPagesComplete changes nothing, so the page keeps its own completion
		// state.
		setAllPagesComplete(false);
	}

	/**
	 * Returning null means there is no Next page, which makes this a one-page wizard.
	 */
	public IWizardPage getNextPage(IWizardPage page) {
		RepLog.getLogger().trace();

		return null;
	}

	/**
	 * Only true has an effect: every page returned by getPages is then marked complete.
	 */
	public void setAllPagesComplete(boolean isPageComplete) {
		RepLog.getLogger().trace();

		if (isPageComplete) {
			IWizardPage[] pages = getPages();

			for (int i = 0; i < pages.length; i++) {
				if (pages[i] != this) {
					((WizardPage) pages[i]).setPageComplete(true);
				}
			}
		}
	}

	public IWorkbench getWorkbench() {
		RepLog.getLogger().trace();

		return workbench;
	}

	public void setLocalConnectRoot(
			RepositoryLocalConnectRoot localConnectRoot) {
		RepLog.getLogger().trace();

		this.mLocalConnectRoot = localConnectRoot;
		// The connect root must have two ancestors; the upper one becomes the tree root returned
		// by getRepositoryTreeRoot.
		mRepositoryTreeRoot = mLocalConnectRoot.getParent().getParent();
	}

	public RepositoryLocalConnectRoot getLocalConnectRoot() {
		RepLog.getLogger().trace();

		return mLocalConnectRoot;
	}

	public String getAlias() {
		RepLog.getLogger().trace();

		return mAlias;
	}

	public void setAlias(String pAlias) {
		RepLog.getLogger().trace();

		this.mAlias = pAlias;
	}

	public String getDbHost() {
		RepLog.getLogger().trace();

		return mDbHost;
	}

	public void setDbHost(String pDbHost) {
		RepLog.getLogger().trace();

		this.mDbHost = pDbHost;
	}

	public String getDbName() {
		RepLog.getLogger().trace();

		return mDbName;
	}

	public void setDbName(String pDbName) {
		RepLog.getLogger().trace();

		this.mDbName = pDbName;
	}

	public String getDbPwd() {
		RepLog.getLogger().trace();

		return mDbPwd;
	}

	public void setDbPwd(String pDbPwd) {
		RepLog.getLogger().trace();

		this.mDbPwd = pDbPwd;
	}

	public String getDbSchema() {
		RepLog.getLogger().trace();

		return mDbSchema;
	}

	public void setDbSchema(String pDbSchema) {
		RepLog.getLogger().trace();

		this.mDbSchema = pDbSchema;
	}

	public IResource getRepositoryTreeRoot() {
		RepLog.getLogger().trace();

		return mRepositoryTreeRoot;
	}

	public void setRepositoryTreeRoot(IResource root) {
		RepLog.getLogger().trace();

		mRepositoryTreeRoot = root;
	}

	public int getRepositoryPrivacyType() {
		RepLog.getLogger().trace();

		return mRepositoryPrivacyType;
	}

	public void setRepositoryPrivacyType(int type) {
		RepLog.getLogger().trace();

		mRepositoryPrivacyType = type;
	}

	/**
	 * Returns the Vector field itself rather than a copy, so changes made by callers are seen
	 * here; it is null until init runs.
	 */
	public Vector getRepositoryList() {
		RepLog.getLogger().trace();

		return mRepositoryList;
	}
}
