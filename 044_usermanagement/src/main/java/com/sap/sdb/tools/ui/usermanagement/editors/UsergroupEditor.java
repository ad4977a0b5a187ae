/*
 * Runs a multi-page form editor for one usergroup resource, in creation mode when the wrapped
 * IUsergroup has no underlying usergroup object and in edit mode otherwise. Creation mode shows
 * one page; edit mode shows overview, users, roles and permissions tabs, which
 * createEditUsergroupPages builds together. A successful create in doSave replaces the creation
 * page with the edit tabs in place. Saving an existing usergroup refreshes the resource and fires
 * the dirty-state property again. Other tabs report changes through
 * notifyCurrentPageContentChanged, which marks the overview stale, and entering the overview tab
 * triggers a refresh of the editor.
 */
package com.sap.sdb.tools.ui.usermanagement.editors;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.ICurrentWorkAdapter;
import com.sap.sdb.tools.resources.usermanagement.IUsergroup;
import com.sap.sdb.tools.ui.UIPlugin;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.editors.pages.NewUsergroupPage;
import com.sap.sdb.tools.ui.usermanagement.editors.pages.UsergroupOverviewPage;
import com.sap.sdb.tools.ui.usermanagement.editors.pages.UsergroupPermissionsPage;
import com.sap.sdb.tools.ui.usermanagement.editors.pages.UsergroupRolesPage;
import com.sap.sdb.tools.ui.usermanagement.editors.pages.UsergroupUsersPage;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.swt.widgets.Composite;

public class UsergroupEditor extends UMPageEditor implements ICurrentWorkAdapter
	{

	/**
	 * Assigned only in creation mode; it stays null when an existing usergroup is opened.
	 */
	private NewUsergroupPage pageNewUsergroup;

	/**
	 * Null until the edit tabs are built; the listener and notifyCurrentPageContentChanged expect
	 * it to be the first tab.
	 */
	private UsergroupOverviewPage overviewPage;
	
	private UsergroupRolesPage rolesPage;

	private UsergroupPermissionsPage permissionsPage;
	
	private UsergroupUsersPage usersPage;
	

    //////////////////////////////////////////////////////////////
	// Constructors
    //////////////////////////////////////////////////////////////
	public UsergroupEditor()
		{
		Log.getLogger().trace();
	
		// The anonymous listener reads overviewPage when each event fires, so it picks up the
		// pages created later in createPages or doSave.
		addPageChangedListener
			(new IPageChangedListener()
				{

				public void pageChanged(PageChangedEvent event)
					{
					// Compares by reference, so only a switch onto the overview tab refreshes the
					// editor; switching among the other tabs does not.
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
	
		// A null getUsergroup() marks a usergroup not yet created; doSave repeats this check to
		// tell a create from an update.
		if ( resource instanceof IUsergroup && (((IUsergroup)resource).getUsergroup() == null) )
			{
			// Edit page for new Usergroups
			header.setTitleFirstPart("Create new usergroup");
			
			createNewUsergroupPage(parent);
			addPage(pageNewUsergroup);
			
			}
		else
			{
			// Edit page for existing Usergroups
			header.setTitleFirstPart("Usergroup: ");
			header.setTitleSecondPart(resource.getName());
			
			createEditUsergroupPages(parent);
			
			// The users tab comes second here, ahead of roles and permissions, and doSave adds the
			// tabs in this same order; overview must stay at index 0.
			addPage(overviewPage);
			addPage(usersPage);
			addPage(rolesPage);
			addPage(permissionsPage);
			
			}
	
		}

    //////////////////////////////////////////////////////////////
	// createNewUsergroupPage
    //////////////////////////////////////////////////////////////
	private void createNewUsergroupPage(Composite parent)
		{
        pageNewUsergroup = new NewUsergroupPage(this, parent);
		}

    //////////////////////////////////////////////////////////////
	// createEditUsergroupPages
    //////////////////////////////////////////////////////////////
	private void createEditUsergroupPages(Composite parent)
		{
        overviewPage = new UsergroupOverviewPage(this, parent);
        usersPage = new UsergroupUsersPage(this, parent);
        rolesPage = new UsergroupRolesPage(this, parent);
        permissionsPage = new UsergroupPermissionsPage(this, parent);
		}
	
    //////////////////////////////////////////////////////////////
	// doSave
    //////////////////////////////////////////////////////////////
	public void doSave(IProgressMonitor monitor)
		{
		Log.getLogger().trace();
		
	    // The same creation test as in createPages, evaluated before the save, so the first save
	    // of a new usergroup takes this branch.
	    if (resource instanceof IUsergroup && (((IUsergroup)resource).getUsergroup() == null) )
	        {	    
    	    // Create a new usergroup
    		super.doSave(monitor);
    		
    		// If the save was canceled the creation page stays and the usergroup counts as not yet
    		// created.
    		if (!monitor.isCanceled())
    			{
    			final UMFormHeader header = (UMFormHeader)getHeader();
    
    			header.setTitleFirstPart("Created usergroup: ");
    			header.setTitleSecondPart(resource.getName());
    			
    			// Lays the header out again so it fits the new title parts.
    			header.layout();
    			
    			// Replace the creation page by the pages for an existing usergroup
    			removePage(pageNewUsergroup);
    			
    			// The pages are parented to the notebook field because the composite passed to
    			// createPages is not kept in this class.
    			createEditUsergroupPages(notebook);
    			addPage(overviewPage);
    			addPage(usersPage);
    			addPage(rolesPage);
    			addPage(permissionsPage);
    			
    			// Makes the tab folder show the four edit tabs after the creation page has been
    			// removed.
    			refreshTabFolder();
    			
    			// Depends on the save having set getUsergroup(); that non-null value also sends
    			// later saves into the update branch.
    			setPartName(((IUsergroup)resource).getUsergroup().getName());
    			
    			}
	        
	        }
	    else
	        {
	        // Save the current usergroup
	        
	        super.doSave(monitor);
	        
	        // Skipped on cancel, so a canceled update neither refreshes the resource nor changes
	        // the dirty state.
	        if (!monitor.isCanceled())
				{
				
				// Refreshes the saved resource before the dirty state is reported.
				resource.refresh();
				
				// Firing PROP_DIRTY makes the workbench query the dirty state again and update the
				// save indicator.
				firePropertyChange(PROP_DIRTY);
				
				}
	        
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
		
		// The current-work resource is simply the resource being edited.
		return getResource();
		
		}
	
	}
