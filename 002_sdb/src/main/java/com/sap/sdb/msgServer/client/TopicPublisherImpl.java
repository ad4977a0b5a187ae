/*
 * Sends messages to a topic for a session: each publish variant stamps the message with a delivery
 * mode, priority and time to live, then hands it with the target topic to the inherited
 * publishInternal. The forms without these values take them from the producer's current settings.
 * The five-argument forms validate the caller's values first. Forms without a topic argument use
 * the topic fixed at construction.
 */
package com.sap.sdb.msgServer.client;

import com.sap.sdb.msgServer.util.DeliveryModeImpl;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Topic;
import javax.jms.TopicPublisher;

public class TopicPublisherImpl extends MessageProducerImpl implements TopicPublisher {

  /**
   *  Constructor methods
   */
  public TopicPublisherImpl(Topic topic, SessionImpl session) {
    super(session);
    this.myTopic = topic;
  }

  /**
   *  Interface TopicPublisher
   */
  public Topic getTopic() throws JMSException {
    return myTopic;
  }

  /**
   * The message must be a MessageImpl, because the time to live is set through that class and
   * publishInternal takes it.
   */
  public void publish(Message message) throws JMSException {
    message.setJMSDeliveryMode(getDeliveryMode());
    message.setJMSPriority(getPriority());
    ((MessageImpl)message).setMessageTimeToLive(getTimeToLive());
    publishInternal((MessageImpl)message, myTopic);
  }

  public void publish(Message message, int deliveryMode, int priority, long timeToLive)
    throws JMSException {
    // All three values are checked before any is written, so a rejected argument leaves the
    // message unchanged.
    checkPriority(priority);
    checkTimeToLive(timeToLive);
    DeliveryModeImpl.checkModeThrowJMSException(deliveryMode);

    message.setJMSDeliveryMode(deliveryMode);
    message.setJMSPriority(priority);
    ((MessageImpl)message).setMessageTimeToLive(timeToLive);

    publishInternal((MessageImpl)message, myTopic);
  }

  public void publish(Topic topic, Message message) throws JMSException {
    message.setJMSDeliveryMode(getDeliveryMode());
    message.setJMSPriority(getPriority());
    ((MessageImpl)message).setMessageTimeToLive(getTimeToLive());

    publishInternal((MessageImpl)message, topic);
  }

  public void publish(Topic topic, Message message, int deliveryMode, int priority, long timeToLive)
    throws JMSException {
    checkPriority(priority);
    checkTimeToLive(timeToLive);
    DeliveryModeImpl.checkModeThrowJMSException(deliveryMode);

    message.setJMSDeliveryMode(deliveryMode);
    message.setJMSPriority(priority);
    ((MessageImpl)message).setMessageTimeToLive(timeToLive);

    publishInternal((MessageImpl)message, topic);
  }

}
