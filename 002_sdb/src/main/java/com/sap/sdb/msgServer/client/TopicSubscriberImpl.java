/*
 * Topic consumer that records its topic, durability, subscription name and noLocal flag, and asks
 * the server for a consumer id while it is being constructed. The session reads these values back
 * through the protected getters.
 */
package com.sap.sdb.msgServer.client;

import com.sap.sdb.msgServer.util.ActivateAdminNotification;
import com.sap.sdb.msgServer.util.NotificationException;

import javax.jms.JMSException;
import javax.jms.Topic;
import javax.jms.TopicSubscriber;

public class TopicSubscriberImpl extends MessageConsumerImpl implements TopicSubscriber
{
  private Topic  myTopic;
  private boolean myNoLocal = false;

  /**
   *  Constructor methods
   */
  public TopicSubscriberImpl(javax.jms.Topic topic, SessionImpl sess, boolean durable,
      String subscription, String msgSelector, boolean noLocal)
                                                   throws JMSException {
    super(sess, msgSelector);

    this.myTopic = topic;
    myIsDurable=durable;
    mySubscription=subscription;
    myNoLocal = noLocal;

    // The request carries the topic name, subscription, client id, selector, durability, noLocal
    // and whether the connection is already started.
    ActivateAdminNotification req = new ActivateAdminNotification(topic.getTopicName(),
                  subscription, sess.getNetworkHandler().getClientID(), null, getID(),
                  false, durable, myServerSideConsumerID, msgSelector,
                  sess.getConnection().isStarted(), myNoLocal );
    try
    {
      // The id returned by the server is kept as the server-side consumer id; a
      // NotificationException becomes a JMSException, so no subscriber is created.
      myServerSideConsumerID = mySession.getNetworkHandler().requestID(req);
    }
    catch (NotificationException ne) {
      throw new JMSException("Unable to get a consumer id for topic subscriber from the server: "+ne);
    }
  }

  /**
   *  Interface TopicSubscriber
   */

  public boolean getNoLocal() throws JMSException {
    return myNoLocal;
  }
  public javax.jms.Topic getTopic() throws JMSException {
    return myTopic;
  }

  /**
   *  Methods used by the session
   */
  protected String getName() throws JMSException
  {
      return myTopic.getTopicName();
  }

  protected boolean getIsDurable() {
    return myIsDurable;
  }

  protected String getDurableSubscription() {
    return mySubscription;
  }

  protected int getType() {
    return 1;
  }
}
