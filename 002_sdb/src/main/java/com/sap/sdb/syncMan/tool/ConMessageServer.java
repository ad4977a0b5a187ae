package com.sap.sdb.syncMan.tool;

import com.sap.sdb.msgServer.Server;
import com.sap.sdb.msgServer.client.AdminConnection;
import com.sap.sdb.msgServer.client.TopicBrowserImpl;
import com.sap.sdb.msgServer.client.TopicSessionImpl;
import com.sap.sdb.syncMan.message.SyncManMessage;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.InitialContext;

/**
 * This class is for connecting to Message Server.
 */
public class ConMessageServer {
	
	/**
	 * Responses carrying this marker count as success only when a newline follows the text after
	 * it.
	 */
	public static final String MS_SERVICE = "SERVICE com.sap.sdb.msgServer.service.JmsService ON PORT ";
	private static final String MS_VECTOR = "Vector:";

	/**
	 * Keys looked up in jndi.properties; values stored in the fields below replace them for each
	 * JNDI lookup.
	 */
	private static final String JNDI_HOST		= "jndi.host";
	private static final String JMS_HOST		= "jms.host";
	private static final String JNDI_PORT		= "jndi.port";
	private static final String JMS_PORT		= "jms.port";

	/**
	 * -1 and null mean "not set". Lookups then keep the jndi.properties value, because overrides
	 * are applied only for ports > 0 and non-null hosts.
	 */
	private int m_AdminPort = -1;
	private String m_JndiHost = null;
	private int m_JndiPort = -1;
	private String m_MsgHost = null;
	private int m_MsgPort = -1;
	private String m_PassWord = null;
	private boolean m_useSSL = false;
	private AdminConnection m_adminConnect = null;
		

	/**
	 * Disconnect from Message server
	 */
	public void disconnect() throws IOException {
		// Every field goes back to its "not set" value, so later lookups fall back to
		// jndi.properties and getUseSSL reports false.
		if( m_adminConnect != null ){
			m_adminConnect.close();
			m_adminConnect = null;
		}
		m_MsgPort = -1;
		m_JndiPort = -1;
		
		m_AdminPort = -1;
		m_JndiHost = null;
		m_MsgHost = null;
		m_PassWord = null;
		m_useSSL = false;
	}
	
	/**
	 * Connect to Message Server
	 * @param host
	 * @param port
	 * @param JNDI_host
	 * @param JNDI_port
	 * @param admin_port
	 * @param password
	 * @param use_ssl
	 * @throws Exception
	 */
	public void connect( String host, 
					 int port, 
					 String JNDI_host, 
					 int JNDI_port,
					 int admin_port,
					 String password, 
					 boolean use_ssl ) throws Exception
	{
		Properties prop = new Properties();
		InputStream is = getClass().getClassLoader().getResourceAsStream( "jndi.properties" ); //$NON-NLS-1$
		prop.load( is ); 
		
		if( is != null ) {
			try { 
				is.close(); 
			} catch (Throwable ignore) {
			}	
		}
		// A null host or a port below 1 falls back to the jndi.properties entry. A missing port
		// entry makes Integer.valueOf throw.
		if( JNDI_host == null ) JNDI_host = (String)prop.get( JNDI_HOST );
		if( host == null ) host = (String)prop.get( JMS_HOST );
		if( JNDI_port < 1 ) JNDI_port = Integer.valueOf( (String)prop.get( JNDI_PORT ) ).intValue();
		if( port < 1 ) port = Integer.valueOf( (String)prop.get( JMS_PORT ) ).intValue();
		
		m_MsgHost = host;
		m_MsgPort = port;
		m_JndiHost = JNDI_host;
		m_JndiPort = JNDI_port;
		// Quoted passwords keep their case without the quotes, unquoted ones are upper-cased;
		// connect sends this qualified form.
		m_PassWord = buildQualifier( password );
		m_useSSL = use_ssl;
		m_AdminPort = admin_port;

		// The admin connection must exist before any send, because send throws while
		// m_adminConnect is null.
		m_adminConnect = new AdminConnection();
		m_adminConnect.connectToAdminService( m_useSSL, false, m_MsgHost, m_AdminPort );
		
		String tmp = send( "version", false ); //$NON-NLS-1$
		// A version mismatch disconnects first, so the failed attempt leaves no fields set and
		// isConnected returns false.
		if ( !tmp.trim().equalsIgnoreCase( Server.getVersion() )) {
			this.disconnect();
			throw new Exception( Resources.getString("Wrong_Message_Server") + //$NON-NLS-1$
						"'" + tmp + "' " + //$NON-NLS-1$ //$NON-NLS-2$
						Resources.getString("Expected_Version") + Server.getVersion() ); //$NON-NLS-1$
		}
		
		// Both replies are parsed, so a rejected password or an unrecognised status reply throws
		// IOException from connect.
		try {
			send( "password " + m_PassWord, true ); //$NON-NLS-1$
			//send status to check whether there is a server behind or not
			send( "status", true ); //$NON-NLS-1$
		} catch ( IOException ex ) {
			this.disconnect();
			throw ex;
		}
	}

	/**
	 * Create durable topic subscriber
	 * @param topicName
	 * @param subscriptionName
	 * @param password
	 * @param clientUnitId
	 * @throws Exception
	 */
	public void createDurableTopicSubscriber( String topicName, 
												String subscriptionName, 
												String password,
												long clientUnitId ) throws Exception {

	    InitialContext jndi = null;
		// Check whether this subscriber is already active in the Message Server
		String checkSubs = Resources.getString("AdminAgent.Subscription") + subscriptionName + "," + //$NON-NLS-1$ //$NON-NLS-2$
		Resources.getString("AdminAgent.State") + Resources.getString("ConsumerEntity.active"); //$NON-NLS-1$ //$NON-NLS-2$
		// An already active subscription with this name returns early, so the subscriber is not
		// recreated with a new selector.
		Vector subs = loadSubscriptions( topicName );
		for ( int i = 0; i < subs.size(); i++ )
			if ( subs.get( i ).toString().indexOf( checkSubs ) > 0 ) return;

		Properties prop = new Properties();
		InputStream is = getClass().getClassLoader().getResourceAsStream( "jndi.properties" ); //$NON-NLS-1$
		prop.load( is ); 
		// Values set by connect or setConnectParam override the file; unset ones keep the file's
		// values.
		if( m_JndiHost != null ) prop.put( JNDI_HOST, m_JndiHost );
		if( m_MsgHost != null ) prop.put( JMS_HOST, m_MsgHost );
		if( m_JndiPort > 0 ) prop.put( JNDI_PORT, Integer.toString( m_JndiPort ) );
		if( m_MsgPort > 0 ) prop.put( JMS_PORT, Integer.toString( m_MsgPort ) );
		if( is != null ) {
			try { 
				is.close(); 
			} catch (Throwable ignore) {
			}	
		}
		
		jndi = new InitialContext( prop );

		String selector = SyncManMessage.createMessageSelectorString( clientUnitId );
		TopicConnectionFactory conFactory = (TopicConnectionFactory) jndi.lookup("jms.TopicConnectionFactory"); //$NON-NLS-1$
		TopicConnection connection = conFactory.createTopicConnection("", password); //$NON-NLS-1$
		try {
		TopicSession session = connection.createTopicSession(false, javax.jms.Session.AUTO_ACKNOWLEDGE);
		
		Topic aTopic = (Topic) jndi.lookup("jms.topic."+topicName); //$NON-NLS-1$

		// The selector restricts delivery to messages for clientUnitId. The durable subscription
		// stays on the server after this subscriber and the connection close; only unsubscribe
		// removes it.
		TopicSubscriber subscriber = session.createDurableSubscriber(aTopic, subscriptionName, selector, false);
		subscriber.close();
		} finally {
			connection.close();
		}
	}
		
	/**
	 * Drop durable topic subscriber
	 * @param topicName
	 * @param subscriptionName
	 * @param password
	 * @throws Exception
     */
	public void dropDurableTopicSubscriber( String topicName, 
											String subscriptionName, 
											String password ) throws Exception {

		InitialContext jndi = null;
		
		Properties prop = new Properties();
		InputStream is = getClass().getClassLoader().getResourceAsStream( "jndi.properties" ); //$NON-NLS-1$
		prop.load( is ); 
		if( m_JndiHost != null ) prop.put( JNDI_HOST, m_JndiHost );
		if( m_MsgHost != null ) prop.put( JMS_HOST, m_MsgHost );
		if( m_JndiPort > 0 ) prop.put( JNDI_PORT, Integer.toString( m_JndiPort ) );
		if( m_MsgPort > 0 ) prop.put( JMS_PORT, Integer.toString( m_MsgPort ) );
		if( is != null ) {
			try { 
				is.close(); 
			} catch (Throwable ignore) {
			}	
		}
		
		jndi = new InitialContext( prop );

		TopicConnectionFactory conFactory = (TopicConnectionFactory) jndi.lookup("jms.TopicConnectionFactory"); //$NON-NLS-1$
		TopicConnection connection = conFactory.createTopicConnection("", password); //$NON-NLS-1$
		TopicSession session = connection.createTopicSession(false, javax.jms.Session.AUTO_ACKNOWLEDGE);
		
		Topic aTopic = (Topic) jndi.lookup("jms.topic."+topicName); //$NON-NLS-1$
		// The subscription is opened by name and closed again before unsubscribe removes it from the server.
		session.createDurableSubscriber(aTopic, subscriptionName).close();
		session.unsubscribe(subscriptionName);
		connection.close();
	}

	/**
	 * Get host name of Message Server
	 * @return string
	 * @see ConMessageServer#setConnectParam(String, int, String, int, int, String, boolean)
	 */
	public String getMsgHost() {
		return m_MsgHost;
	}

	/**
	 * Get Admin Port of Message Server
	 * @return port
	 * @see ConMessageServer#setConnectParam(String, int, String, int, int, String, boolean)
	 */
	public int getAdminPort() {
		return m_AdminPort;
	}

	/**
	 * Get Message Port of Message Server
	 * @return port
	 */
	public int getMsgPort() {
		return m_MsgPort;
	}

	/**
	 * Get JNDI Host name of Message Server
	 * @return string
	 * @see ConMessageServer#setConnectParam(String, int, String, int, int, String, boolean)
	 */
	public String getJndiHost() {
		return m_JndiHost;
	}

	/**
	 * Get JNDI Port of Message Server
	 * @return port
	 * @see ConMessageServer#setConnectParam(String, int, String, int, int, String, boolean)
	 */
	public int getJndiPort() {
		return m_JndiPort;
	}


	/**
	 * Get SSL usage of Message Server
	 * @return true if SSL is used and connected
	 * @see ConMessageServer#setConnectParam(String, int, String, int, int, String, boolean)
	 */
	public boolean getUseSSL() {
		// True only while an admin connection exists, not just when SSL was requested.
		return m_useSSL && m_adminConnect != null;
	}

	/**
	 * Get password of Message Server
	 * @return string
	 * @see ConMessageServer#setConnectParam(String, int, String, int, int, String, boolean)
	 */
	public String getPassWord() {
		return m_PassWord;
	}

	/**
	 * Set connection parameters for Message Server
	 * @param host
	 * @param port
	 * @param JNDI_host
	 * @param JNDI_port
	 * @param admin_port
	 * @param password
	 * @param use_ssl
	 */
	public void setConnectParam( String host, 
								int port,
								String JNDI_host, 
								int JNDI_port,			
								int admin_port,
								String password, 
								boolean use_ssl )
	{
		m_MsgHost = host;
		m_MsgPort = port;
		m_JndiHost = JNDI_host;
		m_JndiPort = JNDI_port;
		m_AdminPort = admin_port;
		// The password is stored as given, unlike connect, which passes it through buildQualifier
		// first.
		m_PassWord = password;
		m_useSSL = use_ssl;
	}

	/**
	 * Get information of Message Server
	 * @return string
	 */
	public String toString() {
		// This shows the admin port, not the JMS message port.
		return getMsgHost()+":"+getAdminPort()+(m_useSSL?" with SSL":""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	
	/**
	 * @return true if the session to message server is still connected and running
	 */
	public boolean isConnected() {
		return m_adminConnect != null;
	}
	
	private boolean parseMessageServerRespond(String respond) {
		// An empty reply, which includes a null reply turned into "" by send, counts as success.
		if ( respond.length() < 1 ) {
			return true;
		}
		
		int servicePort1 = respond.indexOf( MS_SERVICE );
		if ( servicePort1 > -1 ) {
			int servicePort2 = respond.indexOf( "\n",
					servicePort1 + MS_SERVICE.length() );
			if ( servicePort2 > -1 ) {
				return true;
			} else {
				return false;
			}
		} else if ( respond.startsWith( "OK" ) //$NON-NLS-1$
				|| respond.startsWith( "com.sap.sdb.msgServer.util.OkNotification" ) //$NON-NLS-1$
		)
		{
			return true;
		} else if ( respond
						.indexOf( "com.sap.sdb.msgServer.agents.DestinationAlreadyExistsException" ) > 0 ) //$NON-NLS-1$
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Convert a message string to a vector of single message
	 * 
	 * @param respond
	 *            message from the message server as a vector
	 */
	public Vector parseVectorResponse( String respond ) {
		
		Vector ret = new Vector();
		// A reply without the "Vector:" prefix gives an empty vector rather than an error.
		if ( !respond.startsWith( MS_VECTOR ) ) {
			return ret;
		}
		
		// The "Vector:" prefix and the final character are removed before splitting on CRLF. For
		// example, "Vector:a\r\nb\r\nX" becomes "a\r\nb\r\n", which gives items "a" and "b".
		respond = respond.substring( MS_VECTOR.length(), respond.length() - 1 );
		String item = ""; //$NON-NLS-1$
		int index = respond.indexOf( "\r\n", 0 ); //$NON-NLS-1$
		int lastIndex = 0;

		while ( index > 0 ) {
			// After the first item, lastIndex points at the previous "\r", so it skips two
			// characters. Text after the last CRLF never becomes an item.
			if ( lastIndex != 0 ) {
				lastIndex += 2;
			}
			item = respond.substring( lastIndex, index );
			ret.add( item );
			lastIndex = index;
			index = respond.indexOf( "\r\n", lastIndex + 1 ); //$NON-NLS-1$
		}
		return ret;
	}

	/**
	 * Send command string to message server
	 * @param command command string
	 * @param parseRespond whether to parse the respond of the message server
	 * @return response string
	 * @throws IOException
	 */
	public String send( String command, boolean parseRespond ) throws IOException {
		
		if (m_adminConnect == null) 
			throw new IOException( "Message Server: No valid server!" ); //$NON-NLS-1$
		
		m_adminConnect.sendMessage( command );
		String ret = m_adminConnect.receivedMessage();
		// A null reply becomes "", so callers never see null and parsing treats it as success.
		if ( ret == null ) {
			ret = "";
		}
		
		if ( parseRespond && ( parseMessageServerRespond( ret ) == false ) ) {
			throw new IOException( "Message Server:" + ret ); //$NON-NLS-1$
		}
		return ret;
	}
	
	/**
	 * Get topic messages from Message Server Server
	 * @param destName
	 * @param destPass
	 * @param count
	 * @return vector of message string
	 * @throws Exception
	 */
	public Vector getTopicMessages( String destName, String destPass, int count ) throws Exception {
		
		InitialContext jndi = null;
		Vector messages = new Vector();
		
		// Get the common JNDI parameters and create the properties
		// used for the lookup
		Properties prop = new Properties();
		InputStream is = getClass().getClassLoader().getResourceAsStream("jndi.properties"); //$NON-NLS-1$
		prop.load(is);
		if( m_JndiHost != null ) prop.put(JNDI_HOST, m_JndiHost);
		if( m_MsgHost != null ) prop.put(JMS_HOST, m_MsgHost);
		if( m_JndiPort > 0 ) prop.put(JNDI_PORT, Integer.toString(m_JndiPort));
		if( m_MsgPort > 0 ) prop.put(JMS_PORT, Integer.toString(m_MsgPort));
		if( is != null ) {
			try { 
				is.close(); 
			} catch (Throwable ignore) {
			}	
		}
		
		// get inital context
		jndi = new InitialContext( prop );	
		TopicConnectionFactory conFactory = (TopicConnectionFactory) jndi.lookup("jms.TopicConnectionFactory"); //$NON-NLS-1$
		TopicConnection connection = conFactory.createTopicConnection("", destPass); //$NON-NLS-1$
		
		try {
			TopicSession session = connection.createTopicSession(false, javax.jms.Session.AUTO_ACKNOWLEDGE);
			Topic aTopic = (Topic) jndi.lookup("jms.topic." + destName); //$NON-NLS-1$
			connection.start();
			// Plain JMS has no topic browser, so the session and browser are cast to the message
			// server's own classes. Browsing leaves the messages on the topic.
			TopicBrowserImpl browser = ((TopicSessionImpl)session).createBrowser( aTopic );  
			Enumeration e = browser.getEnumeration(); 
			int i = 0;
			// At most count messages are taken; a count of 0 or less returns an empty vector.
			while( i < count && e.hasMoreElements()) { 
				Message message = (Message)e.nextElement();
				messages.add(message);
				i++;
			} 	
		} catch ( JMSException ex) {
			// The JMSException is rethrown as a new one carrying only the text of the original.
			throw new JMSException( ex.toString() );
		}
		finally {
			// The connection is closed on both success and failure.
			try {
				connection.close();
			} catch ( JMSException ex) {
				throw new JMSException( ex.toString() );
			}	
		}
		return messages;
	}
	
	/**
	 * Get queue messages from Message Server Server
	 * @param destName
	 * @param destPass
	 * @param count
	 * @return vector message string
	 * @throws Exception
	 */
	public Vector getQueueMessages( String destName, String destPass, int count ) throws Exception {
		InitialContext jndi = null;
		Vector messages = new Vector();

		// Get the common JNDI parameters and create the properties
		// used for the lookup
		Properties prop = new Properties();
		InputStream is = getClass().getClassLoader().getResourceAsStream("jndi.properties"); //$NON-NLS-1$
		prop.load(is);
		if( m_JndiHost != null ) prop.put( JNDI_HOST, m_JndiHost);
		if( m_MsgHost != null ) prop.put( JMS_HOST, m_MsgHost);
		if( m_JndiPort > 0 ) prop.put( JNDI_PORT, Integer.toString(m_JndiPort));
		if( m_MsgPort > 0 ) prop.put( JMS_PORT, Integer.toString(m_MsgPort));
		if( is != null ) {
			try { 
				is.close(); 
			} catch (Throwable ignore) {
			}	
		}
		
		// get inital context
		jndi = new InitialContext(prop);

		QueueConnectionFactory conFactory = (QueueConnectionFactory) jndi.lookup("jms.QueueConnectionFactory"); //$NON-NLS-1$
		QueueConnection connection = conFactory.createQueueConnection("", destPass); //$NON-NLS-1$
		
		// Start the messaging
		try{
			QueueSession session = connection.createQueueSession(false, javax.jms.Session.AUTO_ACKNOWLEDGE);
			Queue aQueue = (Queue) jndi.lookup("jms.queue."+destName); //$NON-NLS-1$
			connection.start();
			// Queue browsing is standard JMS and reads messages without consuming them.
			QueueBrowser browser = session.createBrowser(aQueue);
			Enumeration e = browser.getEnumeration(); 
			int i = 0;
			while (i < count && e.hasMoreElements()) { 
				Message message = (Message)e.nextElement();
				messages.add(message);
				i++;
			}  
		} catch ( JMSException ex) {
			throw new JMSException( ex.toString() );
		}
		finally {
            try {
				connection.close();
			} catch ( JMSException ex) {
				throw new JMSException( ex.toString() );
			}	
		}
		return messages;
	}


	/**
	 * Get list of topics and queues with the prefix - "SYNC_" from the
	 * Message Server
	 * @return returns a vector of topics and queues with the given prefix
	 */
	public Vector loadAllDestinations() throws Exception {

		if ( isConnected() == false ) 
			throw new Exception( "Message Server is not connected." ); //$NON-NLS-1$
		Vector dest = new Vector();

		String respond = send( Resources.getString("Message.Server.cmd_ls_topics")  //$NON-NLS-1$
									+ "SYNC_" + "%", false); //$NON-NLS-1$ //$NON-NLS-2$
		
		// Topics come first, then queues are appended, both matching the pattern "SYNC_%".
		dest = parseVectorResponse( respond );

		respond = send( Resources.getString( "Message.Server.cmd_ls_queues" )  //$NON-NLS-1$ 
									+ "SYNC_" + "%", false); //$NON-NLS-1$ //$NON-NLS-2$
		Vector temp = parseVectorResponse(respond);
		dest.addAll(temp);
		return dest;
	}
	
	
	/**
	 * Get all subscriptions of a topic on the Message Server
	 * @param topicName
	 * @return vector of information string
	 * @throws Exception
	 */
	public Vector loadSubscriptions( String topicName ) throws Exception {

		if ( isConnected() == false ) 
			throw new Exception( "Message Server is not connected." ); //$NON-NLS-1$
		
		// The reply is split into one string per subscription. createDurableTopicSubscriber
		// searches these strings for an active entry.
		String respond = send( Resources.getString( "MessageServer.cmd_ls_subscription_topic" ) //$NON-NLS-1$ 
									+ topicName, false);
		return parseVectorResponse( respond );
	}

	private static String buildQualifier( String name ) {
		
		// null and "" are returned unchanged.
		if( name == null || name.length() < 1 )
			return name;
		
		String newName;
		if( name.length() > 1 && name.charAt(0) == '"' ) {
			// A leading quote drops the first and last characters and keeps case, e.g. "\"pw\""
			// gives pw. Otherwise the name is upper-cased, e.g. pw gives PW.
			newName = name.substring( 1, name.length() - 1 );
		} 
		else {
			newName = name.toUpperCase();	         		
		}
		return newName;
	}
}
