/*
 * Holds a destination name and gives it value semantics: two destinations are equal only when they
 * are the same concrete class with equal names, so a queue and a topic with one name differ.
 * Subclasses write themselves through serialize, tag byte first and name second, and
 * getDestinationFromStream reads that tag back to choose which subclass rebuilds the rest.
 */
package com.sap.sdb.msgServer.client;

import com.sap.sdb.msgServer.util.ReceiveStream;
import com.sap.sdb.msgServer.util.SendStream;

import java.io.IOException;
import java.io.Serializable;

import javax.jms.Destination;

/**
 * Named topic or queue. On a stream it is a tag (1 queue, 2 topic, 3 temporary queue, 4
 * temporary topic) followed by the name.
 */
public abstract class DestinationImpl implements Destination, Serializable {

  private String myName;

  DestinationImpl() {
  }

  public DestinationImpl(String name) {
    myName = name;
  }

  public String getDestinationName() {
    return myName;
  }

  public String toString() {
    return myName;
  }

  public boolean equals(Object obj) {
    // String.valueOf keeps a null name on this side from throwing; hashCode uses the same
    // conversion so equal objects hash alike.
    return obj != null && obj.getClass() == getClass() && String.valueOf(myName).equals(((DestinationImpl) obj).myName);
  }

  public int hashCode() {
    return String.valueOf(myName).hashCode();
  }

  public abstract void writeToStream(SendStream out) throws IOException;

  protected void serialize(SendStream out, int tag) throws IOException {
    out.writeByte(tag);
    out.writeString(myName);
  }

  protected void deserialize(ReceiveStream in) throws IOException {
    myName = in.readString();
  }

  public static DestinationImpl getDestinationFromStream(ReceiveStream in) throws IOException {
    // This is the byte serialize wrote first; an unknown tag fails the read instead of yielding a
    // destination.
    int tag = in.readByte();
    switch (tag) {
      case 1: return QueueImpl.readFromStream(in);
      case 2: return TopicImpl.readFromStream(in);
      case 3: return TemporaryQueueImpl.readFromStream(in);
      case 4: return TemporaryTopicImpl.readFromStream(in);
      default: throw new IOException("unknown destination type: " + tag);
    }
  }
}
