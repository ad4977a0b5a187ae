package com.sap.sdb.tools.ui.syncman.internal;

import com.sap.sdb.syncMan.design.Participant;
import com.sap.sdb.syncMan.tool.ConDataBase;
import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResourceActionFilter;
import com.sap.sdb.tools.resources.base.Resource;
import com.sap.sdb.tools.ui.syncman.IMsgServer;
import com.sap.sdb.tools.ui.syncman.ISynchronization;
import com.sap.sdb.tools.ui.syncman.IUnit;
import com.sap.sdb.tools.ui.syncman.PluginResources;
import com.sap.sdb.tools.ui.syncman.SyncManLog;
import com.sap.sdb.tools.ui.syncman.SyncManUIPlugin;
import com.sap.sdb.tools.ui.syncman.dialogs.MSDebugOptionsDialog;
import com.sap.sdb.tools.ui.syncman.properties.MsgServerProperties;
import com.sap.sdb.tools.usermanagement.UM_Object;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.util.Properties;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IElementCollector;

public class MsgServer extends Resource implements IMsgServer, IResourceActionFilter
{           
  /**
   * User-management object that getProperties turns into connection settings; setUMObject replaces
   * it and forwards it to properties that already exist.
   */
  private UM_Object m_umObject;
  /**
   * Built lazily by getProperties on first use and kept afterwards, so later changes reach it only
   * through setUMObject.
   */
  private MsgServerProperties m_msgServerProperties;
  /**
   * Held as Object because its class comes from m_classLoader and is not the imported type, so
   * every call on it goes through reflection.
   */
  private Object m_conMessageServer=null;
  /**
   * With the platform loader as parent only the JDK's classes and the plugin jar URLs are visible
   * here, not the plugin's own classes. Sync manager types loaded through this loader are therefore
   * distinct from the imported ones and are reached only by reflection. java.* types such as String,
   * Properties and Connection still come from the JDK's loaders and match on both sides.
   */
  private ClassLoader m_classLoader=new URLClassLoader(SyncManUIPlugin.getJarUrls(),ClassLoader.getPlatformClassLoader());
  
  /**
   * These four keys overwrite the matching entries read from jndi.properties in
   * sendContentToClient, so the user's host and port settings win over the bundled file.
   */
  private static final String JNDI_HOST = "jndi.host";
  private static final String JMS_HOST = "jms.host";
  private static final String JNDI_PORT = "jndi.port";
  private static final String JMS_PORT = "jms.port";
  
  /**
   * Builds the reflective connection object before anything else, so every other method can assume
   * it exists. A failure to load or construct it propagates, and no MsgServer is created.
   */
  private MsgServer() throws Exception {
    m_conMessageServer = createConMsgServer();
    // Marks children as deferred, so the tree fills them later through fetchDeferredChildren
    // rather than in the constructor.
    setDeferredChildren(true);
  }

  
  public MsgServer(UM_Object umObject) throws Exception
  {
    // Chaining to the private constructor creates the connection object before the UM object is
    // stored.
    this();
    m_umObject = umObject;
  }

  
  public String getIcon()
  {
    return "icons/full/obj16/msg_server.gif";
  }
  
  public void delete()
  {
    // Closes the connection before the resource itself is removed, so a deleted node does not
    // leave a live server session behind.
    close();
    super.delete();
  }
  
  public void close() {
    disconnect();
  }

  public String getNamespace()
  {
    return "com.sap.sdb.tools.ui.syncman";
  }
  
  
  /**
   * Creates the properties from m_umObject on first call and sets the resource name from them
   * once. Later calls return the same instance without renaming.
   */
  public  MsgServerProperties getProperties()
  {
    if (m_msgServerProperties == null)
    {
      m_msgServerProperties = new MsgServerProperties(m_umObject);
      setName(m_msgServerProperties.toString());
    }
    return m_msgServerProperties;
  }
  
  public void setUMObject(UM_Object umObject)
  {
    m_umObject = umObject;
    if (m_msgServerProperties != null)
      m_msgServerProperties.setUMObject(umObject);
  }
  
  public UM_Object getUMObject()
  {
    return m_umObject;
  }
  
  public String toString()
  {
    // Called only for its side effect of building the properties, which also sets the name.
    if (m_msgServerProperties == null)
      getProperties();
    return m_msgServerProperties.toString();
  } 
  
  public boolean canDelete()
  {
    return true;
  }
  
  public void refresh()
  {
    setName(toString());
    // Dropping all children makes the next deferred fetch reload the destination list from the
    // server.
    removeAllChildren();
    super.refresh();
  }
  
  public boolean canRefresh() {
    return true;
  }

  public void fetchDeferredChildren(IElementCollector collector,IProgressMonitor monitor)
  {    
    try
    {
      // Without a connection object or a live connection, no children are added, so a disconnected
      // server shows an empty node.
      if (  m_conMessageServer == null)
        return;
      else if (!isConnected())
        return;
      Vector tmp = loadAllDestinations() ;
      // Cancellation is checked before each destination. For example, with three names and a
      // cancel after the first, only one Destination is added. Each element's toString becomes the
      // destination name.
      for (int i=0; i<tmp.size() && !monitor.isCanceled(); i++)
        addChild(new Destination(tmp.get(i).toString()));
    }
    catch (Exception ex)
    {
      CorePlugin.logConsoleError(PluginResources.getString("ErrorText_MessageHub_Operation"));
      SyncManLog.getLogger().error(PluginResources.getString("ErrorText_MessageHub_Operation"), ex);
    }  
  }

  /**
   * Shows the pattern used by every server call here: find the method by name on the object's
   * runtime class, invoke it, and cast the result. Any failure is logged, and null is returned
   * instead of throwing.
   */
  private Vector loadAllDestinations() 
  {
    try {
        Method loadAllDestinations = m_conMessageServer.getClass( ).getMethod("loadAllDestinations" );
        Object ret = loadAllDestinations.invoke(  m_conMessageServer);
        return (Vector) ret;
    } catch (Exception ex) {
      CorePlugin.logConsoleError(PluginResources.getString("ErrorText_MessageHub_Operation"));
      SyncManLog.getLogger().error(PluginResources.getString("ErrorText_MessageHub_Operation"), ex);
      return null;
    }
  }
  
  public boolean connect()
  {
    // If already connected, the method returns true at once without reconnecting.
    if ( !isConnected() )
    {
      if (m_msgServerProperties == null)
        getProperties();  
      if (m_msgServerProperties==null) 
        return false; 
      try 
      {
        // The parameter order is message-server host, message-server port, JNDI host, JNDI port,
        // admin port, password and SSL flag. The primitive classes must match the target's
        // signature exactly for getMethod to find it.
        Method connect = m_conMessageServer.getClass( ).getMethod("connect", String.class,int.class,String.class,int.class,int.class,String.class,boolean.class );
        connect.invoke(  m_conMessageServer,
            m_msgServerProperties.getMsgServerHost(),
            Integer.valueOf(m_msgServerProperties.getMsgServerPort()),
            m_msgServerProperties.getJndiServerHost(),
            Integer.valueOf(m_msgServerProperties.getJndiServerPort()),
            Integer.valueOf(m_msgServerProperties.getMsgServerAdminPort()),
            m_msgServerProperties.getMsgServerPassWord(),
            m_msgServerProperties.getMsgServerUseSSL().equalsIgnoreCase("1") 
            );
      }
      catch (Exception ex)
      {
        CorePlugin.logConsoleError(PluginResources.getString("ErrorText_MessageHub_Operation"));
        SyncManLog.getLogger().error(PluginResources.getString("ErrorText_MessageHub_Operation"), ex);
        // A failed attempt is torn down here. The outcome reported below comes from isConnected,
        // not from whether invoke threw.
        disconnect();
      }    
      if (!isConnected())
      {
        CorePlugin.logConsoleError(PluginResources.getString("Message.Server.No_connection"));
        return false;
      }
      else
        CorePlugin.logConsole(PluginResources.getString("MsgServer.Connected_Message_Server")   + m_conMessageServer.toString() );
    }
    return true;
  }
  
  
  /**
   * Enables menu actions by connection state, matching names case-insensitively. "connect" is
   * offered only while disconnected, while "disconnect", "status" and "debugoptions" are offered
   * only while connected. Any other name is enabled, and value is ignored.
   */
  public boolean testAttribute(String name, String value)
  {
    if (name.equalsIgnoreCase("connect"))
      return !isConnected();
    else if (name.equalsIgnoreCase("disconnect"))
      return isConnected();
    else if (name.equalsIgnoreCase("status"))
      return isConnected();
    else if (name.equalsIgnoreCase("debugoptions"))
      return isConnected();
    else 
      return true;
  }
  
  public void msgServerDebugOptions()
  {
    // Fetches the current options as a raw reply with parseRespond set to false, then lets the
    // server object turn that reply into a Vector.
    String tmp = send(PluginResources.getString("MonitorControl.cmd_get_debug_options"),false);
    Vector serverOptions = parseVectorResponse(tmp);
    // Opening an SWT dialog needs the active workbench window, so this must run on the UI thread.
    Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell() ;
    MSDebugOptionsDialog dlg = new  MSDebugOptionsDialog(shell,serverOptions);
    dlg.setBlockOnOpen(true);
    int returnCode = dlg.open();
    if (returnCode == Dialog.OK)
    {
      Vector tmpV = dlg.getNewServerDebugOptions();
      // On OK, each changed option is sent as its own command with the reply parsed. Nothing is
      // sent on Cancel.
      for (int i=0;i<tmpV.size();i++)
        send(tmpV.get(i).toString(),true);
    }      
  }
  
  
  private Vector parseVectorResponse(String command) {
    try {
        Method mainMethod = m_conMessageServer.getClass( ).getMethod("parseVectorResponse", String.class );
        Object ret = mainMethod.invoke(  m_conMessageServer, command );
        return (Vector) ret;
    } catch (Exception ex) {
      CorePlugin.logConsoleError(PluginResources.getString("ErrorText_MessageHub_Operation"));
      SyncManLog.getLogger().error(PluginResources.getString("ErrorText_MessageHub_Operation"), ex);
      return null;
    }
  }
  
  public String send(String command,boolean parseRespond) 
  {
      try {
          Method mainMethod = m_conMessageServer.getClass( ).getMethod("send", String.class,boolean.class );
          // The flag is boxed here; invoke unboxes it to match the boolean parameter found by
          // getMethod.
          Object ret = mainMethod.invoke(  m_conMessageServer, command,new Boolean(parseRespond)  );
          return (String) ret;
      } catch (Exception ex) {
        CorePlugin.logConsoleError(PluginResources.getString("ErrorText_MessageHub_Operation"));
        SyncManLog.getLogger().error(PluginResources.getString("ErrorText_MessageHub_Operation"), ex);
        return null;
      }      
  }
  
  public void msgServerStatus()
  {
    try 
    {
      String ret = send(PluginResources.getString("Message.Server.cmd_status"),false);
      // Strips the type prefix before printing. For example, "Vector:[a, b]" becomes "[a, b]". A
      // null reply makes startsWith throw, which the catch below logs.
      if (ret.startsWith("Vector:"))
        ret = ret.substring("Vector:".length(),ret.length());
      CorePlugin.logConsole(ret);
    }
    catch (Exception ex)
    {
      CorePlugin.logConsoleError(PluginResources.getString("ErrorText_MessageHub_Operation"));
      SyncManLog.getLogger().error(PluginResources.getString("ErrorText_MessageHub_Operation"), ex);
    }
  }

  public boolean isConnected()
  {
    // With no connection object the answer is false, without a reflective call. Reflection errors
    // also count as not connected, after being logged.
    if (m_conMessageServer == null)
      return false;
    try {
        Method isConnected = m_conMessageServer.getClass( ).getMethod("isConnected");
        Object ret = isConnected.invoke(  m_conMessageServer);
        return ((Boolean) ret).booleanValue();
    } catch (Exception ex) {
      CorePlugin.logConsoleError(PluginResources.getString("ErrorText_MessageHub_Operation"));
      SyncManLog.getLogger().error(PluginResources.getString("ErrorText_MessageHub_Operation"), ex);
      return false;
    }      
  }
  
  public void disconnect()
  {
    try {
        if (m_conMessageServer != null)
          if (isConnected())  {
            Method isConnected = m_conMessageServer.getClass( ).getMethod("disconnect");
            isConnected.invoke(  m_conMessageServer);
          }
    } catch (Exception ex) {
      CorePlugin.logConsoleError(PluginResources.getString("ErrorText_MessageHub_Operation"));
      SyncManLog.getLogger().error(PluginResources.getString("ErrorText_MessageHub_Operation"), ex);
    }      
    
  }
  
  private Object createConMsgServer() throws Exception
  {
    // Loads the class by name through the isolated loader and uses its public no-argument
    // constructor. Load or constructor errors propagate to the MsgServer constructor.
    Class conMsgServerClass = m_classLoader.loadClass("com.sap.sdb.syncMan.tool.ConMessageServer");
    Constructor ctor = conMsgServerClass.getConstructor();
    Object tmp = ctor.newInstance();
    return tmp;
  }

  /**
   * Builds the isolated loader's own ConDataBase from the plugin-side one, because DesignSQLLayer
   * in that loader expects its own type. The JDBC Connection and credentials are handed over
   * through setConnection.
   */
  private Object createConDataBase(ConDataBase conDB) throws Exception
  {
    Class conMsgServerClass = m_classLoader.loadClass("com.sap.sdb.syncMan.tool.ConDataBase");
    Constructor ctor = conMsgServerClass.getConstructor(String.class,File.class,String.class,boolean.class,boolean.class);              
    // The arguments are the security provider name, its jar file, the JDBC driver, and two flags
    // fixed to false.
    Object tmp = ctor.newInstance(SyncManUIPlugin.getPreferences().getSecurityProvider(),new File(SyncManUIPlugin.getPreferences().getSecurityProviderJar()),conDB.getJDBCDriver(),new Boolean(false),new Boolean(false));
    Method setConnection = tmp.getClass( ).getMethod("setConnection",Connection.class,String.class,String.class,String.class,String.class);
    setConnection.invoke(  tmp, conDB.getConnection(), conDB.getHost(),conDB.getDataBase(), conDB.getUser(),conDB.getPassWord());    
    return tmp;
  }
  
  
  /**
   * Calls a static method, so invoke gets null as its target. The boxed Long result is unwrapped
   * into the number of messages sent.
   */
  private long doInitialClientCopy(Properties jndiProperties, String jdbcDriver, String databaseURL, String captureUser, String password, long singleReceiverID, String masterUnitName, boolean sendTransient, int maxTableHandlers) throws Exception
  {
    Class captureManager = m_classLoader.loadClass("com.sap.sdb.syncMan.capture.CaptureManager");
    Method mainMethod = captureManager.getMethod("doInitialClientCopy", Properties.class, String.class, String.class, String.class, String.class, long.class, String.class, boolean.class, int.class);
    Object ret = mainMethod.invoke( null,  jndiProperties, jdbcDriver, databaseURL, captureUser, password, new Long(singleReceiverID), masterUnitName, new Boolean(sendTransient), new Integer(maxTableHandlers));
    return ((Long)ret).longValue();
  }
    
  public Vector getQueueMessages(String destName,String destPass,int count)
  {
    try {
        Method mainMethod = m_conMessageServer.getClass( ).getMethod("getQueueMessages",String.class,String.class,int.class );
        // count is boxed and unboxed to the int parameter. Failures return null rather than an
        // empty Vector.
        Object ret = mainMethod.invoke(  m_conMessageServer,destName,destPass,new Integer(count) );
        return (Vector) ret;
    } catch (Exception ex) {
      CorePlugin.logConsoleError(PluginResources.getString("ErrorText_MessageHub_Operation"));
      SyncManLog.getLogger().error(PluginResources.getString("ErrorText_MessageHub_Operation"), ex);
      return null;
    }
  }
 
  public Vector getTopicMessages(String destName,String destPass,int count) 
  {
    try {
        Method method = m_conMessageServer.getClass( ).getMethod("getTopicMessages",String.class,String.class,int.class );
        Object ret = method.invoke(  m_conMessageServer,destName,destPass,new Integer(count) );
        return (Vector) ret;
    } catch (Exception ex) {
      CorePlugin.logConsoleError(PluginResources.getString("ErrorText_MessageHub_Operation"));
      SyncManLog.getLogger().error(PluginResources.getString("ErrorText_MessageHub_Operation"), ex);
      return null;
    }
  }
  
  public void sendContentToClient(IProgressMonitor monitor,IUnit unit)
  {
    Participant part = unit.getData();
    // The copy runs only if both the client participant and its master are installed. The master
    // is taken from the unit's grandparent in the tree.
    if (!part.isInstalled())
      return;
    IUnit masterUnit = ((IUnit)unit.getParent().getParent());
    Participant masterPart = masterUnit.getData();
    if (!masterPart.isInstalled())
      return;
    String info = PluginResources.getString("Units.Synchronize_Client_Unit")+" '"+part.getParticipantName()+"'";
    CorePlugin.logConsole(info+" ...");   
    info += ": ";
    try
    {
      Properties prop = new Properties();
      // Reads the defaults from jndi.properties as seen by the isolated loader. try-with-resources
      // closes the stream even if loading fails.
      try (InputStream is = m_classLoader.getResourceAsStream("jndi.properties")) {
        prop.load(is);
      }
      
      // Override with user selected parameters  
      prop.put(JNDI_HOST, getProperties().getJndiServerHost());
      prop.put(JMS_HOST, getProperties().getMsgServerHost());
      prop.put(JNDI_PORT, getProperties().getJndiServerPort());
      prop.put(JMS_PORT, getProperties().getMsgServerPort());

      // When the master has no password, the database connection's password is used and stored on
      // the master participant for later calls.
      if (masterPart.getPassWord()==null || masterPart.getPassWord().length()<1)
        masterPart.setPassWord(SyncManUIPlugin.getConDataBase(unit.getDatabase()).getPassWord() );
      
      // Runs the copy with sendTransient false and at most 3 table handlers, using the unit
      // database's driver and connect string with the master's user.
      long msgCount = doInitialClientCopy(prop,SyncManUIPlugin.getConDataBase(unit.getDatabase()).getJDBCDriver(),
          SyncManUIPlugin.getConDataBase(unit.getDatabase()).getConnectString(),masterPart.getUser(),
          masterPart.getPassWord(),part.getParticipantID(),masterPart.getParticipantName(),false,3);
        // Picks the singular text only for exactly one message. For example, 0 or 5 print the
        // count followed by the plural text.
        if (msgCount==1)
          CorePlugin.logConsole(info+PluginResources.getString("Units.One_Message_Sent"));
        else  
          CorePlugin.logConsole(info+msgCount+PluginResources.getString("Units.Messages_Sent")); 
    }
    catch (Exception ex)
    {
      CorePlugin.logConsoleError(PluginResources.getString("ErrorText_Metadata_Operation"));
      SyncManLog.getLogger().error(PluginResources.getString("ErrorText_Metadata_Operation"),ex);   
    }
  }
  
  public void updateMsgServerDestinations(ISynchronization synchronization)
  {

    ConDataBase conDB = SyncManUIPlugin.getConDataBase(synchronization.getDatabase());
    // Returns silently when the synchronization's database has no registered connection.
    if (conDB == null)
      return;
    try
    {
      Class designSQLLayer = m_classLoader.loadClass("com.sap.sdb.syncMan.design.DesignSQLLayer");
      Object conDataBase = createConDataBase(conDB);
      // The parameter types are taken from the runtime classes of the two objects, so the lookup
      // matches only the isolated loader's types. The StringBuffer collects server-side output,
      // which is printed only if it is non-empty.
      Method createDestinations = designSQLLayer.getMethod("createDestinations", conDataBase.getClass(),m_conMessageServer.getClass(),StringBuffer.class);
      StringBuffer log = new StringBuffer();
      createDestinations.invoke(  null, conDataBase,  m_conMessageServer ,  log);
      if (log.length()>0) 
        CorePlugin.logConsole(log.toString());
      CorePlugin.logConsole(PluginResources.getString("Message.Server.Created_destinations_on_message_server"));
      CorePlugin.logConsole(PluginResources.getString("Message.Server.Dest_Sync_Success"));
    }
    catch (Exception ex)
    {
      CorePlugin.logConsoleError(PluginResources.getString("ErrorText_5"));
      SyncManUIPlugin.getLogger().error(PluginResources.getString("ErrorText_5"), ex);    
    }
    finally
    {
      // Commits the database connection whether destination creation succeeded or failed.
      SyncManUIPlugin.commitConnection(conDB);      
    }  
  }

  public Vector loadSubscriptions(String name) {
    try {
        // Same reflective pattern as above. The server object decides how name is used, and
        // failures give null.
        Method mainMethod = m_conMessageServer.getClass( ).getMethod("loadSubscriptions",String.class  );
        Object ret = mainMethod.invoke(  m_conMessageServer,name );
        return (Vector) ret;
    } catch (Exception ex) {
      CorePlugin.logConsoleError(PluginResources.getString("ErrorText_MessageHub_Operation"));
      SyncManLog.getLogger().error(PluginResources.getString("ErrorText_MessageHub_Operation"), ex);
      return null;
    }
  }


  /**
   * Exposes the isolated loader so callers can load types that the reflected objects accept.
   */
  public ClassLoader getMyClassLoader() {
    return m_classLoader;
  }
  

}
