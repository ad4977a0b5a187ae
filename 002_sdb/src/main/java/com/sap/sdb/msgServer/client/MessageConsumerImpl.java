package com.sap.sdb.msgServer.client;

import com.sap.sdb.msgServer.util.ActivateAdminNotification;
import com.sap.sdb.msgServer.util.DeactivateAdminNotification;
import com.sap.sdb.msgServer.util.MessageNotification;
import com.sap.sdb.msgServer.util.NotificationException;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;

/**
 * Base of queue receivers and topic subscribers. The server knows the consumer under
 * myServerSideConsumerID; messages for its listener arrive through the session queue, synchronous
 * receives ask the server for one message.
 */
public abstract class MessageConsumerImpl implements MessageConsumer {

  private static int s_lastID = 0;

  protected SessionImpl mySession;
  protected long myServerSideConsumerID = -1;
  protected boolean myIsDurable = false;
  protected String mySubscription = "";
  private String myMsgSelector;
  private MessageListener myListener = null;
  private boolean myIsRegisteredAsync = false;
  private Integer myID;

  protected MessageConsumerImpl(SessionImpl session, String msgSelector) throws JMSException {
    mySession = session;
    myMsgSelector = msgSelector;
    synchronized (MessageConsumerImpl.class) {
      myID = new Integer(++s_lastID);
    }
  }

  protected abstract String getName() throws JMSException;

  protected abstract int getType();

  public Integer getID() {
    return myID;
  }

  public String getMessageSelector() throws JMSException {
    return myMsgSelector;
  }

  public MessageListener getMessageListener() throws JMSException {
    return myListener;
  }

  public void setMessageListener(MessageListener listener) throws JMSException {
    myListener = listener;
    if (listener != null && mySession.getConnection().isStarted()) {
      mySession.startAsyncListening();
      registerAsyncConsumer();
    }
  }

  public Message receive() throws JMSException {
    return receive(0, false);
  }

  public Message receive(long timeout) throws JMSException {
    return receive(timeout, false);
  }

  public Message receiveNoWait() throws JMSException {
    return receive(0, true);
  }

  private Message receive(long timeout, boolean noWait) throws JMSException {
    mySession.checkSessionState();
    MessageNotification notification = mySession.getNetworkHandler().getAMessage(getName(), getType(),
        timeout, noWait, myServerSideConsumerID);
    if (notification == null || notification.getMessage() == null) {
      return null;
    }
    MessageImpl msg = notification.getMessage();
    msg.prepareForClient();
    mySession.acknowledgeReceivedMsg(notification);
    return msg;
  }

  public void close() throws JMSException {
    unregisterConsumer(true);
    mySession.removeMessageConsumer(getID());
  }

  /**
   * A consumer with a listener that is not delivering yet has to be activated when its
   * session starts listening.
   */
  boolean activateOnServerAtSessionRestart() throws JMSException {
    return myListener != null && !myIsRegisteredAsync;
  }

  /**
   * Tells the server to deliver this consumer's messages to the session queue.
   */
  void registerAsyncConsumer() throws JMSException {
    ActivateAdminNotification req = new ActivateAdminNotification(getName(), mySubscription,
        mySession.getNetworkHandler().getClientID(), mySession.getQueueID(), getID(),
        getType() == 0, myIsDurable, myServerSideConsumerID, myMsgSelector, true, false);
    try {
      mySession.getNetworkHandler().requestID(req);
    } catch (NotificationException ne) {
      throw new JMSException("Unable to activate the consumer on the server: " + ne);
    }
    myIsRegisteredAsync = true;
  }

  /**
   * Holds back the delivery to the listener of this consumer; with remove the consumer is
   * given back to the server, which deletes it unless it is durable.
   */
  void unregisterConsumer(boolean remove) throws JMSException {
    myIsRegisteredAsync = false;
    request(new DeactivateAdminNotification(remove ? 0 : 2, "", remove && !myIsDurable, myServerSideConsumerID));
  }

  void unsubscribeDurableConsumer() throws JMSException {
    request(new DeactivateAdminNotification(1, "", true, myServerSideConsumerID));
    mySession.removeMessageConsumer(getID());
  }

  private void request(DeactivateAdminNotification req) throws JMSException {
    try {
      mySession.getNetworkHandler().requestOK(req);
    } catch (NotificationException ne) {
      throw new JMSException("Unable to deactivate the consumer on the server: " + ne);
    } catch (InterruptedException ie) {
      throw new JMSException("Unable to deactivate the consumer on the server: " + ie);
    }
  }
}
