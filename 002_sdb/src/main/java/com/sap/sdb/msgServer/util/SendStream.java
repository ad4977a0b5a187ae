/*
 * Writes nullable values, length-prefixed byte arrays, serialized object blocks and typed values
 * in the layout that ReceiveStream reads back. Typed values start with one of the TYPE_ constants.
 * Byte arrays are an int length followed by the bytes, with -1 standing for null.
 * writeSpecialObject dispatches on the runtime class to the typed writers, and the length helpers
 * give the byte counts of the marker-based writers.
 */
package com.sap.sdb.msgServer.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Output stream of notifications, messages and typed values. Each typed value is written as a
 * type byte followed by the value, so ReceiveStream can read it back as an object.
 */
public class SendStream extends DataOutputStream {

  /**
   * These byte values are matched one for one by the switch in ReceiveStream.readSpecialObject;
   * changing one here without changing the reader makes streams unreadable.
   */
  static final byte TYPE_NULL = 0;
  static final byte TYPE_BOOLEAN = 1;
  static final byte TYPE_BYTE = 2;
  static final byte TYPE_SHORT = 3;
  static final byte TYPE_CHAR = 4;
  static final byte TYPE_INT = 5;
  static final byte TYPE_LONG = 6;
  static final byte TYPE_FLOAT = 7;
  static final byte TYPE_DOUBLE = 8;
  static final byte TYPE_STRING = 9;
  static final byte TYPE_BYTES = 10;

  public SendStream(OutputStream out) throws IOException {
    super(out);
  }

  /**
   * Writes the null marker; the object itself follows only if this returns true.
   */
  public boolean isWriteObject(Object obj) throws IOException {
    // The marker is written for null too, so a null always costs one byte.
    writeBoolean(obj != null);
    return obj != null;
  }

  public static int getStreamStringLength(StreamString str) {
    // One marker byte plus the value of getUTFLength when present; for null the result is 1.
    return 1 + ((str == null) ? 0 : str.getUTFLength());
  }

  public static int getIntegerLength(Integer value) {
    // One marker byte, plus four for the int when present: null gives 1, any Integer gives 5.
    return 1 + ((value == null) ? 0 : 4);
  }

  public void writeStreamString(StreamString str) throws IOException {
    if (isWriteObject(str)) {
      // The UTF bytes are written as they are; ReceiveStream.readStreamString expects them to
      // start with their two-byte length.
      write(str.getUTF());
    }
  }

  public void writeString(String str) throws IOException {
    if (str == null) {
      // A null string is written as the single TYPE_NULL byte, with no length.
      writeByte(TYPE_NULL);
    } else {
      writeByte(TYPE_STRING);
      // For example, "ab" is written as the type byte, the int 2 and the two UTF-8 bytes, 7 bytes
      // in all.
      writeByteArray(str.getBytes("UTF-8"));
    }
  }

  public void writeInteger(Integer value) throws IOException {
    if (isWriteObject(value)) {
      writeInt(value.intValue());
    }
  }

  public void writeByteArray(byte[] bytes) throws IOException {
    if (bytes == null) {
      // ReceiveStream.readByteArray turns this -1 back into null.
      writeInt(-1);
    } else {
      writeByteArray(bytes, 0, bytes.length);
    }
  }

  public void writeByteArray(byte[] bytes, int offset, int length) throws IOException {
    // Only the length is written, not the offset, so the reader gets an array of exactly length
    // bytes.
    writeInt(length);
    write(bytes, offset, length);
  }

  public void writeByteArray(ByteArrayOutputStream bytes) throws IOException {
    writeInt(bytes.size());
    // writeTo sends the collected bytes straight into this stream.
    bytes.writeTo(this);
  }

  public void writeVector(Vector vector) throws IOException {
    writeSerializableObject(vector);
  }

  public void writeSerializableObject(Object obj) throws IOException {
    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    ObjectOutputStream oout = new ObjectOutputStream(bout);
    oout.writeObject(obj);
    // Closing flushes the ObjectOutputStream's buffered block data into bout; without it, size()
    // below could miss the tail of the object.
    oout.close();
    // The length prefix lets ReceiveStream read exactly this block and give it its own
    // ObjectInputStream.
    writeByteArray(bout);
  }

  public void writeTypeBoolean(boolean value) throws IOException {
    writeByte(TYPE_BOOLEAN);
    writeBoolean(value);
  }

  public void writeTypeByte(byte value) throws IOException {
    writeByte(TYPE_BYTE);
    writeByte(value);
  }

  public void writeTypeShort(short value) throws IOException {
    writeByte(TYPE_SHORT);
    writeShort(value);
  }

  public void writeTypeChar(char value) throws IOException {
    writeByte(TYPE_CHAR);
    writeChar(value);
  }

  public void writeTypeInt(int value) throws IOException {
    writeByte(TYPE_INT);
    writeInt(value);
  }

  public void writeTypeLong(long value) throws IOException {
    writeByte(TYPE_LONG);
    writeLong(value);
  }

  public void writeTypeFloat(float value) throws IOException {
    writeByte(TYPE_FLOAT);
    writeFloat(value);
  }

  public void writeTypeDouble(double value) throws IOException {
    writeByte(TYPE_DOUBLE);
    writeDouble(value);
  }

  public void writeTypeByteArray(byte[] value) throws IOException {
    if (value == null) {
      // A null array is written as TYPE_NULL rather than TYPE_BYTES with length -1.
      writeByte(TYPE_NULL);
    } else {
      writeTypeByteArray(value, 0, value.length);
    }
  }

  public void writeTypeByteArray(byte[] value, int offset, int length) throws IOException {
    writeByte(TYPE_BYTES);
    writeByteArray(value, offset, length);
  }

  /**
   * Writes a primitive wrapper, String, byte[] or null with its type byte.
   *
   * @return false if the object has none of these types (nothing is written)
   */
  public boolean writeSpecialObject(Object obj) throws IOException {
    // Null is checked first; each wrapper is then matched by its runtime class, and a string goes
    // through writeString with its own TYPE_STRING byte.
    if (obj == null) writeByte(TYPE_NULL);
    else if (obj instanceof Boolean) writeTypeBoolean(((Boolean) obj).booleanValue());
    else if (obj instanceof Byte) writeTypeByte(((Byte) obj).byteValue());
    else if (obj instanceof Short) writeTypeShort(((Short) obj).shortValue());
    else if (obj instanceof Character) writeTypeChar(((Character) obj).charValue());
    else if (obj instanceof Integer) writeTypeInt(((Integer) obj).intValue());
    else if (obj instanceof Long) writeTypeLong(((Long) obj).longValue());
    else if (obj instanceof Float) writeTypeFloat(((Float) obj).floatValue());
    else if (obj instanceof Double) writeTypeDouble(((Double) obj).doubleValue());
    else if (obj instanceof String) writeString((String) obj);
    else if (obj instanceof byte[]) writeTypeByteArray((byte[]) obj);
    else return false;
    // The false branch above writes nothing, so a caller can fall back to another encoding for
    // unsupported types.
    return true;
  }
}
