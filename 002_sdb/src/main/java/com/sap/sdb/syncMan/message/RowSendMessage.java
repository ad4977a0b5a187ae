package com.sap.sdb.syncMan.message;

import com.sap.sdb.syncMan.capture.CaptureResultRow;
import com.sap.sdb.syncMan.util.DebugOutput;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;

/*
 * This class is recycled. See MessageFreeList.
 */
public class RowSendMessage extends SyncManMessage
{


   // 
   // The following recipient Ids can be used to send a message to all but the unqualified
   // clients, to all but one client, or to a single client Id.
   //

   // the number of column data structures we're adding to this message (written ahead of the column data)
   private int m_columnCount;

   // collects ids of clients that should NOT receive this message
   private HashMap m_unqualifiedClients;

   // identifies a client that should NOT receive the message
   private long m_ignoreOneClientID;

   // identifies a client that should ONLY receive the message
   private long m_singleReceiverClientID;


   // buffers the serialized column data until it is written to the JMS message
   private ByteArrayOutputStream m_outColByteStream = new ByteArrayOutputStream(512);
   private DataOutputStream m_outColDataStream = new DataOutputStream(m_outColByteStream);

   // used only in verbose mode, otherwise null
   private LinkedList m_colTrace;


   /*--------------------------------------------------------------------------------*/
   RowSendMessage()
   {
      m_colTrace = DebugOutput.isVerboseCaptureMsg() ? new LinkedList() : null;

      resetSendMessage();
   }


   
   /*------------------------------------*/
   public void addColumn(long columnID, Object obj) throws SQLException
   {
      // add trace data even if there is no data so there will be a column data
      // set for each column
      if (m_colTrace != null)
      {
         m_colTrace.addLast(new Byte((byte) 1));        // byte (after image)
         m_colTrace.addLast(new Long(columnID));         // column ID
         m_colTrace.addLast(obj);                        // trace display object
      }

      m_columnCount++;

      try
      {
         // write a byte indicating that this column data belongs to an after image
         m_outColDataStream.writeByte(1);

         // write data in the following format:
         //    column ID (long)
         //    type (int)
         //    obj (Object)
         m_outColDataStream.writeLong(columnID);                  // column ID

         if (obj == null)
         {
            m_outColDataStream.writeInt(java.sql.Types.NULL);     // type
         }
         else if (obj instanceof Short)
         {
            m_outColDataStream.writeInt(java.sql.Types.SMALLINT); // type
            m_outColDataStream.writeShort(((Short) obj).shortValue());
         }
         else if (obj instanceof Integer)
         {
            m_outColDataStream.writeInt(java.sql.Types.INTEGER);  // type
            m_outColDataStream.writeInt(((Integer) obj).intValue());
         }
         else if ((obj instanceof String) && (utfLength((String) obj) <= 65535))
         {
            m_outColDataStream.writeInt(java.sql.Types.CHAR);     // type
            m_outColDataStream.writeUTF((String) obj);
         }
         else
         {
            m_outColDataStream.writeInt(java.sql.Types.OTHER);    // type
            writeObject(obj);
         }
      }
      catch (IOException ex)
      {
         throw new java.sql.SQLException(ex.toString());
      }
   }


   
   /*------------------------------------*/
   public void addColumn(long columnID, int columnType, CaptureResultRow captureRow, int captureColIndex, byte imageType)
      throws SQLException
   {
      if (m_colTrace != null)
      {
         m_colTrace.addLast(new Byte(imageType));               // byte
         m_colTrace.addLast(new Long(columnID));                // column ID
         // the column value is added below
      }

      m_columnCount++;

      try
      {
         // write a byte indicating whether this is column data belongs to an after image or a before image
         m_outColDataStream.writeByte(imageType);

         // write data in the following format:
         //    column ID (long)
         //    type (int)
         //    obj (Object)
         m_outColDataStream.writeLong(columnID);       // column ID

         switch (columnType)
         {
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            {
               byte[] bytes = captureRow.getBytes(captureColIndex);
               if (writeTypeCheckNotNull(captureRow, columnType))
               {
                  writeByteArray(bytes);
                  if (m_colTrace != null)
                  {
                     m_colTrace.addLast(bytes);
                  }
               }
               break;
            }

            case Types.VARCHAR:
            case Types.CHAR:
            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.FLOAT:
            case Types.REAL:
            case Types.LONGVARCHAR:
            {
               String text = captureRow.getString(captureColIndex);
               // a text too long for writeUTF goes as an object, which the receiver reads back as the same string
               boolean isLongText = (text != null) && (utfLength(text) > 65535);
               if (writeTypeCheckNotNull(captureRow, isLongText ? Types.OTHER : columnType))
               {
                  if (isLongText)
                     writeObject(text);
                  else
                     m_outColDataStream.writeUTF(text);
                  if (m_colTrace != null)
                  {
                     m_colTrace.addLast(text);
                  }
               }
               break;
            }

            case Types.INTEGER:
            {
               int i = captureRow.getInt(captureColIndex);
               if (writeTypeCheckNotNull(captureRow, columnType))
               {
                  m_outColDataStream.writeInt(i);
                  if (m_colTrace != null)
                  {
                     m_colTrace.addLast(new Integer(i));
                  }
               }
               break;
            }

            case Types.SMALLINT:
            {
               short s = captureRow.getShort(captureColIndex);
               if (writeTypeCheckNotNull(captureRow, columnType))
               {
                  m_outColDataStream.writeShort(s);
                  if (m_colTrace != null)
                  {
                     m_colTrace.addLast(new Short(s));
                  }
               }
               break;
            }

            case Types.DOUBLE:
            {
               double d = captureRow.getDouble(captureColIndex);
               if (writeTypeCheckNotNull(captureRow, columnType))
               {
                  m_outColDataStream.writeDouble(d);
                  if (m_colTrace != null)
                  {
                     m_colTrace.addLast(new Double(d));
                  }
               }
               break;
            }

            default:
            {
               Object obj = captureRow.getObject(captureColIndex);
               if (writeTypeCheckNotNull(captureRow, columnType))
               {
                  writeObject(obj);
                  if (m_colTrace != null)
                  {
                     m_colTrace.addLast(obj);
                  }
               }
               break;
            }
         }
      }
      catch (IOException ex)
      {
         throw new java.sql.SQLException(ex.toString());
      }
   }


   
   /*------------------------------------*/
   public void addUnqualifiedClient(Long clientUnitID)
   {
      if (m_unqualifiedClients == null)
      {
         m_unqualifiedClients = new HashMap();
      }

      m_unqualifiedClients.put(clientUnitID, null);
   }


   
   /*------------------------------------*/
   public void appendToJMSMessage(Message jmsMsg) throws JMSException
   {
      BytesMessage jmsBytesMsg = (BytesMessage) jmsMsg;

      // write the header before the column data
      super.appendHeaderToJMSMessage(jmsBytesMsg);

      serialize(jmsBytesMsg);
   }


   
   /*------------------------------------*/
   /**
    * Builds a single-row JMS message and sets its recipient properties.
    * 
    * @param jmsMsg
    * @return true if the message is to be delivered to all clients
    * @throws JMSException
    */
   public boolean buildJMSMessage(Message jmsMsg) throws JMSException
   {
      BytesMessage jmsBytesMsg = (BytesMessage) jmsMsg;

      // init the Bytes Message
      super.initJMSMessage(jmsBytesMsg, 1);

      // build the bytes to be delivered
      serialize(jmsBytesMsg);

      boolean sendToAll = true;

      // set the message recipient properties
      if (m_ignoreOneClientID != -1)
      {
         // don't deliver to the ignored client
         String unqualClientProp = "ignoreClientID" + Long.toString(m_ignoreOneClientID);
         jmsMsg.setBooleanProperty(unqualClientProp, true);
         sendToAll = false;
      }
      else if (m_unqualifiedClients != null)
      {
         // don't deliver to the unqualified clients
         Iterator iter = m_unqualifiedClients.keySet().iterator();
         while (iter.hasNext())
         {
            String unqualClientProp = "ignoreClientID" + ((Long) iter.next()).toString();
            jmsMsg.setBooleanProperty(unqualClientProp, true);
            sendToAll = false;
         }
      }
      else if (m_singleReceiverClientID != -1)
      {
         // deliver ONLY to the client ID
         jmsMsg.setLongProperty("singleReceiver", m_singleReceiverClientID);
         sendToAll = false;
      }

      return sendToAll;
   }


   
   /*------------------------------------*/
   public int getColumnDataSize()
   {
      return (m_outColDataStream == null) ? 0 : m_outColByteStream.size();
   }


   
   /*------------------------------------*/
   public int getUnqualifiedClientsCount()
   {
      return (m_unqualifiedClients == null) ? 0 : m_unqualifiedClients.size();
   }


   
   /*------------------------------------*/
   public void initMultiJMSMessage(Message jmsMsg, int messagesPerJMSMsg)
      throws JMSException
   {
      BytesMessage jmsBytesMsg = (BytesMessage) jmsMsg;

      // init the Bytes Message
      super.initJMSMessage(jmsBytesMsg, messagesPerJMSMsg);

      // build the bytes to be delivered
      serialize(jmsBytesMsg);
   }


   
   /*------------------------------------*/
   void printTrace()
   {
      if (m_colTrace == null)
      {
         return;
      }

      try
      {
         Iterator iter = m_colTrace.iterator();
         for (int i=1; i <= m_columnCount; i++)
         {
            // byte (1 marks an after image)
            String image = (((Byte) iter.next()).byteValue() == 1) ? " AFTER " : " BEFORE";

            // column ID
            long id = ((Long) iter.next()).longValue();

            // column object
            Object obj = iter.next();
            String value = (obj == null) ? "null" :
                           (obj instanceof String) ? ((String) obj) :
                           (obj instanceof byte[]) ? ("<byte[" + ((byte[]) obj).length + "]>") :
                           obj.toString();

            DebugOutput.println("   " + i + image + " colID=" + id + ", value=" + value);
         }

         if (m_ignoreOneClientID != -1)
         {
            DebugOutput.println("   ignoreClientID: " + m_ignoreOneClientID);
         }

         if (m_unqualifiedClients != null)
         {
            Iterator clientIter = m_unqualifiedClients.keySet().iterator();
            while (clientIter.hasNext())
            {
               DebugOutput.println("   ignoreClientID: " + ((Long) clientIter.next()).toString());
            }
         }

         if (m_singleReceiverClientID != -1)
         {
            DebugOutput.println("   singleReceiver: " + m_singleReceiverClientID);
         }
      }
      catch (Exception ex)
      {
         DebugOutput.println("*** RepSendMessage.printTrace: " + ex.getMessage());
         DebugOutput.printException(ex);
      }
   }


   
   /*------------------------------------*/
   void resetSendMessage()
   {
      super.resetSendMessage();

      m_columnCount = 0;
      m_unqualifiedClients = null;
      m_ignoreOneClientID = -1;
      m_singleReceiverClientID = -1;

      // column data buffer and trace
      m_outColByteStream.reset();
      if (m_colTrace != null)
      {
         m_colTrace.clear();
      }
   }


   
   /*------------------------------------*/
   private void serialize(BytesMessage jmsBytesMsg) throws JMSException
   {
      if (m_colTrace != null)
      {
         DebugOutput.println("---------- RowSendMessage ----------");
         DebugOutput.println(toString());
         printTrace();
      }

      jmsBytesMsg.writeInt(m_columnCount);

      if (m_columnCount > 0)
      {
         jmsBytesMsg.writeBytes(m_outColByteStream.toByteArray());
      }

      jmsBytesMsg.writeInt(super.getMessageEndVersion());
   }


   
   /*------------------------------------*/
   public void setIgnoreOneClient(long clientUnitID)
   {
      m_ignoreOneClientID = clientUnitID;
   }


   
   /*------------------------------------*/
   public void setSingleReceiver(long clientUnitID)
   {
      m_singleReceiverClientID = clientUnitID;
   }


   
   /*------------------------------------*/
   public String toString()
   {
      return "SEND: " + super.toString() + ", colCnt=" + m_columnCount;
   }


   
   /*------------------------------------*/
   // the number of bytes writeUTF needs for text (modified UTF-8)
   private static int utfLength(String text)
   {
      int len = 0;
      for (int i = 0; i < text.length(); i++)
      {
         char c = text.charAt(i);
         len += (c >= 0x0001 && c <= 0x007F) ? 1 : (c <= 0x07FF) ? 2 : 3;
      }
      return len;
   }


   
   /*------------------------------------*/
   private void writeByteArray(byte[] byteArray) throws IOException
   {
      if (byteArray == null)
      {
         m_outColDataStream.writeInt(-1);
         return;
      }

      m_outColDataStream.writeInt(byteArray.length);
      m_outColDataStream.write(byteArray);
   }


   
   /*------------------------------------*/
   private void writeObject(Object obj) throws IOException
   {
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream(256);
      ObjectOutputStream objStream = new ObjectOutputStream(byteStream);

      try
      {
         objStream.writeObject(obj);
      }
      catch (IOException ex)
      {
         throw ex;   // invalid object
      }
      catch (Exception ex)
      {
         throw new IOException(ex.toString());
      }

      objStream.flush();

      m_outColDataStream.writeInt(byteStream.size());
      byteStream.writeTo(m_outColDataStream);

      objStream.close();
   }


   
   /*------------------------------------*/
   private boolean writeTypeCheckNotNull(CaptureResultRow captureRow, int columnType)
      throws IOException, SQLException
   {
      if (captureRow.wasNull())
      {
         // if the column data is null then write zero for the data type
         m_outColDataStream.writeInt(0);
         if (m_colTrace != null)
         {
            m_colTrace.addLast(null);
         }
         return false;
      }

      // write the column data type
      m_outColDataStream.writeInt(columnType);

      return true;
   }
}
