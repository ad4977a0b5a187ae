/*
 * Wizard that adds an HTTP WebDAV server as a repository location of the current landscape and
 * mounts it under a remote connect node in the repository tree. Before finishing, the caller must
 * supply the connect node through setRemoteConnectRoot and fill URL, alias, user and password
 * through the setters, because performFinish reads only these fields. performFinish registers the
 * location with the credentials as basic-auth properties and mounts it through
 * JrsRepositoryFactory. It then adds the resulting container as a child of the connect node. If
 * mounting fails, it deletes locations matching the alias and keeps the wizard open.
 */
package com.sap.sdb.tools.ui.repository.wizards;

import com.sap.sdb.tools.jrs.api.IJrsContainerDescriptor;
import com.sap.sdb.tools.jrs.api.JrsAuthorizationRequiredException;
import com.sap.sdb.tools.jrs.api.JrsRepositoryFactory;
import com.sap.sdb.tools.resources.repository.IRepositoryWebdavContainer;
import com.sap.sdb.tools.resources.repository.RepositoryResourceFactory;
import com.sap.sdb.tools.resources.repository.impl.RepLog;
import com.sap.sdb.tools.resources.repository.impl.RepositoryRemoteConnectRoot;
import com.sap.sdb.tools.resources.usermanagement.impl.Landscape;
import com.sap.sdb.tools.ui.repository.RepositoryUIPlugin;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Landscape;
import com.sap.sdb.tools.usermanagement.UM_Repository;
import com.sap.sdb.tools.usermanagement.UM_RepositoryLocationHTTP;
import com.sap.sdb.tools.usermanagement.UM_ValueFilter;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

public class AddWebdavServerWizard extends Wizard implements IWorkbenchWizard {

	private RepositoryRemoteConnectRoot mRemoteConnectRoot;
	private AddWebdavServerWizardPage1 mPage1;
	
	//Wizard data fields
	private String mURL;
	private String mAlias;
	private String mUser;
	private String mPwd;
	
	
	public AddWebdavServerWizard() {
	}

	public boolean performFinish() {
		RepLog.getLogger().trace();
		((WizardPage)getContainer().getCurrentPage()).setErrorMessage(null);
		try {
			// The cast assumes the remote connect root sits two levels below a Landscape node.
			UM_Landscape currentLandscape = ((Landscape)mRemoteConnectRoot.getParent().getParent()).getLandscape();
			UM_Repository umMyRepository = currentLandscape.getRepository();
			UM_RepositoryLocationHTTP umRep = umMyRepository.addRepositoryLocationHTTP(mAlias, mURL);
			IRepositoryWebdavContainer webdavContainer = null;
			// The credentials are stored as location properties and also passed directly to the
			// mount call below.
			umRep.setProperty("REP_BASIC_AUTH_USER", mUser);
			umRep.setProperty("REP_BASIC_AUTH_PWD", mPwd);
			
			try {
				IJrsContainerDescriptor container = JrsRepositoryFactory.getInstance().mountHttpWdvContainer(umRep, mURL, mAlias, mUser, mPwd);		
				webdavContainer = RepositoryResourceFactory.createWebdavContainer(container, mRemoteConnectRoot.getPath());
			} catch (Exception e) {
				// An authorization failure gets a fixed message instead of the exception text, and
				// only when the single page is showing; otherwise nothing is shown.
				if(e instanceof JrsAuthorizationRequiredException){
					if (getContainer().getCurrentPage().getClass() == AddWebdavServerWizardPage1.class) 	{
						((WizardPage)getContainer().getCurrentPage()).setErrorMessage("This WebDAV Server requires an Authorization.");
						getContainer().updateMessage();
					}
				} else {
					RepLog.getLogger().error("Error while mounting MaxDB repositories. (" + e.getMessage() + ")");
					// Exact class comparison: any other current page falls to the message-box
					// branch.
					if (getContainer().getCurrentPage().getClass() == AddWebdavServerWizardPage1.class) 	{ 
					    ((WizardPage)getContainer().getCurrentPage()).setErrorMessage(e.getMessage());
					    getContainer().updateMessage();
					} else {
						RepLog.getLogger().error("Error while mounting MaxDB repositories. (" + e.getMessage() + ")");
						MessageBox msg = new MessageBox(RepositoryUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(),SWT.ICON_ERROR | SWT.OK);
						msg.setMessage("Sever error occured while mounting repository '" + mAlias + "'. See log for detailed information.");
						msg.setText("Error");
						msg.open();
					}
				}
				// Rolls back the registration made above by deleting repository locations that
				// match the alias, for every kind of mount failure.
				umMyRepository.deleteRepositoryLocations(new UM_ValueFilter(mAlias));
				// False keeps the wizard open so the user can correct the input.
				return false;
			}
			
			// Reached only when both the mount and the container creation succeeded.
			mRemoteConnectRoot.addChild(webdavContainer);
			return true;
		} catch (UM_Exception e) {
			// Failures from the landscape lookup, the location registration, the property setting
			// or the rollback delete end up here and are shown on the current page.
			RepLog.getLogger().error("Error while mounting MaxDB repositories. (" + e.getMessage() + ")");
		    ((WizardPage)getContainer().getCurrentPage()).setErrorMessage(e.getMessage());
		    getContainer().updateMessage();
		} catch (Exception e) {
			RepLog.getLogger().error("Error while mounting MaxDB repositories. (" + e.getMessage() + ")");
		    ((WizardPage)getContainer().getCurrentPage()).setErrorMessage(e.getMessage());
		    getContainer().updateMessage();	
		}
		return false;
	}

	public boolean performCancel() {
		RepLog.getLogger().trace();
		return super.performCancel();
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		RepLog.getLogger().trace();
		this.setWindowTitle("Add WebDAV Repository");
	}
	
	public void addPages() {
		RepLog.getLogger().trace();
		mPage1 = new AddWebdavServerWizardPage1("Page1");
		this.addPage(mPage1);
		
		setAllPagesComplete(false);
	}
			
	/**
	 * Returning null means there is no Next page, so the wizard has just one page.
	 */
	public IWizardPage getNextPage(IWizardPage page) {
		RepLog.getLogger().trace();
		return null;
	}

	/**
	 * Only true has an effect, marking every page complete; addPages passes false and leaves
	 * completion to the page.
	 */
	public void setAllPagesComplete(boolean isPageComplete) {
		RepLog.getLogger().trace();
		if (isPageComplete) {
			IWizardPage[] pages = getPages();
			for (int i=0; i < pages.length; i++) {
				if(pages[i] != this) {
					((WizardPage) pages[i]).setPageComplete(true);
				}
			}
		}
	}

	public void setRemoteConnectRoot(RepositoryRemoteConnectRoot remoteConnectRoot) {
		RepLog.getLogger().trace();
		this.mRemoteConnectRoot = remoteConnectRoot;
	}

	public String getURL() {
		RepLog.getLogger().trace();
		return mURL;
	}
	
	public void setURL(String URL) {
		RepLog.getLogger().trace();
		this.mURL = URL;
	}
	
	public String getAlias() {
		RepLog.getLogger().trace();
		return mAlias;
	}
	
	public void setAlias(String Alias) {
		RepLog.getLogger().trace();
		this.mAlias = Alias;
	}
	
	/**
	 * User and password have no getters here; performFinish reads them directly for the properties
	 * and the mount.
	 */
	public void setUser(String user) {
		RepLog.getLogger().trace();
		this.mUser = user;
	}
	
	public void setPwd(String pwd) {
		RepLog.getLogger().trace();
		this.mPwd = pwd;
	}
}
