package com.sap.sdb.msgServer.client;

import com.sap.sdb.msgServer.util.NotificationException;

import java.io.IOException;
import java.util.Hashtable;

import javax.jms.ConnectionConsumer;
import javax.jms.JMSException;
import javax.jms.ServerSessionPool;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicSession;

/**
 * Implementation of the TopicConnection interface.
 */
public class TopicConnectionImpl extends ConnectionImpl
implements TopicConnection {
    /**
     * constructor which connects to the message server.
     * @param env environment variables for the message server.
     */
    public TopicConnectionImpl(Hashtable env) throws IOException,
    NotificationException {
        // The connection is made in the superclass constructor. A thrown exception means no object
        // exists.
        super(env, false);
    }
    
    /**
     * constructor which connects to the messaging server.
     * @param env environment variables for the message server.
     */
    public TopicConnectionImpl(Hashtable env, String userName, String pwd)
    throws IOException, NotificationException {
        // The user name and password are passed to ConnectionImpl unchanged.
        super(env, userName, pwd, false);
    }
    
    // ----------------------------
    // -- TopicConnection methods --
    // ----------------------------
    /**
     * creates an connection consumer on this Connection object, for this
     * topic and session pool
     * @param topic  the topic to access
     * @param messageSelector  only messages with properties matching the
     *                         message selector expression are delivered
     * @param sessionPool  the server session pool to associate with this
     *                     connection consumer
     * @param maxMessages  the maximum number of messages that can be assigned
     *                     to a server session at one time
     * @return ConnectionConsumer.
     */
    public ConnectionConsumer createConnectionConsumer(Topic topic, String messageSelector,
            ServerSessionPool sessionPool, int maxMessages)
            throws JMSException {
        // Delegates only. The override exposes the Topic-typed signature required by
        // TopicConnection.
        return super.createConnectionConsumer(topic, messageSelector, sessionPool, maxMessages);
    }
    
    /**
     * creates a durable connection consumer on this Connection object,
     * for this topic and session pool
     * @param topic  the topic to access
     * @param subscriptionName  the name used to identify this
     *                          subscription
     * @param messageSelector  only messages with properties matching the
     *                         message selector expression are delivered
     * @param sessionPool  the server session pool to associate with this
     *                     connection consumer
     * @param maxMessages  the maximum number of messages that can be
     *                     assigned to a server session at one time
     * @return ConnectionConsumer.
     */
    public ConnectionConsumer createDurableConnectionConsumer(Topic topic,
            String subscriptionName, String messageSelector,
            ServerSessionPool sessionPool, int maxMessages) throws JMSException {
        // Delegates only. Durable subscription handling is done by ConnectionImpl.
        return super.createDurableConnectionConsumer
                (topic, subscriptionName, messageSelector,
                sessionPool, maxMessages);
    }
    
    /**
     * creates a TopicSession with the specified transaction and
     * acknowledgement mode.
     *
     * @param transacted  indicates whether the session is transacted
     * @param acknowledgeMode indicates whether the consumer or the client
     *                        will acknowledge any messages it receives;
     *                        ignored if the session is transacted.
     * @return a session instance
     */
    public TopicSession createTopicSession(boolean transacted,
            int acknowledgeMode) throws JMSException {
        // The cast requires ConnectionImpl.createSession to return a TopicSession here. Anything
        // else fails with ClassCastException.
        return (TopicSession)super.createSession(transacted, acknowledgeMode);
    }
}
