/*
 * Decodes one row's column values from a JMS BytesMessage in the layout RowSendMessage writes: a
 * column count, then one record per column made of an image flag byte, a long column ID, an int
 * type code and a value whose encoding depends on the type. deserialize drives deserializeColumn
 * once per record. Each value lands in one of two HashMaps keyed by Long column ID, which getData
 * and getBeforeImageData return. Serialized objects are rebuilt only for class names that
 * isAllowedColumnClass accepts, and toString lists both maps.
 */
package com.sap.sdb.syncMan.message;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.jms.BytesMessage;
import javax.jms.JMSException;

public class RowReceiveMessage extends SyncManMessage
{

   // A row of data has after and, eventually, before image columns.
   // afterImageColMap is required and is used to map column IDs to values
   // beforeImageColMap is initialized only if before image columns are present
   private transient HashMap m_afterImageColMap = null;   // initialized in constructor
   private transient HashMap m_beforeImageColMap = null;


   /*--------------------------------------------------------------------------------*/
   RowReceiveMessage()
   {
      // The after-image map always exists, so getData never returns null; the before-image map
      // stays null until deserializeColumn meets a column flagged 0.
      m_afterImageColMap = new HashMap();
      m_beforeImageColMap = null;
   }


   
   /*------------------------------------*/
   void deserialize(BytesMessage bytesMsg) throws JMSException
   {
      // deserialize the column data
      int columnCount = bytesMsg.readInt();
      // Reads exactly columnCount records. A repeated column ID within the same image overwrites
      // the earlier value, because both maps are keyed by the Long ID.
      for (int i=0; i < columnCount; i++)
      {
         deserializeColumn(bytesMsg);
      }
   }

   
   /*------------------------------------*/
   private void deserializeColumn(BytesMessage bytesMsg) throws JMSException
   {
      Object obj = null;

      // determine whether this column data belongs to the after image or the before image
      // (0 marks a before image column)
      HashMap colMap = m_afterImageColMap;
      // Any flag other than 0 sends the value to the after image, including RowSendMessage's 1 and
      // any other imageType a caller passed.
      if (bytesMsg.readByte() == 0)
      {
         if (m_beforeImageColMap == null)
         {
            m_beforeImageColMap = new HashMap();
         }
         colMap = m_beforeImageColMap;
      }

      Long columnID = new Long(bytesMsg.readLong());

      // read the type of the column data (e.g., int, short, string)
      int columnType = bytesMsg.readInt();

      // if the column data is not null then read the column data
      if (columnType != 0)
      {
         // Type 0 is java.sql.Types.NULL, which the sender writes for null values; that case skips
         // this switch, so obj stays null and a null value is stored for the ID.
         switch (columnType)
         {
            case java.sql.Types.BINARY:
            case java.sql.Types.VARBINARY:
            case java.sql.Types.LONGVARBINARY:
               obj = readByteArray(bytesMsg);
               break;

            // NUMERIC, DECIMAL, FLOAT and REAL arrive as UTF text, so the map holds a String for
            // them rather than a number.
            case java.sql.Types.VARCHAR:
            case java.sql.Types.CHAR:
            case java.sql.Types.NUMERIC:
            case java.sql.Types.DECIMAL:
            case java.sql.Types.FLOAT:
            case java.sql.Types.REAL:
            case java.sql.Types.LONGVARCHAR:
               // NULL values are handled by the type check above
               obj = bytesMsg.readUTF();
               break;

            case java.sql.Types.INTEGER:
               obj = new Integer(bytesMsg.readInt());
               break;

            case java.sql.Types.SMALLINT:
               obj = new Short(bytesMsg.readShort());
               break;

            case java.sql.Types.DOUBLE:
               obj = new Double(bytesMsg.readDouble());
               break;

            // Every other code, including Types.OTHER, is read as a length-prefixed
            // Java-serialized object.
            default:
               obj = readObject(bytesMsg);
               break;
         }
      }

      // save the (possibly NULL) column value in the column map using the column ID as the key
      colMap.put(columnID, obj);
   }


   
   /*------------------------------------*/
   public String getAckDestId()
   {
      return null;
   }


   
   /*------------------------------------*/
   // null if no before image columns were received
   public HashMap getBeforeImageData()
   {
      return m_beforeImageColMap;
   }


   
   /*------------------------------------*/
   public HashMap getData()
   {
      return m_afterImageColMap;
   }


   
   /*------------------------------------*/
   private byte[] readByteArray(BytesMessage msg) throws JMSException
   {
      // A negative length, which the sender writes as -1 for a null array, returns null. A length
      // of zero gives an empty array without calling readBytes, and a positive length reads
      // exactly that many bytes.
      int len = msg.readInt();
      if (len < 0)
      {
         return null;
      }

      byte byteArray[] = new byte[len];

      if(len > 0)
      {
         msg.readBytes(byteArray);
      }

      return byteArray;
   }


   
   /*------------------------------------*/
   private Object readObject(BytesMessage msg) throws JMSException
   {
      try
      {
         byte[] byteArray = readByteArray(msg);

         ByteArrayInputStream byteStream = new ByteArrayInputStream(byteArray);
         ObjectInputStream objStream = new ObjectInputStream(byteStream)
         {
            // Runs for each class descriptor the stream meets, including the classes of nested
            // fields, before that class is loaded. Names that isAllowedColumnClass refuses stop
            // the read with InvalidClassException.
            protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
            {
               if (!isAllowedColumnClass(desc.getName()))
               {
                  throw new InvalidClassException(desc.getName(), "class not permitted for column data");
               }
               return super.resolveClass(desc);
            }
         };
         Object obj = objStream.readObject();
         objStream.close();

         return obj;
      }
      catch (JMSException ex)
      {
         // A JMSException from reading the length or the bytes passes through unchanged. Every
         // other failure, such as a refused class, becomes a JMSException that carries the
         // original exception's text.
         throw ex;     // from readByteArray()
      }
      catch (Exception ex)
      {
         throw new JMSException(ex.toString());
      }
   }


   
   /*------------------------------------*/
   private static boolean isAllowedColumnClass(String name)
   {
      int lastDot = name.lastIndexOf('.');
      String pkg = lastDot < 0 ? "" : name.substring(0, lastDot);
      return pkg.equals("java.lang") || pkg.equals("java.math") || pkg.equals("java.sql")
          || name.equals("java.util.Date") || (name.length() == 2 && name.charAt(0) == '[');
   }


   
   /*------------------------------------*/
   public String toString()
   {
      return "\r\nRECEIVE: " + super.toString() + colMapToString(true) + colMapToString(false);
   }


   
   /*------------------------------------*/
   private String colMapToString(boolean afterImage)
   {
      // Serves both images. A null map, which only the before image can be, adds nothing to the
      // output.
      HashMap colMap = afterImage ? m_afterImageColMap : m_beforeImageColMap;
      String image = afterImage ? " AFTER " : " BEFORE";

      if (colMap == null)
      {
         return "";
      }

      try
      {
         int colCount = 0;
         StringBuffer sb = new StringBuffer(256);

         Iterator iter = colMap.entrySet().iterator();
         while (iter.hasNext())
         {
            colCount++;
            Map.Entry currEntry = (Map.Entry) iter.next();
            Object obj = currEntry.getValue();

            sb.append("\r\n");
            sb.append("   ");
            sb.append(colCount);
            sb.append(image);
            sb.append(" colID=");
            sb.append(((Long) currEntry.getKey()).toString());
            sb.append(", value=");

            if (obj == null)
            {
               sb.append("null");
            }
            else if (obj instanceof byte[])
            {
               sb.append("<byte[");
               sb.append(((byte[]) obj).length);
               sb.append("]>");
            }
            else
            {
               String objstr = obj.toString();
               // Long values are cut to 48 characters plus "...", so a 60-character string shows
               // its first 48 characters. Byte arrays show only their length, for example
               // <byte[16]>.
               if (objstr.length() > 48)
               {
                  sb.append(objstr.substring(0, 48));
                  sb.append("...");
               }
               else
               {
                  sb.append(objstr);
               }
            }
         }

         return sb.toString();
      }
      catch (Exception ex)
      {
         // Any exception while formatting is returned as a line of text instead of thrown, so
         // toString itself does not fail on bad map contents.
         return "\r\n   *** colMapToString: " + ex.getMessage();
      }
   }
}
