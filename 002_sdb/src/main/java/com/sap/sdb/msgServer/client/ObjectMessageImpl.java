/*
 * Holds an object message body as serialized bytes, made when the object is set and turned back
 * into an object on each read; those bytes are what travels on the stream.
 */
package com.sap.sdb.msgServer.client;

import com.sap.sdb.msgServer.util.ReceiveStream;
import com.sap.sdb.msgServer.util.SendStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.MessageFormatException;
import javax.jms.ObjectMessage;

/**
 * ObjectMessage: the object is kept serialized from the moment it is set.
 */
public class ObjectMessageImpl extends MessageImpl implements ObjectMessage {
  private byte[] myObjectBytes;

  public ObjectMessageImpl() {
    super(3);
  }

  public ObjectMessageImpl(long messageID, boolean isQueueMessage) {
    super(messageID, isQueueMessage, 3);
  }

  public void clearBody() throws JMSException {
    myObjectBytes = null;
    setReadWrite();
  }

  /**
   * Serializing now takes a snapshot, so later changes to the object are not seen; a failure
   * becomes MessageFormatException.
   */
  public void setObject(Serializable object) throws JMSException {
    checkForWrite();
    if (object == null) {
      myObjectBytes = null;
      return;
    }
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      ObjectOutputStream out = new ObjectOutputStream(bytes);
      out.writeObject(object);
      out.close();
      myObjectBytes = bytes.toByteArray();
    } catch (IOException e) {
      throw new MessageFormatException("object not serializable: " + e);
    }
  }

  /**
   * Each call deserializes the bytes again and returns a new object; any failure, such as a
   * missing class, becomes MessageFormatException.
   */
  public Serializable getObject() throws JMSException {
    if (myObjectBytes == null) {
      return null;
    }
    try {
      ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(myObjectBytes));
      return (Serializable) in.readObject();
    } catch (Exception e) {
      throw new MessageFormatException("object not deserializable: " + e);
    }
  }

  /**
   * The stream holds the serialized bytes as one array, written by writeMessageContentsToStream.
   */
  void readMessageContentsFromStream(ReceiveStream in) throws IOException {
    myObjectBytes = in.readByteArray();
  }

  void writeMessageContentsToStream(SendStream out) throws IOException {
    out.writeByteArray(myObjectBytes);
  }
}
