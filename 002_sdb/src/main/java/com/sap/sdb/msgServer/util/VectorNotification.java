/*
 * Wraps a Vector for transfer, with reading and writing handled by readVector and writeVector.
 */
package com.sap.sdb.msgServer.util;

import java.io.IOException;
import java.util.Vector;

public class VectorNotification
    extends Notification
{
  private Vector myVector;

  VectorNotification()
  {
    this.myVector = null;
  }

  public VectorNotification(Vector aVector)
  {
    this.myVector = aVector;
  }

  public Vector getVector()
  {
    return this.myVector;
  }

  public String toString()
  {
    // Each element is followed by CRLF, and the first element follows "Vector:" directly.
    String ret = "Vector:";
    for (int i = 0; i < myVector.size(); i++) {
      ret = ret + myVector.elementAt(i).toString() +"\r\n";
    }
    return ret;
  }

  void readFromStream(ReceiveStream in)
      throws IOException
  {
    super.deserialize(in);
    this.myVector = in.readVector();
  }

  void writeToStream(SendStream out)
      throws IOException
  {
    // Passes a fixed body length of 8 whatever the vector holds.
    super.serialize(out,
                    20,
                    8);
    out.writeVector(this.myVector);
  }
}
