package com.sap.sdb.msgServer.client;

import com.sap.sdb.msgServer.util.DeliveryModeImpl;
import com.sap.sdb.msgServer.util.ReceiveStream;
import com.sap.sdb.msgServer.util.SendStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageNotReadableException;
import javax.jms.MessageNotWriteableException;

/**
 * A JMS message whose properties, destinations and body travel as one byte array behind a version
 * marker, preceded by fixed header info. `myReadWriteMode` decides whether client or server code
 * may use the mutators.
 */
public class MessageImpl implements Message {
  private int myClientClassType;
  private boolean myIsQueueMessage;
  private long myMessageID;
  private long myTimeToLive;
  private MessageHeaderFields myMessageHeader;
  private DestinationImpl myJMSDestination;
  private DestinationImpl myJMSReplyTo;
  private MessageProperties myMessageProperties;
  private transient int myReadWriteMode;
  private transient SessionImpl myAcknowledgeSession;
  private transient int mySizeMsgContents;
  private transient int mySizeMsgContentsHead;
  private transient int mySizeUserDefProp;
  private transient byte[] myInternalMsgContents = null;
  private transient ByteArrayOutputStream myByteArrayOutStream = null;
  // message class types
  static final int MESSAGE = 0;
  static final int BYTES_MESSAGE = 1;
  static final int MAP_MESSAGE = 2;
  static final int OBJECT_MESSAGE = 3;
  static final int STREAM_MESSAGE = 4;
  static final int TEXT_MESSAGE = 5;
  static final long UNDEF_MSG_ID = 0;

  // version marker at the start of the message contents
  private static final int MSG_CONTENTS_VERSION = 0xcafedb01;
  // values for myReadWriteMode
  private static final int CLIENT_READ_ONLY  = 0;
  private static final int CLIENT_WRITE_ONLY = 1;
  private static final int CLIENT_READ_WRITE = 2;
  private static final int SERVER_ACCESS     = 3;

  public MessageImpl() {
    myClientClassType = MESSAGE;
    myIsQueueMessage = false;
    myMessageID = UNDEF_MSG_ID;
    // This stays -1 until `setMessageTimeToLive` is called.
    myTimeToLive =-1;
    myMessageHeader = new MessageHeaderFields();
    myJMSDestination = null;
    myJMSReplyTo = null;
    myMessageProperties = new MessageProperties();
    myReadWriteMode = CLIENT_READ_WRITE;
    myAcknowledgeSession = null;
    mySizeMsgContents = 0;
    mySizeMsgContentsHead = 0;
    mySizeUserDefProp = 0;
    myInternalMsgContents = null;
  }

  public MessageImpl(int classType) {
    this();
    myClientClassType = classType;
  }

  public MessageImpl(long messageID, boolean isQueueMessage) {
    this();
    setMessageID(messageID);
    myIsQueueMessage = isQueueMessage;
  }

  MessageImpl(long messageID, boolean isQueueMessage, int classType) {
    this(messageID,isQueueMessage);
    myClientClassType = classType;
  }

  /* JMS Methods --------------------------------------------------*/

  /** Acknowledges this and all previous messages received.
  */
  public void acknowledge() throws JMSException {
    checkForClientOnlyAccess();
    // This requires `setAcknowledgeSession` to have been called. Acknowledging commits that whole
    // session, not just this message.
    myAcknowledgeSession.commit();
  }

  public void clearBody() throws JMSException {
    checkForClientOnlyAccess();
    // In this class, clearing the body only returns to read-write mode. No bytes are discarded
    // here.
    setReadWrite();
  }

  public void clearProperties() throws JMSException {
    checkForClientOnlyAccess();
    myMessageProperties.clearProperties();
  }

  /** This Method returns a property value as a Java primitive
    * (boolean,byte,double,float,int,long,short).
    */
  public boolean getBooleanProperty(String name) throws JMSException {
    return myMessageProperties.getBooleanProperty(name);
  }

  /** This Method returns a property value as a Java primitive
    * (boolean,byte,double,float,int,long,short).
    */
  public byte getByteProperty(String name) throws JMSException {
    return myMessageProperties.getByteProperty(name);
  }

  /** This Method returns a property value as a Java primitive
    * (boolean,byte,double,float,int,long,short).
  */
  public double getDoubleProperty(String name) throws JMSException {
    return myMessageProperties.getDoubleProperty(name);
  }

  /** This Method returns a property value as a Java primitive
    * (boolean,byte,double,float,int,long,short).
  */
  public float getFloatProperty(String name) throws JMSException {
    return myMessageProperties.getFloatProperty(name);
  }

  /** This Method returns a property value as a Java primitive
    * (boolean,byte,double,float,int,long,short).
  */
  public int getIntProperty(String name) throws JMSException {
    return myMessageProperties.getIntProperty(name);
  }

  /** This Method returns a property value as a Java primitive
    * (boolean,byte,double,float,int,long,short).
  */
  public long getLongProperty(String name) throws JMSException {
    return myMessageProperties.getLongProperty(name);
  }

  /** This methods returns a property value as a Java primitive
    * (boolean,byte,double,float,int,long,short) or its Objectified
    * equivalent (Boolean, Byte, etc). Strings are also accepted.
    */
  public Object getObjectProperty(String name) throws JMSException {
    return myMessageProperties.getObjectProperty(name);
  }

  /** This Method returns an enumeration of all the property names.
    */
  public Enumeration getPropertyNames() throws JMSException {
    return myMessageProperties.getPropertyNames();
  }

  /** This method returns a property value as a Java primitive
    * (boolean,byte,double,float,int,long,short).
    */
  public short getShortProperty(String name) throws JMSException {
    return myMessageProperties.getShortProperty(name);
  }

  /** Returns a property value as a String.
    */
  public String getStringProperty(String name) throws JMSException {
    return myMessageProperties.getStringProperty(name);
  }

  /*- Header Fields ----------------------------*/

  /** Gets the message correlationID set in this object.
  */
  public String getJMSCorrelationID() throws JMSException {
    return myMessageHeader.getJMSCorrelationID();
  }

  /** Gets the message correlationID as an array of bytes set
    * in this object.
    */
  public byte[] getJMSCorrelationIDAsBytes() throws JMSException {
    throw new UnsupportedOperationException ("Method getJMSCorrelationIDAsBytes() not yet implemented.");
  }

  /** Gets the deliveryMode for this message.
    */
  public int getJMSDeliveryMode() throws JMSException {
    return myMessageHeader.getJMSDeliveryMode();
  }

  /** Returns the destination object for this message.
  */
  public Destination getJMSDestination() throws JMSException {
    return myJMSDestination;
  }

  /** Gets the message's expiration value.
    */
  public long getJMSExpiration() throws JMSException {
    return myMessageHeader.getJMSExpiration();
  }

  /** Gets the message id.
    */
  public String getJMSMessageID() throws JMSException {
    return myMessageHeader.getJMSMessageID();
  }

  /** Gets the message's priority level.
  */
  public int getJMSPriority() throws JMSException {
    return myMessageHeader.getJMSPriority();
  }

  /** Gets an indication of whether this message is being redelivered.
    */
  public boolean getJMSRedelivered() throws JMSException {
    return myMessageHeader.getJMSRedelivered();
  }

  /** Returns the replyTo destination object for this message.
    */
  public Destination getJMSReplyTo() throws JMSException {
    return myJMSReplyTo;
  }

  /** Gets the message timestamp.
  */
  public long getJMSTimestamp() throws JMSException {
    return myMessageHeader.getJMSTimestamp();
  }

  /** Gets the message type identifier.
  */
  public String getJMSType() throws JMSException {
    return myMessageHeader.getJMSType();
  }

  /** This method indicates if there is a value for a given property name.
    */
  public boolean propertyExists(String name) throws JMSException {
    return myMessageProperties.propertyExists(name);
  }

  /** This method sets a boolean property value.
    */
  public void setBooleanProperty(String name, boolean value) throws JMSException {
    checkForClientOnlyAccess();
    myMessageProperties.setBooleanProperty(name,value);
  }

  /** This method sets a byte property value.
    */
  public void setByteProperty(String name, byte value) throws JMSException {
    checkForClientOnlyAccess();
    myMessageProperties.setByteProperty(name,value);
  }

  /** This method sets a double property value.
    */
  public void setDoubleProperty(String name, double value) throws JMSException {
    checkForClientOnlyAccess();
    myMessageProperties.setDoubleProperty(name,value);
  }

  /** This method sets a float property value.
    */
  public void setFloatProperty(String name, float value) throws JMSException {
    checkForClientOnlyAccess();
    myMessageProperties.setFloatProperty(name,value);
  }

  /** This method sets an int property value.
    */
  public void setIntProperty(String name, int value) throws JMSException {
    checkForClientOnlyAccess();
    myMessageProperties.setIntProperty(name,value);
  }

  /** This method sets a long property value.
    */
  public void setLongProperty(String name, long value) throws JMSException {
    checkForClientOnlyAccess();
    myMessageProperties.setLongProperty(name,value);
  }

  /** Sets the Objectified property value.
  */
  public void setObjectProperty(String name, Object value) throws JMSException {
    checkForClientOnlyAccess();
    myMessageProperties.setObjectProperty(name,value);
  }

  /** This method sets a short property value.
    */
  public void setShortProperty(String name, short value) throws JMSException {
    checkForClientOnlyAccess();
    myMessageProperties.setShortProperty(name,value);
  }

  /** This method sets a String property value.
    */
  public void setStringProperty(String name, String value) throws JMSException {
    checkForClientOnlyAccess();
    myMessageProperties.setStringProperty(name,value);
  }

  /*- Header Fields ----------------------------*/

  /** Sets the message correlationID.
    */
  public void setJMSCorrelationID(String correlationId) throws JMSException {
    myMessageHeader.setJMSCorrelationID(correlationId);
  }

  /** Sets the message correlationID as an array of bytes.
    */
  public void setJMSCorrelationIDAsBytes(byte[] correlationId) throws JMSException {
    throw new UnsupportedOperationException ("Method setJMSCorrelationIDAsBytes() not yet implemented.");
  }

  /** Sets the message's deliveryMode value.
    */
   public void setJMSDeliveryMode(int value) throws JMSException {
     DeliveryModeImpl.checkModeThrowJMSException(value);
     myMessageHeader.setJMSDeliveryMode(value);
   }

  /** Sets the message destination object.
    */
  public void setJMSDestination(Destination dest) throws JMSException {
    checkForClientOnlyAccess();
    // Only `DestinationImpl` instances are accepted. Any other `Destination` fails the cast, while
    // null passes and clears the field.
    myJMSDestination = (DestinationImpl)dest;
  }

  /** Sets the message expiration value.
    */
  public void setJMSExpiration(long value) throws JMSException {
    myMessageHeader.setJMSExpiration(value);
  }

  /** Sets the message's ID.
    */
  public void setJMSMessageID(String id) throws JMSException {
    myMessageHeader.setJMSMessageID(id);
  }

  /** Sets the message priority level.
    */
  public void setJMSPriority(int priority) throws JMSException {
    myMessageHeader.setJMSPriority(priority);
  }

  /** Specifies whether this message is being redelivered.
    */
  public void setJMSRedelivered(boolean redelivered) throws JMSException {
    checkForClientOnlyAccess();
    myMessageHeader.setJMSRedelivered(redelivered);
  }

  /** Set the replyTo destination object for this message.
    */
  public void setJMSReplyTo(Destination replyTo) throws JMSException {
    checkForClientOnlyAccess();
    myJMSReplyTo = (DestinationImpl)replyTo;
  }

  /** Sets the message timestamp.
    */
  public void setJMSTimestamp(long timestamp) throws JMSException {
    myMessageHeader.setJMSTimestamp(timestamp);
  }

  /** Sets the message type identifier.
    */
  public void setJMSType(String type) throws JMSException {
    myMessageHeader.setJMSType(type);
  }

  public long getBytesUsed() {
    // For example, a head size of 100 and a contents size of 300 give 528.
    return 128 + mySizeMsgContentsHead + mySizeMsgContents;
  }

  public int getClassType() {
    return myClientClassType;
  }

  public long getMessageID() {
    return myMessageID;
  }

  public MessageHeaderFields getHeaderFields() {
    return myMessageHeader;
  }

  public MessageProperties getPropertyList() {
    return myMessageProperties;
  }

  public boolean isQueueMessage() {
    return myIsQueueMessage;
  }

  public void setMessageID(long messageID) {
    myMessageID = messageID;
    // This keeps the numeric ID and the header's string ID in step. `setJMSMessageID` changes only
    // the string.
    myMessageHeader.setJMSMessageID( Long.toString(messageID) );
  }

  void setReadOnly() {
    // `SERVER_ACCESS` is sticky: none of the client mode switches leave it. A server-side message
    // therefore stays closed to client mutators.
    if( myReadWriteMode != SERVER_ACCESS) {
      myReadWriteMode = CLIENT_READ_ONLY;
    }
  }

  void setReadWrite() {
    if( myReadWriteMode != SERVER_ACCESS) {
      myReadWriteMode = CLIENT_READ_WRITE;
    }
  }

  void setWriteOnly() {
    if( myReadWriteMode != SERVER_ACCESS ) {
      myReadWriteMode = CLIENT_WRITE_ONLY;
    }
  }

  // empty here; subclasses may override
  public void prepareForClient() throws JMSException {
  }

  void checkForRead() throws MessageNotReadableException {
    if (myReadWriteMode == CLIENT_WRITE_ONLY) {
      throw new MessageNotReadableException ("Message can't be read while being in write mode");
    }
  }

  void checkForWrite() throws MessageNotWriteableException {
    // Server-side messages can never be written. `checkForRead` has no matching check, so they can
    // still be read.
    if (myReadWriteMode == CLIENT_READ_ONLY || myReadWriteMode == SERVER_ACCESS) {
      throw new MessageNotWriteableException("Message can't be written while being in read mode");
    }
  }

  /**
   * This guards the client-side mutators. A server-side message throws here whatever the
   * operation.
   */
  void checkForClientOnlyAccess() throws MessageNotReadableException {
    if (myReadWriteMode == SERVER_ACCESS) {
      throw new MessageNotReadableException("no server access privileges");
    }
  }

  void checkForServerOnlyAccess() throws MessageNotReadableException {
    if (myReadWriteMode != SERVER_ACCESS) {
      throw new MessageNotReadableException("no client access privileges");
    }
  }

  public void setMessageTimeToLive(long value) throws JMSException {
    myTimeToLive = value;
  }

  public long getMessageTimeToLive() throws JMSException {
    return myTimeToLive;
  }

  public void setAcknowledgeSession(SessionImpl session) throws JMSException {
    myAcknowledgeSession = session;
  }

  // no checking for read access
  public byte[] getMessageContentsBytes() {
    // When the length already matches, the internal array itself is returned, so callers share it.
    // This requires `myInternalMsgContents` to be set, which happens only in
    // `newMessageUsingSqlColumns` and `receiveFromClient`.
    if(myInternalMsgContents.length == mySizeMsgContents) {
      return myInternalMsgContents;
    }
    // - else ----------------------
    byte[] resizedArray = new byte[mySizeMsgContents];
    // Otherwise the result is cut or zero-padded to `mySizeMsgContents`. A 10-byte array with size
    // 6 gives its first 6 bytes. With size 12 it gives the 10 bytes plus 2 zeros.
    if( myInternalMsgContents.length > mySizeMsgContents ) {
      System.arraycopy(myInternalMsgContents,0,resizedArray, 0, mySizeMsgContents);
    }
    else {
      System.arraycopy(myInternalMsgContents,0,resizedArray, 0, myInternalMsgContents.length);
      Arrays.fill(resizedArray, myInternalMsgContents.length, mySizeMsgContents, (byte)0);
    }
    return resizedArray;
  }

  public int getMessageContentsSize() {
    return mySizeMsgContents;
  }

  // user defined properties follow the 4 byte version marker
  public byte[] getUserDefPropBytes() {
    // No properties, or a size not yet computed, yields null rather than an empty array.
    if(mySizeUserDefProp <= 0) {
      return null;
    }
    // - else --------------------------
    byte[] propBytes = new byte[mySizeUserDefProp];
    System.arraycopy(myInternalMsgContents,4,propBytes, 0, mySizeUserDefProp);
    return propBytes;
  }

  public int getUserDefPropSize() {
    return mySizeUserDefProp;
  }

  // used by server after method prepareForClient() has been called
  public int getWriteToClientLength() {
    // The total is header info, a 4-byte length prefix, then the contents. For example, header
    // info of 56 and contents of 200 give 260.
    return getWriteHeaderInfoLength() + 4 + mySizeMsgContents;
  }

  // client --------------------------------------------------------------
  // serializes version, properties, destinations and message contents
  // into the internal byte array stream and returns the total send length
  public int initSendToServer() throws IOException {
    SendStream messageSendStream;
    int headerInfoLength = getWriteHeaderInfoLength();
    // The stream is reused across calls. `reset` drops earlier contents so each call starts from
    // an empty stream.
    if ( myByteArrayOutStream == null) {
      myByteArrayOutStream = new ByteArrayOutputStream(1024);
    }
    else {
      myByteArrayOutStream.reset();
    }
    messageSendStream = new SendStream(myByteArrayOutStream);
    // write version for message contents (4 bytes)
    messageSendStream.writeInt(MSG_CONTENTS_VERSION);
    myMessageProperties.writeToStream(messageSendStream);
    // compute mySizeUserDefProp
    mySizeUserDefProp = messageSendStream.size() - 4;
    writeDestinationsToStream(messageSendStream);
    // This counts the header info plus everything written so far: version, properties and
    // destinations. That is the part before the subclass body. For example, header info of 56 and
    // 60 stream bytes give 116.
    mySizeMsgContentsHead = headerInfoLength + messageSendStream.size();
    writeMessageContentsToStream(messageSendStream);
    // Like the head size, this includes the header info length. It therefore exceeds the byte
    // array stream size by `headerInfoLength`.
    mySizeMsgContents = headerInfoLength + messageSendStream.size();
    messageSendStream.flush();
    messageSendStream = null;

    // return length of byte array in byte array stream
    // 4 bytes more for int yielding length of byte array
    return headerInfoLength+4+myByteArrayOutStream.size();
  }

  public static MessageImpl newMessageUsingSqlColumns(long msgID,
                                                      boolean isQueueMessage,
                                                      int msgClassType,
                                                      int msgSize,
                                                      byte[] msgContents)
                                                      throws JMSException {
    MessageImpl msg = new MessageImpl(msgID,isQueueMessage,msgClassType);
    msg.myReadWriteMode = SERVER_ACCESS;
    msg.mySizeMsgContents = msgSize;
    msg.myInternalMsgContents = msgContents;
    // A stored array shorter than `msgSize` is padded with zeros to `msgSize`. A longer one is
    // kept whole, and `sendToClient` still writes only the first `msgSize` bytes.
    if(msgContents.length < msgSize) {
      msg.myInternalMsgContents = msg.getMessageContentsBytes();
    }
    try {
      msg.readDestinationsAndPropertiesFromInternalMsg();
      return msg;
    }
    catch(IOException e) {
      throw new JMSException("Message not deserializable: "+e);
    }
  }

  // server --------------------------------------------------------------
  // used by server to receive a message sent by a client
  public static MessageImpl receiveFromClient(ReceiveStream in) throws IOException {
    MessageImpl msg = new MessageImpl();
    // Unlike `receiveFromServer`, the class type byte is stored here without being checked against
    // the known types.
    msg.myClientClassType = in.readByte();
    msg.readHeaderInfoFromStream(in);
    // Any redelivered flag from the client is replaced. `sendToClient` supplies the flag per
    // delivery instead.
    msg.myMessageHeader.setJMSRedelivered(false);
    msg.myReadWriteMode = SERVER_ACCESS;
    msg.myInternalMsgContents = in.readByteArray();
    msg.mySizeMsgContents = msg.myInternalMsgContents.length;
    // This bounds the properties block against the received array. `getUserDefPropBytes` later
    // copies `mySizeUserDefProp` bytes from offset 4, which would overrun a shorter array. For
    // example, contents of 50 bytes allow at most 46.
    if (msg.mySizeUserDefProp > msg.mySizeMsgContents - 4) {
      throw new IOException("invalid user defined properties size: " + msg.mySizeUserDefProp +
                            " [message contents size: " + msg.mySizeMsgContents + "]");
    }
    msg.readDestinationsAndPropertiesFromInternalMsg();
    return msg;
  }

  // client --------------------------------------------------------------
  // used by client to receive a message from the server
  // so we read messageClassType(byte) + spec.header[=getWriteHeaderInfoLength();]+messageContents(byte[])
  public static MessageImpl receiveFromServer(ReceiveStream in) throws IOException {
    MessageImpl msg = null;
    int msgClassType = in.readByte();
    // Every class type constant needs a case here. An unknown byte ends the read with an
    // `IOException`.
    switch(msgClassType) {
      case MESSAGE:
        msg = new MessageImpl();
        break;
      case BYTES_MESSAGE:
        msg = new BytesMessageImpl();
        break;
      case MAP_MESSAGE:
        msg = new MapMessageImpl();
        break;
      case OBJECT_MESSAGE:
        msg = new ObjectMessageImpl();
        break;
      case STREAM_MESSAGE:
        msg = new StreamMessageImpl();
        break;
      case TEXT_MESSAGE:
        msg = new TextMessageImpl();
        break;
      default:
        throw new IOException("No valid message class type: " + msgClassType);
    }
    msg.readHeaderInfoFromStream(in);
    // Received messages start read-only, so client writes throw until `clearBody` switches to
    // read-write.
    msg.myReadWriteMode = CLIENT_READ_ONLY;
    byte[] msgContents = in.readByteArray();
    msg.readAllFromByteArray(msgContents);
    return msg;
  }

  // server --------------------------------------------------------------
  // used by server to send last read message to client
  public void sendToClient(SendStream out, boolean redelivered) throws IOException {
    writeHeaderInfoToStream(out);
    myMessageHeader.writeToStream(out, redelivered);
    // Only the first `mySizeMsgContents` bytes go out, even if the stored array is longer.
    out.writeByteArray(myInternalMsgContents,0,mySizeMsgContents);
  }

  // client --------------------------------------------------------------
  // used by client to send this message to the server
  public void sendToServer(SendStream out) throws IOException {
    // The message is serialized only once. Body or property changes made after `initSendToServer`
    // are not picked up unless it is called again, since that call resets and refills the stream.
    if (myByteArrayOutStream == null) {
      initSendToServer();
    }
    writeHeaderInfoToStream(out);
    myMessageHeader.writeToStream(out);
    out.writeByteArray(myByteArrayOutStream);
  }

  // read and check version for message contents (4 bytes)
  private void checkMsgContentsVersion(ReceiveStream in) throws IOException {
    int msgContentsVersion = in.readInt();
    // Contents written with any other marker are rejected before any field is parsed.
    if(msgContentsVersion != MSG_CONTENTS_VERSION) {
      throw new IOException("wrong message contents version: " + msgContentsVersion +
                            "[required version: " + MSG_CONTENTS_VERSION + "]");
    }
  }

  // length of the header info written by writeHeaderInfoToStream plus the header fields
  private int getWriteHeaderInfoLength() {
    // myClientClassType + myMessageID + myTimeToLive + myIsQueueMessage
    //      1 byte      + 2 longs                    + 1 boolean + mySizeMsgContentsHead + mySizeUserDefProp (2 ints)

    return 1 + 8+8+1 + 4+4 + myMessageHeader.getWriteToStreamLength();
  }

  // used by client to read the message contents byte array
  private void readAllFromByteArray(byte[] byteArray) throws IOException {
    // A null array leaves properties, destinations and body at their defaults.
    if( byteArray == null ) return;
    ByteArrayInputStream byteStream = new ByteArrayInputStream(byteArray);
    ReceiveStream objByteStream = new ReceiveStream(byteStream);
    // check version for message contents (4 bytes)
    checkMsgContentsVersion(objByteStream);
    // The read order must mirror `initSendToServer`: version, properties, destinations, then the
    // subclass body.
    myMessageProperties.readFromStream(objByteStream);
    readDestinationsFromStream(objByteStream);
    readMessageContentsFromStream(objByteStream);
  }

  // reads properties and destinations from the internal message contents
  private void readDestinationsAndPropertiesFromInternalMsg() throws IOException {
    ByteArrayInputStream byteStream = new ByteArrayInputStream(myInternalMsgContents);
    ReceiveStream objByteStream = new ReceiveStream(byteStream);
    // check version for message contents (4 bytes)
    checkMsgContentsVersion(objByteStream);
    myMessageProperties.readFromStream(objByteStream);
    // The server stops after the destinations. The subclass body stays as raw bytes in
    // `myInternalMsgContents`.
    readDestinationsFromStream(objByteStream);
  }

  // reads destination and replyTo, each of which may be null
  private void readDestinationsFromStream(ReceiveStream in) throws IOException {
    // The destination is read before `replyTo`, matching `writeDestinationsToStream`. Each null
    // check pairs with an `isWriteObject` call there.
    myJMSDestination = in.isNullObject() ? null : DestinationImpl.getDestinationFromStream(in);
    myJMSReplyTo = in.isNullObject() ? null : DestinationImpl.getDestinationFromStream(in);
  }

  // reads the header info after the class type byte:
  // myMessageID + myTimeToLive (2 longs) + myIsQueueMessage (boolean)
  // + mySizeMsgContentsHead + mySizeUserDefProp (2 ints) + message header fields
  private void readHeaderInfoFromStream(ReceiveStream in) throws IOException {
    myMessageID   = in.readLong();
    myTimeToLive  = in.readLong();
    myIsQueueMessage = in.readBoolean();
    mySizeMsgContentsHead = in.readInt();
    mySizeUserDefProp = in.readInt();
    myMessageHeader.readFromStream(in);
  }

  // subclasses read their body here
  void readMessageContentsFromStream(ReceiveStream in) throws IOException {
  }

  // used by client and server to write to byte array stream
  private void writeDestinationsToStream(SendStream out) throws IOException {
    if(out.isWriteObject(myJMSDestination)) {
      myJMSDestination.writeToStream(out);
    }
    if(out.isWriteObject(myJMSReplyTo)) {
      myJMSReplyTo.writeToStream(out);
    }
  }

  // writes the header info:
  //        byte myClientClassType + 2 longs myMessageID, myTimeToLive + 1 boolean myIsQueueMessage + ints mySizeMsgContentsHead, mySizeUserDefProp
  private void writeHeaderInfoToStream(SendStream out) throws IOException {
    // The field order must match `readHeaderInfoFromStream`. The class type byte is read
    // separately by the receive methods before that.
    out.writeByte(myClientClassType);
    out.writeLong(myMessageID);
    out.writeLong(myTimeToLive);
    out.writeBoolean(myIsQueueMessage);
    out.writeInt(mySizeMsgContentsHead);
    out.writeInt(mySizeUserDefProp);
  }

  // subclasses write their body here
  void writeMessageContentsToStream(SendStream out) throws IOException {
  }
}
