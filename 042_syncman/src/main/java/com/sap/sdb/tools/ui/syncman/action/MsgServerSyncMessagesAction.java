/*
 * Fetches messages from the selected queue or topic and prints them to the console. A modal dialog
 * asks for a message count and a master database connection. The destination's passwords are then
 * read from that database by design id, and the second one, after conversion, is used to pull up
 * to that many messages from the server. Each returned JMS message is turned into a SyncManMessage
 * by reflection and logged. Any exception on the way is reported on the console and in the SyncMan
 * log.
 */
package com.sap.sdb.tools.ui.syncman.action;

import com.sap.sdb.syncMan.design.DesignSQLLayer;
import com.sap.sdb.syncMan.tool.ConDataBase;
import com.sap.sdb.syncMan.util.SQLBuilder;
import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.syncman.IDestination;
import com.sap.sdb.tools.ui.syncman.IMsgServer;
import com.sap.sdb.tools.ui.syncman.PluginResources;
import com.sap.sdb.tools.ui.syncman.SyncManLog;
import com.sap.sdb.tools.ui.syncman.SyncManUIPlugin;
import com.sap.sdb.tools.ui.usermanagement.UM_UIPlugin;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_DatabaseSession;

import java.lang.reflect.Method;
import java.util.Vector;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class MsgServerSyncMessagesAction extends BaseResourceAction {
	/**
	 * Modal dialog that collects the message count and a master database session; run reads both
	 * through the getters after open returns.
	 */
	private class MyInputDialog extends Dialog {
		/**
		 * Count last parsed from the text field; it is reset to the parsed oldText when the dialog
		 * area is built.
		 */
		private int number;
		/**
		 * Session chosen with the selection button; it stays null until a choice is made.
		 */
		private UM_DatabaseSession value;
		private String title;
		private Text text;
		private org.eclipse.swt.widgets.Label label;
		private Button button;
		/**
		 * Last text that parsed as an integer, used to put the field back after bad input.
		 */
		private String oldText;

		public MyInputDialog(Shell parentShell, String dialogTitle) {
			super(parentShell);
			title = dialogTitle;
			oldText = "1";

		}
		/**
		 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(Composite)
		 */
		protected Control createDialogArea(Composite parent) {
			// create the composite to hold the widgets
			Composite composite =
				(Composite) super.createDialogArea(parent);
			GridLayout gridLayout = new GridLayout();
			gridLayout.numColumns = 1;
			composite.setLayout(gridLayout);
			GridData controlData = new GridData(GridData.FILL_BOTH);
			composite.setLayoutData(controlData);
			// Create the desired widgets
			Label l = new Label(composite, SWT.NONE);
			l.setText(PluginResources.getString("Message.Server.Number_of_messages_to_get"));
			text = new Text(composite, SWT.SINGLE | SWT.BORDER);
			text.setText(oldText);
			number = Integer.parseInt(oldText);
			// Each edit is parsed, and on failure the field is reset to the last valid text; that
			// reset fires the listener again with parsable text. Example: typing "12a" after "12"
			// puts "12" back, and clearing the field restores the previous number.
			text.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					try {
						number = Integer.parseInt(text.getText());
						oldText = text.getText();
					} catch(NumberFormatException ex) {
						text.setText(oldText);
					}
				}
			});
			text.setLayoutData(new GridData(GridData.FILL_BOTH));
			button = new Button(composite, SWT.NONE);
			button.setText(PluginResources.getString("MsgServerSyncMessagesAction.2"));
			button.addSelectionListener(new SelectionListener()
			{
				public void widgetSelected(SelectionEvent e)
				{
					showChooseDialog();
				}

				public void widgetDefaultSelected(SelectionEvent e)
				{
					showChooseDialog();
				}

				private void showChooseDialog()
				{
					value = UM_UIPlugin.selectConnection(null);
					if (value != null)
					{
						// label is created further down, but this runs only on a button click
						// after the dialog area is complete.
						label.setText(value.getDatabase().getNodeName()+":"+value.getDatabase().getName());
					}
				}
			});

			label = new org.eclipse.swt.widgets.Label(composite, SWT.NONE);
			label.setText("<Master Server and Database>");
			label.setLayoutData(new GridData(GridData.FILL_BOTH));

			return composite;
		}

		public UM_DatabaseSession getMasterSelection()
		{
			return value;
		}

		/**
		 * Count from the text field, 1 unless the user changed it.
		 */
		public int getMsgNumberNumber()
		{
			return number;
		}
		/**
		 * @see org.eclipse.jface.window.Window#configureShell(Shell)
		 */
		protected void configureShell(Shell shell) {
			super.configureShell(shell);
			if (title != null)
				shell.setText(title);
		}
	}

	public void run() {
		IResource resource = getFirstSelectedResource();

		if (resource instanceof IDestination) {
			IMsgServer msgServer = (IMsgServer) resource.getParent();

			try {
				Vector msgs = null;
				String dest = "topic";

				if (resource.getName().startsWith("SYNC_QUEUE_")) dest = "queue";
				int count = 1;
					Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
				// dest only feeds the No_Valid_Auth message; isQueueDest picks the queue or topic
				// fetch.
				boolean isQueueDest = false;
				String destName = resource.getName();;
				if (destName.startsWith("SYNC_QUEUE_")) {
					isQueueDest = true;
				}

				long designID=0;
				designID = DesignSQLLayer.parseDesignID(destName);

				UM_DatabaseSession masterDB = null;
				MyInputDialog dialog = new MyInputDialog(shell, PluginResources.getString("MsgServerSyncMessagesAction.3"));
				// Cancelling leaves masterDB null, and so does OK with no connection chosen; both
				// end in the No_Valid_Server message.
				if ( dialog.open() == org.eclipse.jface.window.Window.OK) {
							masterDB = dialog.getMasterSelection();
							count = dialog.getMsgNumberNumber();
				}
				if (masterDB == null) {
					CorePlugin.logConsoleError(
						PluginResources.getString("MsgServerSyncMessagesAction.No_Valid_Server"));
					return;
				}

				// A database that is not a UM_DatabaseMaxDB throws at runtime and lands in the catch
				// below.
				ConDataBase conDB=SyncManUIPlugin.getConDataBase((UM_DatabaseMaxDB)masterDB.getDatabase());
				// The passwords can only be read through a connected ConDataBase of the master
				// database.
				if ((conDB == null) || (!conDB.isConnected()) )
				{
					CorePlugin.logConsoleError(
						PluginResources.getString("No_Valid_Connection")+masterDB);
					return;
				}
				// A null result means no passwords were found for this design id and kind; the
				// else branch reports it with the kind and name.
				String pass[] = DesignSQLLayer.selectMsgDestPasswords(conDB, designID, isQueueDest);
				if (pass != null) {
					// Only the second entry is used, converted by makeMsgSvrPassword with a fixed
					// string before it goes to the server.
					pass[1] = SQLBuilder.makeMsgSvrPassword(pass[1], "com.sap.sdb.syncMan.util.0CAFFE");

					if (isQueueDest) {
						msgs = msgServer.getQueueMessages(destName, pass[1], count);
					}
					else {
						msgs = msgServer.getTopicMessages(destName, pass[1], count);
					}
					// A null message list prints nothing and simply leaves the method.
					if (msgs != null) {
						if (msgs.size()< 1) {//no message
							CorePlugin.logConsoleError(PluginResources.getString("MsgServerSyncMessagesAction.9") +
							msgServer.toString()+
							PluginResources.getString("MsgServerSyncMessagesAction.10")+masterDB);
							return;
						}

						for(int j=0; j<msgs.size(); j++) {
							// Both classes come from the server's own class loader, and getMethod
							// looks up createFromJMSMessage with that loader's Message type as its
							// parameter.
							Class syncManMessage = msgServer.getMyClassLoader().loadClass(
									"com.sap.sdb.syncMan.message.SyncManMessage");
							Class jmsMessage = msgServer.getMyClassLoader().loadClass(
									"javax.jms.Message");
							java.lang.reflect.Method createFromJMSMessage = syncManMessage.getMethod("createFromJMSMessage", new Class[] {jmsMessage});

							// Invoking with a null target works only because createFromJMSMessage
							// is called as a static method.
							Object msg = createFromJMSMessage.invoke(null, new Object[] {msgs.get(j)});
							CorePlugin.logConsole(msg.toString());
						}
						return;
					}

				}
				else {
					CorePlugin.logConsoleError(
						PluginResources.getString("MsgServerSyncMessagesAction.No_Valid_Auth")+dest+":"+resource.getName());
					return;
				}
			}
			catch (Exception ex) {
				CorePlugin.logConsoleError(
					PluginResources.getString("ErrorText_MessageHub_Operation"));
				SyncManLog.getLogger().error(
					PluginResources.getString("ErrorText_MessageHub_Operation"), ex);
			}
		}
	}
}
