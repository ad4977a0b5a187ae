/*
 * Stores the user properties of a message in a table and converts them on read with the JMS
 * conversion rules. The static conversions are also used by MapMessageImpl, so a change there
 * changes map message reads too. Properties travel as a count followed by name and value pairs.
 */
package com.sap.sdb.msgServer.client;

import com.sap.sdb.msgServer.util.ReceiveStream;
import com.sap.sdb.msgServer.util.SendStream;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.jms.JMSException;
import javax.jms.MessageFormatException;

/**
 * The user defined properties of a message, read with the JMS conversion rules.
 */
public class MessageProperties {
  /**
   * Never holds null: setting a property to null removes it.
   */
  private Hashtable myProperties = new Hashtable();

  public void clearProperties() {
    myProperties.clear();
  }

  public boolean propertyExists(String name) {
    return myProperties.containsKey(name);
  }

  public Enumeration getPropertyNames() {
    return myProperties.keys();
  }

  public Object getObjectProperty(String name) {
    return myProperties.get(name);
  }

  public boolean getBooleanProperty(String name) throws JMSException {
    return toBoolean(myProperties.get(name));
  }

  public byte getByteProperty(String name) throws JMSException {
    return toByte(myProperties.get(name));
  }

  public short getShortProperty(String name) throws JMSException {
    return toShort(myProperties.get(name));
  }

  public int getIntProperty(String name) throws JMSException {
    return toInt(myProperties.get(name));
  }

  public long getLongProperty(String name) throws JMSException {
    return toLong(myProperties.get(name));
  }

  public float getFloatProperty(String name) throws JMSException {
    return toFloat(myProperties.get(name));
  }

  public double getDoubleProperty(String name) throws JMSException {
    return toDouble(myProperties.get(name));
  }

  /**
   * Any stored value converts through toString, so Double 1.5 reads as "1.5".
   */
  public String getStringProperty(String name) throws JMSException {
    Object value = myProperties.get(name);
    return (value == null) ? null : value.toString();
  }

  public void setBooleanProperty(String name, boolean value) throws JMSException {
    setObjectProperty(name, Boolean.valueOf(value));
  }

  public void setByteProperty(String name, byte value) throws JMSException {
    setObjectProperty(name, new Byte(value));
  }

  public void setShortProperty(String name, short value) throws JMSException {
    setObjectProperty(name, new Short(value));
  }

  public void setIntProperty(String name, int value) throws JMSException {
    setObjectProperty(name, new Integer(value));
  }

  public void setLongProperty(String name, long value) throws JMSException {
    setObjectProperty(name, new Long(value));
  }

  public void setFloatProperty(String name, float value) throws JMSException {
    setObjectProperty(name, new Float(value));
  }

  public void setDoubleProperty(String name, double value) throws JMSException {
    setObjectProperty(name, new Double(value));
  }

  public void setStringProperty(String name, String value) throws JMSException {
    setObjectProperty(name, value);
  }

  /**
   * Accepts Boolean, any Number and String; unlike the map body, Character and byte[] are rejected
   * with MessageFormatException.
   */
  public void setObjectProperty(String name, Object value) throws JMSException {
    if (name == null || name.length() == 0) {
      throw new IllegalArgumentException("property name is empty");
    }
    if (value == null) {
      myProperties.remove(name);
    } else if (value instanceof Boolean || value instanceof Number || value instanceof String) {
      myProperties.put(name, value);
    } else {
      throw new MessageFormatException("invalid property type: " + value.getClass().getName());
    }
  }

  /**
   * Layout is a count, then each name and its value; readFromStream reads the same layout.
   */
  public void writeToStream(SendStream out) throws IOException {
    out.writeInt(myProperties.size());
    for (Enumeration keys = myProperties.keys(); keys.hasMoreElements();) {
      String name = (String) keys.nextElement();
      out.writeString(name);
      out.writeSpecialObject(myProperties.get(name));
    }
  }

  /**
   * Clearing first leaves only the properties held in the stream.
   */
  public void readFromStream(ReceiveStream in) throws IOException {
    myProperties.clear();
    for (int count = in.readInt(); count > 0; count--) {
      String name = in.readString();
      myProperties.put(name, in.readSpecialObject());
    }
  }

  // conversions allowed by JMS, shared with MapMessageImpl

  static boolean toBoolean(Object value) throws JMSException {
    // A missing value parses as false, and a String is true only for "true" in any case.
    if (value instanceof Boolean) return ((Boolean) value).booleanValue();
    if (value == null || value instanceof String) return Boolean.valueOf((String) value).booleanValue();
    throw formatError(value, "boolean");
  }

  static byte toByte(Object value) throws JMSException {
    if (value instanceof Byte) return ((Byte) value).byteValue();
    // A missing value goes to parseByte as null and throws NumberFormatException, as for short,
    // int and long.
    if (value == null || value instanceof String) return Byte.parseByte((String) value);
    throw formatError(value, "byte");
  }

  static short toShort(Object value) throws JMSException {
    // Only widening is allowed: Byte and Short convert, while an Integer 5 throws even though it
    // fits.
    if (value instanceof Byte || value instanceof Short) return ((Number) value).shortValue();
    if (value == null || value instanceof String) return Short.parseShort((String) value);
    throw formatError(value, "short");
  }

  static int toInt(Object value) throws JMSException {
    // Byte, Short and Integer widen, so Short 300 gives 300; a Long is rejected.
    if (value instanceof Byte || value instanceof Short || value instanceof Integer) return ((Number) value).intValue();
    if (value == null || value instanceof String) return Integer.parseInt((String) value);
    throw formatError(value, "int");
  }

  static long toLong(Object value) throws JMSException {
    if (value instanceof Byte || value instanceof Short || value instanceof Integer || value instanceof Long) return ((Number) value).longValue();
    if (value == null || value instanceof String) return Long.parseLong((String) value);
    throw formatError(value, "long");
  }

  static float toFloat(Object value) throws JMSException {
    // Only Float and String convert; a Double is rejected because it would narrow, and a missing
    // value throws NullPointerException.
    if (value instanceof Float) return ((Float) value).floatValue();
    if (value == null) throw new NullPointerException();
    if (value instanceof String) return Float.parseFloat((String) value);
    throw formatError(value, "float");
  }

  static double toDouble(Object value) throws JMSException {
    // A Float widens to double; integer types are rejected.
    if (value instanceof Float || value instanceof Double) return ((Number) value).doubleValue();
    if (value == null) throw new NullPointerException();
    if (value instanceof String) return Double.parseDouble((String) value);
    throw formatError(value, "double");
  }

  /**
   * Callers handle null before this, since the message uses the value's class name.
   */
  static MessageFormatException formatError(Object value, String type) {
    return new MessageFormatException("cannot convert " + value.getClass().getName() + " to " + type);
  }
}
