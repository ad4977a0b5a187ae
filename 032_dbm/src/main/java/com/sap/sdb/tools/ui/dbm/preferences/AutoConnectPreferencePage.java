/*
 * Edits the auto connect setting: a check box that turns it on or off and a table of user name and
 * password pairs, both kept in the shared AutoConnectPreferences object from DBMPlugin. Every
 * button and dialog writes straight into that shared object, so createContents and performOk
 * record a snapshot of its state and performCancel rebuilds the object from that snapshot. A modal
 * dialog class creates or edits one user and checks the name against the users already stored.
 * setPage keeps the table and the New, Edit and Remove buttons enabled only while the check box is
 * set, and Edit and Remove also depend on the table selection.
 */
package com.sap.sdb.tools.ui.dbm.preferences;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.dbm.DBMPlugin;
import com.sap.sdb.tools.dbm.preferences.AutoConnectPreferences;
import com.sap.sdb.tools.dbm.preferences.AutoConnectPreferences.AutoConnectUser;

import java.util.Iterator;
import java.util.Vector;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class AutoConnectPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
	
	private TableViewer viewer;
	private Button buttonCheck;
	private Button buttonNew;
	private Button buttonEdit;
	private Button buttonRemove;
	private Button buttonProposal;
	/**
	 * savedEnabled and savedUsers hold the state that performCancel restores; savedUsers stays
	 * null when the page was built without a connected user, which leaves performCancel with only
	 * the base class call.
	 */
	private boolean savedEnabled;
	/**
	 * Holds copies of name and password strings rather than the user objects, because the dialog
	 * changes user objects in place and would otherwise alter the snapshot too.
	 */
	private Vector<String[]> savedUsers;

	class ViewContentProvider implements IStructuredContentProvider {
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		}
		public void dispose() {
		}
		/**
		 * Only a Vector input yields rows, and any other input yields null; the table therefore
		 * fills only if the list returned by getUsers, which setValues passes as input, is a
		 * Vector.
		 */
		public Object[] getElements(Object parent) {
			if (parent instanceof Vector) 
				return ((Vector<?>)parent).toArray();
			return null;
		}
	}

	class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {
		public String getColumnText(Object obj, int index) {
			// The column index is not consulted, so every column gets the same text: name and
			// password joined by a comma.
			if (obj instanceof AutoConnectUser) {
				AutoConnectUser user = (AutoConnectUser)obj;
				return user.userName+","+user.password;
			}
			return "";
		}
		public Image getColumnImage(Object obj, int index) {
			return getImage(obj);
		}
		public Image getImage(Object obj) {
			return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ELEMENT);
		}
	}

	class Sorter extends ViewerSorter {
		public int compare(Viewer viewer, Object e1, Object e2) {
			// Orders rows by their position in the preference list rather than by label text:
			// indices 2 and 5 give -3, so the earlier entry is shown first. Other element types
			// fall back to the default label comparison.
			if (e1 instanceof AutoConnectUser && e2 instanceof AutoConnectUser)
				return DBMPlugin.getAutoConnectPreferences().getIndex((AutoConnectUser)e1) - DBMPlugin.getAutoConnectPreferences().getIndex((AutoConnectUser)e2);
			return super.compare(viewer, e1, e2);
		}
	}
	
	/**
	 * Fills in a given AutoConnectUser: a user whose name is null is treated as new and any other
	 * as an edit, and the field values are copied back into that same object only when OK is
	 * pressed.
	 */
	class AutoConnectUserDialog extends StatusDialog {

		private AutoConnectUser user;
		private Text textUserName;
		private Text textPassword;
		
		/**
		 * These status objects are created lazily on the first updateDialog call and reused
		 * afterwards; the empty status is an error with no message, so it disables OK without
		 * showing any text.
		 */
		private Status statusOK; 
		private Status statusExists;
		private Status statusEmpty;
		
		public AutoConnectUserDialog(Shell parent, AutoConnectUser user) {
			super(parent);
			this.user = user;
		}
		
		protected Control createDialogArea(Composite parent) {
			Composite composite = (Composite) super.createDialogArea(parent);
			Composite inner = new Composite(composite, SWT.NONE);
			GridLayout layout = new GridLayout();
			layout.numColumns = 2;
			inner.setLayout(layout);
			int widthHint = convertWidthInCharsToPixels(50);
			
			Label labelUserName = new Label(inner, SWT.NONE);
			labelUserName.setText("User Name:");
			textUserName = new Text(inner, SWT.SINGLE | SWT.BORDER);
			GridData gd = new GridData(SWT.FILL,  SWT.NONE, true, false);
			gd.widthHint = widthHint;
			textUserName.setLayoutData(gd);
			textUserName.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					updateDialog();
				}
			});
			Label labelPassword = new Label(inner, SWT.NONE);
			labelPassword.setText("Password:");
			textPassword = new Text(inner, SWT.SINGLE | SWT.BORDER);
			gd = new GridData(SWT.FILL,  SWT.NONE, true, false);		
			gd.widthHint = widthHint;
			textPassword.setLayoutData(gd);
			textPassword.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					updateDialog();
				}
			});
			
			// This null-name test must agree with isNew and isEdit, which decide which duplicate
			// rule updateDialog applies.
			if (user.userName == null) {
				setTitle("New Auto Connect User");
			}
			else {
				setTitle("Edit Auto Connect User");
				textUserName.setText(user.userName);
				textPassword.setText(user.password);
			}
			
			inner.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			setStatusLineAboveButtons(true);
			Dialog.applyDialogFont(parent);
			return composite;
		}
		
		protected void updateDialog() {
			String userName = textUserName.getText();
			String password = textPassword.getText();
			if (statusOK == null) 
				statusOK = new Status(Status.OK, "com.sap.sdb.tools.ui.dbm", 0, "", null);
			if (statusExists == null) 
				statusExists = new Status(IStatus.ERROR, "com.sap.sdb.tools.ui.dbm", 0, "User already exists.", null);
			if (statusEmpty == null) 
				statusEmpty = new Status(IStatus.ERROR, "com.sap.sdb.tools.ui.dbm", 0, "", null);

			// The checks run in order and later ones override earlier ones: an empty field sets
			// the empty error, and a duplicate name then replaces it with the exists error. The
			// lookup ignores case, so for a new user, typing Admin while admin is stored gives the
			// exists error.
			boolean exists = userExists(userName);
			IStatus status = statusOK; 
			if (userName.length() == 0 || password.length() == 0) {
				status = statusEmpty;
			}
			if (isNew()) {
				if (exists) {
					status = statusExists;
				}
			}
			else if (isEdit()) {
				// When editing, keeping the original name or changing only its case is allowed
				// even though that name is in the list; renaming the user to another stored name
				// is rejected.
				if (!userName.equalsIgnoreCase(user.userName)) {
					if (exists) {
						status = statusExists;
					}
				}
			}
			updateStatus(status);
		}

		protected void okPressed() {
			// Writes into the caller's object, which may already be in the preference list, so for
			// an edit the change takes effect before the caller calls updateUser.
			user.userName = textUserName.getText();
			user.password = textPassword.getText();
			super.okPressed();
		}

		public void create() {
			// The text fields exist only after super.create has built the dialog area, so focusing
			// the password field and the first validation must follow it. The initial updateDialog
			// sets the OK state for the prefilled or empty fields.
			super.create();
			if (isEdit()) {
				textPassword.setFocus();
				textPassword.setSelection(0, textPassword.getText().length() + 1);
			}
			updateDialog();
		}
		
		private boolean isNew() {
			return user.userName == null; 
		}

		private boolean isEdit() {
			return user.userName != null; 
		}
		
		private boolean userExists(String userName) {
			for (Iterator<?> i = DBMPlugin.getAutoConnectPreferences().getUsers().iterator(); i.hasNext();) {
				AutoConnectUser user = (AutoConnectUser)i.next();
				// Compares against every stored user, including the one being edited; the rename
				// rule in updateDialog depends on this.
				if (user.userName.equalsIgnoreCase(userName))
					return true;
			}
			return false;
		}
	}
	
	public AutoConnectPreferencePage() {
	}

	public AutoConnectPreferencePage(String title) {
		super(title);
	}

	public AutoConnectPreferencePage(String title, ImageDescriptor image) {
		super(title, image);
	}
	
	public void init(IWorkbench workbench) {
	}

	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		composite.setLayout(layout);
		GridData gd = null;

		// Without an open core user the page shows only a notice and drops the Default and Apply
		// buttons. The widgets and the snapshot stay unset in that case, and since the Default
		// button is gone, performDefaults cannot be triggered.
		if (!CorePlugin.getCoreUser().isOpen()) {
			noDefaultAndApplyButton();
			UserNotConnectedComposite notConnected = new UserNotConnectedComposite(parent);
			gd= new GridData(SWT.FILL, SWT.NONE, true, false);
			gd.horizontalSpan = 2;
			notConnected.setLayoutData(gd);
			return notConnected;
		}

		// The snapshot is taken before any widget can change the shared preferences, which gives
		// performCancel the state as it was when the page opened.
		saveSnapshot();
		buttonCheck = new Button(composite, SWT.CHECK);
		buttonCheck.setText("Enable auto connect.");
		gd = new GridData(SWT.FILL,  SWT.NONE, true, false);
		gd.horizontalSpan = 2;
		buttonCheck.setLayoutData(gd);
		
		Label label = new Label(composite, SWT.NONE);
		label.setText("Defined auto connect users:");
		gd = new GridData(SWT.FILL,  SWT.NONE, true, false);
		gd.horizontalSpan = 2;
		label.setLayoutData(gd);

		viewer = new TableViewer(composite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		viewer.setContentProvider(new ViewContentProvider());
		viewer.setLabelProvider(new ViewLabelProvider());
		viewer.setSorter(new Sorter());
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		// The table spans four grid rows so that the four buttons stack in the second column
		// beside it; the last button is aligned to the bottom of its cell.
		gd.verticalSpan = 4;
		viewer.getTable().setLayoutData(gd);

		buttonNew = new Button(composite, SWT.PUSH);
		buttonNew.setText("New...");
		gd = new GridData(SWT.FILL,  SWT.NONE, false, false);
		buttonNew.setLayoutData(gd);

		buttonEdit = new Button(composite, SWT.PUSH);
		buttonEdit.setText("Edit...");
		gd = new GridData(SWT.FILL,  SWT.NONE, false, false);
		buttonEdit.setLayoutData(gd);

		buttonRemove = new Button(composite, SWT.PUSH);
		buttonRemove.setText("Remove");
		gd = new GridData(SWT.FILL,  SWT.NONE, false, false);
		buttonRemove.setLayoutData(gd);
		
		buttonProposal = new Button(composite, SWT.PUSH);
		buttonProposal.setText("Proposal");
		gd = new GridData(SWT.FILL,  SWT.NONE, false, false);
		gd.verticalAlignment = SWT.END;
		buttonProposal.setLayoutData(gd);
		
		// setValues must run before setPage, because setPage reads the check box state and the
		// table selection that setValues has just filled in.
		setValues();
		setPage();
		initListeners();
		Dialog.applyDialogFont(parent);
		return composite;
	}
	
	protected void performDefaults() {
		// Resets the shared preferences object itself and then reloads the widgets from it; like
		// every other change on this page, Cancel undoes it through the snapshot.
		DBMPlugin.getAutoConnectPreferences().setToDefault();
		setValues();
		setPage();
		super.performDefaults();
	}
	
	public boolean performOk() {
		// Persists the shared object and then retakes the snapshot, so a later Cancel reverts only
		// to this saved state rather than to the state when the page opened.
		DBMPlugin.getAutoConnectPreferences().save();
		saveSnapshot();
		return super.performOk();
	}

	public boolean performCancel() {
		// Rebuilds the user list from the snapshot. Repeatedly removing the user at index 0
		// empties the list, then new user objects receive the saved names and passwords in saved
		// order, and the Sorter shows the rows in that order.
		if (savedUsers != null) {
			AutoConnectPreferences preferences = DBMPlugin.getAutoConnectPreferences();
			preferences.setEnabled(savedEnabled);
			while (!preferences.getUsers().isEmpty()) {
				preferences.removeUser(preferences.getUser(0));
			}
			for (Iterator<String[]> i = savedUsers.iterator(); i.hasNext();) {
				String[] saved = i.next();
				AutoConnectUser user = preferences.getNewUser();
				user.userName = saved[0];
				user.password = saved[1];
				preferences.addUser(user);
			}
		}
		return super.performCancel();
	}

	private void saveSnapshot() {
		AutoConnectPreferences preferences = DBMPlugin.getAutoConnectPreferences();
		savedEnabled = preferences.getEnabled();
		savedUsers = new Vector<String[]>();
		for (Iterator<?> i = preferences.getUsers().iterator(); i.hasNext();) {
			AutoConnectUser user = (AutoConnectUser)i.next();
			savedUsers.add(new String[] {user.userName, user.password});
		}
	}
	
	private void initListeners() {
		buttonCheck.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				handleButtonCheck();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				handleButtonCheck();
			}
		});
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				handleSelectionChanged(event);
			}
		});
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				handleDoubleClick(event);
			}
		});
		buttonNew.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				handleButtonNew();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				handleButtonNew();
			}
		});
		buttonEdit.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				handleButtonEdit();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				handleButtonEdit();
			}
		});
		buttonRemove.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				handleButtonRemove();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				handleButtonRemove();
			}
		});
		buttonProposal.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				handleButtonProposal();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				handleButtonProposal();
			}
		});
	}

	protected void handleButtonCheck() {
		// The check box writes directly into the shared preferences, then setPage enables or
		// disables the table and buttons to match.
		DBMPlugin.getAutoConnectPreferences().setEnabled(buttonCheck.getSelection());
		setPage();
	}
	
	/**
	 * A double-click reuses the Edit handler, which acts on the first selected row.
	 */
	protected void handleDoubleClick(DoubleClickEvent event) {
		handleButtonEdit();
	}
	
	protected void handleSelectionChanged(SelectionChangedEvent event) {
		setPage();
	}
	
	protected void handleButtonNew() {
		AutoConnectUser user = DBMPlugin.getAutoConnectPreferences().getNewUser();
		AutoConnectUserDialog dialog = new AutoConnectUserDialog(getShell(), user);
		// The object from getNewUser is added to the list only when the dialog ends with OK;
		// otherwise it is discarded.
		if (dialog.open() != Dialog.OK) 
			return;
		DBMPlugin.getAutoConnectPreferences().addUser(user);
		viewer.refresh(DBMPlugin.getAutoConnectPreferences().getUsers());
		
	}

	protected void handleButtonEdit() {
		// Only the first selected element is edited, and setPage enables Edit only when exactly
		// one row is selected.
		IStructuredSelection selection = (IStructuredSelection)viewer.getSelection();
		AutoConnectUser user = (AutoConnectUser)selection.getFirstElement();
		AutoConnectUserDialog dialog = new AutoConnectUserDialog(getShell(), user);
		if (dialog.open() != Dialog.OK) 
			return;
		// updateUser runs after the dialog has already changed the object in place, and
		// viewer.update redraws just that row.
		DBMPlugin.getAutoConnectPreferences().updateUser(user);
		viewer.update(user, null);
	}
	
	protected void handleButtonRemove() {
		IStructuredSelection selection = (IStructuredSelection)viewer.getSelection();
		// Removes every selected user from the shared list, then refreshes the table once.
		for (Iterator<?> i = selection.iterator(); i.hasNext();) {
			AutoConnectUser user = (AutoConnectUser)i.next();
			DBMPlugin.getAutoConnectPreferences().removeUser(user);
		}
		viewer.refresh(DBMPlugin.getAutoConnectPreferences().getUsers());
	}

	protected void handleButtonProposal() {
		// Turns auto connect on and appends five preset users through getNewUser and addUser each
		// time the button is pressed. setValues then pushes the enabled flag to the check box and
		// reloads the table.
		DBMPlugin.getAutoConnectPreferences().setEnabled(true);
		AutoConnectPreferences preferences = DBMPlugin.getAutoConnectPreferences();
		AutoConnectUser user = preferences.getNewUser();
		
		user.userName = "dbadmin";
		user.password = "secret";
		preferences.addUser(user);

		user = preferences.getNewUser();
		user.userName = "dba";
		user.password = "dba";
		preferences.addUser(user);
		
		user = preferences.getNewUser();
		user.userName = "dbm";
		user.password = "dbm";
		preferences.addUser(user);
		
		user = preferences.getNewUser();
		user.userName = "control";
		user.password = "control";
		preferences.addUser(user);
		
		user = preferences.getNewUser();
		user.userName = "superdba";
		user.password = "colduser";
		preferences.addUser(user);
	
		setValues();
		setPage();
	}
	
	private void setValues() {
		// Reads the shared preferences into the widgets; the user list set as input is what the
		// content provider turns into rows.
		buttonCheck.setSelection(DBMPlugin.getAutoConnectPreferences().getEnabled());
		viewer.setInput(DBMPlugin.getAutoConnectPreferences().getUsers());
	}
	
	private void setPage() {
		// Edit needs exactly one selected row and Remove needs at least one, both only while auto
		// connect is enabled; New and the table follow the check box alone. The Proposal button is
		// not touched here.
		IStructuredSelection selection = (IStructuredSelection)viewer.getSelection();
		viewer.getTable().setEnabled(buttonCheck.getSelection());
		buttonNew.setEnabled(buttonCheck.getSelection());
		buttonEdit.setEnabled(buttonCheck.getSelection() && selection.size() == 1);
		buttonRemove.setEnabled(buttonCheck.getSelection() && !selection.isEmpty());
	}
}
