/*
 * Lets a client look at a queue's messages without taking them. The constructor registers the
 * browser with the server and close deregisters it. Each enumeration asks the server for one
 * message at a time, passing the ID of the last message it saw so that the server returns the next
 * one.
 */
package com.sap.sdb.msgServer.client;

import com.sap.sdb.msgServer.util.BrowserNotification;
import com.sap.sdb.msgServer.util.BrowserRegNotification;
import com.sap.sdb.msgServer.util.NotificationException;

import java.util.Enumeration;
import java.util.NoSuchElementException;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueBrowser;

/**
 * Browses a queue without consuming: the browser is registered with the server under a
 * client-unique id until close, and fetches one message at a time after the last id seen.
 */
public class QueueBrowserImpl implements QueueBrowser {

    private SessionImpl mySession;
    private Queue myQueue;
    private String myMsgSelector;
    private long myID;
    private long myLastMessageID;

    public QueueBrowserImpl(Queue queue, SessionImpl session, String msgSelector) throws JMSException {
        myQueue = queue;
        mySession = session;
        myMsgSelector = msgSelector;
        // -1 means no message seen yet, so the first request starts at the head of the queue.
        myLastMessageID = -1;
        myID = ClientOID.getNext();
        // Registration happens in the constructor, so a failed registration means no browser is
        // returned.
        register(true);
    }

    private void register(boolean register) throws JMSException {
        try {
            mySession.getNetworkHandler().requestOK(new BrowserRegNotification(register, myID, myMsgSelector));
        } catch (NotificationException ex) {
            throw new JMSException("Could not register QueueBrowser: " + ex);
        } catch (InterruptedException ex) {
            throw new JMSException("Could not register QueueBrowser: " + ex);
        }
    }

    public void close() throws JMSException {
        register(false);
    }

    /**
     * Resetting the last ID makes each new enumeration start from the head of the queue again.
     */
    public Enumeration getEnumeration() throws JMSException {
        myLastMessageID = -1;
        return new Enumeration() {
            private Message myNext = null;

            // Fetches ahead and keeps the message, so repeated calls do not skip one.
            public boolean hasMoreElements() {
                if (myNext == null)
                    myNext = getNextMessage();
                return myNext != null;
            }

            // Uses the message kept by hasMoreElements if there is one, and clears it so the next
            // call fetches again.
            public Object nextElement() {
                Message next = (myNext != null) ? myNext : getNextMessage();
                myNext = null;
                if (next == null)
                    throw new NoSuchElementException();
                return next;
            }
        };
    }

    public String getMessageSelector() throws JMSException {
        return myMsgSelector;
    }

    public Queue getQueue() throws JMSException {
        return myQueue;
    }

    /**
     * Moves myLastMessageID forward on each hit; errors are printed and give null, which ends the
     * enumeration.
     */
    private Message getNextMessage() {
        try {
            BrowserNotification command = new BrowserNotification(myQueue.getQueueName(), myLastMessageID, myID,
                    BrowserNotification.QUEUE_BROWSER_NOTIFICATION);
            MessageImpl aMessage = mySession.getNetworkHandler().requestMessageForBrowser(command);
            if (aMessage != null) {
                myLastMessageID = aMessage.getMessageID();
            }
            return aMessage;
        } catch (JMSException ex) {
            ex.printStackTrace();
        } catch (NotificationException ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
