/*
 * Multi-page form editor for a permission resource that works in two modes. When the resource's
 * getPermission() returns null, it shows a single page for creating a permission. Otherwise it
 * shows four pages: overview, roles, users and user groups. A save in create mode that is not
 * cancelled replaces the creation page with the four edit pages in the open editor. As an
 * ICurrentWorkAdapter, it marks the overview page stale when content changes while another page is
 * active, so the overview refreshes when it is shown again.
 */
package com.sap.sdb.tools.ui.usermanagement.editors;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.ICurrentWorkAdapter;
import com.sap.sdb.tools.resources.usermanagement.IPermission;
import com.sap.sdb.tools.ui.UIPlugin;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.editors.pages.NewPermissionPage;
import com.sap.sdb.tools.ui.usermanagement.editors.pages.PermissionOverviewPage;
import com.sap.sdb.tools.ui.usermanagement.editors.pages.PermissionRolesPage;
import com.sap.sdb.tools.ui.usermanagement.editors.pages.PermissionUsergroupsPage;
import com.sap.sdb.tools.ui.usermanagement.editors.pages.PermissionUsersPage;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;

/**
 * Editor for permissions.
 */
public class PermissionEditor extends UMPageEditor implements
		ICurrentWorkAdapter {

	/**
	 * Set only in create mode and removed after the first save that is not cancelled.
	 */
	private NewPermissionPage pageNewPermission;

	/**
	 * The four edit pages stay null until createEditPermissionPages runs. page1 is the overview,
	 * which is refreshed each time it becomes active and is marked stale by other pages.
	 */
	private PermissionOverviewPage page1;

	private PermissionRolesPage page2;

	private PermissionUsersPage page3;

	private PermissionUsergroupsPage page4;

	/**
	 * Constructs a new editor.
	 */
	public PermissionEditor() {
		Log.getLogger().trace();

		addPageChangedListener(new IPageChangedListener() {
			public void pageChanged(PageChangedEvent event) {
				if (getActivePage() == page1)
					refresh();
			}
		});
	}

	@Override
	protected void createPages(Composite parent) {
		Log.getLogger().trace();

		UMFormHeader header = (UMFormHeader) getHeader();
		header.setImage(UIPlugin.getLabelProvider().getImage(resource));

		// A permission resource whose getPermission() is null has nothing stored yet, so it opens
		// in create mode. Any resource that is not an IPermission opens in edit mode.
		if (resource instanceof IPermission
				&& ((IPermission) resource).getPermission() == null) {
			header.setTitleFirstPart("Create new permission");

			// Create new permission

			createNewPermissionPage(parent);
			addPage(pageNewPermission);

		} else {
			header.setTitleFirstPart("Permission: ");
			header.setTitleSecondPart(resource.getName());
			header.setImage(UIPlugin.getLabelProvider().getImage(resource));

			// Edit permission

			createEditPermissionPages(parent);

			// The order of addPage sets the tab order. notifyCurrentPageContentChanged relies on
			// the overview being at index 0.
			addPage(page1);
			addPage(page2);
			addPage(page3);
			addPage(page4);
		}
	}

	private void createNewPermissionPage(Composite parent) {
		pageNewPermission = new NewPermissionPage(this, parent);
	}

	private void createEditPermissionPages(Composite parent) {
		page1 = new PermissionOverviewPage(this, parent);
		page2 = new PermissionRolesPage(this, parent);
		page3 = new PermissionUsersPage(this, parent);
		page4 = new PermissionUsergroupsPage(this, parent);
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		Log.getLogger().trace();
		if (resource instanceof IPermission
				&& ((IPermission) resource).getPermission() == null) {

			// The base class does the actual save. The checks below use getPermission() to pick
			// the mode, so they must be read in this order.
			super.doSave(monitor);

			if (!monitor.isCanceled()) {
				UMFormHeader header = (UMFormHeader) getHeader();
				header.setTitleFirstPart("Created permission: ");
				header.setTitleSecondPart(resource.getName());
				header.layout();

				// The creation page is removed first. The edit pages are then built in notebook,
				// the editor's own page container, because the parent passed to createPages is not
				// available here.
				removePage(pageNewPermission);

				// Show edit permission pages

				createEditPermissionPages(notebook);

				addPage(page1);
				addPage(page2);
				addPage(page3);
				addPage(page4);

				refreshTabFolder();
				// After a save that was not cancelled, getPermission() must no longer be null,
				// because its name is read here to set the editor title.
				setPartName(((IPermission) resource).getPermission().getName());
			}
		} else {
			super.doSave(monitor);
			if (!monitor.isCanceled()) {
				// In edit mode, the resource is reloaded from its source and a dirty-state event
				// is fired, so the framework checks the save state again.
				resource.refresh();
				firePropertyChange(IEditorPart.PROP_DIRTY);
			}
		}
	}

	public void notifyCurrentPageContentChanged() {
		Log.getLogger().trace();
		// Index 0 is the overview, which shows its own changes. Any other page marks it stale so
		// the page-change listener refreshes it. In create mode only index 0 exists, so the null
		// page1 is not used.
		if (getCurrentPage() != 0)
			page1.markStale();
	}

	public IResource getResource() {
		return resource;
	}

	/*
	 * @see com.sap.sdb.tools.resources.usermanagement.ICurrentWorkAdapter#getCurrentWorkResource()
	 */
	public IResource getCurrentWorkResource() {
		// The work resource is the edited resource itself.
		return getResource();
	}

}
