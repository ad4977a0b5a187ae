/*
 * Reads one typed value at a time and converts it by the JMS stream message rules. Each read marks
 * the stream first; a failed conversion resets to that mark and throws, so the same value can be
 * read again as another type. Byte arrays are read in parts, and myBytesLeft keeps track between
 * calls.
 */
package com.sap.sdb.msgServer.util;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.jms.JMSException;
import javax.jms.MessageEOFException;
import javax.jms.MessageFormatException;

/**
 * Reads the typed values of a stream message with the JMS conversion rules. A read that fails
 * to convert goes back to the start of the value, so it can be read again with another type.
 */
public class ReceiveRetryStream extends ReceiveStream {

  /** bytes left in the byte array value being read by readByteArrayType, -1 if none */
  private int myBytesLeft = -1;

  public ReceiveRetryStream(ByteArrayInputStream in) {
    super(in);
  }

  /**
   * Marks before reading so retry can reset to the start of this value; an end of stream becomes
   * MessageEOFException and any other read error becomes MessageFormatException.
   */
  private Object readValue() throws JMSException {
    mark(Integer.MAX_VALUE);
    try {
      return readSpecialObject();
    } catch (EOFException ex) {
      throw new MessageEOFException("end of message stream");
    } catch (IOException ex) {
      throw new MessageFormatException(ex.toString());
    }
  }

  /**
   * Resets to the mark set by readValue or readByteArrayType and returns the exception for the
   * caller to throw, leaving the value unread.
   */
  private JMSException retry(Object value, String type) throws JMSException {
    try {
      reset();
    } catch (IOException ex) {
      // the stream is a byte array, reset does not fail
    }
    return new MessageFormatException("cannot read " + value + " as " + type);
  }

  public boolean readBooleanType() throws JMSException {
    Object value = readValue();
    if (value instanceof Boolean) return ((Boolean) value).booleanValue();
    // A null value reads as false, as Boolean.valueOf does for null, and a string other than
    // "true" in any case also reads as false.
    if (value instanceof String || value == null) return Boolean.valueOf((String) value).booleanValue();
    throw retry(value, "boolean");
  }

  public byte readByteType() throws JMSException {
    Object value = readValue();
    try {
      if (value instanceof Byte) return ((Byte) value).byteValue();
      // A null or non-numeric string makes parseByte throw NumberFormatException, which ends in
      // retry instead of returning a number.
      if (value instanceof String || value == null) return Byte.parseByte((String) value);
    } catch (NumberFormatException ex) {
    }
    throw retry(value, "byte");
  }

  public short readShortType() throws JMSException {
    Object value = readValue();
    try {
      if (value instanceof Byte || value instanceof Short) return ((Number) value).shortValue();
      if (value instanceof String || value == null) return Short.parseShort((String) value);
    } catch (NumberFormatException ex) {
    }
    throw retry(value, "short");
  }

  public char readCharType() throws JMSException {
    Object value = readValue();
    if (value instanceof Character) return ((Character) value).charValue();
    throw retry(value, "char");
  }

  public int readIntType() throws JMSException {
    Object value = readValue();
    try {
      // Widening is allowed only from smaller integer types; a Long value, for example, falls
      // through to retry instead of being cut down.
      if (value instanceof Byte || value instanceof Short || value instanceof Integer) return ((Number) value).intValue();
      if (value instanceof String || value == null) return Integer.parseInt((String) value);
    } catch (NumberFormatException ex) {
    }
    throw retry(value, "int");
  }

  public long readLongType() throws JMSException {
    Object value = readValue();
    try {
      if (value instanceof Byte || value instanceof Short || value instanceof Integer || value instanceof Long) return ((Number) value).longValue();
      if (value instanceof String || value == null) return Long.parseLong((String) value);
    } catch (NumberFormatException ex) {
    }
    throw retry(value, "long");
  }

  public float readFloatType() throws JMSException {
    Object value = readValue();
    try {
      if (value instanceof Float) return ((Float) value).floatValue();
      // Here null is not parsed but falls through to retry, because only String passes the check.
      if (value instanceof String) return Float.parseFloat((String) value);
    } catch (NumberFormatException ex) {
    }
    throw retry(value, "float");
  }

  public double readDoubleType() throws JMSException {
    Object value = readValue();
    try {
      if (value instanceof Float || value instanceof Double) return ((Number) value).doubleValue();
      if (value instanceof String) return Double.parseDouble((String) value);
    } catch (NumberFormatException ex) {
    }
    throw retry(value, "double");
  }

  public String readStringType() throws JMSException {
    Object value = readValue();
    // Every value except a byte array reads as a string: an Integer 5 gives "5", and null stays
    // null.
    if (value instanceof byte[]) throw retry(value, "String");
    return (value == null) ? null : value.toString();
  }

  public Object readObjectType() throws JMSException {
    return readValue();
  }

  /**
   * Reads a byte array value in parts: returns the number of bytes read, and -1 once the value
   * is read completely or is null.
   */
  public int readByteArrayType(byte[] bytes, int offset, int length) throws JMSException {
    try {
      // A negative count means no array is in progress, so this reads the type byte and the
      // length; the mark lets retry return to the type byte.
      if (myBytesLeft < 0) {
        mark(Integer.MAX_VALUE);
        byte type = readByte();
        if (type == SendStream.TYPE_NULL) return -1;
        if (type != SendStream.TYPE_BYTES) throw retry(new Byte(type), "byte[]");
        myBytesLeft = readInt();
      } else if (myBytesLeft == 0) {
        myBytesLeft = -1;
        return -1;
      }
      // Never reads past the current value even if the buffer has more room; a zero length array
      // returns 0 first and -1 on the next call.
      int count = Math.min(length, myBytesLeft);
      readFully(bytes, offset, count);
      myBytesLeft -= count;
      return count;
    } catch (EOFException ex) {
      throw new MessageEOFException("end of message stream");
    } catch (IOException ex) {
      throw new MessageFormatException(ex.toString());
    }
  }
}
