/*
 * Names a topic destination, keeping the name in DestinationImpl, and reads and writes itself
 * through the message streams.
 */
package com.sap.sdb.msgServer.client;

import com.sap.sdb.msgServer.util.ReceiveStream;
import com.sap.sdb.msgServer.util.SendStream;

import java.io.IOException;
import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.Topic;

/**
 * Implementation of the Topic interface.
 */

public class TopicImpl extends DestinationImpl implements Topic,
        Serializable {
    /**
     * Left empty for readFromStream, where deserialize fills in the name.
     */
    TopicImpl() {
    }
    
    /**
     * The given name becomes the destination name that getTopicName returns.
     */
    public TopicImpl(String name) {
        super(name);
    }
    
    // -------------------
    // -- topic methods --
    // -------------------
    /**
     * get the topics name.
     *
     * @return the topic name
     */
    public String getTopicName() throws JMSException {
        return getDestinationName();
    }

    // -----------------
    // -- message API --
    // -----------------
    
    public static DestinationImpl readFromStream(ReceiveStream in)
            throws IOException {
        TopicImpl topicObj = new TopicImpl();
        topicObj.deserialize(in);
        return topicObj;
    }
    
    public void writeToStream(SendStream out) throws IOException {
        serialize(out, 2);
    }
} //TopicImpl
