package com.sap.sdb.msgServer.client;

import com.sap.sdb.msgServer.util.ActivateAdminNotification;
import com.sap.sdb.msgServer.util.NotificationException;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueReceiver;

public class QueueReceiverImpl extends MessageConsumerImpl implements QueueReceiver {
	
	private Queue myQueue;

	/**
	 * create a new consumer by getting the id of this consumer from the Message Server
	 *
	 * @param prmQueue the destination
	 * @param prmSession the session this consumer belongs to
	 */
	public QueueReceiverImpl(Queue prmQueue, SessionImpl prmSession, String msgSelector) throws JMSException {
		// The superclass must be set up first, because getID() and mySession below come from
		// MessageConsumerImpl.
		super(prmSession, msgSelector);
		// The notification records whether the connection was already started when this receiver
		// was created.
		ActivateAdminNotification admin = new  ActivateAdminNotification(prmQueue.getQueueName(),
			"",
			prmSession.getNetworkHandler().getClientID(),
			null,
			getID(),
			true,
			false,
			myServerSideConsumerID,
            msgSelector,
            prmSession.getConnection().isStarted(),
            false);
		// A NotificationException is rethrown as a JMSException. The constructor then aborts
		// before myQueue is assigned.
		try {
			// request an id from the Message Server
			myServerSideConsumerID = mySession.getNetworkHandler().requestID(admin);
		} catch (NotificationException ne) {
			throw new JMSException("Unable to get a consumer id for queue receiver from the server: "+ne);
		}	
		myQueue = prmQueue;
	}

	public Queue getQueue() throws JMSException {
		return myQueue;
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.msgServer.client.MessageConsumerImpl#getName()
	 */
	protected String getName() throws JMSException {
		return myQueue.getQueueName();
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.msgServer.client.MessageConsumerImpl#getType()
	 */
	protected int getType() {
		return 0;
	}

}
