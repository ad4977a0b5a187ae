/*
 * Browses the messages of a topic one at a time through the session's network handler. The
 * constructor registers a browser id and selector by sending a BrowserRegNotification, and close
 * sends one with false to unregister; a failed or interrupted request becomes a JMSException. Each
 * getNextMessage asks for the message after myLastMessageID. The TopicBrowserEnumeration returned
 * by getEnumeration pulls messages through getNextMessage until it gets null.
 */
package com.sap.sdb.msgServer.client;

import com.sap.sdb.msgServer.util.BrowserNotification;
import com.sap.sdb.msgServer.util.BrowserRegNotification;
import com.sap.sdb.msgServer.util.NotificationException;

import java.util.Enumeration;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Topic;

public class TopicBrowserImpl {

    private SessionImpl mySession;
    private Topic myTopic;
    private TopicBrowserEnumeration myEnumeration;

    /**
     * Id of the last message handed out, used as the cursor of the next request; -1 means start
     * from the beginning. Example: after messages 10 and 11 it holds 11, so the next request
     * carries 11.
     */
    private long myLastMessageID;
    private String myMsgSelector;
    /**
     * Client-unique id from ClientOID, sent with the registration, with every fetch and with
     * close.
     */
    private long myID;

    public TopicBrowserImpl(Topic topic, SessionImpl session, String msgSelector) throws JMSException {
        myTopic = topic;
        mySession = session;

        myEnumeration = new TopicBrowserEnumeration(this);
        myLastMessageID = -1;
        myMsgSelector = msgSelector;

        // register TopicBrowser for instant MessageHandling
        myID = ClientOID.getNext();

        BrowserRegNotification aQBReg =
                new BrowserRegNotification(true, myID, msgSelector);
        try {
            mySession.getNetworkHandler().requestOK(aQBReg);
        } catch (NotificationException ex) {
            throw new JMSException("Could not register TopicBrowser");
        } catch (InterruptedException ex) {
            throw new JMSException("Could not register TopicBrowser");
        }
    }

    /** close this topic browser and unlock all resources.
     */
    public void close() throws JMSException {
        myEnumeration = null;

        // unregister TopicBrowser for instant MessageHandling
        BrowserRegNotification aQBReg =
                new BrowserRegNotification(false, myID, myMsgSelector);
        try {
            mySession.getNetworkHandler().requestOK(aQBReg);
        } catch (NotificationException ex) {
            throw new JMSException("Could not register TopicBrowser");
        } catch (InterruptedException ex) {
            throw new JMSException("Could not register TopicBrowser");
        }
    }

    /** create an Enumeration object to retrieve the message one
     *  at a time for the complete topic.
     * @return an enumeration of messages.
     */
    public Enumeration getEnumeration() throws JMSException {
        // Resetting the cursor makes the same enumeration object fetch from the first message
        // again.
        myLastMessageID = -1;
        return myEnumeration;
    }

    /** get the message selector for this consumer.
     * @return the selector
     */
    public String getMessageSelector() throws JMSException {
        return myMsgSelector;
    }

    public Topic getTopic() throws JMSException {
        return myTopic;
    }

    // -------------------------------
    // -- protected package methods --
    // -------------------------------

    protected Message getNextMessage() {
        try {
            // Asks for one message after the cursor; the cursor moves only when a message comes
            // back.
            BrowserNotification command =
                    new BrowserNotification(myTopic.getTopicName(),
                    myLastMessageID,
                    myID,
                    1);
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
        // Errors are printed and turned into null, which the enumeration treats as the end of the
        // topic.
        return null;
    }
}
