/*
 * Shows a dialog of server debug options: ten verbose checkboxes and a status display interval,
 * filled in from the option strings passed to the constructor. createDialogArea builds the widgets
 * and then calls parseOptions. parseOptions reads each "<name> <value>" string, records the
 * server's current value in the mb flags and mlDisplayTime, and sets the matching widget. On OK,
 * okPressed compares each widget with that recorded value and queues a set command only for values
 * that changed. The caller reads those commands from getNewServerDebugOptions after the dialog
 * closes.
 */
package com.sap.sdb.tools.ui.syncman.dialogs;

import com.sap.sdb.tools.ui.syncman.PluginResources;

import java.util.Vector;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Extends the JFace Dialog, so open() builds the shell through configureShell, createDialogArea
 * and createButtonBar, and returns OK or CANCEL depending on the button used.
 */
public class MSDebugOptionsDialog extends Dialog {

	/**
	 * Option names are resource strings resolved once at class load. Each one is both the prefix
	 * matched in incoming option strings and the name written into outgoing set commands, so the
	 * resource text must match what the server reports.
	 */
	public static final String VERBOSE_ADMIN          = PluginResources.getString("MSDebugOptionsDialog.VerboseAdmin");
	public static final String VERBOSE_CONSUMER       = PluginResources.getString("MSDebugOptionsDialog.VerboseConsumer");
	public static final String VERBOSE_EXCEPTION      = PluginResources.getString("MSDebugOptionsDialog.VerboseException");
	public static final String VERBOSE_MSG_BUILDER    = PluginResources.getString("MSDebugOptionsDialog.VerboseMessageBuilder");
	public static final String VERBOSE_SENDING_QUEUES = PluginResources.getString("MSDebugOptionsDialog.VerboseSendingQueues");
	public static final String VERBOSE_SENDORDER_STAT = PluginResources.getString("MSDebugOptionsDialog.VerboseSendOrderStat");
	public static final String VERBOSE_SEND_RECEIVE   = PluginResources.getString("MSDebugOptionsDialog.VerboseSendReceive");
	public static final String VERBOSE_SQL_CONNECTION = PluginResources.getString("MSDebugOptionsDialog.VerboseSQLConnection");
	public static final String VERBOSE_TRACE_BACK     = PluginResources.getString("MSDebugOptionsDialog.VerboseTraceBack");
	public static final String VERBOSE_WAIT           = PluginResources.getString("MSDebugOptionsDialog.VerboseWait");

	/**
	 * Name of the display interval option; its set command starts with the
	 * MSDebugOptionsDialog.set resource string rather than SET_VERBOSE_LEVEL.
	 */
	public static final String DISPLAY_SERVER_STATE   = PluginResources.getString("MSDebugOptionsDialog.DisplayServerStateInSec");

	/**
	 * Prefix placed before a verbose option name to build its command, for example
	 * SET_VERBOSE_LEVEL + VERBOSE_WAIT + " 1".
	 */
	private static final String SET_VERBOSE_LEVEL     = PluginResources.getString("MSDebugOptionsDialog.set_level");

	/**
	 * Server state as read by parseOptions. Each flag stays false unless a matching option's value
	 * equals the localized true string, and okPressed compares the checkbox against it.
	 */
	private boolean mbVerboseAdmin = false;
	private boolean mbVerboseConsumer = false;
	private boolean mbVerboseException = false;
	private boolean mbVerboseMessageBuilder = false;
	private boolean mbVerboseSendingQueues = false;
	private boolean mbVerboseSendOrderStat = false;
	private boolean mbVerboseSendReceive = false;
	private boolean mbVerboseSQLConnection = false;
	private boolean mbVerboseTraceback = false;
	private boolean mbVerboseWait = false;

	/**
	 * Interval the server reported. -1 means no interval option was found, so okPressed then emits
	 * a command for any valid entry other than -1.
	 */
	private long    mlDisplayTime = -1;

	/**
	 * Created in createDialogArea and null before it, so parseOptions and okPressed both depend on
	 * that method having run.
	 */
	private Text 	mDisplayTime;

	private Button 	mVerboseAdmin;
	private Button 	mVerboseConsumer;
	private Button 	mVerboseException;
	private Button 	mVerboseMessageBuilder;
	private Button 	mVerboseSendingQueues;
	private Button 	mVerboseSendOrderStat;
	private Button 	mVerboseSendReceive;
	private Button 	mVerboseSQLConnection;
	private Button 	mVerboseTraceBack;
	private Button 	mVerboseWait;

	/**
	 * Options as supplied by the caller. Elements can be of any type, because parseOptions reads
	 * each one through toString.
	 */
	private Vector 	mServerOptions;
	/**
	 * Commands collected by okPressed, in the order the widgets are checked there.
	 */
	private Vector<String> mNewServerOptions;


	/**
	 * Starts with an empty server option list.
	 */
	public MSDebugOptionsDialog(Shell _parentShell) {
		this(_parentShell, new Vector());
	}

	/**
	 * Keeps the caller's vector as given. Parsing waits until createDialogArea, when the widgets
	 * exist.
	 */
	public MSDebugOptionsDialog(Shell _parentShell, Vector serverOptions) {
		super(_parentShell);
		mServerOptions = serverOptions;
		mNewServerOptions = new Vector<String>();
	}

	public void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(PluginResources.getString("MSDebugOptionsDialog.Message_Server_Debug_Options"));
		newShell.setImage(PluginResources.getImage("msg_server"));
	}

	protected Control createButtonBar(Composite _parent) {
		return super.createButtonBar(_parent);
	}

	/**
	 * Lays out one column: an untitled outer group holding the titled verbose group of ten
	 * checkboxes, then the interval label and text field.
	 */
	protected Control createDialogArea(Composite _parent) {
		GridLayout gridLayout;

		Composite page = new Composite(_parent, SWT.NONE);

		gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.verticalSpacing = 10;
		gridLayout.horizontalSpacing = 10;
		page.setLayout(gridLayout);

		Group debugGroup = new Group(page, SWT.NONE);
		debugGroup.setText("");
		gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.verticalSpacing = 10;
		gridLayout.horizontalSpacing = 10;
		debugGroup.setLayout(gridLayout);

		Group verboseGroup = new Group(debugGroup, SWT.NONE);

		verboseGroup.setText(PluginResources.getString("MSDebugOptionsDialog.Verbose"));
		gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.verticalSpacing = 10;
		gridLayout.horizontalSpacing = 10;
		verboseGroup.setLayout(gridLayout);

		gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.verticalSpacing = 10;
		gridLayout.horizontalSpacing = 10;
		verboseGroup.setLayout(gridLayout);

		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.widthHint = 150;

		mVerboseAdmin = new Button(verboseGroup, SWT.CHECK);
		mVerboseAdmin.setText(PluginResources.getString("MSDebugOptionsDialog.Admin"));
		mVerboseAdmin.setLayoutData(gridData);

		// Each checkbox gets its own GridData, since SWT layout data must not be shared between
		// controls.
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.widthHint = 150;

		mVerboseConsumer = new Button(verboseGroup, SWT.CHECK);
		mVerboseConsumer.setText(PluginResources.getString("MSDebugOptionsDialog.Consumer"));
		mVerboseConsumer.setLayoutData(gridData);

		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.widthHint = 150;

		mVerboseException = new Button(verboseGroup, SWT.CHECK);
		mVerboseException.setText(PluginResources.getString("MSDebugOptionsDialog.Exception"));
		mVerboseException.setLayoutData(gridData);

		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.widthHint = 150;

		mVerboseMessageBuilder = new Button(verboseGroup, SWT.CHECK);
		mVerboseMessageBuilder.setText(PluginResources.getString("MSDebugOptionsDialog.Message_Builder"));
		mVerboseMessageBuilder.setLayoutData(gridData);

		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.widthHint = 150;

		mVerboseSendingQueues = new Button(verboseGroup, SWT.CHECK);
		mVerboseSendingQueues.setText(PluginResources.getString("MSDebugOptionsDialog.Sending_Queues"));
		mVerboseSendingQueues.setLayoutData(gridData);

		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.widthHint = 150;

		mVerboseSendOrderStat = new Button(verboseGroup, SWT.CHECK);
		mVerboseSendOrderStat.setText(PluginResources.getString("MSDebugOptionsDialog.Send_Order_Stat"));
		mVerboseSendOrderStat.setLayoutData(gridData);

		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.widthHint = 150;

		mVerboseSendReceive = new Button(verboseGroup, SWT.CHECK);
		mVerboseSendReceive.setText(PluginResources.getString("MSDebugOptionsDialog.Send_Receive"));
		mVerboseSendReceive.setLayoutData(gridData);

		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.widthHint = 150;

		mVerboseSQLConnection = new Button(verboseGroup, SWT.CHECK);
		mVerboseSQLConnection.setText(PluginResources.getString("MSDebugOptionsDialog.SQL_Connection"));
		mVerboseSQLConnection.setLayoutData(gridData);

		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.widthHint = 150;

		mVerboseTraceBack = new Button(verboseGroup, SWT.CHECK);
		mVerboseTraceBack.setText(PluginResources.getString("MSDebugOptionsDialog.Trace_Back"));
		mVerboseTraceBack.setLayoutData(gridData);

		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.widthHint = 150;

		mVerboseWait = new Button(verboseGroup, SWT.CHECK);
		mVerboseWait.setText(PluginResources.getString("MSDebugOptionsDialog.Wait"));
		mVerboseWait.setLayoutData(gridData);

		Label displayLabel = new Label(debugGroup, SWT.NONE);
		displayLabel.setText(PluginResources.getString("MSDebugOptionsDialog.Status_Display_Intervall_in_Seconds"));
		gridData = new GridData();
		gridData.widthHint = 200;
		displayLabel.setLayoutData(gridData);

		mDisplayTime = new Text(debugGroup, SWT.BORDER);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.widthHint = 200;
		mDisplayTime.setLayoutData(gridData);

		// Must run last, because parseOptions writes into the checkboxes and text field created
		// above. A malformed option string makes it throw, which aborts building the dialog area.
		parseOptions();

		return page;
	}


	/**
	 * Builds the change list. super.okPressed, which closes the dialog, is reached only after the
	 * interval parses, so a validation failure leaves the dialog open.
	 */
	protected void okPressed() {
		String value = mDisplayTime.getText();
		long tmp = -1;
		String one = "1";
		String zero = "0";
		boolean btmp;

		try {
			// Empty text, or anything Long.parseLong rejects such as "30s" or " 30", lands in the
			// catch.
			tmp = Long.parseLong(value);
		}
		catch (NumberFormatException ex) {
			MessageDialog.openError(getShell(), PluginResources.getString("MSDebugOptionsDialog.Error"), PluginResources.getString("MSDebugOptionsDialog.Enter_numeric_value"));
			mDisplayTime.setFocus();
			// Returning here skips super.okPressed and adds no command, so the dialog stays open
			// with focus on the field for another try.
			return;
		}

		// only options that differ from the server's current state are collected
		if(tmp != mlDisplayTime) {
			// Example: the server reported 30; entering 30 adds nothing, while entering 60 adds
			// the set prefix + DISPLAY_SERVER_STATE + " 60". The raw text is appended, not the
			// parsed number.
			mNewServerOptions.add(PluginResources.getString("MSDebugOptionsDialog.set") + DISPLAY_SERVER_STATE + " " + value);
		}

		// Each checkbox is compared with the state parseOptions recorded. A change yields a
		// command ending in " 1" when now checked and " 0" when cleared. Example: admin was
		// reported true and the user clears it, giving SET_VERBOSE_LEVEL + VERBOSE_ADMIN + " 0".
		btmp = mVerboseAdmin.getSelection();
		if(btmp != mbVerboseAdmin) {
			mNewServerOptions.add(SET_VERBOSE_LEVEL + VERBOSE_ADMIN + " " + (btmp ? one : zero));
		}

		btmp = mVerboseConsumer.getSelection();
		if(btmp != mbVerboseConsumer) {
			mNewServerOptions.add(SET_VERBOSE_LEVEL + VERBOSE_CONSUMER + " " + (btmp ? one : zero));
		}

		btmp = mVerboseException.getSelection();
		if(btmp != mbVerboseException) {
			mNewServerOptions.add(SET_VERBOSE_LEVEL + VERBOSE_EXCEPTION + " " + (btmp ? one : zero));
		}

		btmp = mVerboseMessageBuilder.getSelection();
		if(btmp != mbVerboseMessageBuilder) {
			mNewServerOptions.add(SET_VERBOSE_LEVEL + VERBOSE_MSG_BUILDER + " " + (btmp ? one : zero));
		}

		btmp = mVerboseSendingQueues.getSelection();
		if(btmp != mbVerboseSendingQueues) {
			mNewServerOptions.add(SET_VERBOSE_LEVEL + VERBOSE_SENDING_QUEUES + " " + (btmp ? one : zero));
		}

		btmp = mVerboseSendOrderStat.getSelection();
		if(btmp != mbVerboseSendOrderStat) {
			mNewServerOptions.add(SET_VERBOSE_LEVEL + VERBOSE_SENDORDER_STAT + " " + (btmp ? one : zero));
		}

		btmp = mVerboseSendReceive.getSelection();
		if(btmp != mbVerboseSendReceive) {
			mNewServerOptions.add(SET_VERBOSE_LEVEL + VERBOSE_SEND_RECEIVE + " " + (btmp ? one : zero));
		}

		btmp = mVerboseSQLConnection.getSelection();
		if(btmp != mbVerboseSQLConnection) {
			mNewServerOptions.add(SET_VERBOSE_LEVEL + VERBOSE_SQL_CONNECTION + " " + (btmp ? one : zero));
		}

		btmp = mVerboseTraceBack.getSelection();
		if(btmp != mbVerboseTraceback) {
			mNewServerOptions.add(SET_VERBOSE_LEVEL + VERBOSE_TRACE_BACK + " " + (btmp ? one : zero));
		}

		btmp = mVerboseWait.getSelection();
		if(btmp != mbVerboseWait) {
			mNewServerOptions.add(SET_VERBOSE_LEVEL + VERBOSE_WAIT + " " + (btmp ? one : zero));
		}

		// Called only after all commands are queued. It sets the OK return code and closes the
		// dialog, which disposes the widgets read above.
		super.okPressed();
	}


	// each server option has the form "<name> <value>"
	private void parseOptions() {
		// Each option string is tested against every name independently, and strings matching no
		// name are skipped. substring(name.length() + 1) drops the name plus one separator
		// character, so a string equal to a name alone throws StringIndexOutOfBoundsException.
		for(int i = 0; i < mServerOptions.size(); i++) {
			String tmp = mServerOptions.get(i).toString();

			if(tmp.startsWith(DISPLAY_SERVER_STATE)) {
				String value = tmp.substring(DISPLAY_SERVER_STATE.length() + 1);
				// A non-numeric interval throws NumberFormatException out through
				// createDialogArea. Example: "<interval name> 30" sets mlDisplayTime to 30 and
				// shows "30" in the field.
				mlDisplayTime = Long.parseLong(value);
				mDisplayTime.setText(value);
			}
			if(tmp.startsWith(VERBOSE_ADMIN)) {
				// The value is matched, ignoring case, against the localized true string. Any
				// other value leaves the flag false, and setSelection then shows the box
				// unchecked.
				if(tmp.substring(VERBOSE_ADMIN.length() + 1).equalsIgnoreCase(PluginResources.getString("MSDebugOptionsDialog.true"))) {
					mbVerboseAdmin = true;
				}

				mVerboseAdmin.setSelection(mbVerboseAdmin);
				mVerboseAdmin.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent _event) {

					}
				});

			}
			// The remaining nine blocks repeat the admin pattern, each with its own name, flag and
			// checkbox.
			if(tmp.startsWith(VERBOSE_CONSUMER)) {
				if(tmp.substring(VERBOSE_CONSUMER.length() + 1).equalsIgnoreCase(PluginResources.getString("MSDebugOptionsDialog.true"))) {
					mbVerboseConsumer = true;
				}

				mVerboseConsumer.setSelection(mbVerboseConsumer);
				mVerboseConsumer.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent _event) {

					}
				});

			}
			if(tmp.startsWith(VERBOSE_EXCEPTION)) {
				if(tmp.substring(VERBOSE_EXCEPTION.length() + 1).equalsIgnoreCase(PluginResources.getString("MSDebugOptionsDialog.true"))) {
					mbVerboseException = true;
				}
				mVerboseException.setSelection(mbVerboseException);
				mVerboseException.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent _event) {

					}
				});

			}
			if(tmp.startsWith(VERBOSE_MSG_BUILDER)) {
				if(tmp.substring(VERBOSE_MSG_BUILDER.length() + 1).equalsIgnoreCase(PluginResources.getString("MSDebugOptionsDialog.true"))) {
					mbVerboseMessageBuilder = true;
				}
				mVerboseMessageBuilder.setSelection(mbVerboseMessageBuilder);
				mVerboseMessageBuilder.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent _event) {

					}
				});

			}
			if(tmp.startsWith(VERBOSE_SENDING_QUEUES)) {
				if(tmp.substring(VERBOSE_SENDING_QUEUES.length() + 1).equalsIgnoreCase(PluginResources.getString("MSDebugOptionsDialog.true"))) {
					mbVerboseSendingQueues = true;
				}
				mVerboseSendingQueues.setSelection(mbVerboseSendingQueues);
				mVerboseSendingQueues.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent _event) {

					}
				});

			}
			if(tmp.startsWith(VERBOSE_SENDORDER_STAT)) {
				if(tmp.substring(VERBOSE_SENDORDER_STAT.length() + 1).equalsIgnoreCase(PluginResources.getString("MSDebugOptionsDialog.true"))) {
					mbVerboseSendOrderStat = true;
				}
				mVerboseSendOrderStat.setSelection(mbVerboseSendOrderStat);
				mVerboseSendOrderStat.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent _event) {

					}
				});

			}
			if(tmp.startsWith(VERBOSE_SEND_RECEIVE)) {
				if(tmp.substring(VERBOSE_SEND_RECEIVE.length() + 1).equalsIgnoreCase(PluginResources.getString("MSDebugOptionsDialog.true"))) {
					mbVerboseSendReceive = true;
				}
				mVerboseSendReceive.setSelection(mbVerboseSendReceive);
				mVerboseSendReceive.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent _event) {

					}
				});

			}
			if(tmp.startsWith(VERBOSE_SQL_CONNECTION)) {
				if(tmp.substring(VERBOSE_SQL_CONNECTION.length() + 1).equalsIgnoreCase(PluginResources.getString("MSDebugOptionsDialog.true"))) {
					mbVerboseSQLConnection = true;
				}
				mVerboseSQLConnection.setSelection(mbVerboseSQLConnection);
				mVerboseSQLConnection.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent _event) {

					}
				});

			}
			if(tmp.startsWith(VERBOSE_TRACE_BACK)) {
				if(tmp.substring(VERBOSE_TRACE_BACK.length() + 1).equalsIgnoreCase(PluginResources.getString("MSDebugOptionsDialog.true"))) {
					mbVerboseTraceback = true;
				}
				mVerboseTraceBack.setSelection(mbVerboseTraceback);
				mVerboseTraceBack.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent _event) {

					}
				});

			}
			if(tmp.startsWith(VERBOSE_WAIT)) {
				if(tmp.substring(VERBOSE_WAIT.length() + 1).equalsIgnoreCase(PluginResources.getString("MSDebugOptionsDialog.true"))) {
					mbVerboseWait = true;
				}
				mVerboseWait.setSelection(mbVerboseWait);
				mVerboseWait.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent _event) {

					}
				});
			}
		}

	}

	/**
	 * The list holds only the options that changed. It is empty when nothing changed.
	 */
	public Vector getNewServerDebugOptions() {
		// Returns the field itself, not a copy. Only okPressed fills it, so after Cancel it stays
		// empty.
		return mNewServerOptions;
	}
}
