/*
 * JMS BytesMessage body, kept as bytes in one of two modes. While writing, values go through a
 * DataOutputStream into a growing buffer. reset switches to read-only, takes the buffer as the
 * fixed contents and opens a DataInputStream over them, and clearBody returns to an empty write
 * buffer. Every read and write goes through in() or out(), which check the mode first, and every
 * IOException is turned into a JMSException by error. For transport the body is one byte array:
 * the buffer while still writing, otherwise the contents.
 */
package com.sap.sdb.msgServer.client;

import com.sap.sdb.msgServer.util.ReceiveStream;
import com.sap.sdb.msgServer.util.SendStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.MessageEOFException;
import javax.jms.MessageFormatException;

/**
 * BytesMessage: written to a byte buffer, read back after reset() or on receipt.
 */
public class BytesMessageImpl extends MessageImpl implements BytesMessage {
  /**
   * Set while writing; myContents and myIn hold the body for reading.
   */
  private ByteArrayOutputStream myOutBytes;
  private DataOutputStream myOut;
  private byte[] myContents;
  private DataInputStream myIn;

  public BytesMessageImpl() {
    super(1);
  }

  public BytesMessageImpl(long messageID, boolean isQueueMessage) {
    super(messageID, isQueueMessage, 1);
    clearContents();
  }

  private void clearContents() {
    setWriteOnly();
    myOutBytes = new ByteArrayOutputStream();
    myOut = new DataOutputStream(myOutBytes);
    myContents = null;
    myIn = null;
  }

  public void clearBody() throws JMSException {
    clearContents();
  }

  public void reset() throws JMSException {
    setReadOnly();
    // The buffer is taken only on the first reset after writing; a later reset keeps the contents
    // and rereads them from the start.
    if (myOutBytes != null) {
      myContents = myOutBytes.toByteArray();
      myOutBytes = null;
      myOut = null;
    }
    myIn = new DataInputStream(new ByteArrayInputStream(myContents));
  }

  public long getBodyLength() throws JMSException {
    checkForRead();
    // Counts all bytes of the body, however many have already been read.
    return myContents.length;
  }

  private DataInputStream in() throws JMSException {
    checkForRead();
    return myIn;
  }

  private DataOutputStream out() throws JMSException {
    checkForWrite();
    return myOut;
  }

  private JMSException error(IOException e) {
    // The end of the data becomes a MessageEOFException and any other I/O error a plain
    // JMSException, with the cause linked to both.
    JMSException ex = (e instanceof EOFException) ? (JMSException) new MessageEOFException("end of message") : new JMSException(e.toString());
    ex.setLinkedException(e);
    return ex;
  }

  public boolean readBoolean() throws JMSException {
    try { return in().readBoolean(); } catch (IOException e) { throw error(e); }
  }

  public byte readByte() throws JMSException {
    try { return in().readByte(); } catch (IOException e) { throw error(e); }
  }

  public int readUnsignedByte() throws JMSException {
    try { return in().readUnsignedByte(); } catch (IOException e) { throw error(e); }
  }

  public short readShort() throws JMSException {
    try { return in().readShort(); } catch (IOException e) { throw error(e); }
  }

  public int readUnsignedShort() throws JMSException {
    try { return in().readUnsignedShort(); } catch (IOException e) { throw error(e); }
  }

  public char readChar() throws JMSException {
    try { return in().readChar(); } catch (IOException e) { throw error(e); }
  }

  public int readInt() throws JMSException {
    try { return in().readInt(); } catch (IOException e) { throw error(e); }
  }

  public long readLong() throws JMSException {
    try { return in().readLong(); } catch (IOException e) { throw error(e); }
  }

  public float readFloat() throws JMSException {
    try { return in().readFloat(); } catch (IOException e) { throw error(e); }
  }

  public double readDouble() throws JMSException {
    try { return in().readDouble(); } catch (IOException e) { throw error(e); }
  }

  public String readUTF() throws JMSException {
    // Values use the DataInputStream format, with big-endian numbers and strings as a 2-byte
    // length followed by modified UTF-8, so they must be read in the order and types they were
    // written.
    try { return in().readUTF(); } catch (IOException e) { throw error(e); }
  }

  public int readBytes(byte[] value) throws JMSException {
    return readBytes(value, value.length);
  }

  public int readBytes(byte[] value, int length) throws JMSException {
    try {
      // Returns the number of bytes read, fewer than length near the end, and -1 once the body is
      // used up.
      int count = in().read(value, 0, length);
      return count;
    } catch (IOException e) { throw error(e); }
  }

  public void writeBoolean(boolean value) throws JMSException {
    try { out().writeBoolean(value); } catch (IOException e) { throw error(e); }
  }

  public void writeByte(byte value) throws JMSException {
    try { out().writeByte(value); } catch (IOException e) { throw error(e); }
  }

  public void writeShort(short value) throws JMSException {
    try { out().writeShort(value); } catch (IOException e) { throw error(e); }
  }

  public void writeChar(char value) throws JMSException {
    try { out().writeChar(value); } catch (IOException e) { throw error(e); }
  }

  public void writeInt(int value) throws JMSException {
    try { out().writeInt(value); } catch (IOException e) { throw error(e); }
  }

  public void writeLong(long value) throws JMSException {
    try { out().writeLong(value); } catch (IOException e) { throw error(e); }
  }

  public void writeFloat(float value) throws JMSException {
    try { out().writeFloat(value); } catch (IOException e) { throw error(e); }
  }

  public void writeDouble(double value) throws JMSException {
    try { out().writeDouble(value); } catch (IOException e) { throw error(e); }
  }

  public void writeUTF(String value) throws JMSException {
    // A string that encodes to more than 65535 bytes makes writeUTF throw UTFDataFormatException,
    // which is reported as a JMSException.
    try { out().writeUTF(value); } catch (IOException e) { throw error(e); }
  }

  public void writeBytes(byte[] value) throws JMSException {
    writeBytes(value, 0, value.length);
  }

  public void writeBytes(byte[] value, int offset, int length) throws JMSException {
    try { out().write(value, offset, length); } catch (IOException e) { throw error(e); }
  }

  public void writeObject(Object value) throws JMSException {
    // Each wrapper is written as its primitive, a String with writeUTF and a byte array in full;
    // null or any other type gives MessageFormatException.
    if (value instanceof Boolean) writeBoolean(((Boolean) value).booleanValue());
    else if (value instanceof Byte) writeByte(((Byte) value).byteValue());
    else if (value instanceof Short) writeShort(((Short) value).shortValue());
    else if (value instanceof Character) writeChar(((Character) value).charValue());
    else if (value instanceof Integer) writeInt(((Integer) value).intValue());
    else if (value instanceof Long) writeLong(((Long) value).longValue());
    else if (value instanceof Float) writeFloat(((Float) value).floatValue());
    else if (value instanceof Double) writeDouble(((Double) value).doubleValue());
    else if (value instanceof String) writeUTF((String) value);
    else if (value instanceof byte[]) writeBytes((byte[]) value);
    else throw new MessageFormatException("invalid object " + value);
  }

  /**
   * The received bytes become the contents, and reading starts at their beginning.
   */
  void readMessageContentsFromStream(ReceiveStream in) throws IOException {
    myContents = in.readByteArray();
    myIn = new DataInputStream(new ByteArrayInputStream(myContents));
  }

  void writeMessageContentsToStream(SendStream out) throws IOException {
    // While the message is still being written, the buffer so far is sent, so a sender need not
    // call reset first.
    out.writeByteArray((myOutBytes != null) ? myOutBytes.toByteArray() : myContents);
  }
}
