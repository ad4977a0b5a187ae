/*
 * Queue destination whose name is kept by DestinationImpl and which can be written to and rebuilt
 * from the Message Server's streams.
 */
package com.sap.sdb.msgServer.client;

import com.sap.sdb.msgServer.util.ReceiveStream;
import com.sap.sdb.msgServer.util.SendStream;

import java.io.IOException;
import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.Queue;

public class QueueImpl extends DestinationImpl implements Queue, Serializable {
	
	QueueImpl() {
	}
	
	public QueueImpl(String name) {
		super(name);
	}

	public String getQueueName() throws JMSException {
		return getDestinationName();
	}

	public static DestinationImpl readFromStream(ReceiveStream prmStream) throws IOException {
		// The no-argument constructor leaves the name unset so that deserialize can fill it from
		// the stream.
		QueueImpl result = new QueueImpl();
		result.deserialize(prmStream);
		return result;
	}
	public void writeToStream(SendStream prmStream) throws IOException {
		serialize(prmStream, 1);
	}

}
