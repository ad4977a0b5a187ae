package com.sap.sdb.programmargs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Utility functions used for converting between string and binary
 * and vice-versa.
 *
 */
public abstract class Convert
{
  /**
   * Converts a Byte array to a HEX String representation
   */
  public static String bytesToHexStr(byte[] bytes)
  {
    StringBuffer strBuf = new StringBuffer();
    for (int i = 0; i < bytes.length; i++)
    {
      // Extract the unsigned value of the byte
      int unsignedByte = byteToUInt(bytes[i]);

      // Prepend a '0' digit if unsignedByte is less than 0x10 (Ex. 0x0F, 0x03)
      if (unsignedByte < 0x10)
      {
        strBuf.append('0');
      }
      strBuf.append(Integer.toHexString(unsignedByte).toUpperCase());
    }
    return strBuf.toString();
  }
  /**
   * Converts a HEX String into it's byte array form
   */
  public static byte[] hexStrToBytes(String hexStr)
  {
    if (hexStr == null) return null;
    byte bytes[] = new byte[hexStr.length() / 2];
    int strIndex = 0;
    for (int i= 0; i < bytes.length; i++)
    {
      String hexByte = "0x" + hexStr.substring(strIndex, strIndex + 2);
      Integer tmp = Integer.decode(hexByte);
      bytes[i] = tmp.byteValue();
      strIndex += 2;
    }
    return bytes;
  }
  /**
   * Converts a signed byte to its unsigned value
   * represented as an int
   */
  public static int byteToUInt(byte byteValue)
  {
     return byteValue & 0xFF;
  }
  /**
   * Serialize an object into it's byte array form
   * so that it can written to a file.
   *
   * @param obj The object to be serialized
   * @throws IOException Thrown if there was a problem
   * serialising the object.
   */
  public static byte[] serializeObject(Object obj)
      throws IOException
  {
    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    ObjectOutputStream obout = new ObjectOutputStream(bout);

    obout.writeObject(obj);
    return bout.toByteArray();
  }
  /**
   * Creates a object from it's serialized form represented
   * by a byte array.
   * @param serializedObject The representation of the object
   * in it's serialized form.
   * @throws IOException Thrown if there is an I/O problem
   * reading the data.
   * @throws ClassNotFoundException Thrown if the class associated
   * with the serialized data is not recognised by the system.
   */
  public static Object deserializeObject(byte[] serializedObject)
      throws IOException, ClassNotFoundException
  {
    ByteArrayInputStream bin = new ByteArrayInputStream(serializedObject);
    ObjectInputStream obin = new ObjectInputStream(bin);

    return obin.readObject();
  }
}
