/*
 * Keeps the list of registered message servers as a node in the resource tree and stores each
 * server as a user-management object under the owning landscape. The container object is looked up
 * or created lazily: the first deferred fetch calls restoreState, which sets m_msgServers and adds
 * one child per stored server. addMsgServer and removeMsgServer depend on that fetch having run,
 * and they keep the stored entries in step with the tree. Server instances are shared with a
 * plugin-wide registry keyed by toString(), so the tree and the registry hold the same object for
 * a given name.
 */
package com.sap.sdb.tools.ui.syncman.internal;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceActionFilter;
import com.sap.sdb.tools.resources.base.IResourceCategory;
import com.sap.sdb.tools.resources.base.ResourceExtension;
import com.sap.sdb.tools.resources.usermanagement.impl.Landscape;
import com.sap.sdb.tools.ui.syncman.IMsgServer;
import com.sap.sdb.tools.ui.syncman.IMsgServers;
import com.sap.sdb.tools.ui.syncman.PluginResources;
import com.sap.sdb.tools.ui.syncman.SyncManLog;
import com.sap.sdb.tools.ui.syncman.SyncManUIPlugin;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Object;
import com.sap.sdb.tools.usermanagement.UM_Objects;
import com.sap.sdb.tools.usermanagement.UM_Permission;
import com.sap.sdb.tools.usermanagement.UM_UserConnected;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;
import com.sap.sdb.tools.usermanagement.UM_Value;
import com.sap.sdb.tools.usermanagement.UM_ValueFilter;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.progress.IElementCollector;

public class MsgServers
extends ResourceExtension
implements
    IMsgServers,
    IResourceActionFilter, IResourceCategory
{
	public static final String RESOURCE_ID = "com.sap.sdb.tools.ui.syncman.internal.MsgServers";

	private static final String ONEMSGSERVER = "ONEMSGSERVER";
	private static final String MSGSERVERS = "MSGSERVERS";
	private static final String MSGSERVERS_PREF_ID = "com.sap.sdb.tools.ui.syncman.internal.MsgServers";

	/**
	 * Stays null until restoreState has run, and add and remove log an error and do nothing while
	 * it is null.
	 */
	UM_Object m_msgServers = null;

	public MsgServers()
	{
		// Children are loaded through fetchDeferredChildren, not when the node is built.
		setDeferredChildren(true);
	}

	public void open()
	{
	}

	/**
	 * Looks up objects of type MSGSERVERS whose value matches MSGSERVERS_PREF_ID, so it finds only
	 * this extension's container. With several matches the first is used. With none, it adds a new
	 * container only when create is true and otherwise returns null.
	 */
	private UM_Object getMsgServers(UM_Object umParent, boolean create)
		throws UM_Exception
	{
		UM_Objects umObjects = umParent.getObjects(
			MsgServers.MSGSERVERS,
			new UM_ValueFilter(MsgServers.MSGSERVERS_PREF_ID)
			);
		if (umObjects.getSize() > 0)
		{
			return umObjects.getFirstObject();
		}
		else if (create)
		{
			return umParent.addObject(
				MsgServers.MSGSERVERS,
				new UM_Value(MsgServers.MSGSERVERS_PREF_ID)
				);
		}
		else
		{
			return null;
		}
	}

	private void restoreState(Landscape landscape)
	{
		try
		{
			// Called with create set, so the container is made on first use. The field is
			// reassigned on every deferred fetch.
			m_msgServers = getMsgServers(landscape.getLandscape(), true);
			if (null == m_msgServers)
			{
				CorePlugin.logConsoleError( PluginResources.getString("ErrorText_No_Valid_UM_Object"));
				SyncManLog.getLogger().error( PluginResources.getString("ErrorText_No_Valid_UM_Object"));
			}
			else
			{
				// Each ONEMSGSERVER child is one server that addMsgServer saved earlier.
				UM_Objects servers = m_msgServers.getObjects(ONEMSGSERVER);
				for (int i = 0; i < servers.getSize(); i++)
				{
					// The try sits inside the loop, so one bad entry is logged and skipped while
					// the remaining servers still load.
					try
					{
						IMsgServer tmpMsgServer = new MsgServer(servers.getObject(i));

						tmpMsgServer.getProperties();
						// Registry lookup by display name: an existing instance is reused so its
						// connection state is shared, and a new one is registered.
						IMsgServer cachedMsgServer = SyncManUIPlugin.getMsgServer(tmpMsgServer.toString());
						if(null == cachedMsgServer)
						{
							SyncManUIPlugin.addMsgServer(tmpMsgServer);
						}
						else
						{
							tmpMsgServer = cachedMsgServer;
						}
						addChild(tmpMsgServer);
					}
					catch (Exception ex)
					{
						CorePlugin.logConsoleError(PluginResources.getString("ErrorText_14"));
						SyncManLog.getLogger().error(PluginResources.getString("ErrorText_14"), ex);
					}
				}
			}
		}
		catch (Exception ex)
		{
			CorePlugin.logConsoleError(PluginResources.getString("ErrorText_14"));
			SyncManLog.getLogger().error(PluginResources.getString("ErrorText_14"), ex);
		}
	}

	public void refresh()
	{
		// The deferred fetch only calls addChild and never clears, so the children are dropped
		// here first to stop every server from appearing twice after a reload.
		removeAllChildren();
		super.refresh();
	}

	public void close()
	{
	}

	public boolean canRefresh()
	{
		return true;
	}

	public boolean testAttribute(String name, String value)
	{
		return true;
	}

    public void fetchDeferredChildren(IElementCollector collector, IProgressMonitor monitor)
    {
        try
        {
        	// The parent is assumed to be a Landscape. Any other parent throws ClassCastException,
        	// which is caught and logged. The collector and monitor are not used.
        	restoreState( (Landscape) this.getParent() );
        }
		catch (Exception ex)
		{
			CorePlugin.logConsoleError(PluginResources.getString("ErrorText_14"));
			SyncManLog.getLogger().error(PluginResources.getString("ErrorText_14"), ex);
		}
    }

    public void addMsgServer(String msgHost, int adminPort, int jmsPort, String jndiHost, int jndiPort, String passWord, boolean useSSL)
    {
    	// m_msgServers exists only after the node has been expanded once, because it is set by the
    	// deferred fetch.
    	if (null == m_msgServers)
		{
			CorePlugin.logConsoleError( PluginResources.getString("ErrorText_No_Valid_UM_Object"));
			SyncManLog.getLogger().error( PluginResources.getString("ErrorText_No_Valid_UM_Object"));
			return;
		}
		try
		{
			// Built without a user-management object. It gets one below, after the duplicate check
			// has passed.
			MsgServer tmp = new MsgServer(null);
			tmp.getProperties().setMsgServerHost(msgHost);
			tmp.getProperties().setMsgAdminServerPort(Integer.toString(adminPort));
			// -1 and null, as the registration dialog passes them, keep the defaults.
			if (jmsPort != -1)
			{
				tmp.getProperties().setMsgServerPort(Integer.toString(jmsPort));
			}
			if (null != jndiHost)
			{
				tmp.getProperties().setJndiServerHost(jndiHost);
			}
			if (jndiPort != -1)
			{
				tmp.getProperties().setJndiServerPort(Integer.toString(jndiPort));
			}

			tmp.getProperties().setMsgServerPassWord(passWord);
			// SSL is stored as the string "1" or "0".
			tmp.getProperties().setMsgServerUseSSL(useSSL ? "1" : "0");

			// The display name comes from the properties, and both the duplicate check and the
			// stored value use it.
			tmp.setName(tmp.getProperties().toString());
			// A child with the same name means the server is already registered, so nothing is
			// stored.
			if (null != getChild(tmp.toString()))
			{
				String errText = tmp.toString() + PluginResources.getString("NewRegistrationAction.Warning_Already_Registered");
				CorePlugin.logConsoleError(errText);
				SyncManLog.getLogger().error(errText);
				return;
			}
			// The stored value is "ONEMSGSERVER:" followed by the name, for example
			// "ONEMSGSERVER:X" for name X. removeMsgServer builds the same string to find the
			// entry, so the two formats must stay identical.
			UM_Object object = m_msgServers.addObject(
				MsgServers.ONEMSGSERVER,
				new UM_Value( MsgServers.ONEMSGSERVER + ":" + tmp.toString() ) );
			// The object is attached before saving, because the server was created with none.
			tmp.setUMObject(object);
			tmp.getProperties().saveProperties();
			addChild(tmp);
        	// The server is registered only if no instance with this name is already in the
        	// registry.
        	if (null == SyncManUIPlugin.getMsgServer(tmp.toString()))
        	{
        		SyncManUIPlugin.addMsgServer(tmp);
        	}
		}
		catch (Exception ex)
		{
			CorePlugin.logConsoleError(PluginResources.getString("ErrorText_MessageHub_Operation"));
			SyncManLog.getLogger().error(PluginResources.getString("ErrorText_MessageHub_Operation"), ex);
		}
    }

    public void removeMsgServer(IMsgServer msgServer)
    {
		if (null == m_msgServers)
		{
			CorePlugin.logConsoleError( PluginResources.getString("ErrorText_No_Valid_UM_Object"));
			SyncManLog.getLogger().error( PluginResources.getString("ErrorText_No_Valid_UM_Object"));
			return;
		}
		try
		{
			// Disconnects before deleting. If disconnect throws, the catch below is reached and
			// the stored entry is kept.
			msgServer.disconnect();
			// Deletes by the server's own object type and the "ONEMSGSERVER:" + name value written
			// by addMsgServer.
			m_msgServers.deleteObjects(
				msgServer.getUMObject().getTypeId(),
				new UM_ValueFilter(MsgServers.ONEMSGSERVER + ":" + msgServer.toString())
				);
			msgServer.delete();
		}
		catch (Exception ex)
		{
			CorePlugin.logConsoleError(PluginResources.getString("ErrorText_MessageHub_Operation"));
			SyncManLog.getLogger().error(PluginResources.getString("ErrorText_MessageHub_Operation"), ex);
		}
    } // removeMsgServer()

	public int getCategory()
	{
		return 1200;
	}

	public boolean validate(IResource parent)
	{
		try
		{
			UM_Usermanagement um = CorePlugin.getCoreUser().getUserManagement();
			// Takes the first permission named "Replication" and checks whether the connected user
			// holds it. The parent argument is not consulted.
			UM_Permission umPermission = um.getPermissions("Replication").getFirst();
			UM_UserConnected umUser = um.getConnectedUser();
			return umUser.hasPermission(umPermission);
		}
		catch (UM_Exception ex)
		{
			CorePlugin.logConsoleError(PluginResources.getString("ErrorText_12"));
			SyncManLog.getLogger().error(PluginResources.getString("ErrorText_12"), ex);
			// A user-management failure counts as not permitted.
			return false;
		}
	}

}
