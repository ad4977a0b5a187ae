/*
 * Carries a receive request made up of a destination name and type, a timeout, a consumer ID and a
 * no-wait flag, and moves it to and from a stream. readFromStream must consume fields in exactly
 * the order writeToStream emits them.
 */
package com.sap.sdb.msgServer.util;

import java.io.IOException;

public class SyncReceiveNotification
    extends Notification
{
  private StreamString myDestName;
  private int myDestType;
  private long myTimeOut;
  private long myConsumerID;
  private boolean myNoWait;


  /**
   * Package-private and used before readFromStream fills the fields. The consumer ID starts at -1
   * instead of zero.
   */
  SyncReceiveNotification()
  {
    this.myDestName = null;
    this.myDestType = 0;
    this.myTimeOut = 0;
    this.myNoWait = false;
    this.myConsumerID = -1;
  }

  public SyncReceiveNotification(String destName,
                                 int destType,
                                 long timeOut,
                                 boolean noWait,
                                 long consumerID)
  {
    super("rec");
    this.myDestName = StreamString.create(destName);
    this.myDestType = destType;
    this.myTimeOut = timeOut;
    this.myNoWait = noWait;
    this.myConsumerID = consumerID;
  }

  public String getDestName()
  {
    return StreamString.getString(this.myDestName);
  }

  public int getDestType()
  {
    return this.myDestType;
  }

  public long getTimeOut()
  {
    return this.myTimeOut;
  }

  public void setTimeOut(long newTimeOut)
  {
    this.myTimeOut = newTimeOut;
  }

  public boolean getNoWait()
  {
    return this.myNoWait;
  }

  public long getConsumerID()
  {
    return this.myConsumerID;
  }


  void readFromStream(ReceiveStream in)
      throws IOException
  {
    super.deserialize(in);
    this.myDestName = in.readStreamString();
    this.myDestType = in.readInt();
    this.myTimeOut = in.readLong();
    this.myConsumerID = in.readLong();
    this.myNoWait = in.readBoolean();
  }

  void writeToStream(SendStream out)
      throws IOException
  {
    // Passes the base serializer a body length matching the writes below: 4 for the int, the
    // encoded name's length, 16 for two longs and 1 for the boolean.
    super.serialize(out,
                    18,
                    4
                    + SendStream.getStreamStringLength(myDestName)
                    + 16
                    + 1);
    out.writeStreamString(this.myDestName);
    out.writeInt(this.myDestType);
    out.writeLong(this.myTimeOut);
    out.writeLong(this.myConsumerID);
    out.writeBoolean(this.myNoWait);
  }
}
