/*
 * Reads back the byte format that SendStream writes. Nullable values carry a boolean marker first,
 * and byte arrays carry an int length first. Typed values start with a type byte whose constants
 * are shared with SendStream. Serialized objects arrive as length-prefixed blocks, and class
 * resolution in those blocks is limited to a package allow-list plus Throwable subclasses. Every
 * read must follow the same order and method pairing the writer used, or later fields are read
 * from the wrong bytes.
 */
package com.sap.sdb.msgServer.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Vector;

/**
 * Input stream reading what SendStream wrote.
 */
public class ReceiveStream extends DataInputStream {

  public ReceiveStream(InputStream in) {
    super(in);
  }

  /**
   * Wraps the source in a BufferedInputStream, so the many small primitive reads come from a
   * buffer of the given size.
   */
  public ReceiveStream(InputStream in, int bufferSize) {
    super(new BufferedInputStream(in, bufferSize));
  }

  /**
   * Reads the null marker written by SendStream.isWriteObject.
   */
  public boolean isNullObject() throws IOException {
    // SendStream.isWriteObject writes true when an object follows, so a false byte here means null
    // and nothing else follows for that value.
    return !readBoolean();
  }

  public StreamString readStreamString() throws IOException {
    if (isNullObject()) {
      return null;
    }
    // The bytes written by writeStreamString start with a two-byte big-endian length, which
    // readUnsignedShort consumes here; the buffer puts those two bytes back in front of the data,
    // e.g. length 5 gives a 7-byte buffer starting 0, 5.
    int length = readUnsignedShort();
    byte[] buf = new byte[2 + length];
    buf[0] = (byte) ((length >>> 8) & 0xFF);
    buf[1] = (byte) (length & 0xFF);
    readFully(buf, 2, length);
    return new StreamString(buf);
  }

  public String readString() throws IOException {
    Object value = readSpecialObject();
    // Only TYPE_NULL or TYPE_STRING are accepted; any other type byte, such as an int written with
    // writeTypeInt, is read fully and then rejected with an IOException.
    if (value != null && !(value instanceof String)) {
      throw new IOException("String expected: " + value);
    }
    return (String) value;
  }

  public Integer readInteger() throws IOException {
    return isNullObject() ? null : new Integer(readInt());
  }

  public byte[] readByteArray() throws IOException {
    // SendStream writes -1 for a null array, and any negative length is read as null; a length of
    // 0 gives an empty array.
    int length = readInt();
    if (length < 0) {
      return null;
    }
    // read as the bytes arrive, so a false length takes no memory ahead
    byte[] bytes = readNBytes(length);
    // readNBytes returns fewer bytes only when the stream ends first, so a short result means the
    // sender's length was not met.
    if (bytes.length < length) {
      throw new EOFException();
    }
    return bytes;
  }

  public Vector readVector() throws IOException {
    // A block holding anything other than a Vector fails here with a ClassCastException.
    return (Vector) readSerializableObject();
  }

  public Object readSerializableObject() throws IOException {
    // Each object is its own length-prefixed block with its own stream header, matching
    // SendStream.writeSerializableObject, which opens a fresh ObjectOutputStream per object.
    ObjectInputStream oin = new ObjectInputStream(new ByteArrayInputStream(readByteArray())) {
      protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        // loaded, not initialized; an error answer carries any exception class
        Class type = super.resolveClass(desc);
        // A class passes if its name is on the allow-list or if it is a Throwable subclass;
        // anything else stops deserialization with InvalidClassException before an instance is
        // created.
        if (!isAllowedClass(desc.getName()) && !Throwable.class.isAssignableFrom(type)) {
          throw new InvalidClassException(desc.getName(), "class not allowed");
        }
        return type;
      }
    };
    try {
      return oin.readObject();
    } catch (ClassNotFoundException ex) {
      // ClassNotFoundException is wrapped so callers only deal with IOException.
      throw new IOException(ex.toString());
    }
  }

  /**
   * Strips leading '[' from array class names before checking the package prefixes, e.g. "[[I" has
   * i = 2 and length 3, so it is a primitive array and allowed; "[Ljava.util.Date;" becomes
   * "java.util.Date" and is checked like a plain class.
   */
  private static boolean isAllowedClass(String name) {
    int i = 0;
    while (i < name.length() && name.charAt(i) == '[') {
      i++;
    }
    if (i > 0) {
      if (name.length() == i + 1) {
        return true;
      }
      // Drops the element-type letter after the brackets and the trailing ';' of an object array
      // name.
      name = name.substring(i + 1, name.length() - 1);
    }
    return name.startsWith("java.lang.") || name.startsWith("java.util.")
        || name.startsWith("java.math.") || name.startsWith("com.sap.sdb.");
  }

  /**
   * Reads a value written by SendStream.writeSpecialObject.
   */
  public Object readSpecialObject() throws IOException {
    // The type byte values are SendStream's TYPE_ constants, so both classes must agree on them;
    // an unknown byte ends the read with an IOException and leaves the stream at an unknown
    // position.
    byte type = readByte();
    switch (type) {
      case SendStream.TYPE_NULL: return null;
      case SendStream.TYPE_BOOLEAN: return Boolean.valueOf(readBoolean());
      case SendStream.TYPE_BYTE: return new Byte(readByte());
      case SendStream.TYPE_SHORT: return new Short(readShort());
      case SendStream.TYPE_CHAR: return new Character(readChar());
      case SendStream.TYPE_INT: return new Integer(readInt());
      case SendStream.TYPE_LONG: return new Long(readLong());
      case SendStream.TYPE_FLOAT: return new Float(readFloat());
      case SendStream.TYPE_DOUBLE: return new Double(readDouble());
      // Strings travel as a length-prefixed UTF-8 byte array, as written by
      // SendStream.writeString.
      case SendStream.TYPE_STRING: return new String(readByteArray(), "UTF-8");
      case SendStream.TYPE_BYTES: return readByteArray();
      default: throw new IOException("unknown value type: " + type);
    }
  }
}
