/*
 * Carries a single optional message string and moves it through the stream format.
 */
package com.sap.sdb.msgServer.util;

import java.io.IOException;

public class TimeOutNotification
    extends Notification
{
  private StreamString myMessage;

  TimeOutNotification()
  {
    this.myMessage = null;
  }

  public TimeOutNotification(String message)
  {
    this.myMessage = StreamString.create(message);
  }

  public String getMessage()
  {
    return StreamString.getString(this.myMessage);
  }

  void readFromStream(ReceiveStream in)
      throws IOException
  {
    super.deserialize(in);
    this.myMessage = in.readStreamString();
  }

  void writeToStream(SendStream out)
      throws IOException
  {
    // The declared body length is just the encoded length of the message.
    super.serialize(out,
                    19,
                    SendStream.getStreamStringLength(myMessage));
    out.writeStreamString(this.myMessage);
  }
}
