/*
 * Runs the JMS side of the message server. open reads the configuration, sets up the database
 * pool, tables, caches and registries, recovers stored consumers and send orders, starts the agent
 * and worker threads, and binds connection factories and preconfigured destinations through
 * JndiService. For each client connection, serve reads notifications from the stream and pushes
 * each one into the notification queue it names, where the agent threads built on that queue take
 * over; replies leave through JmsOutputManager. Console commands are parsed by doCommand and
 * mostly turned into admin notifications, which the admin agent runs directly through
 * doAdminCommand. Every started thread is kept in mThreads so close can stop it and wait for it
 * before the shared singletons are destroyed. The verbose flags and time stamps are static, so
 * other classes read them through the static getters.
 */
package com.sap.sdb.msgServer.service;

import com.sap.sdb.msgServer.Server;
import com.sap.sdb.msgServer.agents.AcknowledgeAgent;
import com.sap.sdb.msgServer.agents.AdminAgent;
import com.sap.sdb.msgServer.agents.AdminException;
import com.sap.sdb.msgServer.agents.Agent;
import com.sap.sdb.msgServer.agents.DestinationAlreadyExistsException;
import com.sap.sdb.msgServer.agents.FreeLists;
import com.sap.sdb.msgServer.agents.GarbageCollector;
import com.sap.sdb.msgServer.agents.JmsOutputManager;
import com.sap.sdb.msgServer.agents.JmsThread;
import com.sap.sdb.msgServer.agents.MessageBuilder;
import com.sap.sdb.msgServer.agents.ReceivingAgent;
import com.sap.sdb.msgServer.agents.SendOrderPolling;
import com.sap.sdb.msgServer.agents.SocketWriter;
import com.sap.sdb.msgServer.agents.SyncReceiveHandler;
import com.sap.sdb.msgServer.client.QueueConnectionFactoryImpl;
import com.sap.sdb.msgServer.client.TopicConnectionFactoryImpl;
import com.sap.sdb.msgServer.database.ConsumerList;
import com.sap.sdb.msgServer.database.CreateMsgServerTables;
import com.sap.sdb.msgServer.database.DBConnectionPool;
import com.sap.sdb.msgServer.database.DataBaseTime;
import com.sap.sdb.msgServer.database.DeliveryPreparedStmt;
import com.sap.sdb.msgServer.database.DestinationList;
import com.sap.sdb.msgServer.database.MessageCache;
import com.sap.sdb.msgServer.database.MessageTable;
import com.sap.sdb.msgServer.database.SendOrderTable;
import com.sap.sdb.msgServer.database.UserConnection;
import com.sap.sdb.msgServer.jndi.JndiService;
import com.sap.sdb.msgServer.msgselector.MsgSelector;
import com.sap.sdb.msgServer.util.AdminNotification;
import com.sap.sdb.msgServer.util.ConnectionTransfer;
import com.sap.sdb.msgServer.util.DeactivateAdminNotification;
import com.sap.sdb.msgServer.util.DestinationAdminNotification;
import com.sap.sdb.msgServer.util.DestinationAuth;
import com.sap.sdb.msgServer.util.ErrorNotification;
import com.sap.sdb.msgServer.util.ListDestAdminNotification;
import com.sap.sdb.msgServer.util.ListNotificationQueue;
import com.sap.sdb.msgServer.util.Notification;
import com.sap.sdb.msgServer.util.NotificationChannel;
import com.sap.sdb.msgServer.util.NotificationQueue;
import com.sap.sdb.msgServer.util.PingNotification;
import com.sap.sdb.msgServer.util.PingReplyNotification;
import com.sap.sdb.msgServer.util.ReceiveStream;
import com.sap.sdb.msgServer.util.ResetAdminNotification;
import com.sap.sdb.msgServer.util.SendStream;
import com.sap.sdb.msgServer.util.SendingNotificationCounter;
import com.sap.sdb.msgServer.util.SendingNotificationQueue;
import com.sap.sdb.msgServer.util.ServerConfig;
import com.sap.sdb.msgServer.util.StreamString;
import com.sap.sdb.msgServer.util.VectorNotification;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.jms.InvalidSelectorException;
import javax.naming.NamingException;

/**
 * The JmsService implements the access to the service as required by JMS.
 * Furthermore it starts the specific threads needed and provides methods 
 * for accessing those threads.
 *
 */
public class JmsService extends Service {

    /** 
     * Constructor
     * @exception ServiceException Thrown if an error happens.
    */
    public JmsService(Server server) throws ServiceException {
        // The service registers with the server under the name MsgServer. Nothing is opened or
        // started until open runs.
        super(server, "MsgServer");
		
        mThreadGroup = server.createSubThreadGroup("MsgService");
        // These capacities are only starting sizes. The Hashtables and the thread Vector grow as
        // queues, browser selectors and threads are added, and the Vector grows by 10 slots at a
        // time.
        mNotificationQueues = new Hashtable(100);
        mThreads = new Vector(100, 10);
        mBrowserSelectors = new Hashtable(100);
    } 

	
    /**
     * get thread group
     *
     * @return thread group
     */		
    public ThreadGroup getThreadGroup() {
        return mThreadGroup;
    }

    /**
     * returns the sending queue
     *
     * @return Queue
     */	 
    public SendingNotificationQueue getSendingQueue() {
        // Null until open has started the working threads.
        return mSendingQueue;
    }

    /**
     * returns the receiving queue
     *
     * @return Queue
     */	
    public NotificationQueue getReceivingQueue() {
        // Null until open has started the working threads.
        return mReceivingQueue;
    }
    
    /**
     * add an entry to the notification queue list.
     *
     * @param queue Queue entry
     */		
    public void addNotificationQueue(NotificationQueue queue) {
        // The key is the queue's ID, which serve compares with the server queue name a client
        // notification carries. A second queue with an existing ID replaces the earlier entry.
        mNotificationQueues.put(queue.getID(), queue);
    }
    
    /**
     * remove an entry from notification queue list 
     *
     * @param queueID queue ID
     * @return the removed notification queue
     */		
    public NotificationQueue removeNotificationQueue(String queueID) {
        // Returns null when no queue has that ID. After removal, serve answers notifications for
        // that ID with an error notification.
        return (NotificationQueue) mNotificationQueues.remove(queueID);
    }	

    /**
     * add an entry to the browser selector list.
     *
     * @param id selector ID
     * @param aSelector Selector entry
     */	
    public void addBrowserSelector(Long id, MsgSelector aSelector) {
    	 // Hashtable rejects null keys and null values, so a null id or a null selector raises
    	 // NullPointerException.
    	 mBrowserSelectors.put(id, aSelector);
    }
    
    /**
     * remove an entry from browser selector list 
     *
     * @param id selector ID
     */		
    public void removeBrowserSelector(Long id) {
        mBrowserSelectors.remove(id);
    }	
    
    /**
     * get an entry from browser selector list 
     *
     * @param id selector ID
     * @return the selector
     */		    
    public MsgSelector getBrowserSelector(Long id) {
        // Returns null when no selector is registered under the id.
        return (MsgSelector) mBrowserSelectors.get(id);
    }    
    
    
    /**
     * add a thread entry to the thread list.
     * @param newThread  thread to be added
     */		
    public void addJmsThread(JmsThread newThread) {
        // Threads added here are asked to stop by close and appear in the status output. Agents
        // among them can be found by getAgent.
        mThreads.add(newThread);
    }
        
    /**
     * returns an agent from the thread list.
     * If no agent is found, the return value is null.
     * 
     * @param aQueueName  name of notification queue which is processed by the agent
     * @return the requested agent
     */
    private Agent getAgent(String aQueueName) {
        // Searches linearly in the order the threads were added and skips entries that are not
        // Agent instances. The first agent whose queue ID matches is returned, so with several
        // acknowledge agents on ack only the earliest is found. Returns null before
        // startWorkingThreads has run.
        int i;
        Agent tmpAgent = null;
        for (i = 0; i < mThreads.size(); i++) {
            if (mThreads.elementAt(i) instanceof Agent) {
                if (((Agent) mThreads.elementAt(i)).getNotificationQueue().getID().equals(aQueueName)) {
                    tmpAgent = (Agent) mThreads.elementAt(i);
                    break;
                }
            }
        }
        return tmpAgent;
    }
    
	/**
	 * open
	 * 
	 * @param global_commandline_options
	 * @exception ServiceException
	 */ 
    public void open(Hashtable global_commandline_options) throws ServiceException {
        // The verbose flags are copied into the static fields before anything else. The table
        // creation, the consumer list and the catch below therefore already follow the configured
        // levels.
        ServerConfig aServerConfig = myServer.getServerConfig();
        mMaxSendOrderQueueSize = aServerConfig.getLengthSendOrderQueue();
        mPingTimeoutMillis = aServerConfig.getPingTimeoutMillis();
        s_verboseAdmin = aServerConfig.getVerboseAdmin();
        s_verboseConsumer = aServerConfig.getVerboseConsumer();
        s_verboseException = aServerConfig.getVerboseException();
        s_verboseMessageBuilder = aServerConfig.getVerboseMessageBuilder();
        s_verboseSendingQueues = aServerConfig.getVerboseSendingQueues();
        s_verboseSendOrderStat = aServerConfig.getVerboseSendOrderStat();
        s_verboseSendReceive = aServerConfig.getVerboseSendReceive();
        s_verboseSQLConnection = aServerConfig.getVerboseSQLConnection();
        s_verboseTraceback = aServerConfig.getVerboseTraceBack();
        s_verboseWait = aServerConfig.getVerboseWait();

        // Declared outside the try so the finally can hand it back. It is still null when a step
        // before useConnection fails, and that null is passed to returnConnection as well.
        UserConnection dbConnection = null;
        try {
            // The pool receives a persistent and a transient database description plus the
            // transient limits. Every connection used later in this class is taken from this pool.
            DBConnectionPool.createInstance(aServerConfig.getDatabaseURL(), aServerConfig.getJDBCDriver(), aServerConfig.getUser(), aServerConfig.getPassword(), aServerConfig.getTransientDatabaseURL(), aServerConfig.getTransientJDBCDriver(), aServerConfig.getTransientUser(), aServerConfig.getTransientPassword(), aServerConfig.getTransientMaxSendOrders(), aServerConfig.getTransientMaxMessageSpace(), aServerConfig.getInitialDBConnections());
            //create msgServer tables if necessary
            if (aServerConfig.getCreateMsgSvrTables()) {
                // Table creation runs only when the configuration asks for it. The persistent set
                // is created with selector 2 and the transient set with selector 1, the same
                // numbers startWorkingThreads passes to the persistent and transient pollers.
                String persistentURL = aServerConfig.getDatabaseURL();
                if (persistentURL != null) {
            	    Server.log("creating persistent tables ...");
            	    CreateMsgServerTables.createTables(2, aServerConfig.getSchema(), s_verboseAdmin);
                }

                String transientURL = aServerConfig.getTransientDatabaseURL();
                // A transient URL that starts with TRANSIENT_PACKAGE_PREFIX gets no transient
                // tables; only other non-null URLs do.
                if (transientURL != null && !transientURL.startsWith(TRANSIENT_PACKAGE_PREFIX)) {
            	    Server.log("creating transient tables ...");
            	    CreateMsgServerTables.createTables(1, aServerConfig.getSchema(), s_verboseAdmin);
                }

                // A configuration with neither URL is caught here only when table creation is
                // enabled. The catch below turns this exception into a ServiceException.
                if ((transientURL == null) && (persistentURL == null)){
                    throw new Exception("Database URL not specified");
                }
                Server.log("... tables created.");
            }

            // FreeLists is sized 10 above the configured send order queue length; a length of 1000
            // creates it with 1010.
            MessageCache.createInstance(aServerConfig.getMessageCacheSize());
            FreeLists.createInstance(mMaxSendOrderQueueSize + 10);
            
            // The handler receives this service. close destroys it again.
            SyncReceiveHandler.createInstance(this);

            // One pooled connection serves the version check and the creation of both lists. It is
            // returned in finally whether these steps succeed or fail.
            dbConnection = DBConnectionPool.useConnection();
            // check version
            checkMsgServerTablesVersion(dbConnection);
            
            // The consumer list is built from the database first. Its verbose flag is then copied
            // from the static setting read above.
            ConsumerList.createInstance(dbConnection);
            ConsumerList.setVerbose(this.getVerboseConsumer());

            DestinationList.createInstance(dbConnection);

            // initTimeStamps takes a second pooled connection while dbConnection is still held.
            initTimeStamps();
            
        } catch (Exception ex) {
            // Any failure in the steps above, SQL or otherwise, ends open with a ServiceException
            // that carries the exception text. The exception is logged only when the trace back
            // option is on, and logException also requires the exception option.
            if (getVerboseTraceback()) 
                logException(ex);
            throw new ServiceException(this, ex.toString());
        } finally {
            DBConnectionPool.returnConnection(dbConnection);
        }

        // Recovery runs after the consumer and destination lists exist and before any worker
        // thread is started.
        recover();

        /* create thread pool */
        startWorkingThreads(aServerConfig);
    
        // create JNDI objects
        createObjects(aServerConfig);

        // The configured interval goes straight to setDisplayTime. A value below 1 leaves the
        // periodic status logging off.
        mDisplayTime = aServerConfig.getDisplayServerTime();
        setDisplayTime(mDisplayTime);
    }
    
    /**
     * Checks that the correct version of the msg server tables is available
     * 
     * @param dbConnection SQL connection 
     * @throws Exception thrown if the version is not matching
     */
	private void checkMsgServerTablesVersion(UserConnection dbConnection) throws Exception {
		// The check runs only when the connection reports isMaxDB for selector 2. Otherwise no
		// version is compared and open continues.
		if (dbConnection.isMaxDB(2)) {
			// Prepared statement 82 of the persistent set returns rows whose first two columns are
			// a table name and its version.
			DeliveryPreparedStmt stmt = dbConnection.getPersistentPreparedStmt(82);
			ResultSet result = stmt.executeQuery();
			while(result.next()) {
				String tabName = result.getString(1);
				String version = result.getString(2);
				// Each version is compared case-insensitively with the server's own version. The
				// first mismatch closes the result set and aborts with that table's name, so later
				// rows are not checked.
				if (!version.equalsIgnoreCase(Server.getVersion())) {
					result.close();
					throw new Exception("Wrong version of message server table: " + tabName);
				}
			}
			result.close();
		}
	}
	
	/**
	 * close service and stop all worker threads.
	 * Does not close the service manager.
	 */ 
    public void close() {
		//stop agents and worker threads (without reference to service manager)
		if (mDebugOutputThread != null)
		    mDebugOutputThread.pleaseStop();
		// Every thread in mThreads is asked to stop, including the pollers and the garbage
		// collector. The debug output thread is not in that list, which is why it is stopped
		// separately first.
		this.stopAgentsAndThreads();
        try {
            // Polls once a second until no registered thread is alive, with no upper limit.
            // Interrupts are swallowed, so they cannot end the wait early. The singletons below
            // are destroyed only after every worker has ended.
            while(isOneOfMyThreadsAlive()) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                }
            }
            
            Server.log("destroy JmsOutputManager");
            JmsOutputManager.destroyInstance();
            Server.log("destroy ConsumerList");
            ConsumerList.destroyInstance();
            Server.log("destroy FreeLists");
            FreeLists.destroyInstance();
            Server.log("destroy DestinationList");
            DestinationList.destroyInstance();
            Server.log("destroy SyncReceiveHandler");
            SyncReceiveHandler.destroyInstance();
            // The database pool is destroyed last, after the other singletons.
            Server.log("destroy DBConnectionPool");
            DBConnectionPool.destroyInstance();
        } catch (SQLException ex) {
            // A SQLException from any destroy call skips the calls after it and is only logged;
            // close itself does not throw.
            Server.log(ex, getVerboseTraceback());
        }

    }
    
	/**
	 * serve client request
	 * 
	 * @param in input Stream
     * @param out output Stream
	 * @exception IOException
	 */ 
    public void serve(InputStream in, OutputStream out) throws IOException {
        ReceiveStream fromClient;
        boolean doReceive = true;

        // The socket input is wrapped with a buffer size of 2048. ConnectionTransfer reads from it
        // first and supplies the client ID, user and password used to register the channel below.
        fromClient = new ReceiveStream(in, 2048);
        ConnectionTransfer connect = new ConnectionTransfer(fromClient);
        StreamString clientID = new StreamString(connect.getClientID());
        SendStream toClient = connect.getSendStream(out);
        // The channel is registered under the client ID before the first notification is read, so
        // answers sent during the loop can reach this client. The channel shares the service-wide
        // sending queue and sending counter.
        JmsOutputManager.addNotificationChannel(clientID, new NotificationChannel(toClient, clientID, connect.getUser(), connect.getPassword(), mSendingQueue, mSendingCounter));
        // Only the values taken from the handshake are needed from here on, so the reference to it
        // is dropped.
        connect = null;

        try {
            // Loops until an exception sets doReceive to false. A closed stream ends in the catch
            // below like any other error.
            while (doReceive) {
                try {
                    Notification aNotificationFromClient = Notification.getFromClient(fromClient);

                    // pings are answered directly
                    if (aNotificationFromClient instanceof PingNotification) {
                        // A ping is answered at once with a reply addressed to the sender's
                        // session address and never enters a server queue. A failure while
                        // answering is ignored, and the loop reads on.
                        try {
                            PingReplyNotification pingReply = new PingReplyNotification();
                            pingReply.setClientSessionAddress(aNotificationFromClient.getClientSessionAddress());
                            JmsOutputManager.send(pingReply);
                            continue;
                        }
                        catch (Exception ex) {
                            continue;
                        }
                    }

                    NotificationQueue queue = null;
                    ErrorNotification answer = null;
                    // Ping replies go to this client's ping reply queue held by JmsOutputManager.
                    // Other notifications, apart from the persist queue name, are looked up in
                    // mNotificationQueues by their server queue name, such as adm, ack or rec.
                    String serverQueue = aNotificationFromClient.getServerQueue();

                    if (aNotificationFromClient instanceof PingReplyNotification) {
                        queue = JmsOutputManager.getPingReplyQueue(clientID);
                    }
                    else
                    if (serverQueue.equals(JmsService.PERSIST_QUEUE)) {
                    }
                    else {
                        queue = (NotificationQueue) mNotificationQueues.get(serverQueue);
                    }

                    if (queue != null) {
                        // Pushing the notification is all this thread does with it. The agent
                        // threads created with that queue process it, so reading continues
                        // immediately.
                        queue.push(aNotificationFromClient);
                        continue;
                    }
                    else {
                        // ping replies without a queue are ignored
                        if (!(aNotificationFromClient instanceof PingReplyNotification)) {
                            // The error names the requested queue and goes back to the originating
                            // session. The connection stays open and reading continues.
                            answer = new ErrorNotification("No server queue <" + aNotificationFromClient.getServerQueue() + "> available!");
                            answer.setClientSessionAddress(aNotificationFromClient.getClientSessionAddress());
                            JmsOutputManager.send(answer);
                        }
                    }
                }
                catch (Exception ex) {
                    // End of stream is how a client normally leaves and is not logged as a
                    // termination. Any other exception is logged together with the client ID.
                    if (ex instanceof EOFException) {
                    }
                    else
                        Server.log("Terminating Message service for client " + clientID + " reason: " + ex);
                    // The exception itself reaches logException when send/receive tracing is on,
                    // or when it is neither an EOFException nor a SocketException. logException
                    // still logs only if the exception option is set. The call that follows
                    // unregisters this client's active consumers before the loop ends.
                    if (getVerboseSendReceive() || ( ex instanceof EOFException || ex instanceof SocketException) == false)
                        logException(ex);
                    // unregister the active consumers of this client
                    ConsumerList.tryUnregisterActiveConsumers(clientID, this);
                    doReceive = false;
                }
            }
        }
        finally {
            // Because the channel is removed in finally, it goes away even if an Error escapes the
            // loop. The streams are closed only after that.
            JmsOutputManager.removeNotificationChannel(clientID);
        }
        // Errors while closing are ignored because the session with this client is already over.
        try {
        	fromClient.close();
        	toClient.close();
        }
        catch (Exception ex) {
        }
        
    }
        
	/**
	 * doAdminCommand
	 *
     * Performs administration commands as e.g. list/create/drop queues/topics
     * The lookup, whether the request is allowed or not is done
     * in the agent.
     * 
     * @param command Command Notification from client
     * @return answer notification
	 * @exception ServiceException
	 */ 
    public Notification doAdminCommand(AdminNotification command) throws ServiceException {
    	
        // Calls the admin agent's doCommand directly from the calling thread and returns its
        // answer. It fails when startWorkingThreads has not yet added the admin agent.
        Agent tmpAgent = getAgent(JmsService.ADMIN_QUEUE);
        if (tmpAgent == null)
            throw new ServiceException(this, "No AdminAgent available");
        
        Notification answerNotification = null;
        try {
            answerNotification = tmpAgent.doCommand(command);
            return answerNotification;
        }
        catch (Exception ex) {
		    // Any exception from the agent becomes a ServiceException that keeps only the
		    // exception text. An ErrorNotification answer is returned normally, and the caller
		    // must inspect it, as createObjects does.
		    throw new ServiceException(this, ex.toString());
        }
    }
    
    /**
     * Performs user commands from the console
     * 
     * @param aServiceCommand service command
     * @return result of command
     */
     public String doCommand(String aServiceCommand) throws ServiceException {
    	 // The answer starts as an error notification that names the input. A branch that sets no
    	 // answer of its own returns this text, for example get with a second word that does not
    	 // end in debug.
    	 Notification answer = new ErrorNotification("No valid command:" + aServiceCommand);
    	 String command = null;
    	 boolean isQueue = false;
    	 int type = -1;
    	 String name = null;
    	 // Slots are reused per branch: 0 and 1 for set, and 2 to 7 for the consumer commands.
    	 String[] tokens = new String[20];
    	 String which;
    	 // The input is split on whitespace. Command words are matched case-insensitively, and
    	 // most second words only by suffix, so list queues, ls QUEUES and list myqueues all take
    	 // the queue branch.
    	 StringTokenizer st = new StringTokenizer(aServiceCommand);
    	 String tmp;
    	 
    	 command = this.nextToken(st, "Empty command!");
    	 
    	 Server.log("Handle Service Command: " + aServiceCommand);
    	 // help returns its text directly, without building a notification.
    	 if (command.equalsIgnoreCase("help")) {
    	    return
    	    "Message Server:" + Server.lineSep +
    	    "\tset garbage collector <time>  //in seconds" + Server.lineSep +
    	    "\tset " + "DisplayServerStateInSec".toUpperCase() + " <time> //in seconds" + Server.lineSep +
            "Destination Handling:" + Server.lineSep +
            "\tlist|ls  topics|queues | <name>|%" + Server.lineSep +
            "\tcreate|drop  topic|queue     <name>  [[<read password>] [,<write password>] ...] " + Server.lineSep +
            "\tsendordercount  topic|queue  <name>" + Server.lineSep +
            "\tlist|ls subscription topic|queue  <name>" + Server.lineSep +
            "\tregister consumer <DestinationName> <clientID> <queueID> <listenerID> <subscription> <(non)durable>" + Server.lineSep +
            "\tunregister consumer <consumerID> <(non)durable>" + Server.lineSep +
            "\tunsusbscribe consumer <consumerID>" + Server.lineSep +
            "\tresetsendorder <messageID> <consumerID> <isqueue true|false> <isdurable true|false>" + Server.lineSep +
            "Debug Options:" + Server.lineSep +
            "\tset verbose level " + Server.lineSep +
            "\t\t" + "VerboseAdmin".toUpperCase() + "" + Server.lineSep +
            "\t\t" + "VerboseConsumer".toUpperCase() + "" + Server.lineSep +
            "\t\t" + "VerboseException".toUpperCase() + "" + Server.lineSep +
            "\t\t" + "VerboseMessageBuilder".toUpperCase() + "" + Server.lineSep +
            "\t\t" + "VerboseSendingQueues".toUpperCase() + "" + Server.lineSep +
            "\t\t" + "VerboseSendOrderStat".toUpperCase() + "" + Server.lineSep +
            "\t\t" + "VerboseSendReceive".toUpperCase() + "" + Server.lineSep +
            "\t\t" + "VerboseSQLConnection".toUpperCase() + "" + Server.lineSep +
            "\t\t" + "VerboseTraceBack".toUpperCase() + "" + Server.lineSep +
            "\t\t" + "VerboseWait".toUpperCase() + "" + Server.lineSep +
            "\t\t" + "<0|1>" + Server.lineSep +
            "\tget debug options" + Server.lineSep;
    	 }
    	 // status alone returns the getStatus text. status followed by a word ending in debug also
    	 // adds the send order count of each topic and queue listed with the pattern % and writes
    	 // the whole block to the log. Any other argument is rejected.
    	 if (command.equalsIgnoreCase("status")) {
    		 boolean debugState = false;
    		 String tmpState = getStatus();
    		 Vector tV = new Vector();
    		 if (st.hasMoreTokens()) {
        		 String tmpToken = st.nextToken();
        		 if (tmpToken.toLowerCase().endsWith("debug"))
        			 debugState = true;
        		 else
        			 throw new ServiceException(this, "Unknown argument <" + tmpToken + "> for <" + command + ">");
    		 }
    		 if (debugState) {
    		   String logBuffer = "================================ D E B U G - O U T P U T ================================" + Server.lineSep;	
    		   logBuffer += "--------------- Sendorder ---------------------------------------"+ Server.lineSep;	
    		   VectorNotification not = null;
    		   AdminAgent admin = (AdminAgent) getAgent(JmsService.ADMIN_QUEUE);
    		   // Without an admin agent the send order section stays empty, and only the server
    		   // status is added.
    		   if (admin != null) {
    		      try {
    			 	   // false lists topics and true lists queues, the same flag getSendorderCount
    			 	   // then receives for each name.
    			 	   Vector dests = DestinationList.listDestinations(false, "%"); 
					   for (int i=0; i < dests.size(); i++) {
						  not = admin.getSendorderCount(dests.get(i).toString(), false);
						  logBuffer += "Sendorder Count for TOPIC: " + dests.get(i).toString() + Server.lineSep;
						  logBuffer += not.toString() + Server.lineSep;
					   }
    				   dests = DestinationList.listDestinations(true, "%"); 
					   for (int i=0; i < dests.size(); i++) {
						  not = admin.getSendorderCount(dests.get(i).toString(), true);
						  logBuffer += "Sendorder Count for QUEUE: " + dests.get(i).toString() + Server.lineSep;
						  logBuffer += not.toString() + Server.lineSep;
					   }
    		      }
    		      catch (AdminException e) {
    				  throw new ServiceException(this, e.toString());
    		      } 
    		   }
    		   logBuffer += "--------------- Server Status ---------------------------------------" + Server.lineSep;	
    		   logBuffer += tmpState + Server.lineSep;	
    		   logBuffer += "================================ D E B U G - E N D ================================" + Server.lineSep;	
    		   Server.log(logBuffer);
    		   tV.add(logBuffer);
    		 }
    		 else {
    			 tV.add(tmpState);
    		 }
    		 // The text is wrapped in a VectorNotification, and the common return at the end turns
    		 // it into a string with toString.
    		 answer = (Notification) new VectorNotification(tV);
    	 }
    	 else
         if (command.equalsIgnoreCase("get")) {
             // Only get debug options is understood. It returns each verbose flag and the display
             // interval in seconds from getDebugOptions.
             which =  nextToken(st, "Missing argument for <" + command + ">");
             if (which.toLowerCase().endsWith("debug")) {
            	 tmp =  nextToken(st, "Missing keyword 'options'");
                 if (!tmp.equalsIgnoreCase("options")) {
                	 throw new ServiceException(this, "Unknown argument <" + tmp + "> for <" + command + ">");
                 }
                 Vector opts = getDebugOptions();
                 answer = (Notification) new VectorNotification(opts);
             }
    	 }         
    	 else
         if (command.equalsIgnoreCase("set")) {
         	 // Three forms are accepted: set verbose level <name> <0|1>, set
         	 // DisplayServerStateInSec <seconds> and set garbage collector <seconds>. The second
         	 // word is matched by suffix and case-insensitively.
         	 type = -1;
         	 which =  nextToken(st, "Missing argument for <" + command + ">");
             if (which.toLowerCase().endsWith("verbose")) {
            	 tmp =  nextToken(st, "Missing keyword 'level'");
                 if (!tmp.equalsIgnoreCase("level")) {
                	 throw new ServiceException(this, "Unknown argument <" + tmp + "> for <" + command + ">");
                 }
                tokens[0] = nextToken(st, "Missing " + which + " level");
				try {
					tokens[1] = nextToken(st, "Missing 1. argument (destination) behind <" + command + " " + which + ">");
					boolean verboseLevelValue = false;
					// Only the exact value 1 switches an option on. 0 and any other text, such as
					// yes, switch it off.
					if (tokens[1].equalsIgnoreCase("1")) verboseLevelValue = true;
					setVerboseLevel(tokens[0], verboseLevelValue);
					answer = FreeLists.getOkNotification();
				} catch (AdminException ex) {
                    throw new ServiceException(this, ex.toString());
				}
             }
             else
             if (which.toLowerCase().endsWith("DisplayServerStateInSec".toLowerCase())) {
                try {
					tokens[1] = nextToken(st, "Missing 1. argument behind <" + command + " " + which + ">");
					// The value is given in seconds and stored in milliseconds, so set
					// DisplayServerStateInSec 30 stores 30000. 0 or a negative value stops the
					// periodic status output. A non-number fails in parseLong and becomes a
					// ServiceException.
					long value = Long.parseLong(tokens[1]);
					setDisplayTime(value * 1000);
					answer = FreeLists.getOkNotification();
                } catch (Exception ex) {
                    throw new ServiceException(this, ex.toString());
                }
             }
             else
             if (which.toLowerCase().endsWith("garbage")) {
            	 tmp =  nextToken(st, "Missing keyword 'collector'");
                 if (!tmp.equalsIgnoreCase("collector")) {
                	 throw new ServiceException(this, "Unknown argument <" + tmp + "> for <" + command + ">");
                 }
                tokens[0] = nextToken(st, "Missing " + which + " collector");
				try {
					// The seconds are passed on unchanged. 0 or less stops the collector, and a
					// positive value starts it or changes its interval.
					long value = Long.parseLong(tokens[0]);
					setGarbageCollector(value);
					answer = FreeLists.getOkNotification();
                } catch (Exception ex) {
                    throw new ServiceException(this, ex.toString());
                }
             }
             else {
                throw new ServiceException(this, "Unknown argument <" + which + "> for <" + command + ">");
             }
    	 }
         else
         if (command.equalsIgnoreCase("ls") || command.equalsIgnoreCase("list")) {
         	// Type 0 lists destinations matching an optional name pattern, which defaults to %.
         	// Type 1 lists the subscriptions of one named queue or topic, and that name is
         	// required.
         	type = -1;
         	which =  nextToken(st, "Missing argument for <" + command + ">");
         	// topics is tested first, then queues, then subscription. A word ending in none of
         	// them is rejected.
         	if (which.toLowerCase().endsWith("topics")) {
         		type = 0;
         		if (st.hasMoreTokens()) {
             		name =  nextToken(st, "");
         		}
         		else {
         			name = "%";
         		}
         		isQueue = false;
         	}
         	else
         	if (which.toLowerCase().endsWith("queues")) {
         		type = 0;
         		if (st.hasMoreTokens()) {
             		name =  nextToken(st, "");
         		}
         		else {
         			name =  "%";
         		}
         		isQueue = true;
         	}
        	else
            if (which.toLowerCase().endsWith("subscription")) {
         		type = 1;
         		tmp =  nextToken(st, "Missing " + which + " queue/topic");
         		if (tmp.equalsIgnoreCase("queue"))
         			isQueue = true;
         		else
         		if (tmp.equalsIgnoreCase("topic"))
         			isQueue = false;
                else  {
                	throw new ServiceException(this, "Unknown argument <" + tmp + "> for <" + command + ">");
                }
                name =  nextToken(st, "Missing " + which + " name");
            }
            else {
                throw new ServiceException(this, "Unknown argument <" + which + "> for <" + command + ">");
            }
            // The admin agent runs the list request, and its answer becomes the returned text.
            ListDestAdminNotification aCommand = new ListDestAdminNotification(type, isQueue, name);
            answer = doAdminCommand(aCommand);
        }
    	else
        if (command.equalsIgnoreCase("sendordercount")) {
        	// topic is tested before queue. Type 2 asks the admin agent for the send order count
        	// of the named destination.
        	which =  nextToken(st, "Missing argument for <" + command + ">");
        	if (which.toLowerCase().endsWith("topic")) {
        		name =  nextToken(st, "Missing " + which + " name");
        		isQueue = false;
        	}
        	else
        	if (which.toLowerCase().endsWith("queue")) {
        		name =  nextToken(st, "Missing " + which + " name");
        		isQueue = true;
        	}
        	else {
                throw new ServiceException(this, "Unknown argument <" + which + "> for <" + command + ">");
            }
        	type = 2;
            
            // send order count DestinationAdminNotification
            DestinationAdminNotification aCommand = new DestinationAdminNotification(type, isQueue, false, name);
            answer = doAdminCommand(aCommand);
        }        
    	else
            if (command.equalsIgnoreCase("create") || command.equalsIgnoreCase("drop")) {
                which =  nextToken(st, "Missing argument for <" + command + ">");
            	if (which.toLowerCase().endsWith("topic")) {
            		name =  nextToken(st, "Missing " + which + " name");
            		isQueue = false;
            	}
            	else
            	if (which.toLowerCase().endsWith("queue")) {
            		name =  nextToken(st, "Missing " + which + " name");
            		isQueue = true;
            	}
            	else {
                    throw new ServiceException(this, "Unknown argument <" + which + "> for <" + command + ">");
                }
            	// create maps to type 0 and drop to type 1 in the destination notification.
            	if (command.equalsIgnoreCase("create"))
            		type = 0;
            	if (command.equalsIgnoreCase("drop"))
            		type = 1;
                
                // create/drop DestinationAdminNotification
                DestinationAdminNotification aCommand = new DestinationAdminNotification(type, isQueue, false, name);
                // optional read/write passwords
                String passwords = "";
                // Only the single token after the name is read as the password list; any tokens
                // beyond it are not looked at.
                if (st.hasMoreTokens()) {
                   	passwords = nextToken(st, "Missing password for " + command);
                } 
                // Comma-separated passwords are added in pairs: the first of each pair gets the
                // flag true and the second false, following the read,write order in the help text.
                // For create queue q1 r1,w1 this adds r1 with true and w1 with false. An odd count
                // leaves the last password with true only.
                StringTokenizer stAuth = new StringTokenizer(passwords, ",");
                while (stAuth.hasMoreTokens()) {
                	aCommand.setDestinationAuth(new DestinationAuth("", stAuth.nextToken(), true));
                	if (stAuth.hasMoreTokens())
                		aCommand.setDestinationAuth(new DestinationAuth("", stAuth.nextToken(), false));
                }
                answer = doAdminCommand(aCommand);
            }
            else
            if (command.equalsIgnoreCase("register")) {
                which =  nextToken(st, "Missing argument for <" + command + ">");
                // Accepts topicsubscriber or queuereceiver by suffix, followed by exactly five
                // arguments; a sixth is rejected.
                if (which.toLowerCase().endsWith("topicsubscriber") || which.toLowerCase().endsWith("queuereceiver")) {
                    tokens[2] = nextToken(st, "Missing 1. argument (destination) behind <" + command + " " + which + ">");
                    tokens[3] = nextToken(st, "Missing 2. argument (clientID) behind <" + command + " " + which + ">");
                    tokens[4] = nextToken(st, "Missing 3. argument (queueID) behind <" + command + " " + which + ">");
                    tokens[5] = nextToken(st, "Missing 4. argument (listenerID) behind <" + command + " " + which + ">");
                    tokens[6] = nextToken(st, "Missing 5. argument (non/durable:subscription) behind <" + command + " " + which + ">");
                    if (st.hasMoreTokens()) {
                    	tokens[7] = nextToken(st, "");
                    	throw new ServiceException(this, "Unknown argument <" + tokens[7] + "> for <" + command + ">");
                    }
                }
                else {
                    throw new ServiceException(this, "Unknown argument <" + which + "> for <" + command + ">");
                }
            }
            else
            if (command.equalsIgnoreCase("unregister")) {
                // The consumer ID must parse as a long. Otherwise parseLong throws
                // NumberFormatException out of this method.
                long consumerID = -1;
                which =  nextToken(st, "Missing argument for <" + command + ">");
                if (which.toLowerCase().endsWith("consumer") || which.toLowerCase().endsWith("queuereceiver")) {
                    tokens[2] = nextToken(st, "Missing 1. argument <consumerID> behind <" + command + " " + which + ">");
                    consumerID = Long.parseLong(tokens[2].toString());
                    tokens[3] = nextToken(st, "Missing 2. argument (non/durable) behind <" + command + " " + which + ">");
                    if (st.hasMoreTokens()) {
                    	tokens[4] = nextToken(st, "");
                    	throw new ServiceException(this, "Unknown argument <" + tokens[4] + "> for <" + command + ">");
                    }
                }
                else {
                    throw new ServiceException(this, "Unknown argument <" + which + "> for <" + command + ">");
                }
                boolean remove = false;
                // Only nondurable, in any case, sets remove to true; durable or any other word
                // leaves it false. The notification uses kind 0 and carries the consumer ID.
                if (tokens[3].equalsIgnoreCase("nondurable")) remove = true;
                DeactivateAdminNotification aCommand = new DeactivateAdminNotification(0, "", remove, consumerID);
                answer = doAdminCommand(aCommand);
            }
            else
            if (command.equalsIgnoreCase("unsubscribe")) {
                // Takes only the consumer ID. The notification uses kind 1 with remove always
                // true.
                long consumerID = -1;
                which =  nextToken(st, "Missing argument for <" + command + ">");
                if (which.toLowerCase().endsWith("consumer") || which.toLowerCase().endsWith("queuereceiver")) {
                    tokens[2] = nextToken(st, "Missing 1. argument <consumerID> behind <" + command + " " + which + ">");
                    consumerID = Long.parseLong(tokens[2].toString());
                    if (st.hasMoreTokens()) {
                    	tokens[3] = nextToken(st, "");
                    	throw new ServiceException(this, "Unknown argument <" + tokens[3] + "> for <" + command + ">");
                    }
                }
                else {
                    throw new ServiceException(this, "Unknown argument <" + which + "> for <" + command + ">");
                }
                DeactivateAdminNotification aCommand = new DeactivateAdminNotification(1, "", true, consumerID);
                answer = doAdminCommand(aCommand);
            }
            else
            if (command.equalsIgnoreCase("resetsendorder")) {
                // Four positional arguments are read. Both IDs must parse as longs, and
                // Boolean.valueOf gives true only for the text true in any case, so yes or 1 mean
                // false.
                String messageID = nextToken(st, "Missing MessageID argument for <resetsendorder>");
                String consumerID = nextToken(st, "Missing ConsumerID argument for <resetsendorder>");
                String isQueueOrder = nextToken(st, "Missing isQueueOrder argument for <resetsendorder>");
                String isDurable = nextToken(st, "Missing isDurable argument for <resetsendorder>");
            	ResetAdminNotification aCommand = new ResetAdminNotification(Long.parseLong(messageID), Long.parseLong(consumerID), Boolean.valueOf(isQueueOrder), Boolean.valueOf(isDurable));
                answer = doAdminCommand(aCommand);
            }
            else {
                throw new ServiceException(this, "Unknown command <" + command + ">");
            }

        // Every branch that did not throw ends here. A null answer from the admin agent becomes No
        // answer.
        String retval = (answer == null ? "No answer" : answer.toString());
        return retval;
    }
        
    /**
     * Called by the debug output thread on each cycle. When no poller exists it passes on the
     * empty string from getStatus.
     */
    private void writeStatusToLog() {
    	Server.log(getStatus());
    }
    
    /**
     * Returns the current Java server state
     * 
     * @return String the server state
     */
    private String getStatus() {
    	// The report is built only when at least one send order poller exists; otherwise the
    	// result is empty. A JVM garbage collection is requested first so the memory figure
    	// reflects live objects.
    	String status = "";
        if ((mSendOrderPollingPersistent != null) || (mSendOrderPollingTransient != null)) {
        // Dump information about agents' and threads' status
        //do a garbage collection for more accurate statistics
        System.gc();
        
        // print server status
        status = "- Server status ----------------------------------------" + Server.lineSep;
        long usedBytes;
        long usedKB;
        long usedMB;
        Runtime runTimeRef = Runtime.getRuntime();
        // Used memory is heap size minus free heap. Both divisions truncate, so 5,000,000 bytes
        // shows as 4 MB (4882 KB, 5000000 bytes).
        usedBytes = runTimeRef.totalMemory() - runTimeRef.freeMemory();
        usedKB = usedBytes / 1024;
        usedMB = usedKB / 1024;
        status += "    Memory:             " + usedMB + " MB  (" + usedKB + " KB, " + usedBytes + " bytes)" + Server.lineSep;

        if (mSendOrderPollingPersistent != null)
            status += "    SendOrderPolling:   persistent = " + mSendOrderPollingPersistent.getPreviousNumberOfOrdersSent() + Server.lineSep;

        if (mSendOrderPollingTransient != null)
            status += "    SendOrderPolling:   transient  = " + mSendOrderPollingTransient.getPreviousNumberOfOrdersSent() + Server.lineSep;
        
        status += "    AcknowledgeQueue:   size = " + mAcknowledgeQueue.getQueueSize() + Server.lineSep;
        status += "    ReceivingQueue:     size = " + mReceivingQueue.getQueueSize() + Server.lineSep;
        // Shows the counter's used slots against the configured maximum, for example 120/1000.
        status += "    SendingQueue:       size = " + mSendingCounter.used() + '/' + mMaxSendOrderQueueSize + Server.lineSep;
        status += "    Message to build:   size = " + mSendingQueue.getMessagesToBuild() + Server.lineSep;
        status += "    Message to send:    size = " + mSendingQueue.getMessagesToSend() + Server.lineSep;
        status += "    AdminQueue:         size = " + mAdminQueue.getQueueSize() + Server.lineSep;  
        status += "    Active Consumers:   size = " + ConsumerList.getNumberOfActiveConsumers() + Server.lineSep;
        status += "    Inactive Consumers: size = " + ConsumerList.getNumberOfInActiveConsumers() + Server.lineSep;

        status += MessageCache.printStatistics();
        
        status += MessageTable.printMemoryUsedSpace();
        
        status += "--------------- Threads ---------------------------------------" + Server.lineSep;
        status += getStatusForAllThreads();
        status += "--------------------------------------------------------------------------";
        }
        return status;
    }
    
	/**
	 * Returns the status of agents and other threads
	 * 
	 */
    private String getStatusForAllThreads() {
        JmsThread currThread;
        int i;
        String status = "";

        // Lists every thread in mThreads in the order added, then the temporary threads that
        // JmsThread reports, one line each.
        for(i = 0; i < mThreads.size(); i++) {
            currThread = (JmsThread) mThreads.elementAt(i);
            status += getThreadStatus(currThread) + Server.lineSep;
        }

        JmsThread[] tempThreads =  JmsThread.getTemporaryThreads();
        for(i = 0; i < tempThreads.length; i++) {
            status += getThreadStatus(tempThreads[i])  + Server.lineSep;
        }

        return status;
    }
    private String getThreadStatus(JmsThread thread) {
        // Zero counts are left out. A thread with 5 notifications and one wait shows name: 5
        // notifications; 1 wait call; followed by its current action.
        long waitCount = thread.getWaitCount();
        long processedNotifications = thread.getNotificationCount();
        String msg = "    " + thread.getName() + ": ";
            
        if (processedNotifications > 0)
            msg += processedNotifications + " notifications; ";
        if (waitCount > 0)
            msg += (waitCount == 1) ? "1 wait call; " : waitCount + " wait calls; ";
            
        msg += thread.getAction();
        
        return msg;
    }
    
	/**
	 * startWorkingThreads
	 * 
	 * @exception ServiceException
	 */ 
    private void startWorkingThreads(ServerConfig aConfig) throws ServiceException {
        // Each notification queue is created and registered before the agents serving it start.
        // With 3 configured agents this starts one admin agent, 3 acknowledge agents, 3 receiving
        // agents, 6 message builders and 3 socket writers. It adds one poller for each database
        // kind the pool has a connection for, plus the collector when its time is positive.
        Agent agent;
        int agentCount;

        // The output manager is created first with the ping timeout; serve registers client
        // channels in it.
        JmsOutputManager.createInstance(mPingTimeoutMillis);

        mAdminQueue = new ListNotificationQueue(ADMIN_QUEUE);
        addNotificationQueue(mAdminQueue);
        
        agent = new AdminAgent(this, mAdminQueue);
        agent.start();
        mThreads.add(agent);
        
        agentCount = aConfig.getAgents();
        // A configured count below 1 is raised to 1, so each queue gets at least one agent.
        if (agentCount < 1)
            agentCount = 1;
        
        mAcknowledgeQueue = new ListNotificationQueue(ACKNOWLEDGE_QUEUE);
        addNotificationQueue(mAcknowledgeQueue);
        for(int i = 0; i < agentCount; i++) {
            agent = new AcknowledgeAgent(this, mAcknowledgeQueue);
            agent.start();
            mThreads.add(agent);
        }
        
        mReceivingQueue = new ListNotificationQueue(RECEIVING_QUEUE);
        addNotificationQueue(mReceivingQueue);
        for(int i = 0; i < agentCount; i++) {
            agent = new ReceivingAgent(this, mReceivingQueue);
            agent.start();
            mThreads.add(agent);
        }
        
        // Half the configured queue length serves as both the counter's insert limit and the
        // polling fetch size. A length of 1000 gives 500 for each, and 999 gives 499.
        int sendQueueInsertLimit = mMaxSendOrderQueueSize/2;
        int pollingFetchSize = mMaxSendOrderQueueSize/2;
        
        // The sending queue and counter are shared by both pollers and by every client channel
        // created in serve.
        mSendingQueue = new SendingNotificationQueue();
        mSendingCounter = new SendingNotificationCounter(sendQueueInsertLimit);
    	// The queue keeps its own verbose flag, taken from the static option here; setVerboseLevel
    	// updates it later.
    	mSendingQueue.setVerbose(getVerboseSendingQueues());
    	
    	// Twice as many message builders as agents are started.
    	for (int i = 0; i < 2 * agentCount; i++) {
            MessageBuilder msgBuilder = new MessageBuilder(this);
            msgBuilder.start();
            mThreads.add(msgBuilder);
        }
        
        for (int i = 0; i < agentCount; i++) {
            SocketWriter aSW = new SocketWriter(this);
            aSW.start();
            mThreads.add(aSW); 
        }
        
        // A poller is created only when the pool has a connection of that kind. The persistent
        // poller uses selector 2 and the transient one uses selector 1.
        if (DBConnectionPool.existsPersistentConnection()) {
	        mSendOrderPollingPersistent = new SendOrderPolling(this, mSendingQueue, mSendingCounter, 2, aConfig.getSendOrderPollingInMilliSec(), pollingFetchSize, aConfig.getPushSizeForSendOrderQueue(), aConfig.getClientTimeOutInSec());
	        mSendOrderPollingPersistent.start();
	        mThreads.add(mSendOrderPollingPersistent);
        }
        
        if (DBConnectionPool.existsTransientConnection()) {
        	// A transient push size of 0 or less falls back to the general push size for the send
        	// order queue.
        	int pushSize = aConfig.getTransientPushSizeForSendOrderQueue();
        	if (pushSize <= 0) 
        		pushSize = aConfig.getPushSizeForSendOrderQueue();
	        mSendOrderPollingTransient = new SendOrderPolling(this, mSendingQueue, mSendingCounter, 1, aConfig.getSendOrderPollingInMilliSec(), pollingFetchSize, pushSize, aConfig.getClientTimeOutInSec());
	        mSendOrderPollingTransient.start();
	        mThreads.add(mSendOrderPollingTransient);
        }
        // Runs last, so a positive time adds the collector to mThreads after every other worker.
        setGarbageCollector(aConfig.getGarbageCollectingTimeInSec());
        
    }
    
	/**
	 * Stops only the worker threads and agents started by this service.
	 * 
	 */
    private void stopAgentsAndThreads() {
        // Only requests the stop and does not wait; close waits afterwards through
        // isOneOfMyThreadsAlive.
        for(int i = 0; i < mThreads.size(); i++) {
            ((JmsThread) mThreads.elementAt(i)).pleaseStop();
        }
    }



	/**
	 * @return true if one of the threads of this service is still alive
	 */
    private boolean isOneOfMyThreadsAlive() {
        // Returns at the first live thread, so a single thread that does not end keeps close
        // waiting.
        for(int i = 0; i < mThreads.size(); i++) {
            if (((JmsThread) mThreads.elementAt(i)).isAlive())
                return true;
        }
        return false;
    }
    
	/**
	 * Create all preconfigured Topic and Queue objects
	 * 
	 * @param aConfig Server configuration
	 * @exception ServiceException Thrown if an error happens.
	 */
    private void createObjects(ServerConfig aConfig) throws ServiceException {
        try {
            Object object;

            // Both factories are bound before any destination is created, so a later creation
            // failure leaves them bound.
            object = (Object) new TopicConnectionFactoryImpl();
            JndiService.rebind("jms.TopicConnectionFactory", object);
            
            object = (Object) new QueueConnectionFactoryImpl();
            JndiService.rebind("jms.QueueConnectionFactory", object);

            String topicName = null;
            // Topic entries are read with getFirstTopicName and getNextTopicName until one is null
            // or empty. An entry holds a name and optional passwords separated by spaces. All
            // tokens after the name are joined without a separator, so t1 r1, w1 gives the list
            // r1,w1.
            for (topicName = aConfig.getFirstTopicName(); topicName != null && topicName.length() > 0; topicName = aConfig.getNextTopicName()) {
            	String passWords = "";
            	StringTokenizer st = new StringTokenizer(topicName, " ");
                if (st.hasMoreTokens())
                    topicName =  st.nextToken();
                while (st.hasMoreTokens()) {
                	passWords += st.nextToken();
                } 
                // Kind 0 creates a topic. The passwords are then added in pairs with the flags
                // true and false, as in the console create command.
                DestinationAdminNotification aCommand = new DestinationAdminNotification(0, false, false, topicName);
                StringTokenizer stAuth = new StringTokenizer(passWords, ",");
                while (stAuth.hasMoreTokens()) {
                	aCommand.setDestinationAuth(new DestinationAuth("", stAuth.nextToken(), true));
                	if (stAuth.hasMoreTokens())
                		aCommand.setDestinationAuth(new DestinationAuth("", stAuth.nextToken(), false));
                }
                Notification answer = doAdminCommand(aCommand);
                // A destination that already exists is accepted. Any other error answer stops open
                // with that error message.
                if ((answer instanceof ErrorNotification) && (answer != null) && !(((ErrorNotification) answer).getException() instanceof DestinationAlreadyExistsException))
					throw new ServiceException(this, ((ErrorNotification) answer).getErrorMessage());
            }
            String queueName = null;
            // Queues follow the same steps as topics, with isQueue set to true.
            for (queueName = aConfig.getFirstQueueName(); queueName != null && queueName.length() > 0; queueName = aConfig.getNextQueueName()) {
            	String passWords = "";
            	StringTokenizer st = new StringTokenizer(queueName, " ");
                if (st.hasMoreTokens())
                	queueName =  st.nextToken();
                while (st.hasMoreTokens()) {
                	passWords += st.nextToken();
                } 
                DestinationAdminNotification aCommand = new DestinationAdminNotification(0, true, false, queueName);
                StringTokenizer stAuth = new StringTokenizer(passWords, ",");
                while (stAuth.hasMoreTokens()) {
                	aCommand.setDestinationAuth(new DestinationAuth("", stAuth.nextToken(), true));
                	if (stAuth.hasMoreTokens())
                		aCommand.setDestinationAuth(new DestinationAuth("", stAuth.nextToken(), false));
                }
                Notification answer = doAdminCommand(aCommand);
                if ((answer instanceof ErrorNotification) && !(((ErrorNotification) answer).getException() instanceof DestinationAlreadyExistsException))
					throw new ServiceException(this, ((ErrorNotification) answer).getErrorMessage());
            }
        } catch (NamingException ex) {
            // Only naming errors are caught here; a ServiceException from doAdminCommand passes
            // through unchanged.
            throw new ServiceException(this, ex.toString());
        }
    }

	/**
	 * Used by agents of this service to put a notification back
	 * to the admin queue.
	 * 
	 * @param notf notification
	 */
    public void pushBackToAdminQueue(Notification notf) {
        // Lets agents return a notification to the admin queue through pushBack rather than push.
        mAdminQueue.pushBack(notf);
    }

	/**
	 * recover
	 * @exception ServiceException
	 */ 
    private void recover() throws ServiceException {
        // Uses one pooled connection and a single commit at the end. The order is consumer
        // recovery, then send orders for selector 2 and then selector 1, then
        // deleteAllMessagesWithoutSendOrder. If any step throws, no commit is issued here and the
        // failure becomes a ServiceException; the connection is returned either way.
        UserConnection dbConnection = null;
        try {
            dbConnection = DBConnectionPool.useConnection();
            //Recover consumerList
            Server.log("JMS Service: recover consumer list ...");
            ConsumerList.recover(dbConnection);
            //Recover SendOrderLists
            Server.log("JMS Service: recover send orders ...");
            SendOrderTable.recover(dbConnection, 2);
            SendOrderTable.recover(dbConnection, 1);
            //delete all messages without send orders
            Server.log("JMS Service: delete messages without send orders ...");
            MessageTable.deleteAllMessagesWithoutSendOrder(dbConnection);
            dbConnection.commit();
        } catch (SQLException ex) {
            throw new ServiceException(this, "Error during recovery: " + ex);
        } catch (InvalidSelectorException ex) {
            throw new ServiceException(this, "Error during recovery: " + ex);
        } finally {
            DBConnectionPool.returnConnection(dbConnection);
        }
    }
	private ThreadGroup mThreadGroup;
	/**
	 * Maps a queue ID to its NotificationQueue. serve reads it, and addNotificationQueue and
	 * removeNotificationQueue change it.
	 */
	private Hashtable mNotificationQueues;
    /**
     * Holds every worker thread started by this service, in start order. getAgent, the status
     * output, stopAgentsAndThreads and isOneOfMyThreadsAlive all walk through it.
     */
    private Vector mThreads;

    /**
     * Static so getTimeStamp works without a service instance. Both values are set by
     * initTimeStamps during open.
     */
    private static long mDatabaseTimeStamp;
    private static long mInitialTimeStamp;
    
    /**
     * The configured send order queue length. It sizes FreeLists, the insert limit and the polling
     * fetch size.
     */
    private int mMaxSendOrderQueueSize;
    private long mPingTimeoutMillis;

    /**
     * Maps a selector id to its MsgSelector; an entry stays until removeBrowserSelector is called.
     */
    private Hashtable mBrowserSelectors;
    
    /**
     * Null while the collecting time is not positive. Only setGarbageCollector sets or clears it.
     */
    private GarbageCollector mGarbageCollector;
    /**
     * Stays null when the pool has no connection of that kind. getStatus returns an empty report
     * while both pollers are null.
     */
    private SendOrderPolling mSendOrderPollingPersistent = null;
    private SendOrderPolling mSendOrderPollingTransient = null;
    
    private NotificationQueue mAcknowledgeQueue;
    private NotificationQueue mReceivingQueue;
    private NotificationQueue mAdminQueue;
    private SendingNotificationQueue mSendingQueue;
    private SendingNotificationCounter mSendingCounter;
    /**
     * Null while the display interval is below 1. setDisplayTime creates and stops it.
     */
    private DebugOutputThread mDebugOutputThread = null;

    /**
     * Static flags set from the configuration in open and changed at run time by setVerboseLevel;
     * other classes read them through the static getters.
     */
    private static boolean s_verboseAdmin = false;
    private static boolean s_verboseConsumer = false;
    private static boolean s_verboseException = false;
    private static boolean s_verboseMessageBuilder = false;
    private static boolean s_verboseSendingQueues = false;
    private static boolean s_verboseSendOrderStat = false;
    private static boolean s_verboseSendReceive = false;
    private static boolean s_verboseSQLConnection = false;
    private static boolean s_verboseTraceback = false;
    private static boolean s_verboseWait = false;
    
    /**
     * The notification queues are registered under these IDs, and a client names one through its
     * notification's server queue field.
     */
    public static final String ACKNOWLEDGE_QUEUE = "ack";
    public static final String RECEIVING_QUEUE = "rec";
    public static final String SENDING_QUEUE = "send";
    public static final String ADMIN_QUEUE = "adm";
    public static final String PERSIST_QUEUE = "persist";
    public static final String SOCKET_QUEUE = "socket";
    /**
     * open creates no transient tables for a transient database URL that starts with this prefix.
     */
    private static final String TRANSIENT_PACKAGE_PREFIX = "com.sap.sdb.msgServer.transientStorage";

    /**
     * Debug output thread
     * 
     */
    private class DebugOutputThread extends Thread {
        /**
         * Set by pleaseStop and checked by run before each cycle.
         */
        boolean mStopFlag=false;
        public DebugOutputThread(String name) {
            super(name);
            mStopFlag=false;
        }
        
        /**
         * Setting the flag alone would let the thread sleep out its interval. The interrupt cuts
         * the sleep short, so the loop sees the flag right away.
         */
        public void pleaseStop() {
            mStopFlag=true;
            interrupt();
        }

        /**
         * Logs the status, then sleeps mDisplayTime milliseconds, read again each cycle. An
         * interrupt from setDisplayTime ends the sleep early and logs the interruption; unless
         * stopped, the next cycle starts at once with the new interval.
         */
        public void run() {
            while (!mStopFlag) {
                writeStatusToLog();
                try {
                    Thread.sleep(mDisplayTime);
                } catch (Exception ex) {
                    Server.log("DebugOutputThread: " + ex.toString());
                }
            }
        }
    }
    
    /**
     * Interval of the debug output thread in milliseconds; a value below 1 means no thread runs.
     */
    private long mDisplayTime = 0;
    /**
     * A value below 1 stops and drops the thread. A positive value starts a thread if none runs,
     * or interrupts the running one. Changing from 600000 to 30000 therefore logs at once and then
     * every 30 seconds, instead of waiting out the old interval.
     */
    public void setDisplayTime(long displayTime) {
        mDisplayTime = displayTime;
        if (mDisplayTime < 1) {
            if (mDebugOutputThread!=null) {
                mDebugOutputThread.pleaseStop();
                mDebugOutputThread = null;
            }
        }
        else {
            if ( mDebugOutputThread == null ) {
                mDebugOutputThread = new DebugOutputThread("DebugOutputThread");
                mDebugOutputThread.start();
            }
            else {
                mDebugOutputThread.interrupt();
            }
        }
    }
    /**
     * return debug options
     * 
     * @return debug options
     */
    public Vector getDebugOptions() {
        // The display interval is shown in whole seconds: 30000 ms appears as
        // DisplayServerStateInSec=30, and 1500 ms as 1.
        Vector tmp = new Vector();
        tmp.add("VerboseAdmin" + "=" + s_verboseAdmin );
        tmp.add("VerboseConsumer" + "=" + s_verboseConsumer );
        tmp.add("VerboseException" + "=" + s_verboseException );
        tmp.add("VerboseMessageBuilder" + "=" + s_verboseMessageBuilder );
        tmp.add("VerboseSendingQueues" + "=" + s_verboseSendingQueues );
        tmp.add("VerboseSendOrderStat" + "=" + s_verboseSendOrderStat );
        tmp.add("VerboseSendReceive" + "=" + s_verboseSendReceive );
        tmp.add("VerboseSQLConnection" + "=" + s_verboseSQLConnection );
        tmp.add("VerboseTraceBack" + "=" + s_verboseTraceback );
        tmp.add("VerboseWait" + "=" + s_verboseWait );
        tmp.add("DisplayServerStateInSec" + "=" + (mDisplayTime/1000) );

        return tmp;
    }
    /**
     * Set verbose option
     * 
     * @param verboseLevelType name of the verbose option
     * @param verboseLevelValue value to set
     * @exception AdminException thrown for an unknown option
     */

    public void setVerboseLevel(String verboseLevelType, boolean verboseLevelValue) throws AdminException {
    	// Names are matched case-insensitively against the spellings getDebugOptions prints.
    	// DisplayServerStateInSec is not among them and is rejected here.
    	if (verboseLevelType.equalsIgnoreCase("VerboseAdmin"))
    		s_verboseAdmin = verboseLevelValue;
    	else
        if (verboseLevelType.equalsIgnoreCase("VerboseConsumer"))     
        	s_verboseConsumer = verboseLevelValue;	
        else
        if (verboseLevelType.equalsIgnoreCase("VerboseException"))     
        	s_verboseException = verboseLevelValue;	
        else
        if (verboseLevelType.equalsIgnoreCase("VerboseMessageBuilder"))     
        	s_verboseMessageBuilder = verboseLevelValue;	
        else
        if (verboseLevelType.equalsIgnoreCase("VerboseSendingQueues")) {
        	// The sending queue keeps its own copy of this flag, so it is updated too. This
        	// requires startWorkingThreads to have created mSendingQueue.
        	s_verboseSendingQueues = verboseLevelValue;
        	mSendingQueue.setVerbose(s_verboseSendingQueues);
        }	
        else
        if (verboseLevelType.equalsIgnoreCase("VerboseSendOrderStat"))     
        	s_verboseSendOrderStat = verboseLevelValue;	
        else
        if (verboseLevelType.equalsIgnoreCase("VerboseSendReceive"))     
        	s_verboseSendReceive = verboseLevelValue;	
        else
        if (verboseLevelType.equalsIgnoreCase("VerboseSQLConnection"))     
        	s_verboseSQLConnection = verboseLevelValue;	
        else
        if (verboseLevelType.equalsIgnoreCase("VerboseTraceBack"))     
        	s_verboseTraceback = verboseLevelValue;	
        else
        if (verboseLevelType.equalsIgnoreCase("VerboseWait"))     
        	s_verboseWait = verboseLevelValue;
        else
        	throw new AdminException("Unknown level:" + verboseLevelType);
    }
    
    /**
     * Get Verbose option
     * 
     * @return true if admin output should be sent to the log
     */
    public static boolean getVerboseAdmin() {

        return s_verboseAdmin;
    }
    
    /**
     * Get Verbose option
     * 
     * @return true if SendReceive statements should be sent to the log
     */
    public static boolean getVerboseSendReceive() {

        return s_verboseSendReceive;
    }

	public static boolean getVerboseConsumer() {
	    return s_verboseConsumer;
	}
	
    public static boolean getVerboseSendingQueues() {

        return s_verboseSendingQueues;
    }
    
    public static boolean getVerboseMessageBuilder() {

        return s_verboseMessageBuilder;
    }
    
    public static boolean getVerboseSendOrderStat() {

        return s_verboseSendOrderStat;
    }
    
    public static boolean getVerboseSQLConnection() {

        return s_verboseSQLConnection;
    }
    
    public static boolean getVerboseException() {
	    return s_verboseException;
    }
        
    public static boolean getVerboseTraceback() {
        return s_verboseTraceback;
    }

    public static boolean getVerboseWait() {
        return s_verboseWait;
    }
    
    /**
     * Logs the exception if the Verbose Exception option
     * is set
     * 
     * @param ex exception to be logged
     */
    public static void logException(Exception ex) {
        // Logs only when the exception option is on, with the trace back option passed along to
        // Server.log.
        if (JmsService.getVerboseException())
            Server.log(ex, JmsService.getVerboseTraceback());
    }
    
    /**
     * get current server time
     * @return timestamp
     */
    public static long getTimeStamp() {
       // Returns the database time read at startup plus the local time elapsed since then. A
       // database stamp of 1,000,000, a local start of 500 and a local now of 2,500 give
       // 1,002,000. Before initTimeStamps both fields are 0, so the local clock is returned.
       return mDatabaseTimeStamp + System.currentTimeMillis() - mInitialTimeStamp;
    }

    /**
     * init Time Stamps
     * @exception SQLException
     */
    private void initTimeStamps() throws SQLException {
    	// Takes its own pooled connection. The local time is read immediately before the database
    	// time, so the two stamps form a pair.
    	UserConnection aConnection = DBConnectionPool.useConnection();
    	try {
    		mInitialTimeStamp = System.currentTimeMillis();
    		mDatabaseTimeStamp = DataBaseTime.getTimeStamp(aConnection);
    	} finally {
    		DBConnectionPool.returnConnection(aConnection);
    	}
    }
    
    /**
     * setGarbageCollector
     * 
     * @param garbageTime garbage collection time in seconds
     */
    private void setGarbageCollector(long garbageTime) throws ServiceException {
    	// A time below 1 stops and drops a running collector; the stopped thread stays in
    	// mThreads, so close still waits for it to end. A positive time starts a collector the
    	// first time and adds it to mThreads, or changes the interval of the existing one.
    	if ((garbageTime < 1) && (mGarbageCollector != null)) {
            mGarbageCollector.pleaseStop();
    		mGarbageCollector = null;
    	}
    	if (garbageTime > 0) {
    		if (mGarbageCollector == null) {
                mGarbageCollector = new GarbageCollector(this, garbageTime);
                mGarbageCollector.start();
                mThreads.add(mGarbageCollector);
    		}
    		else {
    			mGarbageCollector.setGarbageCollectingTime(garbageTime);
    		}
    	}
    }
    
}
