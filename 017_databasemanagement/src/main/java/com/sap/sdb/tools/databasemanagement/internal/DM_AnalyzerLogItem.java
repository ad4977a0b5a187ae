/*
 * Holds one analyzer log entry: its number, its timestamp and its messages, with an overall level
 * equal to the highest level among its messages. getLevel computes that level on demand and caches
 * it; addMessage clears the cache so the next call recomputes it.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.IDM_AnalyzerLogItem;
import com.sap.sdb.tools.databasemanagement.IDM_AnalyzerLogMessage;
import com.sap.sdb.tools.databasemanagement.values.IDM_DateValue;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Vector;

/**
 * DM_AnalyzerLogItem
 *
 */
public class DM_AnalyzerLogItem extends DM_Object implements IDM_AnalyzerLogItem
{
   /**
    * For example, number 7 formats as "#0007" followed by three spaces and the date text.
    */
   private static final MessageFormat   MSGFMT_TEXT          = new MessageFormat("#{0,number,0000}   {1}");

   private int                       number;
   private IDM_DateValue                date;
   private int                       level;
   private Vector<IDM_AnalyzerLogMessage> messages;

   /**
    * Create new instance.
    * @param number Number.
    * @param date   Date.
    */
   public DM_AnalyzerLogItem(int number, IDM_DateValue date)
   {
      super();
      this.number = number;
      this.date = date;
      this.level = -1;
      messages = new Vector<IDM_AnalyzerLogMessage>();
   }

   /**
    * Get number.
    * @return Number.
    */
   public int getNumber()
   {
      return number;
   }

   /**
    * Get date.
    * @return Date.
    */
   public IDM_DateValue getDate()
   {
      return date;
   }

   /**
    * Get text.
    * @return Text.
    */
   public String getText()
   {
      return MSGFMT_TEXT.format(new Object[] {Integer.valueOf(number), date.getText()});
   }

   /**
    * Get level.
    * @return Level.
    */
   public int getLevel()
   {
      // -1 means the level is not yet computed; with no messages the level is OK.
      if (level == -1)
      {
         level = IDM_AnalyzerLogMessage.ANALYZER_LOG_MSG_LEVEL_OK;
         Iterator i = messages.iterator();
         while (i.hasNext())
         {
            IDM_AnalyzerLogMessage logMessage = (IDM_AnalyzerLogMessage)i.next();
            // The numerically largest level wins, so the level constants must rise with severity
            // for this to pick the worst message.
            if (level < logMessage.getLevel())
            {
               level = logMessage.getLevel();
            }
            // Scanning stops early once the level reaches ERROR.
            if (level == IDM_AnalyzerLogMessage.ANALYZER_LOG_MSG_LEVEL_ERROR) break;
         }
      }
      return level;
   }

   /**
    * Get messages.
    * @return Messages.
    */
   public IDM_AnalyzerLogMessage[] getMessages()
   {
      return messages.toArray(new IDM_AnalyzerLogMessage[messages.size()]);
   }

   /**
    * Add message.
    * @param message Message.
    */
   public void addMessage(IDM_AnalyzerLogMessage message)
   {
      messages.add(message);
      // Resets the cached level so the new message is counted.
      level = -1;
   }
}
