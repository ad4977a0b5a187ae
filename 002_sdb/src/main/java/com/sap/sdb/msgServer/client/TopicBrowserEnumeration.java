package com.sap.sdb.msgServer.client;

import java.util.Enumeration;
import java.util.NoSuchElementException;

import javax.jms.Message;

public class TopicBrowserEnumeration implements Enumeration {

    private TopicBrowserImpl myTopicBrowser;
    private Message myTempMessage;

    public TopicBrowserEnumeration(TopicBrowserImpl topicBrowser) {
        myTopicBrowser = topicBrowser;
        myTempMessage = null;
    }

    /**
     * if there are more elements.
     */
    public boolean hasMoreElements() {
        // Fetches a new message only if none is held from a previous call.
        if (myTempMessage == null)
            myTempMessage = myTopicBrowser.getNextMessage();
        return myTempMessage != null;
    }

    /**
     * returns the message fetched by hasMoreElements, or fetches the next one.
     */
    public Object nextElement() {
        // Without a prior hasMoreElements it fetches directly, and at the end it throws.
        if (myTempMessage != null) {
            Message buff = myTempMessage;
            myTempMessage = null;
            return buff;
        }
        Message next = myTopicBrowser.getNextMessage();
        if (next == null)
            throw new NoSuchElementException();
        return next;
    }
}
