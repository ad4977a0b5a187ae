/*
 * Reads framed client/server messages from a buffered input stream. nextMessage consumes the
 * four-byte version tag and the one-byte type of a message; the caller then reads the message body
 * with the inherited DatabaseInputStream readers, and readRow decodes an optional row. When a
 * version tag is wrong after the first message, the stream scans forward byte by byte until it
 * finds a valid tag and records this in m_msgSkipped. The next nextMessage call therefore skips
 * reading the tag.
 */
package com.sap.sdb.minDB.clientServer;

import com.sap.sdb.minDB.common.DatabaseInputStream;
import com.sap.sdb.minDB.common.Row;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class ReceiveStream extends DatabaseInputStream {


    public ReceiveStream(InputStream in) throws IOException {
        super(new BufferedInputStream(in, ClientServerConst.STREAM_BUFFER_SIZE));
    }
    
    /**
     * Positions the stream to the next message.
     * Skips broken messages and adjusts to the next message
     */
    public int nextMessage() throws IOException {
        
        // A previous resync has already consumed this message's version tag, so reading another
        // int here would swallow the type byte and the start of the body.
        if (m_msgSkipped) {
            m_msgSkipped = false;
        } else {
            int version = readInt();
            
            // Is this the correct message format ?
            if (version!=ClientServerConst.VERSION_CLIENT_SERVER_MSG) {
                // The resync scan runs only after at least one valid header has been read. A wrong
                // tag on the very first message throws without scanning.
                if (!m_readFirstMsg) {
                    skipToNextMsg(version);
                }
                // The exception is thrown even after a successful resync; a further nextMessage
                // call then returns the type of the message that was found.
                throw new IOException("Invalid message version: " + 
                                      version + 
                                      "[prev message: " +
                                      ClientServerConst.messageTypeToString(m_messageType) +
                                      "]");
            }
        }
        m_readFirstMsg = false;
        m_messageType  = readByte();      
        return m_messageType;
    }


    public Row readRow() throws IOException {
        Row row = null;
        // A leading boolean tells whether a row follows; false gives null, which mirrors
        // SendStream.writeRow.
        if (readBoolean()) {
            row = Row.createFromStream(this);
        }
        return row;
    }
    
    // DATA

    boolean m_msgSkipped = false;
    /**
     * True until the first valid header has been read; it decides whether a bad tag triggers
     * skipToNextMsg.
     */
    boolean m_readFirstMsg = true;
    /**
     * Type of the last message read. It starts as NIL_MESSAGE, so an error before any message
     * names NIL_MESSAGE.
     */
    byte    m_messageType  = ClientServerConst.NIL_MESSAGE;
    
    static byte[] EXPECTED_VERSION = new byte[] {125,-80,-37,6};
    /**
     * Slides a four-byte window along the input until it equals EXPECTED_VERSION. For example, if
     * the bad tag ended in 125 and the next bytes read are -80, -37 and 6, the window matches
     * after three reads. The next byte in the stream is then the message type.
     */
    private void skipToNextMsg(int badVersion) throws IOException {

        byte[] version = new byte[EXPECTED_VERSION.length];
        // Start from the bytes already consumed as the invalid version, in the order readInt
        // read them (high byte first).
        for (int i=0; i<version.length; i++) {
            version[i] = (byte)(badVersion >>> 8*(version.length-1-i));
        }    
        while (!m_msgSkipped) {
            if (Arrays.equals(EXPECTED_VERSION,version)) {
                m_msgSkipped=true;
            } else {
                for (int i=1; i<version.length; i++) {
                    version[i-1] = version[i];
                }
                version[version.length-1] = readByte();
            }
        }
    }
}
