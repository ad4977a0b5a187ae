/*
 * Represents a temporary queue that belongs to the connection that created it, named with a
 * client-unique number from ClientOID. delete hands the queue back to that connection for removal.
 * The connection field is transient and the stream reader leaves it null, so a copy made by Java
 * serialization or by readFromStream cannot be deleted.
 */
package com.sap.sdb.msgServer.client;

import com.sap.sdb.msgServer.util.ReceiveStream;
import com.sap.sdb.msgServer.util.SendStream;

import java.io.IOException;
import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.TemporaryQueue;

public class TemporaryQueueImpl extends QueueImpl implements TemporaryQueue,
        Serializable {

    // ------------
    // -- fields --
    // ------------

    /** the connection of this temporary queue */
    private transient ConnectionImpl myConnection;

    // ------------------
    // -- constructors --
    // ------------------

    // used in readFromStream() - so it will not do anything
    private TemporaryQueueImpl() {
        myConnection = null;
    }

    public TemporaryQueueImpl(ConnectionImpl aConnection) {
        // use a client-unique id to identify the temporary queue
        super(new Long(ClientOID.getNext()).toString());
        myConnection = aConnection;
    }

    public void delete() throws JMSException {
        if (myConnection != null) {
            myConnection.removeTemporaryQueue(this);
        } else {
            throw new JMSException("TemporaryQueue " + getDestinationName()
                    + " cannot be deleted after serialization");
        }
    }

    // -----------------
    // -- message API --
    // -----------------

    public static DestinationImpl readFromStream(ReceiveStream in)
            throws IOException {
        // The private constructor leaves the connection null, and deserialize fills the other
        // fields from the stream.
        TemporaryQueueImpl tempQueueObj = new TemporaryQueueImpl();
        tempQueueObj.deserialize(in);
        return tempQueueObj;
    }

    public void writeToStream(SendStream out) throws IOException {
        serialize(out, 3);
    }
} //TemporaryQueueImpl
