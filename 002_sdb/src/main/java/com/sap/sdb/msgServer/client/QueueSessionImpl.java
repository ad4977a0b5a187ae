/*
 * Queue-only session on top of SessionImpl, built with a fixed true flag. Most methods forward to
 * the general SessionImpl versions, while receiver creation is done here. A receiver asks the
 * server for a consumer id while it is being built. It is added to the session's consumer list
 * only after that request succeeds.
 */
package com.sap.sdb.msgServer.client;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.TemporaryQueue;

public class QueueSessionImpl extends SessionImpl implements QueueSession {
	public QueueSessionImpl(ConnectionImpl prmConnection, boolean prmTransacted, int prmAckMode) throws JMSException {
		super(prmConnection, prmTransacted, true, prmAckMode);
	}
	/* (non-Javadoc)
	 * @see javax.jms.QueueSession#createBrowser(javax.jms.Queue)
	 */
	public QueueBrowser createBrowser(Queue queue) throws JMSException {
		// An empty selector is passed when the caller gives none.
		return super.createBrowser(queue, "");
	}

	/* (non-Javadoc)
	 * @see javax.jms.QueueSession#createBrowser(javax.jms.Queue, java.lang.String)
	 */
	public QueueBrowser createBrowser(Queue queue, String s) throws JMSException {
		return super.createBrowser(queue, s);
	}

	/* (non-Javadoc)
	 * @see javax.jms.QueueSession#createQueue(java.lang.String)
	 */
	public Queue createQueue(String s) throws JMSException {
		return super.createQueue(s);
	}

	/* (non-Javadoc)
	 * @see javax.jms.QueueSession#createReceiver(javax.jms.Queue)
	 */
	public QueueReceiver createReceiver(Queue queue) throws JMSException {
		// Goes through the two-argument overload so that the session-state and temporary-queue
		// checks also apply when there is no selector.
		return createReceiver(queue, "");
	}

	/* (non-Javadoc)
	 * @see javax.jms.QueueSession#createReceiver(javax.jms.Queue, java.lang.String)
	 */
	public QueueReceiver createReceiver(Queue queue, String msgSelector) throws JMSException {
		checkSessionState();
		if (queue instanceof TemporaryQueue){
			// A temporary queue must still be known to the connection, and one it no longer holds
			// is rejected before any server request.
			if (getConnection().getTemporaryQueue(queue) == null)
				throw new JMSException("Temporary Queue"+ queue.getQueueName() + " does not exits.");
		}
		QueueReceiverImpl qr = new com.sap.sdb.msgServer.client.QueueReceiverImpl(queue, this, msgSelector);
		// add this consumer to the consumer list
		addMessageConsumer(qr);
		return qr;
	}

	/* (non-Javadoc)
	 * @see javax.jms.QueueSession#createSender(javax.jms.Queue)
	 */
	public QueueSender createSender(Queue queue) throws JMSException {
		return super.createSender(queue);
	}

	/* (non-Javadoc)
	 * @see javax.jms.QueueSession#createTemporaryQueue()
	 */
	public TemporaryQueue createTemporaryQueue() throws JMSException {
		return super.createTemporaryQueue();
	}

}
