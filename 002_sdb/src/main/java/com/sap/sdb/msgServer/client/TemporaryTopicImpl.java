package com.sap.sdb.msgServer.client;

import com.sap.sdb.msgServer.util.ReceiveStream;
import com.sap.sdb.msgServer.util.SendStream;

import java.io.IOException;
import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.TemporaryTopic;

/**
 * Implementation of the TemporaryTopic interface.
 */

public class TemporaryTopicImpl extends TopicImpl 
        implements TemporaryTopic, Serializable {
    
    // ------------
    // -- fields --
    // ------------
    
    /** the connection of this temporary topic */
    private transient ConnectionImpl myConnection;
    
    // ------------------
    // -- constructors --
    // ------------------
    
    // used in readFromStream() - so it will not do anything
    private TemporaryTopicImpl() {
        myConnection = null;
    }
    
    /**
     * The name comes from ClientOID, so it is unique only within this client.
     */
    public TemporaryTopicImpl(ConnectionImpl aConnection) {
        // use a client-unique id to identify the temporary topic
        super(new Long( ClientOID.getNext() ).toString());
        myConnection = aConnection;
    }
    
    // ----------------------------
    // -- TemporaryTopic methods --
    // ----------------------------
    
    /**
     * removes the temporary topic from its connection.
     */
    public void delete() throws JMSException {
        // myConnection is transient and stays null when built by readFromStream or
        // deserialization. Such instances throw here rather than remove anything.
        if (myConnection != null)
            myConnection.removeTemporaryTopic(this);
        else
            throw new JMSException("TemporaryTopic " +
                    getDestinationName() + " cannot be deleted " +
                    "after serialization");
    }
    
    // -----------------
    // -- message API --
    // -----------------
    
    public static DestinationImpl readFromStream(ReceiveStream in)
            throws IOException {
        // The private constructor leaves the connection null. Only the destination data is
        // restored by deserialize.
        TemporaryTopicImpl tempTopicObj = new TemporaryTopicImpl();
        tempTopicObj.deserialize(in);
        return tempTopicObj;
    }
    
    public void writeToStream(SendStream out) throws IOException {
        // Tag 4 marks a temporary topic in the stream. It differs from 2 (TopicImpl) and 3
        // (TemporaryQueueImpl).
        serialize(out, 4);
    }
} //TemporaryTopicImpl
