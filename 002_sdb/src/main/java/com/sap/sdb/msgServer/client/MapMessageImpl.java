/*
 * Keeps a JMS map body as a table of names to boxed values. Setters go through one write check,
 * getters convert with the rules shared in MessageProperties, and the body travels as a count
 * followed by name and value pairs.
 */
package com.sap.sdb.msgServer.client;

import com.sap.sdb.msgServer.util.ReceiveStream;
import com.sap.sdb.msgServer.util.SendStream;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.MessageFormatException;

/**
 * MapMessage: named values read with the JMS conversion rules.
 */
public class MapMessageImpl extends MessageImpl implements MapMessage {
  /**
   * Never holds null values: set removes the entry instead, so itemExists turns false for a name
   * set to null.
   */
  private Hashtable myMap = new Hashtable();

  public MapMessageImpl() {
    super(2);
  }

  public MapMessageImpl(long messageID, boolean isQueueMessage) {
    super(messageID, isQueueMessage, 2);
  }

  public void clearBody() throws JMSException {
    myMap.clear();
    setReadWrite();
  }

  /**
   * checkForWrite comes first, so a read-only body rejects the change before anything is touched;
   * an empty or null name throws IllegalArgumentException.
   */
  private void set(String name, Object value) throws JMSException {
    checkForWrite();
    if (name == null || name.length() == 0) {
      throw new IllegalArgumentException("map name is empty");
    }
    if (value == null) {
      myMap.remove(name);
    } else {
      myMap.put(name, value);
    }
  }

  public boolean getBoolean(String name) throws JMSException {
    return MessageProperties.toBoolean(myMap.get(name));
  }

  public byte getByte(String name) throws JMSException {
    return MessageProperties.toByte(myMap.get(name));
  }

  public short getShort(String name) throws JMSException {
    return MessageProperties.toShort(myMap.get(name));
  }

  /**
   * Only a stored Character converts; a missing name throws NullPointerException rather than a
   * format error.
   */
  public char getChar(String name) throws JMSException {
    Object value = myMap.get(name);
    if (value instanceof Character) return ((Character) value).charValue();
    if (value == null) throw new NullPointerException();
    throw MessageProperties.formatError(value, "char");
  }

  public int getInt(String name) throws JMSException {
    return MessageProperties.toInt(myMap.get(name));
  }

  public long getLong(String name) throws JMSException {
    return MessageProperties.toLong(myMap.get(name));
  }

  public float getFloat(String name) throws JMSException {
    return MessageProperties.toFloat(myMap.get(name));
  }

  public double getDouble(String name) throws JMSException {
    return MessageProperties.toDouble(myMap.get(name));
  }

  /**
   * Any stored type except byte[] converts through toString, so an Integer 42 reads as "42"; a
   * missing name gives null.
   */
  public String getString(String name) throws JMSException {
    Object value = myMap.get(name);
    if (value instanceof byte[]) throw MessageProperties.formatError(value, "String");
    return (value == null) ? null : value.toString();
  }

  /**
   * A missing name gives null; the array returned is the one held in the map.
   */
  public byte[] getBytes(String name) throws JMSException {
    Object value = myMap.get(name);
    if (value == null || value instanceof byte[]) return (byte[]) value;
    throw MessageProperties.formatError(value, "byte[]");
  }

  public Object getObject(String name) throws JMSException {
    return myMap.get(name);
  }

  public Enumeration getMapNames() throws JMSException {
    return myMap.keys();
  }

  public boolean itemExists(String name) throws JMSException {
    return myMap.containsKey(name);
  }

  public void setBoolean(String name, boolean value) throws JMSException {
    set(name, Boolean.valueOf(value));
  }

  public void setByte(String name, byte value) throws JMSException {
    set(name, new Byte(value));
  }

  public void setShort(String name, short value) throws JMSException {
    set(name, new Short(value));
  }

  public void setChar(String name, char value) throws JMSException {
    set(name, new Character(value));
  }

  public void setInt(String name, int value) throws JMSException {
    set(name, new Integer(value));
  }

  public void setLong(String name, long value) throws JMSException {
    set(name, new Long(value));
  }

  public void setFloat(String name, float value) throws JMSException {
    set(name, new Float(value));
  }

  public void setDouble(String name, double value) throws JMSException {
    set(name, new Double(value));
  }

  public void setString(String name, String value) throws JMSException {
    set(name, value);
  }

  /**
   * The clone keeps later changes to the caller's array out of the message.
   */
  public void setBytes(String name, byte[] value) throws JMSException {
    set(name, (value == null) ? null : value.clone());
  }

  /**
   * Copies length bytes starting at offset, so offset 2 and length 3 store value[2], value[3] and
   * value[4] as a new array.
   */
  public void setBytes(String name, byte[] value, int offset, int length) throws JMSException {
    byte[] part = new byte[length];
    System.arraycopy(value, offset, part, 0, length);
    set(name, part);
  }

  /**
   * Accepts only the types the typed setters can store; null passes through and removes the name.
   */
  public void setObject(String name, Object value) throws JMSException {
    if (value != null && !(value instanceof Boolean || value instanceof Number || value instanceof Character
        || value instanceof String || value instanceof byte[])) {
      throw new MessageFormatException("invalid object " + value);
    }
    set(name, value);
  }

  /**
   * Clearing first makes the body exactly what the stream holds: a count, then that many name and
   * value pairs.
   */
  void readMessageContentsFromStream(ReceiveStream in) throws IOException {
    myMap.clear();
    for (int count = in.readInt(); count > 0; count--) {
      String name = in.readString();
      myMap.put(name, in.readSpecialObject());
    }
  }

  /**
   * Writes the same layout readMessageContentsFromStream expects; pair order follows the Hashtable
   * enumeration and carries no meaning.
   */
  void writeMessageContentsToStream(SendStream out) throws IOException {
    out.writeInt(myMap.size());
    for (Enumeration names = myMap.keys(); names.hasMoreElements();) {
      String name = (String) names.nextElement();
      out.writeString(name);
      out.writeSpecialObject(myMap.get(name));
    }
  }
}
