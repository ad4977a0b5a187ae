/*
 * Holds a JMS stream message body as typed values in a byte buffer, and switches between two
 * states. In write mode m_outputByteStream and the SendStream over it are set; in read mode
 * m_inStreamContents holds the bytes and m_inStream decodes them. The body is write-only after the
 * sending constructor or clearBody, and reset snapshots the written bytes and makes it read-only.
 * The network layer moves the body as one byte array through writeMessageContentsToStream and
 * readMessageContentsFromStream. Every IOException surfaces as a JMSException that links it.
 */
package com.sap.sdb.msgServer.client;

import com.sap.sdb.msgServer.util.ReceiveRetryStream;
import com.sap.sdb.msgServer.util.ReceiveStream;
import com.sap.sdb.msgServer.util.SendStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.jms.JMSException;
import javax.jms.MessageFormatException;
import javax.jms.StreamMessage;

public class StreamMessageImpl extends MessageImpl implements StreamMessage {
    /**
     * Non-null only in write mode; reset sets it to null after copying out its bytes.
     */
    private ByteArrayOutputStream m_outputByteStream;
    /**
     * Encodes each typed write into m_outputByteStream; null outside write mode.
     */
    private SendStream m_outStream;
    /**
     * Decodes typed values from m_inStreamContents; set by reset or by
     * readMessageContentsFromStream, and replaced on each reset.
     */
    private ReceiveRetryStream m_inStream;
    /**
     * The body bytes in read mode, kept so that reset can build a fresh reader over them.
     */
    private byte[] m_inStreamContents;
    /* initial size etc. - need to relook and find appropriate ones */
    private static final int INITIAL_OUTBUF_SIZE = 1024;

    /**
     * Leaves every stream null; readMessageContentsFromStream then fills in the read side.
     */
    public StreamMessageImpl() {
        super(4);
        m_inStream = null;
        m_inStreamContents = null;
        m_outputByteStream = null;
        m_outStream = null;
    }

    /**
     * Starts in write mode with an empty buffer of 1024 bytes initial capacity, which grows as
     * needed.
     */
    public StreamMessageImpl(long messageID, boolean isQueueMessage) throws JMSException {
        super(messageID, isQueueMessage, 4);

        setWriteOnly();
        m_inStream = null;
        m_inStreamContents = null;
        m_outputByteStream = new ByteArrayOutputStream(INITIAL_OUTBUF_SIZE);

        try {
            m_outStream = new SendStream(m_outputByteStream);
        } catch (IOException e) {
            throw getJMSException(e);
        }
    }

    /**
     * Reuses the existing buffer, emptied, when there is one, so its capacity is kept; after reset
     * has switched to read mode that buffer is gone and a new one is made.
     */
    public void clearBody() throws JMSException {
        setWriteOnly();

        try {
            if (m_inStream != null) {
                // The old reader is closed before its references are dropped.
                m_inStream.close();
            }
            m_outStream = null;
            m_inStream = null;
            m_inStreamContents = null;

            if (m_outputByteStream == null) {
                m_outputByteStream = new ByteArrayOutputStream(
                        INITIAL_OUTBUF_SIZE);
            } else {
                m_outputByteStream.reset();
            }
            m_outStream = new SendStream(m_outputByteStream);
        } catch (IOException e) {
            throw getJMSException(e);
        }
    }

    public boolean readBoolean() throws JMSException {
        checkForRead();
        return m_inStream.readBooleanType();
    }

    public byte readByte() throws JMSException {
        checkForRead();
        return m_inStream.readByteType();
    }

    /**
     * The full array length is passed as the most bytes to read; the count returned comes from
     * m_inStream.
     */
    public int readBytes(byte[] byteArray) throws JMSException {
        checkForRead();
        return m_inStream.readByteArrayType(byteArray, 0, byteArray.length);
    }

    public char readChar() throws JMSException {
        checkForRead();
        return m_inStream.readCharType();
    }

    public double readDouble() throws JMSException {
        checkForRead();
        return m_inStream.readDoubleType();
    }

    public float readFloat() throws JMSException {
        checkForRead();
        return m_inStream.readFloatType();
    }

    public int readInt() throws JMSException {
        checkForRead();
        return m_inStream.readIntType();
    }

    public long readLong() throws JMSException {
        checkForRead();
        return m_inStream.readLongType();
    }

    public Object readObject() throws JMSException {
        checkForRead();
        return m_inStream.readObjectType();
    }

    public short readShort() throws JMSException {
        checkForRead();
        return m_inStream.readShortType();
    }

    public String readString() throws JMSException {
        checkForRead();
        return m_inStream.readStringType();
    }

    /**
     * If the message is still being written, buffered values are flushed and copied out before the
     * writer is closed. If it is already being read, the saved bytes are reused. Either way each
     * reset starts reading again from the first value.
     */
    public void reset() throws JMSException {
        setReadOnly();

        try {
            if ((m_outputByteStream != null) && (m_outStream != null)) {
                m_outStream.flush();
                m_inStreamContents = m_outputByteStream.toByteArray();
                m_outStream.close();
            }

            m_outStream = null;
            m_outputByteStream = null;
            m_inStream = null;

            // A new reader over the saved bytes replaces the old one.
            ByteArrayInputStream byteStream = new ByteArrayInputStream(
                    m_inStreamContents);
            m_inStream = new ReceiveRetryStream(byteStream);
        } catch (IOException e) {
            throw getJMSException(e);
        }
    }

    public void writeBoolean(boolean value) throws JMSException {
        checkForWrite();

        try {
            m_outStream.writeTypeBoolean(value);
        } catch (IOException e) {
            throw getJMSException(e);
        }
    }

    public void writeByte(byte value) throws JMSException {
        checkForWrite();

        try {
            m_outStream.writeTypeByte(value);
        } catch (IOException e) {
            throw getJMSException(e);
        }
    }

    public void writeBytes(byte[] value) throws JMSException {
        checkForWrite();

        try {
            m_outStream.writeTypeByteArray(value);
        } catch (IOException e) {
            throw getJMSException(e);
        }
    }

    /**
     * Writes length bytes of value starting at offset; for example, offset 2 and length 3 write
     * value[2], value[3] and value[4].
     */
    public void writeBytes(byte[] value, int offset, int length) throws JMSException {
        checkForWrite();

        try {
            m_outStream.writeTypeByteArray(value, offset, length);
        } catch (IOException e) {
            throw getJMSException(e);
        }
    }

    public void writeChar(char value) throws JMSException {
        checkForWrite();

        try {
            m_outStream.writeTypeChar(value);
        } catch (IOException e) {
            throw getJMSException(e);
        }
    }

    public void writeDouble(double value) throws JMSException {
        checkForWrite();

        try {
            m_outStream.writeTypeDouble(value);
        } catch (IOException e) {
            throw getJMSException(e);
        }
    }

    public void writeFloat(float value) throws JMSException {
        checkForWrite();

        try {
            m_outStream.writeTypeFloat(value);
        } catch (IOException e) {
            throw getJMSException(e);
        }
    }

    public void writeInt(int value) throws JMSException {
        checkForWrite();

        try {
            m_outStream.writeTypeInt(value);
        } catch (IOException e) {
            throw getJMSException(e);
        }
    }

    public void writeLong(long value) throws JMSException {
        checkForWrite();

        try {
            m_outStream.writeTypeLong(value);
        } catch (IOException e) {
            throw getJMSException(e);
        }
    }

    public void writeObject(Object obj) throws JMSException {
        checkForWrite();

        try {
            // writeSpecialObject reports through its return value whether it could encode obj;
            // false is turned into a MessageFormatException that names the object.
            if (!m_outStream.writeSpecialObject(obj)) {
                throw new MessageFormatException(new StringBuffer().append(
                        "invalid object").append(obj.toString()).toString());
            }
        } catch (IOException e) {
            throw getJMSException(e);
        }
    }

    public void writeShort(short value) throws JMSException {
        checkForWrite();

        try {
            m_outStream.writeTypeShort(value);
        } catch (IOException e) {
            throw getJMSException(e);
        }
    }

    public void writeString(String value) throws JMSException {
        checkForWrite();

        try {
            // Strings go through writeString rather than one of the writeType methods.
            m_outStream.writeString(value);
        } catch (IOException e) {
            throw getJMSException(e);
        }
    }

    /** ************* private methods (implementation ) ***************************** */
    private JMSException getJMSException(IOException e) {
        // The IOException text becomes the JMS message, and the exception itself is linked so
        // callers can still reach the cause.
        JMSException jmsException = new JMSException(e.getMessage());
        jmsException.setLinkedException(e);

        return jmsException;
    }

    /**
     * Reads the body as one byte array, the form that writeMessageContentsToStream writes, and
     * sets m_inStream at its first value.
     */
    void readMessageContentsFromStream(ReceiveStream in)
            throws IOException {
        // read byte list
        m_inStreamContents = in.readByteArray();
        ByteArrayInputStream byteStream = new ByteArrayInputStream(
                m_inStreamContents);
        m_inStream = new ReceiveRetryStream(byteStream);
    }

    void writeMessageContentsToStream(SendStream out)
            throws IOException {
        // The output streams exist only in write mode; otherwise the body is in m_inStreamContents.
        if (m_outStream != null) {
            // Flushing first makes every value written so far reach m_outputByteStream before the
            // buffer is written out.
            m_outStream.flush();
            out.writeByteArray(m_outputByteStream);
        } else {
            out.writeByteArray(m_inStreamContents);
        }
    }
}
