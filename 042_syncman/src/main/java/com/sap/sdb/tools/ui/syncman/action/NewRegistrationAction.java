/*
 * Registers a new message server under the selected server list. A blocking MSConnectDialog opens
 * with an empty host and password and port -1. On OK, its host, admin port, password and SSL flag
 * are passed to addMsgServer.
 */
package com.sap.sdb.tools.ui.syncman.action;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.syncman.IMsgServers;
import com.sap.sdb.tools.ui.syncman.dialogs.MSConnectDialog;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class NewRegistrationAction extends BaseResourceAction
{
	public void run()
	{

		IResource tmpRes = getFirstSelectedResource();
		if ( !(tmpRes instanceof IMsgServers))
			return;

		IMsgServers msgServers = (IMsgServers)tmpRes;

		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		MSConnectDialog dlg = new MSConnectDialog(shell,"",-1,"");

		if (dlg != null)
		{
			dlg.setBlockOnOpen(true);
			int returnCode = dlg.open();
			// open returns 0 for OK, so cancelling or closing the dialog adds nothing.
			if (returnCode != 0) { // dialog not confirmed with OK
				return;
			}

			String msgHost = dlg.getHost();
			int adminPort = dlg.getPort();
			String passWord = dlg.getPassword();
			boolean useSSL = dlg.useSSL();

			// The other two ports are given as -1 and the remaining argument as null.
			msgServers.addMsgServer(msgHost,adminPort,-1,null,-1,passWord, useSSL);
		}
	}
}
