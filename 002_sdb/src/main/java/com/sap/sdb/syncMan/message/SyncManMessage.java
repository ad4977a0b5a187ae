package com.sap.sdb.syncMan.message;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.QueueSession;
import javax.jms.TopicSession;

/** A message sent from a server process (or engine) to a client.
* A sync man message contains either a row insertion data or a full
* table refresh or a refresh done message.
*
*/
public class SyncManMessage 
{
   // Note:
   // When adding new types for Action Type (or when changing 
   // the client message version), make sure to update the
   // version constants.
   private long    m_unitId;   

   private int     m_actionType; 
   private String  m_sqlTransID;  
   private boolean m_isLastInTrans;
   private long    m_tableId;
   private long    m_rowCreatorID;
   private long    m_rowVersion;
   private long    m_updaterID;
   private long    m_colGroupVersion;
   
   // meta data: next received message in a transaction
   private SyncManMessage m_nextReceivedMsg = null;

   public static final String SINGLE_RECEIVER_PROPERTY = "singleReceiver";
   public static final String IGNORE_CLIENT_ID_PROPERTY = "ignoreClientID";
   
   private static final int VERSION_MULTI_MESSAGE  = 0xdbca0001;
   private static final int VERSION_SINGLE_MESSAGE = 0xdbda0001;
   private static final int VERSION_END_INCREMENT  = 0x00010000;

   public static final byte BEFORE_IMAGE = 0;
   public static final byte AFTER_IMAGE  = 1;

   final static String LINE_SEP = "\r\n"; // useful for console (html files) and swing 

   /** Constructs a new SyncManMessage, don't delete.
   */
   SyncManMessage()
   {}

   /**
    * Append all relevant message attributes to the message's body.
    * Note: this method does not call initJMSMessage(), in case
    *       a caller wants to append additional data after using
    *       this method.
    * Throws JMSException if at least on important entry wasn't set.
    */
   void appendHeaderToJMSMessage(BytesMessage jmsBytesMsg) throws JMSException
   {
      if(m_unitId == Long.MIN_VALUE || m_updaterID == Long.MIN_VALUE)
      {
         throw new JMSException("SyncManMessage not fully initialized");
      }
      // The write order from here on is the wire layout that createFromJMSMessage reads back field
      // by field. Adding, removing or reordering a write here needs the same change there.
      jmsBytesMsg.writeInt(VERSION_SINGLE_MESSAGE);
      jmsBytesMsg.writeLong(m_unitId);
      jmsBytesMsg.writeInt(m_actionType);
      jmsBytesMsg.writeLong(m_updaterID);
      jmsBytesMsg.writeBoolean((m_sqlTransID != null) ? true : false);
      if(m_sqlTransID != null)
      {
         jmsBytesMsg.writeUTF(m_sqlTransID);
      }

      // these are irrelevant for end-of-transaction messages (action type 7):
      if(m_actionType != 7)
      {
         jmsBytesMsg.writeBoolean(m_isLastInTrans);
         jmsBytesMsg.writeLong(m_tableId);
         jmsBytesMsg.writeLong(m_rowCreatorID);
         jmsBytesMsg.writeLong(m_rowVersion);
         // The updater id is written a second time for non-end messages. The reader reads it twice
         // too, so both writes must stay to keep the layout aligned.
         jmsBytesMsg.writeLong(m_updaterID);
         jmsBytesMsg.writeLong(m_colGroupVersion);
      }
   }

   /**
    * Construct a new SyncManMessage, read bits from the JMS message.
    */
   public static RowReceiveMessage createFromJMSMessage(Message jmsMsg)
      throws JMSException
   {
      SyncManMessage firstMsg = null;
      SyncManMessage prevMsg  = null;
      BytesMessage jmsBytesMsg = (BytesMessage)jmsMsg;
      int msgCount = 1;
      // The first int tells the two layouts apart. A multi message starts with its own version and
      // a count, and only then the first single-message version.
      int msgVersion = jmsBytesMsg.readInt();
      // check for multi message:
      if(msgVersion == VERSION_MULTI_MESSAGE)
      {
         msgCount = jmsBytesMsg.readInt();
         msgVersion = jmsBytesMsg.readInt();
      }

      // msgCount comes from the wire. If a multi message carries a count of zero or less, the loop
      // never runs and null is returned.
      for(int i = 1; i <= msgCount; i++)
      {
         // check for version including end-of-message version:
         if(msgVersion != VERSION_SINGLE_MESSAGE)
         {
            throw new JMSException("unknown SyncMan message version: " + msgVersion);
         }

         // A RowReceiveMessage is always built, so the cast below and the one in
         // getNextReceivedMsg hold. Only non-end messages carry a body to deserialize.
         SyncManMessage currMsg = new RowReceiveMessage();
         currMsg.m_unitId = jmsBytesMsg.readLong();
         currMsg.m_actionType = jmsBytesMsg.readInt();
         currMsg.m_updaterID = jmsBytesMsg.readLong();
         boolean hasTransID = jmsBytesMsg.readBoolean();
         currMsg.m_sqlTransID = hasTransID ? jmsBytesMsg.readUTF() : null;

         // end-of-transaction message
         if(currMsg.m_actionType == 7)
         {
            currMsg.m_isLastInTrans = true;
            currMsg.m_tableId = -1;
            currMsg.m_rowCreatorID = -1;
            currMsg.m_rowVersion = -1;
            currMsg.m_colGroupVersion = -1;
         }
         else
         {
            // the following data is irrelevant for end-of-transaction messages:
            currMsg.m_isLastInTrans = jmsBytesMsg.readBoolean();
            currMsg.m_tableId = jmsBytesMsg.readLong();
            currMsg.m_rowCreatorID = jmsBytesMsg.readLong();
            currMsg.m_rowVersion = jmsBytesMsg.readLong();
            currMsg.m_updaterID = jmsBytesMsg.readLong();
            currMsg.m_colGroupVersion = jmsBytesMsg.readLong();

            ((RowReceiveMessage)currMsg).deserialize(jmsBytesMsg);
         }

         // Every sub-message ends with its own marker. For example, 0xdbda0001 + 0x00010000 =
         // 0xdbdb0001. A mismatch means the reader lost its place in the stream.
         int endMsgVersion = jmsBytesMsg.readInt();
         if(endMsgVersion != VERSION_SINGLE_MESSAGE + VERSION_END_INCREMENT)
         {
            throw new JMSException("unknown SyncMan message end version: " + endMsgVersion);
         }

         if(firstMsg == null)
         {
            firstMsg = currMsg;
         }
         else
         {
            // Sub-messages are chained in wire order. The last one keeps a null next link.
            prevMsg.m_nextReceivedMsg = currMsg;
         }
         // check for next version:
         if(msgCount > 1)
         {
            // This reads only when there are several messages. After the last sub-message it reads
            // the trailing multi end marker, which is checked below.
            msgVersion = jmsBytesMsg.readInt();
         }
         prevMsg = currMsg;
      }

      // check for multi end message:
      if(msgCount > 1)
      {
         // The trailer must be 0xdbca0001 + 0x00010000 = 0xdbcb0001, as written by
         // finishMultiJMSMessage.
         if(msgVersion != VERSION_MULTI_MESSAGE + VERSION_END_INCREMENT)
         {
            throw new JMSException("unknown multi SyncManMessage end version: " + msgVersion);
         }
      }
 
      return (RowReceiveMessage)firstMsg;
   }
   public void createEndOfTransJMSMsg(Message jmsMsg) throws JMSException
   {
      SyncManMessage endOfTransMsg = new SyncManMessage();
      endOfTransMsg.m_actionType = 7; // end of transaction
      endOfTransMsg.m_sqlTransID = m_sqlTransID;
      endOfTransMsg.m_unitId = m_unitId;
      endOfTransMsg.m_updaterID = m_updaterID;
      BytesMessage jmsBytesMsg = (BytesMessage)jmsMsg;
      // A count of 1 writes no multi header, only this header. The end marker must follow
      // directly, because an end message has no body.
      endOfTransMsg.initJMSMessage(jmsBytesMsg, 1); // 1 message per jms message
      jmsBytesMsg.writeInt(getMessageEndVersion());
   }
   /** creates a message selector string, used for both datagroup and topic messages.
    *  (put client id into properties of a date group message)
   */
   public static String createMessageSelectorString(long clientUnitId)
   {
      // any message without client id in properties is considered receiver for all clients.
      String iamReceiver = SINGLE_RECEIVER_PROPERTY + "=" + Long.toString(clientUnitId);
      // A message without the property is delivered to every client. For client 42 the result is
      // "singleReceiver=42 OR singleReceiver IS NULL".
      String receiverEmpty = SINGLE_RECEIVER_PROPERTY + " IS NULL";
      String selector = iamReceiver + " OR " + receiverEmpty;
      return selector;
   }
 
   /** Finish a multi message. This method is called
    *  after all messages were appended.
   */
   public void finishMultiJMSMessage(Message jmsMsg) throws JMSException
   {
      BytesMessage jmsBytesMsg = (BytesMessage)jmsMsg;
      // Call this once, after the end marker of the last sub-message. The number of appended
      // messages must equal the count passed to initJMSMessage, or the reader fails on the
      // trailer.
      jmsBytesMsg.writeInt(VERSION_MULTI_MESSAGE + VERSION_END_INCREMENT);
   }

   /** Returns the action type.
   */
   public int getActionType()
   {
      return m_actionType;
   }

   /** Returns the col group version id of this message.
   */
   public long getColGroupVersion()
   {
      return m_colGroupVersion;
   }

   /** Was this message flagged as 'last message in transaction'.
    *  Note: this has nothing to do with the end-of-transaction
    *        message (action type 7)
   */
   public boolean getIsLastInTransaction()
   {
      return m_isLastInTrans;
   }

   /** End message version number for this object.
   */
   int getMessageEndVersion()
   {
      return VERSION_SINGLE_MESSAGE + VERSION_END_INCREMENT;
   }

   /** This method returns a message version integer. Should be 
   * updated if client message format has to be changed.
   */
   public static int getMessageVersion()
   {
      return 1;
   }

   /** Get next message in transaction. This is a list of received
    *  messages, the 'meta data' isLastInTrans allows embedded/mindb 
    *  to check for end of transaction.
    */
   public RowReceiveMessage getNextReceivedMsg()
   {
      return (RowReceiveMessage)m_nextReceivedMsg;
   }
   /** get the JMS message using a queue session.
   */
   public static Message getQueueMessage(QueueSession queueSession) 
      throws JMSException
  {
      return queueSession.createBytesMessage();
   }

   /** Get the row creator id.
   */
   public long getRowCreatorID()
   {
      return m_rowCreatorID;
   }

   /** Get the row version.
   */
   public long getRowVersion()
   {
      return m_rowVersion;
   }

   /** Returns the table id of the table this message
    *  refers to.
   */
   public long getTableId()
   {
      return m_tableId;
   }

   /** get the JMS message using a topic session.
   */
   public static Message getTopicMessage(TopicSession topicSession) 
      throws JMSException
  {
      return topicSession.createBytesMessage();
   }

   /** Returns a String representation of the transaction id.
    */
   public String getTransactId()
   {
      return m_sqlTransID;
   }

   /** Returns the run time unit id of the client this message
    *  refers to.
   */
   public long getUnitId()
   {
      return m_unitId;
   }

   /** Returns the row creating unit id of this message.
   */
   public long getUpdaterId()
   {
      return m_updaterID;
   }

   /** Initializes a JMS bytes message to fit to SyncMan messages
    *  and appends this message's header.
    *  Should be called before first use of JMS message.
    */
   void initJMSMessage(BytesMessage jmsBytesMsg, int messagesPerJMSMsg) 
             throws JMSException
   {
      // Clearing both properties and body lets a reused JMS message start empty and writable.
      jmsBytesMsg.clearProperties();
      jmsBytesMsg.clearBody();
      // The multi header and its count are written only for more than one message, which matches
      // the reader's check for VERSION_MULTI_MESSAGE.
      if(messagesPerJMSMsg > 1)
      {
         jmsBytesMsg.writeInt(VERSION_MULTI_MESSAGE);
         jmsBytesMsg.writeInt(messagesPerJMSMsg);
      }
      appendHeaderToJMSMessage(jmsBytesMsg);
   }

   /** init a sync man message after construction.
   */
   public void initSendMessage(long unitId, int actionType,  
                               String sqlTransID, long tableId)
   {
      m_unitId = unitId;
      m_actionType = actionType;  
      m_sqlTransID = sqlTransID;  
      m_tableId = tableId;
   }

   /** Resets class members.
   */
   void resetSendMessage()
   {
      // Resets to -1, which actionTypeToString reports as undefined.
      m_actionType = -1;
      m_sqlTransID = null;
      m_isLastInTrans = false;
      m_tableId = -1;
      m_unitId = -1;
      m_rowCreatorID = -1;
      m_rowVersion = -1;
      m_updaterID = -1;
      m_colGroupVersion = -1;
   }

   /** set this message to end of transaction.
   */
   public void setIsLastInTransaction()
   {
      m_isLastInTrans = true;
   }

   /** sets version entries for before and after image
    *  messages.
   */
   public void setVersionEntries(long rowCreaterID, long rowVersion,
                                 long updaterID, long colGroupVersion)
   {
      m_rowCreatorID = rowCreaterID;
      m_rowVersion = rowVersion;
      m_updaterID = updaterID;
      m_colGroupVersion = colGroupVersion;
   }

   /** Returns a string representation of the message.
   */
   public String toString()
   {
      // LINE_SEP splits the text over two lines.
      return new String("unit=" + m_unitId + 
         ", type=" + actionTypeToString(m_actionType) + 
         ", trans=" + m_sqlTransID +
         ", isLast=" + m_isLastInTrans +
         ", tab=" + m_tableId + LINE_SEP +
         "   creator=" + m_rowCreatorID + 
         ", rowVers=" + m_rowVersion + 
         ", updater=" + m_updaterID + 
         ", colVers=" + m_colGroupVersion);
   }

   /** used by toString and very useful by derived classes
   */
   public static String actionTypeToString(int actionType)
   {
      switch(actionType)
      {
      // Both -2 and -1 mean no action type set. Unknown values fall to the default and print as a
      // bare number.
      case -2:
         return actionType + " (undef)";
      case -1:
         return actionType + " (undef)";
      case 0:
         return actionType + " (insert)";
      case 1:
         return actionType + " (update)";
      case 2:
         return actionType + " (delete)";
      case 3:
         return actionType + " (before image)";
      case 4:
         return actionType + " (refresh with ack)";
      case 5:
         return actionType + " (refresh without ack)";
      case 6:
         return actionType + " (refresh done)";
      case 7:
         return actionType + " (end fo trans)";
      default:
         return Integer.toString(actionType);
      }
   }

}
