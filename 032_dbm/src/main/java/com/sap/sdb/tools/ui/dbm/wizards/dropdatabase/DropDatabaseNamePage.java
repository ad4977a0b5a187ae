/*
 * Collects the server, database and administrator credentials for the drop-database wizard, then
 * checks them by connecting. The server and database fields are read-only and are filled once from
 * the shared action in initPage. Each modify listener marks its field as touched and then calls
 * setPage. setPage reports empty-field errors only for touched fields, and it completes the page
 * only when database, user and password are all non-empty. On Next, prepareForNextPage writes the
 * values back to the action and connects inside the wizard container. It blocks navigation if the
 * resulting status is not OK, and otherwise stores the connected database for the later pages.
 */
package com.sap.sdb.tools.ui.dbm.wizards.dropdatabase;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.dbm.util.StatusValues;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.Logger;
import com.sap.sdb.tools.ui.dbm.widgets.IdentifierInput;
import com.sap.sdb.tools.ui.dbm.widgets.TextInput;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class DropDatabaseNamePage extends DropDatabasePage {

	/**
	 * Widget data key. The value "1" means the user has edited that field, so its empty-value
	 * error may be shown; if the key is missing, the field counts as untouched.
	 */
	static private final String KEY_VALIDATE	= "VALIDATE";
	static private final String VAL_ON			= "1";
	static private final String VAL_OFF			= "0";
	
	private TextInput textServer;
	private TextInput textDatabase;
	private IdentifierInput textUser;
	private IdentifierInput textPassword;

	/**
	 * True while initPage fills fields in code. setText fires the modify listeners, and without
	 * this guard every field would be marked touched and errors would show at once.
	 */
	private boolean noEvents;

	public DropDatabaseNamePage(String pageName) {
		super(pageName);
		setTitle(DBMUIMessages.getString("DropDatabase.Name.Title.text"));
		setDescription(DBMUIMessages.getString("DropDatabase.Name.Description.text"));
	}

	@Override
	protected void createPageContent(Composite parent) {
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		parent.setLayout(layout);
		
		Label labelDB = new Label(parent, SWT.NONE);
		labelDB.setText("Delete Database:");
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.horizontalSpan = 2;
		labelDB.setLayoutData(gd);

		Label labelServer = new Label(parent, SWT.NONE);
		labelServer.setText("Database Server:");
		gd = new GridData(SWT.BEGINNING, SWT.NONE, false, false);
		gd.horizontalIndent = 16;
		labelServer.setLayoutData(gd);
		
		// This field is read-only, yet its listener still fires when initPage calls setText;
		// noEvents is what keeps that from marking it touched.
		textServer = new TextInput(parent, SWT.BORDER|SWT.READ_ONLY, "");
		gd = new GridData(SWT.BEGINNING, SWT.NONE, false, false);
		gd.widthHint = 144;
		textServer.setLayoutData(gd);
		textServer.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				handleModifyControl(textServer);
			}
		});
		
		Label labelDatabase = new Label(parent, SWT.NONE);
		labelDatabase.setText("Database Name:");
		gd = new GridData(SWT.BEGINNING, SWT.NONE, false, false);
		gd.horizontalIndent = 16;
		labelDatabase.setLayoutData(gd);
		
		textDatabase = new TextInput(parent, SWT.BORDER|SWT.READ_ONLY, "");
		gd = new GridData(SWT.BEGINNING, SWT.NONE, false, false);
		gd.widthHint = 144;
		textDatabase.setLayoutData(gd);
		textDatabase.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				handleModifyControl(textDatabase);
			}
		});
		
		Label labelSeperator = new Label(parent, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.horizontalSpan = 2;
		gd.heightHint = 6;
		labelSeperator.setLayoutData(gd);
		
		Label labelDBA = new Label(parent, SWT.NONE);
		labelDBA.setText("Database System Administrator:");
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.horizontalSpan = 2;
		labelDBA.setLayoutData(gd);
		
		Label labelDBAUser = new Label(parent, SWT.NONE);
		labelDBAUser.setText("User Name:");
		gd = new GridData(SWT.BEGINNING, SWT.NONE, false, false);
		gd.horizontalIndent = 16;
		labelDBAUser.setLayoutData(gd);
		
		textUser = new IdentifierInput(parent, SWT.BORDER, "");
		gd = new GridData(SWT.BEGINNING, SWT.NONE, false, false);
		gd.widthHint = 144;
		textUser.setLayoutData(gd);
		textUser.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				handleModifyControl(textUser);
			}
		});
		
		Label labelPassword = new Label(parent, SWT.NONE);
		labelPassword.setText("Password:");
		gd = new GridData(SWT.BEGINNING, SWT.NONE, false, false);
		gd.horizontalIndent = 16;
		labelPassword.setLayoutData(gd);
		
		textPassword = new IdentifierInput(parent, SWT.BORDER|SWT.PASSWORD, "");
		gd = new GridData(SWT.BEGINNING, SWT.NONE, false, false);
		gd.widthHint = 144;
		textPassword.setLayoutData(gd);
		textPassword.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				handleModifyControl(textPassword);
			}
		});
		
		// The page starts incomplete until setPage finds all three required values.
		setPageComplete(false);
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			// Setup runs only on the first showing, so edits made before going Back and Next again
			// are kept.
			if (pageInitialized == false) {
				initPage();
			}
			// Focus is posted with asyncExec so that it is applied after the page has actually
			// become visible.
			getShell().getDisplay().asyncExec(new Runnable() {
				public void run() {
					textUser.setFocus();
				}
			});
			// Completion is recomputed on every showing, since the state may have changed while
			// the page was hidden.
			setPage();
		}
		super.setVisible(visible);
	}

	@Override
	public boolean handelBackPressed() {
		return true;
	}

	@Override
	public boolean handelNextPressed() {
		return prepareForNextPage();
	}

	private void initPage() {
		// This suppresses the modify listeners for the programmatic setText calls below; it is
		// reset at the end.
		noEvents = true;
		textServer.setText(CorePlugin.getHostLabel(getDMDropDatabaseAction().getServerName()));
		textDatabase.setText(getDMDropDatabaseAction().getDatabaseName());
		// With an existing database object, the user comes from its session and is locked, while
		// the password stays editable. Otherwise the user comes from the action and stays editable.
		IDM_Database dmDatabase = getDMDatabase();
		if (dmDatabase != null) {
			textUser.setText(dmDatabase.getSession().getUserName());
			textUser.setEditable(false);
			// The password is cleared in both branches, so the user must always type it on this
			// page.
			textPassword.setText("");
			textPassword.setEditable(true);
		} else {
			textUser.setText(getDMDropDatabaseAction().getUserName());
			textUser.setEditable(true);
			textPassword.setText("");
			textPassword.setEditable(true);
		}
		noEvents = false;
		pageInitialized = true;
	}

	private void setPage() {
		// Listener calls made during initPage are ignored here as well.
		if (noEvents) {
			return;
		}

		// Values are trimmed, so a field holding only spaces counts as empty.
		String database = textDatabase.getText().trim();
		String user = textUser.getText().trim();
		String password = textPassword.getText().trim();
		// Checks run in the order database, user, password, and the first touched empty field
		// wins. Example: the user field is touched and cleared while the password is untouched and
		// empty; the result is the NoUser error. If the user field were filled instead, no error
		// is shown but the page stays incomplete.
		if (isValidate(textDatabase) && (database.length() == 0)) {
			setErrorMessage(DBMUIMessages.getString("DropDatabase.Name.NoDB.error"));
			setPageComplete(false);
			return;
		}
		if (isValidate(textUser) && (user.length() == 0)) {
			setErrorMessage(DBMUIMessages.getString("DropDatabase.Name.NoUser.error"));
			setPageComplete(false);
			return;
		}
		if (isValidate(textPassword) && (password.length() == 0)) {
			setErrorMessage(DBMUIMessages.getString("DropDatabase.Name.NoPassword.error"));
			setPageComplete(false);
			return;
		}

		setErrorMessage(null);
		boolean pageComplete = false;
		// Completion ignores the touched flags, so untouched empty fields still block Next without
		// showing an error.
		if ((database.length() > 0) && (user.length() > 0) && (password.length() > 0)) {
			pageComplete = true;
		}
		setPageComplete(pageComplete);
	}

	private boolean isValidate(Control control) {
		// Reads the marker written by setValidate. A null value, meaning the field was never
		// edited, gives false.
		String validate = (String) control.getData(KEY_VALIDATE);
		if (validate != null) {
			return validate.equalsIgnoreCase(VAL_ON);
		}
		return false;
	}

	private void setValidate(Control control, boolean validate) {
		if (validate) {
			control.setData(KEY_VALIDATE, VAL_ON);
		} else {
			control.setData(KEY_VALIDATE, VAL_OFF);
		}
	}

	private void handleModifyControl(Control control) {
		if (noEvents) {
			return;
		}
		// Any edit marks the field touched for good; nothing in this class sets the marker back to
		// "0".
		setValidate(control, true);
		setPage();
	}

	private boolean prepareForNextPage() {
		String server = textServer.getText().trim();
		String database = textDatabase.getText().trim();
		String user = textUser.getText().trim();
		String password = textPassword.getText().trim();
		
		// An empty server, or "<Local>" in any letter case, is stored in the action as the literal
		// "<Local>". Any other text is stored as typed.
		if ((server.length() == 0) || server.equalsIgnoreCase("<Local>")) {
			server = CorePlugin.getHostName();
			getDMDropDatabaseAction().setServerName("<Local>");
		} else {
			getDMDropDatabaseAction().setServerName(server);
		}
		getDMDropDatabaseAction().setDatabaseName(database);
		getDMDropDatabaseAction().setUserName(user);
		// The password is stored trimmed, the same as the other fields.
		getDMDropDatabaseAction().setPassword(password);

		// DM_Exception is caught inside the runnable and turned into an ERROR status carrying its
		// error code. It therefore does not reach the outer InvocationTargetException handler.
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException,
					InterruptedException {
				try {
					int worked = 0;
					// The task has one unit of work, which is reported after the connect call
					// returns.
					monitor.beginTask("", 1);
					monitor.subTask("Connecting to database");
					getDMDropDatabaseAction().connectToDatabase();
					monitor.worked(++worked);
				} catch (DM_Exception e) {
					Logger.log(e);
					setStatus(new Status (IStatus.ERROR, "com.sap.sdb.tools.ui.dbm",e.getErrorCode(),e.getMessage(),e));
				}
			}
		};
		try {
			// The status is cleared first so that the check below reflects only this connection
			// attempt.
			clearStatus();
			// Under the JFace IRunnableContext contract, fork=false runs the connection in the UI
			// thread and cancelable=false hides cancelling.
			getContainer().run(false, false, runnable);
		} catch (InvocationTargetException e) {
			Logger.log(e);
			setStatus(StatusValues.getStatus(e));
		} catch (InterruptedException e) {
			Logger.log(e);
			setStatus(StatusValues.getStatus(e));
		}
		
		// A failure from either path, inside the runnable or from the container, ends up here. The
		// message is shown, focus returns to the user field, and false keeps the wizard on this
		// page.
		if (!getStatus().isOK()) {
			setStatusMessage();
			getShell().getDisplay().asyncExec(new Runnable() {
				public void run() {
					textUser.setFocus();
				}
			});
			return false;
		}
		
		// The connected database is stored so that later pages, such as the options page's version
		// check, can read it.
		setDMDatabase(getDMDropDatabaseAction().getDatabase());
		
		return true;
	}

}
