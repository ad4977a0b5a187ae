package com.sap.sdb.msgServer.util;

import java.io.IOException;

/**
 * a notification reporting the new server time
 *
 */
public class ServerTimeNotification extends Notification {

  private long myServerTime;

  /**
   * Constructor for deserializing
   */
  ServerTimeNotification() {
    // This package-private constructor is used for deserialization. The time is filled in by
    // readFromStream.
    myServerTime = 0;
  }

  /**
   * Constructor for the server
   *
   * @param aServerTime the current server time in milli seconds
   */
  public ServerTimeNotification(long aServerTime) {
    myServerTime = aServerTime;
  }

  /**
   * The server time itself serves as the ID.
   */
  public long getID() {
    return myServerTime;
  }

  public String toString() {
    return "ServerTime:" + myServerTime + ", " + super.toString();
  }

  /*
   * Internal methods
   */

  /**
   * reads the notification header and the server time from the given
   * input stream
   *
   * @param in the stream to read from
   * @throws IOException on error
   */
  void readFromStream(ReceiveStream in) throws IOException {
    super.deserialize(in);
    // Reads must follow the order writeToStream uses: the header first, then an 8-byte long.
    myServerTime = in.readLong();
  }

  /**
   * serializes the notification header and the server time to the given
   * output stream
   *
   * @param out the stream to write to
   * @throws IOException on error
   */
  void writeToStream(SendStream out) throws IOException {
    // 17 is the notification type, 8 the length of the server time
    super.serialize(out, 17, 8);
    // writeLong writes exactly 8 bytes, which matches the length 8 passed to serialize.
    out.writeLong(myServerTime);
  }

}
