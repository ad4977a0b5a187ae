/*
 * Reads an analyzer log file from the server block by block and groups it into items. Each item is
 * a header line starting with ===== followed by messages, each a line starting with * plus its
 * detail lines. open() fetches the first block, and each getItem() call parses one item, leaving
 * the line that starts the next message or item in nextLine for the following read. getNextLine
 * requests further blocks with the stored file handle and rejoins a line cut between two blocks.
 * close() ends reading, after which getItem returns null.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_AnalyzerLog;
import com.sap.sdb.tools.databasemanagement.IDM_AnalyzerLogItem;
import com.sap.sdb.tools.databasemanagement.IDM_AnalyzerLogMessage;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Result;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_FileGetFirstCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_FileGetNextCommand;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_DateValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_DateValue;

import java.util.Vector;

/**
 * DM_AnalyzerLog
 *
 */
public class DM_AnalyzerLog extends DM_DatabaseObject implements IDM_AnalyzerLog
{
   private static final String KEY_START    = "=====";
   private static final String KEY_MSG_BEGINN = "*";
   private static final String KEY_INFO     = "*  I";
   private static final String KEY_WARNING1 = "* W1";
   private static final String KEY_WARNING2 = "* W2";
   private static final String KEY_WARNING3 = "* W3";
   private static final String KEY_OK       = "* OK";
   private static final String KEY_AT       = "at";

   private String         fileID;
   private IDM_Result     result;
   private boolean        hasMore;
   private String         fileHandle;
   private String         nextLine;

   /**
    * @param database
    * @param fileID
    */
   public DM_AnalyzerLog(IDM_Database database, String fileID)
   {
      super(database);
      this.fileID = fileID;
   }

   /**
    * Open log.
    * @throws DM_Exception
    */
   public void open() throws DM_Exception
   {
      // Must run before getItem; until then result is null and getItem returns null.
      DM_FileGetFirstCommand command = new DM_FileGetFirstCommand(database, fileID);
      result = command.execute();
      hasMore = command.hasMore();
      fileHandle = command.getFileHandle();
   }

   /**
    * Get item.
    * @return Item, null at EOF.
    * @throws DM_Exception
    */
   public IDM_AnalyzerLogItem getItem() throws DM_Exception
   {
      if (result == null)
      {
         return null;
      }

      IDM_AnalyzerLogItem item = null;
      String line = getNextLine();
      // An item must start with a header. A first line that is not a header is consumed, and
      // reading stops with null, as at end of file.
      if (line != null && line.startsWith(KEY_START))
      {
         item = createItem(line);
      }
      if (item == null)
      {
         return null;
      }

      IDM_AnalyzerLogMessage   message = null;
      Vector<String>           data;
      boolean                  nextItem;

      while ((line = getNextLine()) != null)
      {
         if (line != null)
         {
            message = createMessage(line);
         }
         // A line that is not a known message ends the item; that line itself is dropped, not
         // pushed back.
         if (message == null)
         {
            return item;
         }
         ((DM_AnalyzerLogItem)item).addMessage(message);

         data = new Vector<String>();
         nextItem = false;
         while ((line = getNextLine()) != null)
         {
            // Both kinds of starting line are pushed back into nextLine, so the next getNextLine
            // returns them before reading on; a new header also ends the current item.
            if (line.startsWith(KEY_MSG_BEGINN))
            {
               nextLine = line;
               break;
            }
            if (line.startsWith(KEY_START))
            {
               nextLine = line;
               nextItem = true;
               break;
            }
            // Detail lines are stored trimmed, in order, under the message just added.
            data.add(line.trim());
            result.mark();
         }

         if  (data.size() > 0)
         {
            ((DM_AnalyzerLogMessage)message).setData(data.toArray(new String[data.size()]));
         }
         if (nextItem)
         {
            return item;
         }
      }
      return item;
   }

   /**
    * Close log.
    */
   public void close()
   {
      result = null;
      // Cleared too, so a pushed-back line is not returned after a later open.
      nextLine = null;
   }

   /**
    * Get next line.
    * Assembles a line, if it is split over result blocks.
    * @return Next line, null at EOF.
    * @throws DM_Exception
    */
   private String getNextLine() throws DM_Exception
   {
      if (result == null)
      {
         return null;
      }

      String line = null;

      if (nextLine != null)
      {
         line = nextLine;
         nextLine = null;

         return line;
      }

      line = result.readLine();

      String left = null;
      // While more blocks are pending, the last line of a block may be cut at the boundary, so it
      // is joined with the first line of the next block.
      if (line != null && result.isEndOfData() && hasMore)
      {
         left = line;
         line = null;
      }

      if (line == null && hasMore)
      {
         DM_FileGetNextCommand command = new DM_FileGetNextCommand(database, fileID, fileHandle);
         result = command.execute();
         hasMore = command.hasMore();
         if (left != null)
         {
            line = left + result.readLine();
         }
         else
         {
            line = result.readLine();
         }
      }

      return line;
   }

   /**
    * Create item.
    * @param line Line.
    * @return Item.
    */
   private IDM_AnalyzerLogItem createItem(String line)
   {
      int pos = line.indexOf(KEY_AT);
      if (pos >= 0)
      {
         // The number is the text between index 7 and the space before "at"; for example, "=====
         // #12 at ..." gives 12. A non-numeric value throws NumberFormatException.
         int number = Integer.parseInt(line.substring(7, pos - 1).trim());
         // The text after "at" is parsed as YYYY-MM-DD HH:MM:SS.
         IDM_DateValue date = new DM_DateValue(line.substring(pos + 2).trim(),
                                               IDM_DateValue.DM_DATE_FORMAT_YYYY_MM_DD_HH_MM_SS);
         return new DM_AnalyzerLogItem(number, date);

      }
      return null;
   }

   /**
    * Create message.
    * @param line Line.
    * @return Message.
    */
   private IDM_AnalyzerLogMessage createMessage(String line)
   {
      int level = -1;

      // The level comes from the first four characters; a line starting with * that matches none
      // of these keys gives null.
      if (line.startsWith(KEY_OK))
      {
         level = IDM_AnalyzerLogMessage.ANALYZER_LOG_MSG_LEVEL_OK;
      }
      else if (line.startsWith(KEY_INFO))
      {
            level = IDM_AnalyzerLogMessage.ANALYZER_LOG_MSG_LEVEL_INFO;
      }
      else if (line.startsWith(KEY_WARNING1))
      {
            level = IDM_AnalyzerLogMessage.ANALYZER_LOG_MSG_LEVEL_WARNING1;
      }
      else if (line.startsWith(KEY_WARNING2))
      {
            level = IDM_AnalyzerLogMessage.ANALYZER_LOG_MSG_LEVEL_WARNING2;
      }
      else if (line.startsWith(KEY_WARNING3))
      {
            level = IDM_AnalyzerLogMessage.ANALYZER_LOG_MSG_LEVEL_WARNING3;
      }

      if (level >= 0)
      {
         // The text starts after the six-character prefix, so "* W2  disk busy" gives "disk busy";
         // a line of six characters or fewer has no text.
         if (line.length() > 6)
         {
            return new DM_AnalyzerLogMessage(level, line.substring(6).trim());
         }
         else
         {
            return new DM_AnalyzerLogMessage(level, null);
         }
      }
      return null;
   }
}
