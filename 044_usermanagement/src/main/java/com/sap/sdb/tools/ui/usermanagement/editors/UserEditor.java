/*
 * Runs a multi-page form editor for one user resource in one of two modes, chosen by whether the
 * wrapped IUser already has an underlying user object. With none, createPages shows a single
 * creation page; otherwise it shows overview, roles, permissions and usergroups tabs in that
 * order. After a save in creation mode that is not canceled, doSave swaps the creation page for
 * the four edit tabs in the same notebook and renames the part. Other tabs report edits through
 * notifyCurrentPageContentChanged, which marks the overview stale, and a page-change listener
 * refreshes the editor whenever the overview tab becomes active.
 */
package com.sap.sdb.tools.ui.usermanagement.editors;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.ICurrentWorkAdapter;
import com.sap.sdb.tools.resources.usermanagement.IUser;
import com.sap.sdb.tools.ui.UIPlugin;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.editors.pages.NewUserPage;
import com.sap.sdb.tools.ui.usermanagement.editors.pages.UserOverviewPage;
import com.sap.sdb.tools.ui.usermanagement.editors.pages.UserPermissionsPage;
import com.sap.sdb.tools.ui.usermanagement.editors.pages.UserRolesPage;
import com.sap.sdb.tools.ui.usermanagement.editors.pages.UserUsergroupsPage;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.swt.widgets.Composite;

public class UserEditor extends UMPageEditor implements ICurrentWorkAdapter
	{

	/**
	 * Assigned only in creation mode; it stays null for a user that already exists when the editor
	 * opens.
	 */
	private NewUserPage pageNewUser;

	/**
	 * Assigned only once the edit tabs are built; both the page-change listener and
	 * notifyCurrentPageContentChanged depend on this page being the first tab.
	 */
	private UserOverviewPage overviewPage;
	
	private UserRolesPage rolesPage;

	private UserPermissionsPage permissionsPage;
	
	private UserUsergroupsPage usergroupsPage;

    //////////////////////////////////////////////////////////////
	// Constructors
    //////////////////////////////////////////////////////////////
	public UserEditor()
		{
		Log.getLogger().trace();
		
		// Registered before any page exists; the listener reads overviewPage when each event
		// fires, so it also sees the pages rebuilt after a create.
		addPageChangedListener
			(new IPageChangedListener()
				{

				public void pageChanged(PageChangedEvent event)
					{
					// Compares by reference, so switching among the roles, permissions and
					// usergroups tabs does not trigger a refresh.
					if (getActivePage() == overviewPage)
						{
						refresh();
						}
					
					}
				
				});
		
		}
		
    //////////////////////////////////////////////////////////////
	// createPages
    //////////////////////////////////////////////////////////////
	protected void createPages(Composite parent)
		{
		Log.getLogger().trace();
		
		final UMFormHeader header = (UMFormHeader)getHeader();
		
		// Set the title bar icon
		header.setImage(UIPlugin.getLabelProvider().getImage(resource));

		// A null getUser() means the user has not been created yet; doSave repeats this test to
		// decide between a create and a plain save.
		if ( resource instanceof IUser && (((IUser)resource).getUser() == null) )
			{
			// Edit page for new Users
			header.setTitleFirstPart("Create new user");
			
			createNewUserPage(parent);
			addPage(pageNewUser);
			
			}
		else
			{
			// Edit page for existing Users
			header.setTitleFirstPart("User: ");
			header.setTitleSecondPart(resource.getName());
			
			createEditUserPages(parent);
			
			// The add order sets tab order and indices, and the overview must stay at index 0
			// because notifyCurrentPageContentChanged treats index 0 as the overview.
			addPage(overviewPage);
			addPage(rolesPage);
			addPage(permissionsPage);
			addPage(usergroupsPage);
			
			}
	
		}

    //////////////////////////////////////////////////////////////
	// createNewUserPage
    //////////////////////////////////////////////////////////////
	private void createNewUserPage(Composite parent)
		{
        pageNewUser = new NewUserPage(this, parent);
		}

    //////////////////////////////////////////////////////////////
	// createEditUserPages
    //////////////////////////////////////////////////////////////
	private void createEditUserPages(Composite parent)
		{
        overviewPage = new UserOverviewPage(this, parent);
        rolesPage = new UserRolesPage(this, parent);
        permissionsPage = new UserPermissionsPage(this, parent);
        usergroupsPage = new UserUsergroupsPage(this, parent);
		}
	
    //////////////////////////////////////////////////////////////
	// doSave
    //////////////////////////////////////////////////////////////
	public void doSave(IProgressMonitor monitor)
		{
		Log.getLogger().trace();
		
	    // Only the creation case switches the pages here. An existing user is only saved.
	    if (resource instanceof IUser && (((IUser)resource).getUser() == null) )
	        {	    
    	    // Create a new user
    		super.doSave(monitor);
    		
    		// On cancel nothing below runs, so the editor stays in creation mode with the creation
    		// page showing.
    		if (!monitor.isCanceled())
    			{
    			final UMFormHeader header = (UMFormHeader)getHeader();
    
    			header.setTitleFirstPart("Created user: ");
    			header.setTitleSecondPart(resource.getName());
    			
    			// Lays the header out again so it sizes itself to the changed title text.
    			header.layout();
    			
    			// Replace the creation page by the pages for an existing user
    			removePage(pageNewUser);
    			
    			// The new pages are parented to the notebook field, because the parent given to
    			// createPages is not stored in this class.
    			createEditUserPages(notebook);
    			addPage(overviewPage);
    			addPage(rolesPage);
    			addPage(permissionsPage);
    			addPage(usergroupsPage);
    			
    			// Refreshes the tab folder so it shows the edit tabs that replaced the creation
    			// page.
    			refreshTabFolder();
    			
    			// Relies on the save having set getUser(); from here on, later saves take the
    			// plain-save branch.
    			setPartName(((IUser)resource).getUser().getName());
    			
    			}
	        
	        }
	    else
	        {
	        // Save the changes to an existing user
	        super.doSave(monitor);
	        }
		}
	
	//////////////////////////////////////////////////////////////
	// notifyCurrentPageContentChanged
	//////////////////////////////////////////////////////////////	
	public void notifyCurrentPageContentChanged()
		{
		Log.getLogger().trace();
		
		// Content changed on another page, so the overview page is out of date
		
		if ( getCurrentPage() != 0 )
			{
			// Index 0 is the overview tab, so an edit made on the overview itself does not mark it
			// stale.
			overviewPage.markStale();
			}
		
		}
	
	//////////////////////////////////////////////////////////////
	// getResource
	//////////////////////////////////////////////////////////////	
	public IResource getResource() 
		{
		
		return resource;
		
		}

	//////////////////////////////////////////////////////////////
	// getCurrentWorkResource (ICurrentWorkAdapter implementation)
	//////////////////////////////////////////////////////////////	
	public IResource getCurrentWorkResource() 
		{
		
		// The resource reported as current work is the same one this editor edits.
		return getResource();
		
		}
	
	}
