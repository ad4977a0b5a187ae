package com.sap.sdb.msgServer.client;

import com.sap.sdb.msgServer.util.AckOneMessageByClientNotification;
import com.sap.sdb.msgServer.util.ClientEndTransNotification;
import com.sap.sdb.msgServer.util.MessageNotification;
import com.sap.sdb.msgServer.util.NotificationException;
import com.sap.sdb.msgServer.util.SendOrderKey;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.jms.BytesMessage;
import javax.jms.Destination;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueSender;
import javax.jms.Session;
import javax.jms.StreamMessage;
import javax.jms.TemporaryQueue;
import javax.jms.TemporaryTopic;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicPublisher;
import javax.jms.TopicSubscriber;

public class SessionImpl implements Session {
/**
 *	ConnectionImpl object this SessionImpl is related to
 */
private ConnectionImpl myConnection;

/**
 *	True if the session was created as transacted.
 */
private boolean 	myIsTransacted;

/**
 *	Defines when messages are acknowledged to the server.
 *  Allowed values are Session.AUTO_ACKNOWLEDGE, Session.CLIENT_ACKNOWLEDGE
 *  and Session.DUPS_OK_ACKNOWLEDGE; any other value is mapped to AUTO_ACKNOWLEDGE.
 */
private int 		myAcknowledgeMode;

/**
 *	Indicates, that this Session is a QueueSession.
 */
private boolean		myIAmAQueueSession;

/**
 *	True when this Session is closed.
 */
private boolean		myIsClosed;

/**
 *	Identification of this Session's producers thread.
 */
private Thread		myProducerThread;

/**
 *  This ReceiverThread is to invoke MessageListeners Thread (asynchronously).
 */
private SessionThread	myReceiverThread;

/**
 *	table is to store all message consumers. There can be more than one consumer,
 *  the wokflow is that one ReceiverThread checks if any consumer is triggered
 *  (extracted message can be assigned to client application).
 *  Key is the clientGUID (Integer) of consumer.
 */
private Hashtable	myConsumers; 
 
/**
 *	table is to store all DURABLE message consumers. Key is the name of the 
 *  consumer
 */
private Hashtable	myDurableConsumers;

/**
 *	Vector is to hold the MessageProducer objects of this session.
 *  The entries are objects of type MessageProducerImpl
 */
private Vector		myProducers; 

/**
 *	if the session is neither transacted nor client acknowledged, there is no need
 *  for TransactionNotifications, an AckOneMessageByClientNotification per message
 *  is sufficient. This vector pools these notifications to avoid garbage.
 */
private Vector 			myFreeAutoAckByClientNot;

/**
 *	Notification, where the received messages are taken over (for tx)
 */
private ClientEndTransNotification myCurrentTransNotification;

/**
 *	Notification, to allow thread 2 (myProducerThread) to write to the second Notification, 
 *  while thread 1 is sending the Notification just full.
 */
private Object		 		myTransSynchronizeSection;

/**
 *	Synchronization for commit / rollback, because we allow at the moment only one commit / rollback
 *  to get the sent/received messages worked on.
 */
private Object				myCommitRollbSynchronizeSection;

/**
 *	First of the two alternating end of transaction notifications.
 */
private ClientEndTransNotification  myEndTransNotification1;
/**
 *	Second of the two alternating end of transaction notifications.
 */
private ClientEndTransNotification  myEndTransNotification2;

/**
 *	Transaction id used when the session is not transacted.
 */
public static final int NIL_TRANS_ID = -1;

/**
 * c-tor uses the Connection to get things.
 * SessionThread body gets started in the method 
 * <code>startAsyncListening()</code> if necessary.
 * myReceiverThread is set to null so that method does not cause
 * exceptions.
 * @param connection ConnectionImpl object the Session is related to
 * @param transacted set isTransacted attribute, if *true* is given, all sent 
 * messages are buffered at client side until <code>commit</code> or 
 * <code>rollback</code> is called.
 * @param isQueueSession marks this Session as QueueSession
 * @param acknowledgeMode only *Session.AUTO_ACKNOWLEDGE*, 
 * *Session.CLIENT_ACKNOWLEDGE* and *Session.DUPS_OK_ACKNOWLEDGE* is allowed.
 */
public SessionImpl(ConnectionImpl connection, 
			boolean transacted,
			boolean isQueueSession, 
			int acknowledgeMode) throws JMSException {

	myConnection = connection;
	myIsTransacted = transacted;
	
	// assume if not proper specified, use AUTO_ACKNOWLEDGE
	myAcknowledgeMode = 
		(acknowledgeMode == Session.CLIENT_ACKNOWLEDGE ||
		 acknowledgeMode == Session.DUPS_OK_ACKNOWLEDGE) ? 
			acknowledgeMode : Session.AUTO_ACKNOWLEDGE;
	myIAmAQueueSession = isQueueSession;
	
	myIsClosed = false;
	myProducerThread = null;
	myReceiverThread = null;
	
	// The same initial capacity sizes the tables, the vectors and both transaction notifications.
	int InitialCapacity = 100;
	
	// allocate the vectors and tables according to the initial capacity
	myConsumers = new Hashtable(InitialCapacity);
	myDurableConsumers = new Hashtable(InitialCapacity);
	myProducers = new Vector(InitialCapacity);
	
	
	// The two alternating end of transaction notifications exist only in the modes where
	// isTransactedMsgReceive() is true. The per-message acknowledge pool exists only in the other
	// mode. The raw acknowledgeMode is safe to test here because the mapping above keeps
	// CLIENT_ACKNOWLEDGE unchanged.
	if (transacted || acknowledgeMode == Session.CLIENT_ACKNOWLEDGE) {
		myFreeAutoAckByClientNot = null;
		myEndTransNotification1 = new ClientEndTransNotification(InitialCapacity);
		myEndTransNotification2 = new ClientEndTransNotification(InitialCapacity);
		// myCurrentTransNotification must be set before initNewTransaction() below, which
		// initializes it.
		myCurrentTransNotification = myEndTransNotification1;
		myTransSynchronizeSection = new Object();
		myCommitRollbSynchronizeSection = new Object();

		initNewTransaction();
		
	} else {
		// not transacted nor at last message end transaction necessary
		myFreeAutoAckByClientNot = new Vector(InitialCapacity);
		
		myEndTransNotification1 = null;
		myEndTransNotification2 = null;
		myCurrentTransNotification = null;
		myTransSynchronizeSection = null;
		myCommitRollbSynchronizeSection = null;
	}
	
	
}

/**
 * Stops the asynchronous consumption, rolls back a pending transaction
 * if messages are received transacted, and marks the session as closed.
 * @exception - JMSException if an error occur. 
 */
public void close() throws JMSException {
	
	// Consumption stops before the rollback, so no listener can record further received messages
	// into the notification being rolled back.
	stopAsyncConsumer(true);
	
	if (isTransactedMsgReceive()) {
		rollback();
	}
	
	// The closed flag is set last because rollback goes through checkSessionClosed, which would
	// throw once the session is marked closed.
	myIsClosed = true;
	
}

/**
 * The method commits the messages received and sent during the current 
 * transaction of this Session.
 * @exception - JMSException if an error occur. 
 */
public void commit() throws JMSException {
	
	// 1 = commit
	commitRollbackHandling(1);
	
}

/**
 * Create a BytesMessage object. 
 * @exception - JMSException if an error occur. 
 * @return a BytesMessage object
 */
public BytesMessage createBytesMessage() throws JMSException {
	
	checkSessionState();
	return (new BytesMessageImpl(ClientOID.getNext(), myIAmAQueueSession));
	
}
/**
 * Create a MapMessage object. 
 * @exception - JMSException if an error occur. 
 * @return a MapMessage object
 */
public MapMessage createMapMessage() throws JMSException {
	
	checkSessionState();
	return (new MapMessageImpl(ClientOID.getNext(), myIAmAQueueSession));
	
}
/**
 * Create a Message object. 
 * @exception - JMSException if an error occur. 
 * @return a Message object
 */
public Message createMessage() throws JMSException {
	
	checkSessionState();
	return (new MessageImpl(ClientOID.getNext(), myIAmAQueueSession));
	
}
/**
 * Create an ObjectMessage object. 
 * @exception - JMSException if an error occur. 
 * @return an ObjectMessage object
 */
public ObjectMessage createObjectMessage() throws JMSException {
	
	checkSessionState();
	return (new ObjectMessageImpl(ClientOID.getNext(), myIAmAQueueSession));
	
}
/**
 * Create an ObjectMessage object. 
 * @param obj - the object use to initialize this message.
 * @exception - JMSException if an error occur. 
 * @return an ObjectMessage object
 */
public ObjectMessage createObjectMessage(Serializable obj) throws JMSException {
	
	checkSessionState();
	ObjectMessageImpl aObj = new ObjectMessageImpl(ClientOID.getNext(), 
										myIAmAQueueSession);
	aObj.setObject(obj);
	return (aObj);
	
}
/**
 * Create a StreamMessage object. 
 * @exception - JMSException if an error occur. 
 * @return a StreamMessage object
 */
public StreamMessage createStreamMessage() throws JMSException {
	
	checkSessionState();
	return (new StreamMessageImpl(ClientOID.getNext(), myIAmAQueueSession));
	
}
/**
 * Create a Text Message object. 
 * @exception - JMSException if an error occur. 
 * @return a TextMessage object
 */
public TextMessage createTextMessage() throws JMSException {
	
	checkSessionState();
	return (new TextMessageImpl(ClientOID.getNext(), myIAmAQueueSession, ""));
	
}
/**
 * Create a Text Message object 
 * initialized with this given *String*.
 * @param text - the string used to initialize this message 
 * @exception - JMSException if an error occur. 
 * @return a TextMessage object
 */
public TextMessage createTextMessage(String text) throws JMSException {
	
	checkSessionState();
	return (new TextMessageImpl(ClientOID.getNext(), myIAmAQueueSession, text));
	
}
/**
 * Not supported; use the MessageListener of the MessageConsumer.
 */
public MessageListener getMessageListener() throws JMSException {

	checkSessionState();
	throw new UnsupportedOperationException("Method getMessageListener() not " +
			"supported by this JSM Server, use getMessageListener " +
			"from MessageConsumer.");
}
/**
 * Indicates whether the session is in transacted mode. 
 * @exception - JMSException if an error occur. 
 * @return true if the session is in transacted mode
 */
public boolean getTransacted() throws JMSException {
	
	checkSessionState();
	return myIsTransacted;
	
}
/**
 * Not implemented yet.
 */
public void recover() throws JMSException {
	
	checkSessionState();
	throw new UnsupportedOperationException("Method recover() not yet implemented.");
	
}
/**
 *	Rollback of current Session, only allowed if transacted
 */
public void rollback() throws JMSException {

	// A started connection only produces a warning through the exception listener. The rollback
	// still runs.
	if(this.myConnection.isStarted()) {
		ExceptionListener el = null;
		// If the listener cannot be fetched, this is logged and the rollback still goes on.
		try {	
			el = getConnection().getExceptionListener();
		}catch(JMSException jms) {
			jms.printStackTrace();
			getNetworkHandler().log("Unexpected exception in class SessionImpl/rollback: " + jms);	
		}
		if(el != null) {
			el.onException(new JMSException("Warning: Connection is not stopped."));
		}
	
	}
	// 0 = rollback
	commitRollbackHandling(0);
	
}
public void run() {
	
	throw new UnsupportedOperationException("Method run() not yet implemented.");
	
}

/**
 * Not supported; use the MessageListener of the MessageConsumer.
 */
public void setMessageListener(MessageListener listener) throws JMSException {

	// clients shall use MessageConsumer messageListener.
	throw new UnsupportedOperationException("Method setMessageListener() not " +
				"supported by this JSM Server, use setMessageListener " +
				"from MessageConsumer.");
	
}
/**
 * A message was received. To achieve maximum asynchronous behavior, we use 
 * transaction notifications - only wrap up the txs at transaction ends.
 * @param msg - the received message
 */
protected void acknowledgeReceivedMsg(MessageNotification msg)
							throws JMSException {
  
	if (isTransactedMsgReceive()) {
		
	   /* put message in end of transaction notification.
		*/
		acknowledgeReceivedTransactionMsg(msg);
		
	} else {
		// ok, have to acknowledge this immediately
		sendAutoAcknowledgeIfRequired(msg);
	}   
	
}

/**
 * Records a received message in the current end of transaction notification.
 * @param msg - the received message
 */
protected void acknowledgeReceivedTransactionMsg(MessageNotification msg) throws JMSException {

	//Add session to message
	msg.getMessage().setAcknowledgeSession(this);
	
	// create a key to find the sender (obj) of this message
	SendOrderKey aSendOrderKey = new SendOrderKey(msg.getMessage().getMessageID(),
											msg.getMessageConsumerInfo().getConsumerID(),
											msg.getMessage().isQueueMessage());
	// This lock orders the add against the swap in commitRollbackHandling, so every received
	// message lands in exactly one transaction.
	synchronized (myTransSynchronizeSection) {
		myCurrentTransNotification.addReceivedMessage(aSendOrderKey, msg.getMessage().getJMSDeliveryMode());
	}
  
}
/**
 * Adds a durable Consumer.
 * @param consumer - the durable Consumer that will be registered
 * @param subscriptionName the name of the durable Consumer that will be registered
 */
protected void addDurableMessageConsumer(MessageConsumerImpl consumer, String subscriptionName)
                   throws JMSException {

	
	// The exception is thrown only when the subscription name is registered and its consumer is
	// not closed yet.
	if (myDurableConsumers.get(subscriptionName) !=null &&
		myConsumers.get(((MessageConsumerImpl)myDurableConsumers.get(subscriptionName)).getID()) != null) {
			throw new JMSException("Durable subscription " +
								   subscriptionName + 
								   "already exists");
	}
 	
	// table is intended as a register in the case of closing the session
	myDurableConsumers.put(subscriptionName, consumer);
	
	// register it as a normal consumer
	addMessageConsumer(consumer);
	
}

/**
 * Adds a Consumer to the register of this authority.
 * @param consumer - the MessageConsumer that will be registered
 */
protected void addMessageConsumer(MessageConsumerImpl consumer) {

	myConsumers.put(consumer.getID(), consumer);
	
}

/**
 * Returns the number of subsribers to this Session
 * @return the number of subsribers to this Session
 */
protected int getMessageConsumerCount() {

	return(myConsumers.size());
	
}

/**
 * Adds a Producer to the register of this authority.
 * @param producer tha MessageProducer that will be added
 */
protected void addMessageProducer(MessageProducerImpl producer) {

	myProducers.add(producer);
	
}

/**
 * Throws an exception if this Session is already closed, or if the caller of 
 * the Session method is the Thread of this Session.
 */
protected void checkSessionState() throws JMSException {

	if(myIsClosed) {
		throw new javax.jms.IllegalStateException("SessionImpl.checkSessionState: Session is closed");
	}
	// Session methods called from a MessageListener, which runs on the receiver thread, are
	// rejected.
	if(Thread.currentThread().equals(myReceiverThread)) {
		throw new javax.jms.IllegalStateException("Function call not allowed in Session Thread");
	}
	
}

/**
 *	throws a JMSException if the connection is started
 *	This method is mainly called to check, if a consumer /producer can allocated.
 */
protected void checkConnectionState() throws JMSException {

	// Consumers and producers that check this may only be created while the connection is stopped.
	// A browser needs the opposite: a started connection.
	if (getConnection().isStarted())
  		throw new javax.jms.IllegalStateException("Connection is started.");
  
}

/**
 *	throws a JMSException if session is closed
 */
protected void checkSessionClosed() throws JMSException {

	if(myIsClosed) {
		throw new javax.jms.IllegalStateException("SessionImpl.checkSessionClosed: Session is closed");
	}
	
}

/**
 *	The session must not contain any Queue Receiver using this Queue.
 *	Otherwise a JMSException is thrown.
 */
void checkIfQueueIsInUse(Queue queue) throws JMSException {

	Enumeration keys = myConsumers.keys();
	for(;keys.hasMoreElements();) {
		Integer key = (Integer)keys.nextElement();
		QueueReceiverImpl consumer = (QueueReceiverImpl)myConsumers.get(key);

		if (consumer.getQueue().getQueueName().equals(queue.getQueueName())) {
		  throw new JMSException("Queue " + queue.getQueueName() + 
		  						 " used by "+ consumer.getID().toString());
		}
	}

}

/**
 *	The session must not contain any Topic Subscriber using this Topic.
 *	Otherwise a JMSException is thrown.
 */
void checkIfTopicIsInUse(Topic topic) throws JMSException {

	Enumeration keys = myConsumers.keys();
	for(;keys.hasMoreElements();) {
		Integer key = (Integer)keys.nextElement();
		TopicSubscriberImpl consumer = (TopicSubscriberImpl)myConsumers.get(key);
		if (consumer.getTopic().getTopicName().equals(topic.getTopicName())) {
		  throw new JMSException("Topic " + topic.getTopicName() + 
		  						 " used by "+ consumer.getID().toString());
		}
	}

}

/**
 *	Throws a JMSException if the current thread is not the thread, where this session called the <code>setProducerThread()</code>
 */
private void checkProducer() throws JMSException {

	// normally, the producing thread calls setProducerThread() if not already done
	if(myProducerThread == null) {
		// The first thread that produces becomes the session's producer thread for the rest of the
		// session's life.
		setProducerThread();
	}
	// but if somehow the thread varies .... [multi threaded]
	if(myProducerThread != Thread.currentThread() ) {
		throw new JMSException("session methods are executed multi-threaded");
	}
}

/**
 * Ends the current transaction: swaps the transaction notifications, starts a
 * new transaction and sends the ended one to the server if it is not empty.
 * @param commitRollbType 1 for commit, 0 for rollback
 * @exception - JMSException if the session is not in transaction mode, is closed
 * or the notification cannot be sent.
 */
private void commitRollbackHandling(int commitRollbType) throws JMSException {
	
	// check user call
	// Since any additional user input while procedure processed may change
	// procedures internal procedure data, commit and rollback must be synchronized.
	if (!isTransactedMsgReceive())
		throw new javax.jms.IllegalStateException("Session is not in transaction mode");
		
	checkSessionClosed();
	
	ClientEndTransNotification currentNtfy;
	// The outer lock lets only one commit or rollback run at a time. There are just two
	// notifications, so a second swap would call initForWrite on the one still being sent; holding
	// this lock until the send returns prevents that.
	synchronized (myCommitRollbSynchronizeSection) {
		
		// initiates a new transaction notification.
		synchronized (myTransSynchronizeSection) {
			currentNtfy = myCurrentTransNotification;
			myCurrentTransNotification = (myCurrentTransNotification == myEndTransNotification1) ? 
												myEndTransNotification2 : myEndTransNotification1;
			
			// update transaction id
			initNewTransaction();
		}
			
		// send the ended transaction to the server
		if (!currentNtfy.isEmptyAtClientSide()) {
			
			currentNtfy.setType(commitRollbType);
	
			try {
				// A send failure or an interrupt becomes a JMSException. The notifications have
				// already been swapped at this point.
				this.myConnection.getNetworkHandler().requestOK(currentNtfy);
			}catch (NotificationException e) {
				throw new JMSException("Unable to send a message to the server:"+e);
			}catch (java.lang.InterruptedException e) {
				throw new JMSException("Unable to send a message to the server:"+e);
			}
		}
	}
		
}

/**
 *	Returns true if there is a registered asynchronous consumer
 */
boolean existAsyncConsumer() throws JMSException {

	Enumeration keys = myConsumers.keys();
	for(;keys.hasMoreElements();) {
		Integer key = (Integer)keys.nextElement();
		MessageConsumerImpl aConsumer = (MessageConsumerImpl)myConsumers.get(key);
		if (aConsumer.getMessageListener() != null) {
			return true;
		}
	}
	return false;
	
}

/**
 * A pool mechanism for AckOneMessageByClientNotification objects.
 */
private void freeAutoAckByClient(AckOneMessageByClientNotification ackNot) {
	
	myFreeAutoAckByClientNot.add(ackNot);
	
}

/**
 * Returns a notification to acknowledge a received message. If there is no 
 * object in the pool vector, a new one is created.
 */
private AckOneMessageByClientNotification getAutoAckByClientNot(
			long messageID, 
			long consumerID, 
			int modeDelivery, 
			boolean isQueueMessage) {
 
	// first isolate the free resources in a synchronized block
	// then go out and convert them to user data sequentially
	
	AckOneMessageByClientNotification ackNotification = null;
	// Only taking the object out of the pool is locked. Filling it in happens outside the lock, on
	// an object that no other caller holds.
	synchronized (myFreeAutoAckByClientNot) {
		if (myFreeAutoAckByClientNot.size() > 0) {
			ackNotification = 
				(AckOneMessageByClientNotification)myFreeAutoAckByClientNot.remove(0);
		}
	}
	
	if (ackNotification != null) {
		ackNotification.setMessageID(messageID);
		ackNotification.setConsumerID(consumerID);
		ackNotification.setDeliveryMode(modeDelivery);
		ackNotification.setIsQueueMessage(isQueueMessage);
		return(ackNotification);
	} else {	
 		// With an empty pool a new notification is created. The pool grows only to the number of
 		// acknowledges that were in flight at the same time.
 		return(new AckOneMessageByClientNotification(
				1, 
				modeDelivery, 
				messageID, 
				consumerID, 
				isQueueMessage));
	}
	
}

/**
 *	Returns the ConnectionImpl object ths SessionImpl object is related to
 */
ConnectionImpl getConnection() {
	
	return this.myConnection;
	
}

/**
 * Returns *myIsClosed*
 */
boolean getIsClosed() {

	return myIsClosed;
	
}

/**
 * Gets the MessageListener registered for a MessageConsumer.
 * @param id - Id of the messageConsumer
 * @return MessageListener - the MessageListener asked for.
 * @exception - JMSException if an error occur. 
 */
MessageListener getMessageListener(Integer id) throws JMSException {

	Enumeration keys = myConsumers.keys();
	for(;keys.hasMoreElements();) {
		Integer key = (Integer)keys.nextElement();
		// Unknown ids give null, just like a consumer without a listener.
		if (id.equals(key)) {
			return ((MessageConsumerImpl)myConsumers.get(key)).getMessageListener();
		}
	}
	return null; 
}

public ClientNetworkHandler getNetworkHandler() {
	
	return myConnection.getNetworkHandler();
	
}

/**
 *	identifies the objects in a container
 */
public String getQueueID() {

	// This may only be called while a SessionThread exists, that is, after listening started and
	// before a removing stop.
	return (myReceiverThread.getQueueID());
	
}

/**
 *	Returns the id of the current transaction, or NIL_TRANS_ID if the session
 *	is not transacted.
 */
long getTransactionID() {

	if (!myIsTransacted) {
		return NIL_TRANS_ID;
	}

	// The lock keeps a commit or rollback from swapping the notification while its id is read.
	// With CLIENT_ACKNOWLEDGE and no transaction, NIL_TRANS_ID is returned without locking.
	synchronized (myTransSynchronizeSection) {
		return myCurrentTransNotification.getTransactionID();
	}

}

/**
 * 	Counts a sent message in the current transaction.
 *	Must be called by the producers thread.
 */
public void incrSentTransactionMsg(int modeDelivery) throws JMSException {
	
	// The producer thread check runs in every mode. Only transacted sessions count sent messages.
	checkProducer();
	
	if (myIsTransacted) {		
		synchronized(myTransSynchronizeSection) {
			myCurrentTransNotification.incrSentMessage(modeDelivery);
		}
	}
	
}

/**
 * Transaction ids come from the same ClientOID sequence as the ids of messages created by this
 * session. With CLIENT_ACKNOWLEDGE and no transaction, every notification carries NIL_TRANS_ID.
 */
private void initNewTransaction() {
	
	// compute new working transaction id
	long transactionID = (myIsTransacted) ?
			ClientOID.getNext() :
			NIL_TRANS_ID;
			
	// initialize a valid work transaction
	myCurrentTransNotification.initForWrite(transactionID);		
	
}

/**
 * @return true when the session acknowledge mode is AUTO_ACKNOWLEDGE, i.e. 
 * each message is acknowledged immediately.
 */
public boolean isImmediateSendAcknowledge() {
	
	// DUPS_OK_ACKNOWLEDGE returns false here, yet it still acknowledges per message, because
	// isTransactedMsgReceive() is false for it.
	return myAcknowledgeMode == Session.AUTO_ACKNOWLEDGE;
	
}

/**
 * Returns true if this session is running in one of these modes :
 * - transacted
 * - client acknowledge
 * Both are using transaction notifications instead of acknowledge notifications
 * @return true when the message acknowledge is not sent immediately
 */
public boolean isTransactedMsgReceive() {
	
	// This must agree with the test in the constructor, since only these modes have notifications
	// and locks allocated.
	return myIsTransacted || (myAcknowledgeMode == Session.CLIENT_ACKNOWLEDGE);

}

/**
 * Removes a consumer with the given MessageConsumer Id.
 * @param clientSideConsumerID - Id of the MessageConsumer to be removed
 * @return MessageConsumer - the MessageConsumer removed.
 * @exception - JMSException if an error occur. 
 */
protected MessageConsumerImpl removeMessageConsumer(Integer clientSideConsumerID) throws JMSException {

	return (MessageConsumerImpl)myConsumers.remove(clientSideConsumerID);
	
}

protected MessageConsumerImpl getMessageConsumer(Integer clientSideConsumerID) {
	return (MessageConsumerImpl)myConsumers.get(clientSideConsumerID);
}

protected boolean isReceivingQueueDeactivated() {
	
	// This may only be called while a SessionThread exists, that is, after listening started and
	// before a removing stop.
	return(myReceiverThread.isQueueDeactivated());

}
/**
 * Removes a producer from the register of this authority.
 */
void removeMessageProducer(MessageProducerImpl producer) {

	myProducers.remove(producer);
	
}

/**
 * If messages of this session are not received transacted, an acknowledge
 * message is sent to the message server.
 * @param msg - the received message
 */
public void sendAutoAcknowledgeIfRequired(MessageNotification msg) throws JMSException {
	
	// Returning here keeps the pool from being used in the modes where it is null.
	if (isTransactedMsgReceive()) {
		// not automatically sending acks per message !!
		// (myTransNotification sent by user call)
		return;
	}
		
	// acknowledge this single message
	AckOneMessageByClientNotification ackNotification = 
		getAutoAckByClientNot(
				msg.getMessage().getMessageID(), 
				msg.getMessageConsumerInfo().getConsumerID(), 
				msg.getMessage().getJMSDeliveryMode(), 
				msg.getMessage().isQueueMessage());

	// The notification goes back to the pool in every outcome, including the interrupted one. A
	// pooled object is reused as soon as the next acknowledge needs it.
	try {
			
		this.getNetworkHandler().requestOK(ackNotification);
		
	}catch (NotificationException e) {
	
		throw new JMSException("Unable to send an acknowledgement to the server:"+e);
		
	}catch (java.lang.InterruptedException e) {
					
		// An interrupt is logged, the interrupt status is kept, and the caller gets an exception
		// because the message stays unacknowledged.
		getNetworkHandler().log(	"thread interrupted while sending acknowledgement" + e);
		Thread.currentThread().interrupt();
		throw new JMSException("Unable to send an acknowledgement to the server:"+e);
	} finally {
		freeAutoAckByClient(ackNotification);
	}
	
}

/**
 * Checks if there is already a Thread registered for the the *myProducers* vector;
 * if not the current Thread is registered.
 */
private synchronized void setProducerThread() throws JMSException {

	// This is re-checked under the lock, so when two threads race only one is registered. The
	// other one then fails the identity check in checkProducer.
	if(myProducerThread == null) {
		myProducerThread = Thread.currentThread();
    }
	
}

/**
 * Starts the message asynchronous consumption.
 */
void startAsyncConsumer() throws JMSException{

	//Start ReceiverThread 
	if(existAsyncConsumer()) {
		
		// A SessionThread left over from a stop without removal is resumed rather than replaced.
		boolean restart = (myReceiverThread != null);
		startAsyncListening(restart);
		Enumeration keys = myConsumers.keys();
		for(;keys.hasMoreElements();) {
			Integer key = (Integer)keys.nextElement();
			MessageConsumerImpl aConsumer = (MessageConsumerImpl)myConsumers.get(key);
			// Only consumers that report they must be re-activated are registered again at the
			// server.
			if(aConsumer.activateOnServerAtSessionRestart()) {
				aConsumer.registerAsyncConsumer();
			}
		}
	}

}

/**
 *	If restart is false, a new SessionThread is created.
 *	Then the thread is asked to start or resume.
 */
void startAsyncListening(boolean restart) {
	// A new SessionThread is created only for a first start. A restart requires the existing
	// thread.
	if(!restart) {
		myReceiverThread = new SessionThread(this);
	}
	myReceiverThread.pleaseStart(restart);
}
/**
 *	Starts listening; it is a restart if a SessionThread already exists.
 */
void startAsyncListening() {
	boolean restart = myReceiverThread != null;
	startAsyncListening(restart);
}

/**
 * Stops the message asynchronous consumption.
 */
void stopAsyncConsumer(boolean remove) throws JMSException {
   Enumeration consumers = myConsumers.elements();
   try {
	 while(consumers.hasMoreElements()){
	   MessageConsumerImpl aConsumer = (MessageConsumerImpl)consumers.nextElement();
	   aConsumer.unregisterConsumer(remove);
	 }
   }
   finally {
	 //Stop ReceiverThread
	 stopAsyncListening(remove);
   }
}
/**
 *	stop the background thread execution
 */
void stopAsyncListening(boolean remove) {
	if (myReceiverThread != null) {
		myReceiverThread.pleaseStop(remove);
		// The thread reference is dropped only when removing. After a plain stop,
		// startAsyncConsumer resumes the same thread.
		if(remove) { // physical deletion is now separately from stopping the notifications
			myReceiverThread = null;
		}
	}
}

public MessageConsumerImpl getDurableConsumer(String subscriptionName) {
  MessageConsumerImpl aConsumer = (MessageConsumerImpl)myDurableConsumers.get(subscriptionName);
	return aConsumer;
}

/**
 *	removes the durable consumer from the client side register and unsubscribes it
 */
void unsubscribeDurableConsumer(String subscriptionName) throws JMSException {
	// remove from storage
	MessageConsumerImpl aConsumer = (MessageConsumerImpl)myDurableConsumers.remove(subscriptionName);
			
	if(aConsumer == null) {
		throw new JMSException("Durable subscription " +
							   subscriptionName + 
							   " does not exist");
	}

	if(aConsumer instanceof TopicSubscriberImpl) {
		if(! ((TopicSubscriberImpl)aConsumer).getIsDurable()) {
			throw new JMSException("Subscription " +
								   subscriptionName + 
								   " is not durable");
		}
	}
	aConsumer.unsubscribeDurableConsumer();
}

/**
 * Creates a browser for the queue without message selector.
 */
public QueueBrowser createBrowser(Queue queue) throws JMSException {
  return createBrowser(queue, "");
}
/**
 * Creates a browser for the queue; the connection must be started.
 */
public QueueBrowser createBrowser(Queue queue, String msgSelector) throws JMSException {
  checkSessionState();
  if (getIsClosed()) {
	throw new javax.jms.IllegalStateException(
		"SessionImpl.createBrowser: Session is closed");
  }
	
  if (this.getConnection() == null) {
	throw new JMSException("No connection available");
  }
  	
  if (!this.getConnection().isStarted()) {
	throw new JMSException("Connection is not started");
  }
  
  // The empty selector from the one-argument overload reaches the browser as it is.
  return new QueueBrowserImpl(queue, this, msgSelector);
}

/**
 * Get a durable Subscriber without message selector.
 */
public TopicSubscriber createDurableSubscriber(Topic topic, String name) throws JMSException {
	return createDurableSubscriber(topic, name, "", false);
}
/**
 * Get a durable Subscriber; a temporary topic must exist in the connection.
 */
public TopicSubscriber createDurableSubscriber(Topic topic,
											   String name,
											   String msgSelector, 
											   boolean noLocal)
											   throws JMSException {
                                       
	checkConnectionState();
	checkSessionState();
	
	// A temporary topic must already be registered at this connection before a durable subscriber
	// can use it.
	if (topic instanceof TemporaryTopic ) {
		checkTempTopicExists(topic);
	}

	// The third argument marks the subscriber as durable. createConsumer passes false.
	TopicSubscriberImpl subscriber = new TopicSubscriberImpl(topic, this, true, name, msgSelector , noLocal);
    addDurableMessageConsumer(subscriber,name);
						
	return subscriber;
}
/**
 * Creates a temporary queue and registers it at the connection.
 */
public TemporaryQueue createTemporaryQueue() throws JMSException {
	checkSessionState();
	TemporaryQueueImpl aTQ = new TemporaryQueueImpl(this.getConnection());
	this.getConnection().addTemporaryQueue(aTQ);
	return aTQ;
}

public Queue createQueue(String name) throws JMSException {
	checkSessionState();
	throw new UnsupportedOperationException("Method createQueue(" + 
								name + 
								") not supported. " +
								"Use JNDI lookup to get a Queue object.");
}

protected void checkTempTopicExists(Topic topic) throws JMSException {
	if (this.getConnection().getTemporaryTopic(topic)==null) {
		throw new JMSException("Temporary Topic" +
			topic.getTopicName() + " does not exits.");
	}
}

public void unsubscribe(String name) throws JMSException {
	checkSessionState();
	unsubscribeDurableConsumer(name);
}

public Topic createTopic(String name) throws JMSException {
	checkSessionState();
	throw new UnsupportedOperationException("Method createTopic(" + 
								name + 
								") not  not supported. " +
								"Use JNDI lookup to get a Topic object.");

}

public TemporaryTopic createTemporaryTopic() throws JMSException {
	checkSessionState();
	TemporaryTopicImpl aTT = new TemporaryTopicImpl(this.getConnection());
	this.getConnection().addTemporaryTopic(aTT);
	return aTT;
}

public int getAcknowledgeMode() throws JMSException {

	// A transacted session reports SESSION_TRANSACTED whatever acknowledge mode it stores.
	if (myIsTransacted) {
		return Session.SESSION_TRANSACTED;
	}

	return myAcknowledgeMode;
	
}

public MessageConsumer createConsumer(Destination destination) throws JMSException {
	return createConsumer(destination, "", false);
}

public MessageConsumer createConsumer(Destination destination, String messageSelector) throws JMSException {
	return createConsumer(destination, messageSelector, false);
}

public MessageConsumer createConsumer(Destination destination, String messageSelector, boolean noLocal) throws JMSException {
	 // Topic is tested first, so a destination that is both a Topic and a Queue gets a subscriber.
	 MessageConsumerImpl consumer;
	 if(destination instanceof Topic) {
		 consumer = new TopicSubscriberImpl((Topic)destination, this, false, "", messageSelector, noLocal);
	 } else if(destination instanceof Queue) {
		 consumer = new QueueReceiverImpl((Queue)destination, this, messageSelector);
	 } else
	 throw new JMSException("Invalid destination type");	
	 addMessageConsumer(consumer);
	 return consumer;
}

public MessageProducer createProducer(Destination destination) throws JMSException {
	if(destination instanceof Topic) {
		return createPublisher((Topic)destination);
	}
	if(destination instanceof Queue) {
		return createSender((Queue)destination);
	}
	throw new JMSException("Invalid destination type");

}

protected QueueSender createSender(Queue queue) throws JMSException {
	checkConnectionState();
	checkSessionState();
	QueueSenderImpl sender = new QueueSenderImpl(queue, this);
	addMessageProducer(sender);
 	return sender;
}

protected TopicPublisher createPublisher(Topic topic) throws JMSException {
	checkSessionState();
	TopicPublisherImpl publisher = new TopicPublisherImpl(topic, this);
	addMessageProducer(publisher);
 	return publisher;
}
}
