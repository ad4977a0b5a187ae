/*
 * A tree node for one synchronization participant whose children are three monitoring folders:
 * audit, shadow and version tables. On a deferred fetch it picks a JDBC connection according to
 * the participant. A master uses the plugin's connection for this database, an SAP DB driver uses
 * a pooled replication session, a MySQL driver yields no children, and any other driver gets a
 * connection asked for on the UI thread. It then reads the installed replication tables and adds
 * one monitoring result per table to each folder. Afterwards the session connection is handed
 * back, and a connection opened through the dialog is closed.
 */
package com.sap.sdb.tools.ui.syncman.internal;

import com.sap.sdb.syncMan.design.InstalledRepTable;
import com.sap.sdb.syncMan.design.Participant;
import com.sap.sdb.syncMan.tool.ConDataBase;
import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.ui.syncman.ISyncParticipant;
import com.sap.sdb.tools.ui.syncman.PluginResources;
import com.sap.sdb.tools.ui.syncman.SyncManLog;
import com.sap.sdb.tools.ui.syncman.SyncManUIPlugin;
import com.sap.sdb.tools.ui.syncman.design.SQLLayer;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.sql.Connection;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IElementCollector;

public class SyncParticipant extends SyncResource implements ISyncParticipant
{
	/**
	 * The participant description, fixed at construction. Its toString() also gives the node its
	 * name.
	 */
	private Participant m_data;

	/**
	 * Runs on the UI thread because getting the connection needs the active workbench shell. A
	 * failure leaves m_conDB null and is only logged.
	 */
	private class GetConnectionRunnable implements Runnable
	{
		ConDataBase m_conDB = null;
		Participant m_part = null;

		public GetConnectionRunnable(Participant part)
		{
			m_part = part;
		}

		public void run()
		{
			// Fails if no workbench window is active, since getActiveWorkbenchWindow() then
			// returns null. This line sits outside the try.
			Shell shell	= PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			try
			{
				m_conDB = SyncManUIPlugin.getNonMaxDBConnection(shell, m_part);
			}
			catch (Exception ex)
			{
				CorePlugin.logConsoleError( PluginResources.getString("ErrorText_13"));
				SyncManLog.getLogger().error( PluginResources.getString("ErrorText_13"), ex);
			}

		}

		/**
		 * Read after syncExec returns. It is null if the connection could not be made.
		 */
		public ConDataBase getConDataBase()
		{
			return m_conDB;
		}
	}

	public SyncParticipant(Participant data)
	{
		super(data.toString());
		m_data = data;
		setDeferredChildren(true);
	}

	public String getIcon()
	{
		return "icons/full/obj16/participant.gif";
	}

	public String getNamespace()
	{
		return "com.sap.sdb.tools.ui.syncman";
	}

	// Implementation of ISyncParticipant

	public Participant getData()
	{
		return m_data;
	}


// Overwriting Resource

	 public void fetchDeferredChildren(IElementCollector collector, IProgressMonitor monitor)
	 {
		Connection con = null;
		ConDataBase conTarget = null;
		UM_SessionSQL session = null;

		try
	 	{
			// A master participant uses the connection already registered for this node's
			// database.
			if (m_data.isMaster())
			{
				// Throws NullPointerException if that database has no registered connection, and
				// the outer catch then logs it.
				con = SyncManUIPlugin.getConDataBase(this.getDatabase()).getConnection();
 			}
			else if (m_data.getConfig().getJDBCDriver().equals("com.sap.dbtech.jdbc.DriverSapDB"))
			{
				// The session is remembered so that its connection can be handed back after the
				// fetch, even when the fetch fails.
				session = SyncManUIPlugin.getReplicationSession(this, m_data);
				con = session.getConnection();
			}
			else if (m_data.getConfig().getJDBCDriver().equals("com.mysql.jdbc.Driver"))
			{
					// For this driver no runtime tables are read, and the node stays empty.
					return;
			} else
			{
				// Other drivers: ask for a connection on the UI thread
				GetConnectionRunnable getConnection = new GetConnectionRunnable(m_data);

				// syncExec blocks until the runnable has finished on the display thread, so the
				// connection can be read right after.
				Display.getDefault().syncExec(getConnection);
				conTarget = getConnection.getConDataBase();

				if(conTarget != null)
				{
					con = conTarget.getConnection();
				}
			}

  		// con may still be null here, when the dialog produced no connection.
  		Vector tables = SQLLayer.selectRepRunTimeTableNames(con);

		MonitoringTables audit = new MonitoringTables(PluginResources.getString("SyncParticipant.Audit_Tables_Label"));
		MonitoringTables version = new MonitoringTables(PluginResources.getString("SyncParticipant.Version_Tables_Label"));
		MonitoringTables shadow = new MonitoringTables(PluginResources.getString("SyncParticipant.Shadow_Tables_Label"));
		// The folders are added in the order audit, shadow, version, whatever order they were
		// created in.
		addChild(audit);
		addChild(shadow);
		addChild(version);

		for(int i = 0; i < tables.size(); i++)
		{
			// Each installed table gives one result node per folder, built from its audit, shadow
			// or version table name with the fixed "SYNCHRONIZATIONSERVICE" and "RESULT"
			// arguments.
			MonitoringResult tmp = new MonitoringResult("SYNCHRONIZATIONSERVICE", ((InstalledRepTable)tables.get(i)).getAuditTableName(), "RESULT");
			audit.addChild(tmp);

			tmp = new MonitoringResult("SYNCHRONIZATIONSERVICE", ((InstalledRepTable)tables.get(i)).getShadowTableName(), "RESULT");
			shadow.addChild(tmp);
			tmp = new MonitoringResult("SYNCHRONIZATIONSERVICE", ((InstalledRepTable)tables.get(i)).getVersionTableName(), "RESULT");
			version.addChild(tmp);
		}
	}
	 catch (Exception ex)
	 {
		 CorePlugin.logConsoleError(PluginResources.getString("ErrorText_13"));
		 SyncManLog.getLogger().error(PluginResources.getString("ErrorText_13"), ex);
		 }
	 // Runs after the try, so a pooled session connection is returned whether or not reading the
	 // tables succeeded. For a master, session is never set.
	 if (!m_data.isMaster() && session != null)
	 {
			// Return the session connection
		 	session.putConnection();
	 }

		try
		{
			// Only the connection opened through the dialog is closed here. The master's shared
			// connection is left open.
			if(conTarget != null && conTarget.isConnected())
			{
				conTarget.disconnect();
			}
		}
		catch (Exception ex)
		{
			CorePlugin.logConsoleError( PluginResources.getString("ErrorText_Disconnect"));
			SyncManLog.getLogger().error( PluginResources.getString("ErrorText_Disconnect"), ex);
		}
	}
}
