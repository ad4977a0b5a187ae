/*
 * Shared sending logic for queue senders and topic publishers. Producer defaults for delivery
 * mode, priority and time to live are checked when set and filled into the shorter send overloads,
 * which all end in the five-argument send. It validates, writes the values onto the message, and
 * publishInternal stamps destination, timestamp and expiration before handing the message to the
 * network handler inside the session's current transaction.
 */
package com.sap.sdb.msgServer.client;

import com.sap.sdb.msgServer.util.DeliveryModeImpl;
import com.sap.sdb.msgServer.util.MessageNotification;
import com.sap.sdb.msgServer.util.NotificationException;

import java.io.IOException;

import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Topic;

/**
 * Base of topic publishers and queue senders: sends each message to the server, which answers
 * once it has stored it.
 */
public abstract class MessageProducerImpl implements MessageProducer {

  protected SessionImpl mySession;
  /**
   * Subclasses set at most one of these; getDestination prefers the topic when both are set.
   */
  protected Topic myTopic = null;
  protected Queue myQueue = null;
  private int myDeliveryMode = DeliveryMode.PERSISTENT;
  private int myPriority = Message.DEFAULT_PRIORITY;
  private long myTimeToLive = Message.DEFAULT_TIME_TO_LIVE;
  private boolean myDisableMessageID = false;
  private boolean myDisableMessageTimestamp = false;

  protected MessageProducerImpl(SessionImpl session) {
    mySession = session;
  }

  public Destination getDestination() throws JMSException {
    return (myTopic != null) ? (Destination) myTopic : myQueue;
  }

  public void setDisableMessageID(boolean value) throws JMSException {
    myDisableMessageID = value;
  }

  public boolean getDisableMessageID() throws JMSException {
    return myDisableMessageID;
  }

  public void setDisableMessageTimestamp(boolean value) throws JMSException {
    myDisableMessageTimestamp = value;
  }

  public boolean getDisableMessageTimestamp() throws JMSException {
    return myDisableMessageTimestamp;
  }

  public void setDeliveryMode(int deliveryMode) throws JMSException {
    DeliveryModeImpl.checkModeThrowJMSException(deliveryMode);
    myDeliveryMode = deliveryMode;
  }

  public int getDeliveryMode() throws JMSException {
    return myDeliveryMode;
  }

  public void setPriority(int priority) throws JMSException {
    checkPriority(priority);
    myPriority = priority;
  }

  public int getPriority() throws JMSException {
    return myPriority;
  }

  public void setTimeToLive(long timeToLive) throws JMSException {
    checkTimeToLive(timeToLive);
    myTimeToLive = timeToLive;
  }

  public long getTimeToLive() throws JMSException {
    return myTimeToLive;
  }

  public void close() throws JMSException {
    mySession.removeMessageProducer(this);
  }

  public void send(Message message) throws JMSException {
    send(getDestination(), message, getDeliveryMode(), getPriority(), getTimeToLive());
  }

  public void send(Message message, int deliveryMode, int priority, long timeToLive) throws JMSException {
    send(getDestination(), message, deliveryMode, priority, timeToLive);
  }

  public void send(Destination destination, Message message) throws JMSException {
    send(destination, message, getDeliveryMode(), getPriority(), getTimeToLive());
  }

  /**
   * All three checks run before the message is changed, so invalid arguments leave it untouched;
   * the message must be a MessageImpl or the casts below fail.
   */
  public void send(Destination destination, Message message, int deliveryMode, int priority, long timeToLive)
      throws JMSException {
    checkPriority(priority);
    checkTimeToLive(timeToLive);
    DeliveryModeImpl.checkModeThrowJMSException(deliveryMode);
    message.setJMSDeliveryMode(deliveryMode);
    message.setJMSPriority(priority);
    ((MessageImpl) message).setMessageTimeToLive(timeToLive);
    publishInternal((MessageImpl) message, destination);
  }

  /**
   * Valid JMS priorities are 0 to 9 inclusive.
   */
  protected void checkPriority(int priority) throws JMSException {
    if (priority < 0 || priority > 9) {
      throw new JMSException("invalid priority: " + priority);
    }
  }

  /**
   * Zero is allowed and means the message never expires, as publishInternal turns it into
   * expiration 0.
   */
  protected void checkTimeToLive(long timeToLive) throws JMSException {
    if (timeToLive < 0) {
      throw new JMSException("invalid time to live: " + timeToLive);
    }
  }

  /**
   * Stamps the message and sends it; in a transacted session the server keeps it until commit.
   */
  protected void publishInternal(MessageImpl message, Destination destination) throws JMSException {
    // Checks the session before anything is stamped on the message.
    mySession.checkSessionClosed();
    if (destination == null) {
      throw new InvalidDestinationException("no destination");
    }
    message.setJMSDestination(destination);
    long now = System.currentTimeMillis();
    message.setJMSTimestamp(now);
    long timeToLive = message.getMessageTimeToLive();
    // With time to live 60000 and now 1000 the expiration is 61000; time to live 0 leaves
    // expiration 0.
    message.setJMSExpiration(timeToLive > 0 ? now + timeToLive : 0);
    // Counted before the send, so the count is already raised if the send below fails.
    mySession.incrSentTransactionMsg(message.getJMSDeliveryMode());
    try {
      // Prepares the message before it is wrapped; the transaction ID ties the send to the
      // session's current transaction.
      message.initSendToServer();
      mySession.getNetworkHandler().requestOK(new MessageNotification(message, mySession.getTransactionID()));
    } catch (IOException ex) {
      throw new JMSException("Unable to send a message to the server: " + ex);
    } catch (NotificationException ex) {
      throw new JMSException("Unable to send a message to the server: " + ex);
    } catch (InterruptedException ex) {
      throw new JMSException("Unable to send a message to the server: " + ex);
    }
  }
}
