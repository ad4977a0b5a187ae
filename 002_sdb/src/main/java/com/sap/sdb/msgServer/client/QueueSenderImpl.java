/*
 * Sends a session's messages to one fixed queue; the queue-typed send methods cast the queue and
 * hand it to MessageProducerImpl's Destination-based send methods.
 */
package com.sap.sdb.msgServer.client;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueSender;

public class QueueSenderImpl extends MessageProducerImpl implements QueueSender {

  public QueueSenderImpl(Queue queue, SessionImpl session) {
    super(session);
    this.myQueue = queue;
  }

  public Queue getQueue() throws JMSException {
    return myQueue;
  }

  public void send(Queue queue, Message message) throws JMSException {
    // The cast selects the Destination overload; without it the call would resolve to this method
    // again.
    send((javax.jms.Destination) queue, message);
  }

  public void send(Queue queue, Message message, int deliveryMode, int priority, long timeToLive)
    throws JMSException {
    send((javax.jms.Destination) queue, message, deliveryMode, priority, timeToLive);
  }
}
