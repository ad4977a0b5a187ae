/*
 * Multi-page form editor for a role resource. When getRole() returns null, it shows a creation
 * page; otherwise it shows overview, permissions, user groups and users pages. A save in create
 * mode that is not cancelled removes the creation page, builds the edit pages in place and
 * retitles the editor after the stored role. Edits on pages other than the first mark the overview
 * stale, and the page-change listener refreshes the overview when it becomes active.
 */
package com.sap.sdb.tools.ui.usermanagement.editors;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.ICurrentWorkAdapter;
import com.sap.sdb.tools.resources.usermanagement.IRole;
import com.sap.sdb.tools.ui.UIPlugin;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.editors.pages.NewRolePage;
import com.sap.sdb.tools.ui.usermanagement.editors.pages.RoleOverviewPage;
import com.sap.sdb.tools.ui.usermanagement.editors.pages.RolePermissionsPage;
import com.sap.sdb.tools.ui.usermanagement.editors.pages.RoleUsergroupsPage;
import com.sap.sdb.tools.ui.usermanagement.editors.pages.RoleUsersPage;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;

/**
 * Editor for roles.
 */
public class RoleEditor extends UMPageEditor implements ICurrentWorkAdapter {

	/**
	 * Used only while the role is being created.
	 */
	private NewRolePage pageNewRole;

	/**
	 * The edit pages are null until a stored role exists. page1 is the overview that the other
	 * pages make stale.
	 */
	private RoleOverviewPage page1;

	private RolePermissionsPage page2;

	private RoleUsergroupsPage page3;

	private RoleUsersPage page4;

	/**
	 * Constructs a new editor.
	 */
	public RoleEditor() {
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

		// A null getRole() means the role does not exist yet. Other resource types always open in
		// edit mode.
		if (resource instanceof IRole
				&& ((IRole) resource).getRole() == null) {
			header.setTitleFirstPart("Create new role");

			// Create new role

			createNewRolePage(parent);
			addPage(pageNewRole);

		} else {
			header.setTitleFirstPart("Role: ");
			header.setTitleSecondPart(resource.getName());

			// Edit role

			createEditRolePages(parent);

			// The overview must stay at index 0, because notifyCurrentPageContentChanged compares
			// the page index against 0.
			addPage(page1);
			addPage(page2);
			addPage(page3);
			addPage(page4);
		}
	}

	private void createNewRolePage(Composite parent) {
		pageNewRole = new NewRolePage(this, parent);
	}

	private void createEditRolePages(Composite parent) {
		page1 = new RoleOverviewPage(this, parent);
		page2 = new RolePermissionsPage(this, parent);
		page3 = new RoleUsergroupsPage(this, parent);
		page4 = new RoleUsersPage(this, parent);
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		Log.getLogger().trace();
		if (resource instanceof IRole
				&& ((IRole) resource).getRole() == null) {

			// The base class saves first. The null check on getRole() decides the mode before this
			// call, and that choice holds for the rest of the method.
			super.doSave(monitor);

			if (!monitor.isCanceled()) {
				UMFormHeader header = (UMFormHeader) getHeader();
				header.setTitleFirstPart("Created role: ");
				header.setTitleSecondPart(resource.getName());
				header.layout();

				// The creation page is removed before the edit pages are built in notebook and
				// added, so only the four edit tabs remain.
				removePage(pageNewRole);

				// Show edit role pages

				createEditRolePages(notebook);

				addPage(page1);
				addPage(page2);
				addPage(page3);
				addPage(page4);

				refreshTabFolder();
				// This reads getRole() without a null check, so a save that was not cancelled must
				// have left a stored role behind.
				setPartName(((IRole) resource).getRole().getName());
			}
		} else {
			super.doSave(monitor);
			if (!monitor.isCanceled()) {
				// In edit mode, the resource is refreshed and a dirty-state event is fired, so the
				// framework sees the saved state.
				resource.refresh();
				firePropertyChange(IEditorPart.PROP_DIRTY);
			}
		}
	}

	public void notifyCurrentPageContentChanged() {
		Log.getLogger().trace();
		// Only changes made on a page other than the overview mark it stale. The page-change
		// listener then refreshes it on return.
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
		// Returns the role resource being edited.
		return getResource();
	}

}
