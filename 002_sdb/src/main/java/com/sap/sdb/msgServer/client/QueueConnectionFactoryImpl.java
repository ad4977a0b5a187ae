/*
 * Creates queue connections to the message server from the environment table given to init. Each
 * create method builds a QueueConnectionImpl, and any IOException or NotificationException its
 * constructor throws becomes a JMSException carrying that exception's text.
 */
package com.sap.sdb.msgServer.client;

import com.sap.sdb.msgServer.util.NotificationException;

import java.io.IOException;
import java.io.Serializable;
import java.util.Hashtable;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;

/**
 * Implementation of the QueueConnectionFactory interface.
 */
public class QueueConnectionFactoryImpl
implements QueueConnectionFactory, Serializable {

    /**
     * Set only by init, so init must run before any connection is created. As a non-transient
     * field it is serialized with the factory.
     */
    private Hashtable myEnvironment;

    public QueueConnection createQueueConnection() throws JMSException {
        try {
            return new QueueConnectionImpl(myEnvironment);
        } catch (IOException ex) {
            throw new JMSException( ex.toString() );
        } catch (NotificationException ex) {
            throw new JMSException( ex.toString() );
        }
    }

    public QueueConnection createQueueConnection(
            String userName, String password) throws JMSException {
        try {
            return new QueueConnectionImpl(myEnvironment, userName, password);
        } catch (IOException ex) {
            throw new JMSException( ex.toString() );
        } catch (NotificationException ex) {
            throw new JMSException( ex.toString() );
        }
    }

    /**
     * The generic JMS methods simply return a queue connection.
     */
    public Connection createConnection() throws JMSException {
        return createQueueConnection();
    }

    public Connection createConnection(String userName, String password) throws JMSException {
        return createQueueConnection( userName, password );
    }

    public void init(Hashtable env) {
        myEnvironment = env;
    }
} // QueueConnectionFactoryImpl
