/*
 * Carries a JMS text message body as a single String, which may be null, and moves it through the
 * network streams with readString and writeString.
 */
package com.sap.sdb.msgServer.client;

import com.sap.sdb.msgServer.util.ReceiveStream;
import com.sap.sdb.msgServer.util.SendStream;

import java.io.IOException;

import javax.jms.JMSException;
import javax.jms.TextMessage;

public class TextMessageImpl extends MessageImpl implements TextMessage {

    private String myText;

    public TextMessageImpl() {
        super(5);
        myText = null;
    }

    public TextMessageImpl(long messageID, boolean isQueueMessage, String text) {
        super(messageID, isQueueMessage, 5);

        myText = text;
    }

    public void clearBody() throws JMSException {
        // Clears the text in any mode, then marks the body read-write.
        myText = null;
        setReadWrite();
    }

    public String getText() throws JMSException {
        // There is no mode check here, so the text can be read in write mode too.
        return myText;
    }

    public void setText(String text) throws JMSException {
        checkForWrite();
        myText = text;
    }

    // --- implementation methods (deserialize, serialize)

    void readMessageContentsFromStream(ReceiveStream in) throws IOException {
        myText = in.readString();
    }

    void writeMessageContentsToStream(SendStream out) throws IOException {
        out.writeString(myText);
    }
}
