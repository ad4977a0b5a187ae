/*
 * Carries the JMS header values of a message and writes or reads them in one fixed order, with
 * getWriteToStreamLength giving the space to reserve first. Defaults are persistent delivery,
 * default priority, no expiration and no redelivery.
 */
package com.sap.sdb.msgServer.client;

import com.sap.sdb.msgServer.util.ReceiveStream;
import com.sap.sdb.msgServer.util.SendStream;

import java.io.IOException;

import javax.jms.DeliveryMode;
import javax.jms.Message;

/**
 * The JMS header fields of a message that travel with it.
 */
public class MessageHeaderFields {
  private String myCorrelationID = null;
  private int myDeliveryMode = DeliveryMode.PERSISTENT;
  private long myExpiration = 0;
  private String myMessageID = null;
  private int myPriority = Message.DEFAULT_PRIORITY;
  private boolean myRedelivered = false;
  private long myTimestamp = 0;
  private String myType = null;

  public String getJMSCorrelationID() {
    return myCorrelationID;
  }

  public void setJMSCorrelationID(String correlationID) {
    myCorrelationID = correlationID;
  }

  public int getJMSDeliveryMode() {
    return myDeliveryMode;
  }

  public void setJMSDeliveryMode(int deliveryMode) {
    myDeliveryMode = deliveryMode;
  }

  public long getJMSExpiration() {
    return myExpiration;
  }

  public void setJMSExpiration(long expiration) {
    myExpiration = expiration;
  }

  public String getJMSMessageID() {
    return myMessageID;
  }

  public void setJMSMessageID(String messageID) {
    myMessageID = messageID;
  }

  public int getJMSPriority() {
    return myPriority;
  }

  public void setJMSPriority(int priority) {
    myPriority = priority;
  }

  public boolean getJMSRedelivered() {
    return myRedelivered;
  }

  public void setJMSRedelivered(boolean redelivered) {
    myRedelivered = redelivered;
  }

  public long getJMSTimestamp() {
    return myTimestamp;
  }

  public void setJMSTimestamp(long timestamp) {
    myTimestamp = timestamp;
  }

  public String getJMSType() {
    return myType;
  }

  public void setJMSType(String type) {
    myType = type;
  }

  /**
   * Upper bound of the bytes writeToStream writes.
   */
  public int getWriteToStreamLength() {
    // Fixed part is 4+8+4+1+8 = 25 bytes for mode, expiration, priority, flag and timestamp, plus
    // 5 per string and 3 per character; with all strings null that is 40, and a correlation ID
    // "abc" raises it to 49.
    return 4 + 8 + 4 + 1 + 8 + 3 * 5 + 3 * length(myCorrelationID) + 3 * length(myMessageID) + 3 * length(myType);
  }

  private static int length(String str) {
    return (str == null) ? 0 : str.length();
  }

  public void writeToStream(SendStream out) throws IOException {
    writeToStream(out, myRedelivered);
  }

  /**
   * The flag argument replaces myRedelivered on the stream only, so a message can go out marked
   * redelivered without changing this object.
   */
  public void writeToStream(SendStream out, boolean redelivered) throws IOException {
    out.writeInt(myDeliveryMode);
    out.writeLong(myExpiration);
    out.writeInt(myPriority);
    out.writeBoolean(redelivered);
    out.writeLong(myTimestamp);
    out.writeString(myCorrelationID);
    out.writeString(myMessageID);
    out.writeString(myType);
  }

  /**
   * Must read in exactly the order writeToStream writes; any change has to be made on both sides.
   */
  public void readFromStream(ReceiveStream in) throws IOException {
    myDeliveryMode = in.readInt();
    myExpiration = in.readLong();
    myPriority = in.readInt();
    myRedelivered = in.readBoolean();
    myTimestamp = in.readLong();
    myCorrelationID = in.readString();
    myMessageID = in.readString();
    myType = in.readString();
  }
}
