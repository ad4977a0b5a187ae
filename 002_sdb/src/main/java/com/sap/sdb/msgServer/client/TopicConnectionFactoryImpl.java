package com.sap.sdb.msgServer.client;

import com.sap.sdb.msgServer.util.NotificationException;

import java.io.IOException;
import java.io.Serializable;
import java.util.Hashtable;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;

/**
 * Implementation of the TopicConnectionFactory interface.
 */
public class TopicConnectionFactoryImpl
implements TopicConnectionFactory, Serializable {
    
    /**
     * Set only by init. A connection created before init receives null.
     */
    private Hashtable myEnvironment;
    
    /**
     * creates the connection with the default user identity.
     *
     * @return a new connection with the default user identity; never null
     */
    public TopicConnection createTopicConnection() throws JMSException {
        try {
            // IOException and NotificationException become JMSExceptions carrying only their
            // toString text, with no linked exception.
            return new TopicConnectionImpl(myEnvironment);
        } catch (IOException ex) {
            throw new JMSException( ex.toString() );
        } catch (NotificationException ex) {
            throw new JMSException( ex.toString() );
        }
    }
    
    /**
     * creates a TopicConnection with the specified user identity.
     * @param userName  the caller's user name
     * @param password  the caller's password
     * @return a new connection with the specified user identity; never null
     */
    public TopicConnection createTopicConnection(
            String userName, String password) throws JMSException {
        try {
            return new TopicConnectionImpl(myEnvironment, userName, password);
        } catch (IOException ex) {
            throw new JMSException( ex.toString() );
        } catch (NotificationException ex) {
            throw new JMSException( ex.toString() );
        }
    }
    
    /**
     * The generic factory methods always return topic connections.
     */
    public Connection createConnection() throws JMSException {
        return createTopicConnection();
    }
    
    public Connection createConnection(String userName, String password) throws JMSException {
        return createTopicConnection( userName, password );
    }
    
    public void init(Hashtable env) {
        // Stores the caller's table itself, so later changes to it affect new connections.
        myEnvironment = env;
    }
} // TopicConnectionFactoryImpl
