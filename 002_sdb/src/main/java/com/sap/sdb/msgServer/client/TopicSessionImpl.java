/*
 * Topic-specific session that creates publishers, durable and plain subscribers, temporary topics
 * and browsers, mostly by delegating to SessionImpl. Plain subscribers are built here. After the
 * connection, session and temporary-topic checks, the subscriber is constructed, which registers
 * it with the server, and it is then added to the session's consumers. Browsers need an open
 * session and a started connection.
 */
package com.sap.sdb.msgServer.client;

import javax.jms.JMSException;
import javax.jms.TemporaryTopic;
import javax.jms.Topic;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

public class TopicSessionImpl extends SessionImpl implements TopicSession
{
  /**
   *  Constructor method
   */
  public TopicSessionImpl(ConnectionImpl conn, boolean isTransacted, int acknowledge)
                                                               throws JMSException {
    super(conn, isTransacted, false, acknowledge);
  }

  /**
   *  Interface TopicSession
   */
  public TopicSubscriber createDurableSubscriber(Topic topic, String name) throws JMSException {
    // An empty selector and noLocal false are the defaults, so messages published on this
    // connection are not filtered out.
    return super.createDurableSubscriber(topic, name, "", false);
  }

  public TopicSubscriber createDurableSubscriber(Topic topic, String name,
                                                 String selector, boolean noLocal)
                                                                throws JMSException {
    return super.createDurableSubscriber(topic, name, selector, noLocal);
  }

  public TopicPublisher createPublisher(Topic topic) throws JMSException {
    return super.createPublisher(topic);
  }

  public TopicSubscriber createSubscriber(Topic topic) throws JMSException {
    return createSubscriber(topic, "", false);
  }

  public TopicSubscriber createSubscriber(Topic topic, String selector, boolean noLocal)
                                                                    throws JMSException {
    TopicSubscriberImpl subcriber;

    checkConnectionState();
    checkSessionState();
    // Only temporary topics are checked for existence; a named topic is passed on as is.
    if (topic instanceof TemporaryTopic)
    {
      checkTempTopicExists(topic);
    }
    // The subscriber is non-durable: the durable flag is false and the subscription name is empty.
    subcriber = new TopicSubscriberImpl(topic, this, false, "", selector, noLocal);

    // Registering lets the session track the consumer; the subscriber was already announced to the
    // server by its constructor.
    addMessageConsumer(subcriber);

    return subcriber;
  }

  public TemporaryTopic createTemporaryTopic() throws JMSException {
    return super.createTemporaryTopic();
  }

  public Topic createTopic(String topicName) throws JMSException {
    return super.createTopic(topicName);
  }

  public void unsubscribe(String name) throws JMSException {
    super.unsubscribe(name);
  }

  /**
   *  Topic browsers
   */
  public TopicBrowserImpl createBrowser(Topic topic) throws JMSException {
    return createBrowser(topic, "");
  }

  public TopicBrowserImpl createBrowser(Topic topic, String messageSelector) throws JMSException
  {
    //throws IllegalStateException, if session is closed,connection is lost
    checkSessionState();

    if (getIsClosed())
      throw new javax.jms.IllegalStateException("TopicSessionImpl.createBrowser: Session is closed");

    // A browser needs a live, started connection; on a missing or stopped one this fails with a
    // plain JMSException rather than an IllegalStateException.
    if (getConnection() == null)
      throw new JMSException("No connection available");

    if (!getConnection().isStarted())
      throw new JMSException("Connection is not started");

    return new TopicBrowserImpl(topic, this, messageSelector);
  }
}
