/*
 * Keeps one table's metadata together with its primary row tree, secondary index tables and
 * triggers. The metadata covers the column descriptors, with slot 0 reserved for the system key,
 * the key column mapping and the primary key type. Inserts run through prepareRowForInsert and
 * then insertRowWithLogging, which writes the primary row and then every index entry. Removals
 * queue large object files, and those files are only deleted when flushMetaDataAndFiles writes
 * pending data changes. m_unloaded, m_dataUpdateCount and m_metaDataUpdated are shared by the
 * create, load, flush, backup and close paths to decide what must be read or written. Tables read
 * from a .cat file stay unloaded until ensureTableIsLoaded runs. Most methods synchronize on the
 * instance.
 */
package com.sap.sdb.minDB.dataAccess;

import com.sap.sdb.minDB.common.ColumnDesc;
import com.sap.sdb.minDB.common.ColumnType;
import com.sap.sdb.minDB.common.DatabaseInputStream;
import com.sap.sdb.minDB.common.DatabaseLargeObjFile;
import com.sap.sdb.minDB.common.DatabaseOutputStream;
import com.sap.sdb.minDB.common.DatabaseRow;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseConnection;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseIterator;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseKey;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseLogentry;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseStmtHandler;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableRow;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTrigger;
import com.sap.sdb.minDB.util.Console;
import com.sap.sdb.minDB.util.ErrorMsg;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/*******************************************************
*                                                      *
*  This class contains all required methods            *
*  for table handling.                                 *
*                                                      *
*******************************************************/

class TableImpl
   {

   /**
    * The cached and temporary flags are derived from m_tableType by initTreeType and choose the
    * tree class and flush path. m_isPersistent is set in initCatalogReference only when a database
    * folder is given.
    */
   private boolean      m_isCachedTable    = false;
   private boolean      m_isPersistent     = false;
   private boolean      m_isTempTable      = false;
   /**
    * A new table starts with metadata marked changed, so the first write saves the .cat file.
    * m_unloaded stays true until tree data is in memory, and checkLoaded and getRowCount test it.
    */
   private boolean      m_metaDataUpdated  = true;
   private boolean      m_unloaded         = true;

   /**
    * Highest column number holding a numeric value and highest holding a non-numeric value;
    * getNewRow passes both to the TableRow constructor. The constructor example traces how they
    * are computed.
    */
   private int          m_maxNumericColNo;
   private int          m_maxObjectColNo;
   /**
    * One of the key type constants below; getNewKey uses it to choose the key class, and it is
    * stored in the metadata file.
    */
   private int          m_primKeyType;
   /**
    * Column numbers of all large object columns in ascending order, or null when there are none;
    * removeRow walks it to queue files for deletion.
    */
   private int[]        m_largeObjColNoList = null;

   private int          m_tableType;

   /**
    * m_dataUpdateCount counts data changes since the last flush, and zero means there is nothing
    * to write. m_sysKey is the next system key to hand out. m_tableVersion is written into
    * metadata, data file headers and log entries.
    */
   private long         m_dataUpdateCount  = 0;
   private long         m_sysKey           = 0;
   private long         m_tableVersion     = 0;

   /**
    * Built lazily by initColTypeCheckList, one entry per column including slot 0. It is written
    * into data file headers and compared on read.
    */
   private byte[]       m_colTypeCheckList  = null;  //column types of all columns
   /**
    * m_keyColNoList maps a key position (from 1) to a column number, and m_keyColNoOfRowNo maps a
    * column number back to its key position or -1. Example: key columns 3 then 1 give
    * m_keyColNoList[1]=3, [2]=1 and m_keyColNoOfRowNo[3]=1, [1]=2.
    */
   private int[]        m_keyColNoOfRowNo;
   private int[]        m_keyColNoList;
   private ColumnDesc[] m_colDescList;
   /**
    * Column name to Integer column number for columns 1 and up; the system key column 0 is not in
    * it.
    */
   private Hashtable    m_colNameMap;

   private TableName    m_tableName;
   /**
    * Both index maps hold the same IndexTable objects, one keyed by name and one by Integer
    * number. Both are null when the table has no index. m_uniqueIndex lists only the unique ones
    * and is null when empty.
    */
   private TableTree    m_tree                  = null;
   private Hashtable    m_indexTabByName        = null;
   private Hashtable    m_indexTabByNumber      = null;
   private LinkedList   m_uniqueIndex           = null;
   /**
    * Large object files of removed rows, waiting for deleteGarbageLargeObjFiles.
    */
   private LinkedList   m_deletedLargeObjects   = null;
   private Catalog      m_mainCatalog           = null;
   /**
    * The folder and .cat file name are set only for persistent tables, in initCatalogReference or
    * rename.
    */
   private File         m_tableFolder           = null;
   private String       m_metaDataFilename      = null;
   /**
    * A pseudo row whose lock blocks inserts by other connections; it is created on first use by
    * initPreventInsertRow.
    */
   private TableRow     m_lockPreventInsert     = null;

   /**
    * Both maps are used as registries keyed by statement or connection. While either holds a live
    * entry, isUsedTable is true and flushMetaDataAndFiles does not write data files.
    */
   private HashMap      m_stmtHandlerMap  = new HashMap(); //contains all open statements for this table
   private HashMap      m_updateTransMap  = new HashMap(); //contains all update transactions connected
   private InBufferStream     m_inBufferStream     = null;
   private EntryOutputStream  m_entryOutputStream  = null;
   /**
    * Indexed by trigger type (delete, insert, update); null when the table has no trigger.
    */
   private DatabaseTrigger[]  m_trigger    = null;

   /**
    * These values are stored in the metadata file by writePrimaryTableMetaData, so they must not
    * change.
    */
   private static final int KEY_TYPE_NONE             = 0;
   private static final int NUM_KEY                   = 1;
   private static final int CHAR_KEY                  = 2;
   private static final int NUM_NUM_KEY               = 3;
   private static final int MULTI_NUM_KEY             = 4;
   private static final int MULTI_CHAR_KEY            = 5;
   private static final int MULTI_COL_KEY             = 6;


   /**
    * Shared result of insertRowWithLogging when no before image is recorded.
    */
   private static final DatabaseLogentry DUMMY_LOGENTRY = new Logentry();

   /**
    * Markers written at the start of a backup and at the start and end of the metadata file;
    * readers compare them through DataFile.getVersionFromStream.
    */
   private static final int VERSION_TABLE_BACKUP            = 2108930564;  //backup file for table
   private static final int VERSION_TABLE_META_DATA_FILE    = 2108934659;



   ///////////////////////// Constructors //////////////////////////////////


   TableImpl()
   //************
      {
      // The fields stay empty until readMetaDataFromStream fills them, so there is no new metadata
      // to save yet.
      m_metaDataUpdated = false;
      }



   TableImpl( TableName tableName, int tableType, LinkedList colDescList, LinkedList keyNameList )
      throws SQLException
   //***************************************************************************************************
   //Create new table with specified columns and key columns
      {
      m_tableName    = tableName;
      m_tableType    = tableType;

      m_primKeyType      = KEY_TYPE_NONE;
      m_maxNumericColNo  = 0;
      m_maxObjectColNo   = 0;
      m_keyColNoList     = null;
      m_keyColNoOfRowNo  = null;

      // Slot 0 is reserved for the system key column and holds the nil descriptor unless no key
      // names are given.
      m_colDescList = new ColumnDesc[colDescList.size() + 1];
      m_colDescList[0] = ColumnDesc.NIL_COL_DESC;

      // m_tableType must already be set, because initTreeType chooses the tree from it.
      initTreeType();

      Iterator colDescIt = colDescList.iterator();
      int colNo = 0;
      while( colDescIt.hasNext() )
         {
         // User columns are numbered from 1 in list order, and each kind keeps the last number
         // seen. Example: numeric, char, numeric gives m_maxNumericColNo 3 and m_maxObjectColNo 2.
         m_colDescList[++colNo] = (ColumnDesc)colDescIt.next();

         if( m_colDescList[colNo].isNumeric() )
            m_maxNumericColNo = colNo;
         else
            m_maxObjectColNo = colNo;
         }

      // The name map must exist before createKeyMetaData, which resolves key names through
      // getColumnNo.
      initColNameMap();
      if( keyNameList != null )
         createKeyMetaData( keyNameList );
      else
         {
         // Without key names, column 0 becomes a not-null numeric system key. Element 1 of
         // m_keyColNoList is 0, which is the test isSystemKeyDefined uses.
         m_primKeyType = NUM_KEY;

         m_colDescList[0] = new ColumnDesc( ColumnType.IS_NUMERIC, ColumnType.NUMERIC_PRECISION, "SYSTEMKEY" );
         m_colDescList[0].setNotNull();

         m_keyColNoList = new int[2];
         m_keyColNoList[0] = -1;
         m_keyColNoList[1] = 0;

         m_keyColNoOfRowNo = new int[m_colDescList.length];
         Arrays.fill( m_keyColNoOfRowNo, -1 );
         m_keyColNoOfRowNo[0] = 1;     //system key column is first (and only) key column

         // The system key lives in numeric column 0, so the numeric bound is raised to at least 1
         // when no user column is numeric.
         if( m_maxNumericColNo < 1 )
            m_maxNumericColNo = 1;
         }
      }



   /**
    * Copies the column layout and key layout of the source table under a new name and type. The
    * arrays are new, but the ColumnDesc objects are shared. m_sysKey starts at 0, and no indexes
    * or triggers are copied.
    */
   TableImpl( TableName tableName, int type, TableImpl sourceTable )
      throws SQLException
   //***************************************************************
   //Create new table with metadata copied from source table
      {
      m_tableName    = tableName;
      m_tableType    = type;

      m_primKeyType      = sourceTable.m_primKeyType;
      m_maxNumericColNo  = sourceTable.m_maxNumericColNo;
      m_maxObjectColNo   = sourceTable.m_maxObjectColNo;

      m_colDescList      = new ColumnDesc[sourceTable.m_colDescList.length];
      m_keyColNoList     = new int[sourceTable.m_keyColNoList.length];
      m_keyColNoOfRowNo  = new int[sourceTable.m_keyColNoOfRowNo.length];

      initTreeType();

      System.arraycopy( sourceTable.m_colDescList, 0, m_colDescList, 0, m_colDescList.length );
      System.arraycopy( sourceTable.m_keyColNoList, 0, m_keyColNoList, 0, m_keyColNoList.length );
      System.arraycopy( sourceTable.m_keyColNoOfRowNo, 0, m_keyColNoOfRowNo, 0, m_keyColNoOfRowNo.length );

      // The name and large object lookups are rebuilt from the copied descriptors.
      initColNameMap();
      }




   /**
    * The list is created on first use. Entries are deleted only by deleteGarbageLargeObjFiles,
    * which flushMetaDataAndFiles calls after writing data changes.
    */
   synchronized void addLargeObjForDelete( DatabaseLargeObjFile largeObjFile )
      {
      if( m_deletedLargeObjects == null )
         m_deletedLargeObjects = new LinkedList();
      m_deletedLargeObjects.add( largeObjFile );
      }




   /**
    * Stores the trigger in the slot for its own type, so each type can hold at most one trigger.
    * m_mainCatalog must already be set by initCatalogReference.
    */
   synchronized void addTrigger( DatabaseTrigger trigger )
      throws IOException, SQLException
   //******************************************************************
   //Add specified trigger for table
      {
      if( m_trigger == null ) m_trigger = new DatabaseTrigger[3];
      int triggerType = trigger.getTriggerType();
      // A second trigger of the same type is rejected before anything is changed.
      if( m_trigger[triggerType] != null )
         throw ErrorMsg.newSQLException("Duplicate trigger", ErrorMsg.RC_DUPLICATE_NAME );

      m_trigger[triggerType] = trigger;
      m_metaDataUpdated = true;

      // With after image logging, the definition is also written as a data definition log entry
      // tagged with the current table version.
      if( m_mainCatalog.isAfterImageLogging() )
         {
         CreateTriggerLogentry logrec = new CreateTriggerLogentry( m_tableName, m_tableVersion, trigger );
         m_mainCatalog.writeDataDefLogentry( logrec );
         }
      }




   /**
    * Called from createOrRedoIndexTable and readIndexMetaData, so every unique index appears in
    * both index maps and in this list.
    */
   private void addUniqueIndex( IndexTable idxTab )
   //**********************************************
   //Add index to list of unique indexes
      {
      if( m_uniqueIndex == null )
         m_uniqueIndex = new LinkedList();
      m_uniqueIndex.add( idxTab );
      }



   /**
    * Used by prepareRowForInsert, so rows cannot be inserted into a table whose tree is not in
    * memory.
    */
   void checkLoaded()
      throws SQLException
   //****************************
   //Check if table is loaded, throw exception if not
      {
      if( m_unloaded )
         throw ErrorMsg.newSQLException( "Table is unloaded: " +
            m_tableName.toString(), ErrorMsg.RC_UNKNOWN_TABLE_NAME );
      }



   /**
    * Frees the primary tree, every index table and the cached streams. The update counter and
    * metadata flag are reset without writing anything, so callers that need pending data saved
    * must flush first. flushMetaDataAndFiles calls this only when the counter is already 0.
    */
   synchronized void closeAndClearTreeFiles()
      throws IOException
   //**************************************************************
   //Close all files and remove data main memory
      {
      if( m_unloaded ) return;

      m_tree.closeAndClear();

      Enumeration en = getIndexTableIterator();
      while( en != null && en.hasMoreElements() )
         ((IndexTable)en.nextElement()).closeAndClearMemory();

      m_inBufferStream = null;
      m_entryOutputStream = null;
      m_unloaded = true;
      m_metaDataUpdated = false;
      m_dataUpdateCount = 0;
      }



   /**
    * Returns false for the system key column, because initColNameMap never adds column 0.
    */
   boolean containsColumn( String columnName )
   //**********************************************************
      {
      return m_colNameMap.containsKey( columnName );
      }



   /**
    * Builds a Table from a .cat file without loading any row data. The file is found through
    * getAuxFileOrNormalFile, which matches the aux-file scheme used by writeMetaDataFile.
    */
   static Table createFromMetaDataFile( File databaseFolder, TableCatalog catalog,
                               File tableFolderIn, String metaDataFilename, Console traceOut )
      throws IOException
   //*********************************************
   //Create new table with meta data from specified folder
      {
      Table table = new Table();  //do not use sub class for table object: methods not applicable
      TableImpl tableImplObj = table.getTableImpl();

      File tableMetaDataFile = DataFile.getAuxFileOrNormalFile( tableFolderIn, metaDataFilename, traceOut );
      if( traceOut != null )
         traceOut.writeThreadAndLine( "LOAD   " + tableMetaDataFile.getPath() );

      DatabaseInputStream metaDataStream = DatabaseInputStream.openStream( tableMetaDataFile );

      try
         {
         // The version marker is checked before and after the metadata, so a file that ends early
         // or is misaligned is reported instead of being used.
         DataFile.getVersionFromStream( metaDataStream,
            VERSION_TABLE_META_DATA_FILE, "meta data file", tableMetaDataFile );

         tableImplObj.readMetaDataFromStream( databaseFolder, catalog, table, metaDataStream );

         DataFile.getVersionFromStream( metaDataStream,
            VERSION_TABLE_META_DATA_FILE, "end meta data file", tableMetaDataFile );

         //the table is not loaded:
         tableImplObj.m_dataUpdateCount  = 0;
         tableImplObj.m_metaDataUpdated  = false;
         tableImplObj.m_unloaded         = true;
         }
      finally
         {
         // Closed in finally, so the stream is released even when a version check or read fails.
         metaDataStream.close();
         }

      return table;
      }



   /**
    * Rejects a duplicate name, picks the lowest free index number, builds the index through
    * createOrRedoIndexTable and logs the definition when after image logging is on.
    */
   synchronized void createIndex( String indexName, boolean unique,
                     LinkedList indexColNameList, LinkedList optionList )
      throws IOException, SQLException
   //***********************************************************************
   //Create index for table using specified columns
      {
      if( m_indexTabByName != null && m_indexTabByName.containsKey( indexName ) )
         throw ErrorMsg.newSQLException( "Duplicate index name: " +
            indexName.toString(), ErrorMsg.RC_DUPLICATE_INDEX_NAME );

      // determine the lowest not-yet-used index number for the table
      int indexNum = 1;
      // Scans 1..size for a gap. Example: numbers {1,3} with size 2 give 2, while {1,2} has no gap
      // and gives 3. With no index map the number is 1.
      if( m_indexTabByNumber != null )
         {
         indexNum = -1;
         for( int i = 1; i <= m_indexTabByNumber.size(); i++ )
            if( !m_indexTabByNumber.containsKey( new Integer( i )))
               {
               indexNum = i;
               break;
               }
         if( indexNum == -1 )
            indexNum = m_indexTabByNumber.size() + 1;
         }

      IndexTable idxTab = new IndexTable( this, indexName, indexNum, unique, indexColNameList, optionList );
      createOrRedoIndexTable( idxTab, false );

      if( m_mainCatalog.isAfterImageLogging() )
         {
         CreateIndexLogentry logrec = new CreateIndexLogentry( m_tableName, m_tableVersion, idxTab );
         m_mainCatalog.writeDataDefLogentry( logrec );
         }
      }




   /**
    * Resolves each key name to a column number, fills both key mapping arrays, marks key columns
    * not null and derives m_primKeyType from the key column types. An unknown name throws from
    * getColumnNo.
    */
   private void createKeyMetaData( LinkedList keyNameList )
      throws SQLException
   //**********************************************************
   //Create meta data for key columns
      {
      m_keyColNoList    = new int[keyNameList.size() + 1];
      m_keyColNoOfRowNo = new int[m_colDescList.length];
      Arrays.fill( m_keyColNoOfRowNo, -1 );

      boolean anyCharKey = false;
      boolean anyNumKey = false;
      boolean anyOtherKey = false;

      Iterator it = keyNameList.iterator();
      int keyColNo = 0;
      for( ; it.hasNext(); )
         {
         String keyName = (String)it.next();
         m_keyColNoList[++keyColNo] = getColumnNo( keyName );
         m_keyColNoOfRowNo[m_keyColNoList[keyColNo]] = keyColNo;

         ColumnDesc colDesc = m_colDescList[m_keyColNoList[keyColNo]];
         final byte colType = colDesc.getColumnType();
         switch( colType )
            {
            // Large object columns cannot be key columns; the check runs before setNotNull, so the
            // rejected column is left unchanged.
            case ColumnType.IS_CLOB:
            case ColumnType.IS_BLOB:
               throw ErrorMsg.newSQLException( "Invalid column type: " + ColumnType.getTypeName(colType) +
                  " of key column " + keyName, ErrorMsg.RC_INVALID_PRIMARY_KEY );
            case ColumnType.IS_CHAR:
               anyCharKey = true;
               break;
            case ColumnType.IS_NUMERIC:
               anyNumKey = true;
               break;
            default:
               anyOtherKey = true;
            }
         colDesc.setNotNull();
         }

      // Any key column type other than char or numeric keeps MULTI_COL_KEY.
      m_primKeyType = MULTI_COL_KEY;
      if( anyOtherKey ) return;

      // Example: one numeric column gives NUM_KEY, two numerics NUM_NUM_KEY, three numerics
      // MULTI_NUM_KEY, two chars MULTI_CHAR_KEY, and a char with a numeric MULTI_COL_KEY.
      if( keyColNo == 1 )     //case: 1 column
         m_primKeyType = anyNumKey ? NUM_KEY : CHAR_KEY;
      else
      if( !anyCharKey )       //case: numeric key columns only
         m_primKeyType = (keyColNo == 2) ? NUM_NUM_KEY : MULTI_NUM_KEY;
      else
      if( !anyNumKey )        //case: char key columns only
         m_primKeyType = MULTI_CHAR_KEY;
      }



   /**
    * With redo set, an index already registered by name is left alone, so replaying the same
    * definition twice is harmless; otherwise the tree is built from existing rows. In both cases
    * the index is registered in both maps, and the unique list when needed, and metadata is marked
    * for saving.
    */
   synchronized void createOrRedoIndexTable( IndexTable indexTable, boolean redo )
      throws IOException, SQLException
   //******************************************************************************
   //Create index table and insert index entries; redo index table if redo flag is set
      {
      String indexTableName = indexTable.getIndexName();

      if( redo )
         {
         if( m_indexTabByName != null && m_indexTabByName.containsKey( indexTableName ) )
            return;        //already created
         indexTable.createIndexTree( this, true );
         }
      else
         indexTable.createIndex( this );

      if( m_indexTabByNumber == null )
         {
         m_indexTabByNumber = new Hashtable();
         m_indexTabByName   = new Hashtable();
         }

      Integer indexNo = new Integer( indexTable.getIndexNumber() );
      m_indexTabByName.put( indexTableName, indexTable );
      m_indexTabByNumber.put( indexNo, indexTable );

      if( indexTable.isUnique() )
         addUniqueIndex( indexTable );

      m_metaDataUpdated = true;
      }



   /**
    * Does nothing for non-persistent tables. The .cat file is checked for a clash only when a new
    * one is being created. For cached tables, a counter of 1 makes the following flush actually
    * write the new tree files.
    */
   synchronized void createTreeFiles( boolean createMetaDataFile )
      throws IOException
   //****************************************************
   //Create new files for table
      {
      if( !m_isPersistent ) return;

      if( createMetaDataFile )
         DataFile.checkDuplFile( m_tableFolder, m_metaDataFilename );

      writeMetaDataFile();

      m_unloaded = false;

      if( m_isCachedTable )
         {
         m_tree.createNewFiles();
         m_dataUpdateCount = 1;
         flushMetaDataAndFiles( false, false );
         }
      }



   /**
    * Creates the trigger handler by class name, then lets it read its own state from the metadata
    * stream. Any reflection failure is rethrown as an IOException, so callers handle only I/O
    * errors.
    */
   static DatabaseTrigger createTriggerFromStream( DatabaseInputStream metaDataStream )
      throws IOException
   //******************************************************************************
      {
      DatabaseTrigger trigger = null;
      try
         {
         trigger = (DatabaseTrigger)Class.forName("com.sap.sdb.minDB.sql.TriggerHandler").newInstance(); 
         }
      catch( Exception e )
         {
         throw new IOException( e.toString() );
         }
      trigger.readFromStream( metaDataStream );
      return trigger;
      }



   /**
    * The table is closed before its files go away. Keeping the folder also keeps large object
    * files, while deleting the folder removes everything.
    */
   synchronized void deleteFiles( boolean deleteFolder )
      throws IOException
   //****************************************************
   //Delete all files of table; drop tableFolder if deleteFolder is set,
   //otherwise keep large object files
      {
      closeAndClearTreeFiles();
      if( !m_isPersistent || !m_tableFolder.exists() ) return;

      Console traceFile = getFileTrace();
      if( deleteFolder )
         {
         DataFile.deleteFolderContents( m_tableFolder, null, traceFile );
         DataFile.dropFile( m_tableFolder, traceFile );
         }
      else
         DataFile.deleteFilesWithoutLargeObj( m_tableFolder, traceFile );
      }



   /**
    * Deletes each queued file and then drops the list. The list entries must be LargeObjFile
    * instances, because of the cast.
    */
   synchronized void deleteGarbageLargeObjFiles()
      throws IOException
   //******************************************************************
   //Delete all large object files no longer needed
      {
      if( m_deletedLargeObjects == null )
         return;

      Iterator delIt = m_deletedLargeObjects.iterator();
      while( delIt.hasNext() )
         {
         LargeObjFile largeObjFile = (LargeObjFile)delIt.next();
         largeObjFile.deleteFile();
         }

      m_deletedLargeObjects = null;
      }





   /**
    * With removePrimKeys set, each index removes its entry through the primary key check variant;
    * otherwise the plain removal is used.
    */
   private void deleteRowIndexEntries( TableRow tableRow, boolean removePrimKeys )
      throws IOException
   //****************************************************************************
   //Delete all index entries for specified tableRow
      {
      Enumeration en = getIndexTableIterator();
      while( en != null && en.hasMoreElements() )
         {
          IndexTable indexTab = (IndexTable)en.nextElement();

          if( removePrimKeys )
             indexTab.removeIndexEntryCheckPrimaryKey( tableRow );
           else
             indexTab.removeIndexEntry( tableRow );
         }
      }



   /**
    * Throws for an unknown name before changing anything. Once the last index is gone, both maps
    * go back to null, which keeps existsIndex and getIndexTableIterator reporting no index.
    */
   synchronized void dropIndex( String indexName )
      throws IOException, SQLException
   //*****************************************************************
   //Delete index
      {
      IndexTable idxTab = m_indexTabByName == null ? null :
         (IndexTable)m_indexTabByName.remove( indexName );

      if( idxTab == null )
         throw ErrorMsg.newSQLException( "Unknown index name: " +
            indexName, ErrorMsg.RC_UNKNOWN_INDEX_NAME );

      if( idxTab.isUnique() )
         {
         m_uniqueIndex.remove( idxTab );
         if( m_uniqueIndex.size() <= 0 )
            m_uniqueIndex = null;
         }

      m_indexTabByNumber.remove( new Integer(idxTab.getIndexNumber()) );
      if( m_indexTabByName.size() <= 0 )
         {
         m_indexTabByName    = null;
         m_indexTabByNumber  = null;
         }
      m_metaDataUpdated = true;

      idxTab.deleteFile();

      if( m_mainCatalog.isAfterImageLogging() )
         {
         Logentry logrec = DropCreateLogentry.newDropIndexLogentry( m_tableName, m_tableVersion, indexName );
         m_mainCatalog.writeDataDefLogentry( logrec );
         }
      }



   /**
    * Slots follow the trigger type (0 delete, 1 insert, 2 update). When all three are empty the
    * array is dropped, so writeTriggerToStream writes a count of 0.
    */
   synchronized void dropTrigger( int triggerType )
      throws IOException, SQLException
   //******************************************************************
   //Drop trigger of specified type (0: delete, 1: insert, 2: update)
      {
      if( m_trigger == null || m_trigger[triggerType] == null )
         throw ErrorMsg.newSQLException( "Unknwon trigger", ErrorMsg.RC_UNKNOWN_OBJECT );
      m_trigger[triggerType] = null;

      if( m_trigger[DatabaseTrigger.DELETE_TRIGGER] == null &&
          m_trigger[DatabaseTrigger.INSERT_TRIGGER] == null &&
          m_trigger[DatabaseTrigger.UPDATE_TRIGGER] == null )
         m_trigger = null;
      m_metaDataUpdated = true;

      if( m_mainCatalog.isAfterImageLogging() )
         {
         Logentry logrec = DropCreateLogentry.newDropTriggerLogentry( m_tableName, m_tableVersion, triggerType );
         m_mainCatalog.writeDataDefLogentry( logrec );
         }
      }



   /**
    * The primary tree must be loaded first, because the id it returns is handed to every index
    * table load. After a failure everything is closed again, so the table is never left half
    * loaded.
    */
   synchronized void ensureTableIsLoaded()
      throws IOException
   //*************************************
   //Load tree, primary records and index files of table from disk if necessary
   //If an IOException occurs, the table is closed and the exception is re-thrown
      {
      if( !m_unloaded ) return;

      try
         {
         long primaryTreeUUID = m_tree.loadTree( -1 );
   
         m_dataUpdateCount = 0;
         Enumeration en = getIndexTableIterator();
         while( en != null && en.hasMoreElements() )
            ((IndexTable)en.nextElement()).loadIndexTable( this, primaryTreeUUID );
         m_unloaded = false;
         }
      catch( IOException e )
         {
         try { closeAndClearTreeFiles(); } catch( IOException ioErr ) {}
         throw e;
         }
      }




   synchronized boolean existsIndex()
   //********************************
   //Return true if table has any index
      {
      return m_indexTabByName == null ? false : m_indexTabByName.size() > 0;
      }



   /**
    * An IndexKey is resolved through the index table with its number; an unknown index number
    * returns null, just like a missing row.
    */
   synchronized DatabaseTableRow findRow( DatabaseKey key )
      throws IOException
   //**********************************************************
   //Find and return row for specified index or table key; return null if no such row
      {
      if( key instanceof IndexKey )
         {
         if( m_indexTabByNumber == null )
            return null;

         Integer indexNo = new Integer( ((IndexKey)key).getIndexNo() );
         IndexTable findIndexTab = (IndexTable)m_indexTabByNumber.get( indexNo );
         return  findIndexTab == null ? null : findIndexTab.findIndexRow( key );
         }
      else
         return m_tree.findRow( key );
      }



   /**
    * Returns true when the table is unloaded afterwards. Metadata is saved if it changed, even for
    * temporary or busy tables, but those never write data files. Example: a cached persistent
    * table with 5 changes and dropFiles set flushes the tree, then every index table with the tree
    * id, then deletes queued large object files, and returns true.
    */
   synchronized boolean flushMetaDataAndFiles( boolean dropFiles, boolean clearStatements )
      throws IOException
   //**************************************************************************************
   //Flush/save tree files and meta data (.cat)
      {
      // Clearing the registries first lets isUsedTable report false below, so a busy table can
      // still be flushed.
      if( clearStatements )
         {
          m_stmtHandlerMap.clear();
          m_updateTransMap.clear();
         }

      if( !m_isPersistent ) return false;

      if( m_metaDataUpdated )
         writeMetaDataFile();

      if( m_isTempTable || isUsedTable() ) return false;
      if( m_unloaded ) return true;

      if( m_dataUpdateCount > 0 )
         {
         long primaryTreeUUID = m_tree.flushTree( dropFiles , -1 );
         m_unloaded = dropFiles;

         Enumeration en = getIndexTableIterator();
         while( en != null && en.hasMoreElements() )
            ((IndexTable)en.nextElement()).flushIndexTable( dropFiles , primaryTreeUUID );
         deleteGarbageLargeObjFiles();
         m_dataUpdateCount = 0;
         if( dropFiles )
            {
            m_inBufferStream = null;
            m_entryOutputStream = null;
            }
         }
      else
      if( dropFiles )
         closeAndClearTreeFiles();
      return m_unloaded;
      }



   TableTreeCached getCachedTree()
      {
      // Null for in-memory and temporary tables, whose trees are not TableTreeCached.
      return m_isCachedTable ? (TableTreeCached)m_tree : null;
      }



   Catalog getCatalog()
   //******************
      {
      return m_mainCatalog;
      }



   /**
    * Valid numbers run from 0 (system key slot) to getMaxColNo; anything outside throws an
    * unknown-column SQLException.
    */
   ColumnDesc getColumnDesc( int colNum )
      throws SQLException
   //**************************************************************************************
   //Return ColumnDesc for specified column number; colNum is started from 0 for system key
      {
      if( m_colDescList == null || colNum < 0 || colNum > getMaxColNo() )
         throw ErrorMsg.unknownColumn( "Invalid column number: " + colNum );
      return m_colDescList[colNum];
      }



   ColumnDesc[] getColumnDescList()
      {
      return m_colDescList;
      }



   /**
    * Names are matched exactly as stored by initColNameMap; column 0 can never be found by name.
    */
   int getColumnNo( String columnName )
      throws SQLException
   //**************************************************************************************
   //Get column number of specified column name; colNum is started from 0 for system key
      {
      Integer colNo = (Integer)m_colNameMap.get( columnName );
      if( colNo != null )
         return colNo.intValue();

      throw ErrorMsg.unknownColumn( "Unknown column name: " + columnName );
      }




   synchronized DatabaseTrigger getDeleteTrigger()
      {
      return m_trigger == null ? null : m_trigger[DatabaseTrigger.DELETE_TRIGGER];
      }



   /**
    * Created on demand and dropped whenever the table is unloaded, so a later call after reloading
    * gets a fresh stream.
    */
   synchronized EntryOutputStream getEntryOutputStream()
      {
      if( m_entryOutputStream == null )
         m_entryOutputStream = new EntryOutputStream();
      return m_entryOutputStream;
      }




   Console getFileTrace()
      {
      return m_mainCatalog.getIOTrace();
      }



   synchronized InBufferStream getInBufferStream()
      {
      if( m_inBufferStream == null )
         m_inBufferStream = new InBufferStream( this );
      return m_inBufferStream;
      }




   /**
    * Returns null when there are no indexes or the number is not registered.
    */
   synchronized String getIndexName( int indexNo )
   //*********************************************
   //Return index name of specified index number
      {
      if( m_indexTabByNumber == null ) return null;
      IndexTable idxTab = (IndexTable)m_indexTabByNumber.get( new Integer(indexNo) );
      return idxTab == null ? null : idxTab.getIndexName();
      }



   /**
    * Returns null instead of an empty enumeration when there is no index, which is why every
    * caller tests for null before iterating.
    */
   synchronized Enumeration getIndexTableIterator()
   //**********************************************
   //Return enumeration of indexTable objects or null
      {
      return m_indexTabByNumber == null || m_indexTabByNumber.size() <= 0 ?
         null : m_indexTabByNumber.elements();
      }



   synchronized DatabaseTrigger getInsertTrigger()
      {
      return m_trigger == null ? null : m_trigger[DatabaseTrigger.INSERT_TRIGGER];
      }



   synchronized DatabaseIterator getIterator()
      throws IOException
   //****************************************************************************
   //Return iterator for all rows of table
      {
      return m_tree.getIterator();
      }



   /**
    * A null key, or an index key whose index is not registered, falls back to an iterator over the
    * whole primary tree.
    */
   synchronized DatabaseIterator getIteratorGreaterEqual( DatabaseKey key )
      throws IOException
   //**************************************************************************************
   //Return iterator positioned at first row with specified key or greater keys
   //Key may also be index key
      {
      if( key == null )
         return getIterator();

      if( key instanceof IndexKey )
         {
         if( m_indexTabByNumber == null )
            return getIterator();

         Integer indexNo = new Integer( ((IndexKey)key).getIndexNo() );
         IndexTable indexTab = (IndexTable)m_indexTabByNumber.get( indexNo );
         return indexTab == null ? getIterator() :
            indexTab.getIndexIteratorGreaterEqual( key );
         }
      else
         return m_tree.getIteratorGreaterEqual( key );
      }




   /**
    * Element 0 is not a key position; real key columns start at index 1.
    */
   int[] getKeyColumnList()
      {
      return m_keyColNoList;
      }



   /**
    * Returns the key position of the column, or -1 if it is not a key column.
    */
   int getKeyColumnNo( int colNo )
      {
      return m_keyColNoOfRowNo[colNo];
      }




   /**
    * Slot 0 counts as a column, so the last column number is length - 1.
    */
   int getMaxColNo()
      {
      return m_colDescList.length - 1;
      }



   /**
    * A table using the system key reports 1 key column.
    */
   int getMaxKeyColumns()
      {
      return m_keyColNoList.length - 1;
      }



   int getMaxNumericColNo()
      {
      return m_maxNumericColNo;
      }




   int getMaxObjectColNo()
      {
      return m_maxObjectColNo;
      }



   /**
    * Returns null for KEY_TYPE_NONE or any unknown type; the multi-column variants are sized by
    * getMaxKeyColumns.
    */
   DatabaseKey getNewKey()
      {
      switch( m_primKeyType )
         {
         case NUM_KEY:
            return new PrimaryNumKey();
         case CHAR_KEY:
            return new PrimaryCharKey();
         case NUM_NUM_KEY:
            return new PrimaryNumNumKey();
         case MULTI_NUM_KEY:
            return new MultiNumKey( getMaxKeyColumns() );
         case MULTI_CHAR_KEY:
            return new MultiCharKey( getMaxKeyColumns() );
         case MULTI_COL_KEY:
            return new MultiColKey( getMaxKeyColumns() );
         default:
            return null;
         }
      }



   /**
    * Only the counter update is synchronized, so concurrent callers still get distinct keys.
    * Example: with m_sysKey 7 the row gets 7 and the counter becomes 8, which marks metadata for
    * saving.
    */
   DatabaseTableRow getNewRow()
      {
      long sysKey;

      TableRow tableRow = new TableRow( m_maxNumericColNo, m_maxObjectColNo, getNewKey() );
      if( isSystemKeyDefined() )
         {
         synchronized( this )
            {
            sysKey = m_sysKey++;
            m_metaDataUpdated = true;
            }
         tableRow.setNumericCol( 0, sysKey );
         }
      return tableRow;
      }



   /**
    * Copies inputRow into a new row, then checks each user column against its descriptor. Null
    * values must be allowed, and char and binary lengths must fit. Columns whose stored type
    * differs from the descriptor, and large object or decimal columns, are copied again through
    * setColumnValue.
    */
   DatabaseTableRow getNewRowCopyParam( DatabaseConnection connection, Table table, DatabaseRow inputRow )
      throws SQLException
   //***********************************************************************************************************
   //Create new table row with same contents as inputRow; copy large objects if necessary
      {
      DatabaseTableRow tableRow = getNewRow();

      // The copy would overwrite column 0, so the freshly assigned system key is saved first and
      // put back afterwards.
      if( isSystemKeyDefined() )
         {
         long sysKey = tableRow.getNumericCol( 0 );
         tableRow.copyContents( inputRow );
         tableRow.setNumericCol( 0, sysKey );
         }
      else
         tableRow.copyContents( inputRow );

      byte[] columnStateList = ((TableRow)tableRow).getColumnStateList();

      int colNo;
      for( colNo = 1; colNo < m_colDescList.length; colNo++ )
         {
         final byte colType      = columnStateList[colNo];
         final byte colDescType  = m_colDescList[colNo].getColumnType();

         if( colType == ColumnType.IS_NULL )
            m_colDescList[colNo].checkNotNull();
         else if( colType != colDescType || colType == ColumnType.IS_CLOB || colType == ColumnType.IS_BLOB ||
                          colType == ColumnType.IS_DECIMAL )        //copy REF and large objects
            tableRow.setColumnValue( connection, table, colNo, m_colDescList[colNo], inputRow, colNo );
         else if( colType == ColumnType.IS_CHAR )        //check column size
            {
            int colSize = tableRow.getCharCol(colNo).length();
            m_colDescList[colNo].checkColumnSize( colSize );
            }
         else if( colType == ColumnType.IS_BINARY )
            {
            byte[] multiCharBytes = (byte[])tableRow.getObjectCol( colNo );
            m_colDescList[colNo].checkColumnSize( multiCharBytes.length );
            }
         }

      return tableRow;
      }




   TableTree getPrimaryTree()
      {
      return m_tree;
      }




   /**
    * Reports the row count, or "unloaded" when the tree is not in memory, followed by the text of
    * each defined trigger.
    */
   synchronized String getRemarks()
   //******************************
      {
      String remarks = m_unloaded ? "unloaded" : "number of rows: " + m_tree.getRowCount();

      if( m_trigger != null )
         {
         int triggerCount = m_trigger.length;
         for( int i = 0; i < triggerCount; i++ )
            if( m_trigger[i] != null )
               remarks = remarks + "; " + m_trigger[i].toString();
         }
      return remarks;
      }



   /**
    * Returns -1 while the table is unloaded, because the tree holds no rows then.
    */
   synchronized int getRowCount()
      {
      return m_unloaded ? -1 : m_tree.getRowCount();
      }



   File getTableFolder()
      {
      return m_tableFolder;
      }



   String getTableIdentifier()
      {
      return m_tableName.getIdentifier();
      }




   TableName getTableName()
      {
      return m_tableName;
      }



   long getTableVersion()
   //********************
   //Return table version
      {
      return m_tableVersion;
      }



   synchronized DatabaseTrigger getUpdateTrigger( )
      {
      return m_trigger == null ? null : m_trigger[DatabaseTrigger.UPDATE_TRIGGER];
      }



   /**
    * Without a database folder the table cannot be persistent, so any non-temporary type becomes
    * temporary and keeps its read-only state. Example: TAB_CACHED_READ_ONLY becomes
    * TAB_TEMPORARY_READ_ONLY, and the tree is rebuilt to match.
    */
   synchronized void initCatalogReference( File databaseFolder, TableCatalog tableCatalog )
      throws IOException
   //******************************************************
   //Init catalog after restart
      {
      m_mainCatalog     = tableCatalog.getMainCatalog();
      m_isPersistent    = databaseFolder != null;

      if( !m_isPersistent && m_tableType != Table.TAB_TEMPORARY_READ_ONLY &&
                                    m_tableType != Table.TAB_TEMPORARY_READ_WRITE )
         {
         m_tableType = m_tableType != Table.TAB_IN_MEMORY_READ_ONLY &&
              m_tableType != Table.TAB_CACHED_READ_ONLY ? Table.TAB_TEMPORARY_READ_WRITE : Table.TAB_TEMPORARY_READ_ONLY;
         initTreeType();
         }

      // The folder is resolved and created only once; rename later updates both the folder and the
      // file name.
      if( m_isPersistent && m_tableFolder == null )
         {
         m_metaDataFilename = m_tableName.getIdentifier() + ".cat";
         m_tableFolder  = DataFile.getTableFolder( databaseFolder, m_tableName );
         DataFile.createFolder( m_tableFolder );
         }
      }



   /**
    * Builds the name map and, in a second pass, fills a large object column array sized by the
    * first count. The second loop stops as soon as the array is full.
    */
   private void initColNameMap()
   //*************************************************************************
   //Init hashtable for column name access
      {
      m_colNameMap = new Hashtable();

      int largeObjColCount = 0;
      for( int colNo = 1; colNo < m_colDescList.length; colNo++ )
         {
         m_colNameMap.put( m_colDescList[colNo].getColumnName(), new Integer(colNo) );
         if( m_colDescList[colNo].isLargeObject() )
            largeObjColCount++;
         }

      if( largeObjColCount <= 0 ) return;

      m_largeObjColNoList = new int[largeObjColCount];
      largeObjColCount = 0;
      for( int colNo = 1; colNo < m_colDescList.length; colNo++ )
         if( m_colDescList[colNo].isLargeObject() )
            {
            m_largeObjColNoList[largeObjColCount] = colNo;
            if( ++largeObjColCount >= m_largeObjColNoList.length )
               return;
            }
      }



   private void initColTypeCheckList( )
   //***********************************
      {
      m_colTypeCheckList = new byte[m_colDescList.length];
      for( int colNo = 0; colNo < m_colTypeCheckList.length; colNo++ )
         m_colTypeCheckList[colNo] = m_colDescList[colNo].getColumnType();
      }



   private synchronized void initPreventInsertRow()
   //**********************************************
   //Synchronized to be sure the object is constructed only once
      {
      if( m_lockPreventInsert == null )
         m_lockPreventInsert = new TableRow( m_tableName.toString() + " locked" );
      }



   void initPrimaryRowKey( TableRow tableRow )
      throws SQLException
   //*******************************************
   //Init key column list for row from table key column list
      {
      tableRow.initKey( m_keyColNoList );
      }



   /**
    * Chooses the tree class and both flags from m_tableType. An unrecognized type is treated as
    * cached read/write, and m_tableType is rewritten to match.
    */
   private void initTreeType()
      {
      switch( m_tableType )
         {
         case Table.TAB_IN_MEMORY_READ_ONLY:
         case Table.TAB_IN_MEMORY_READ_WRITE:
            m_isCachedTable  = false;
            m_isTempTable    = false;
            m_tree = new TableTreeInMemoryFile( this );
            break;
         case Table.TAB_CACHED_READ_ONLY:
         case Table.TAB_CACHED_READ_WRITE:
            m_isCachedTable = true;
            m_isTempTable   = false;
            m_tree          = new TableTreeCached( this );
            break;
         case Table.TAB_TEMPORARY_READ_ONLY:
         case Table.TAB_TEMPORARY_READ_WRITE:
            m_isCachedTable = false;
            m_isTempTable   = true;
            m_tree          = new TableTreeInMemory();
            break;
         default:
            m_isCachedTable = true;
            m_isTempTable   = false;
            m_tableType     = Table.TAB_CACHED_READ_WRITE;
            m_tree          = new TableTreeCached( this );
         }
      }



   synchronized void insertRowIndexEntries( DatabaseTableRow row )
      throws IOException
   //********************************************************************
   //Insert all index entries for specified row
      {
      Enumeration en = getIndexTableIterator();
      while( en != null && en.hasMoreElements() )
         {
         IndexTable indexTab = (IndexTable)en.nextElement();
         indexTab.insertIndexRow( (TableRow)row );
         }
      }



   /**
    * Inserts the row and its index entries, then records a before image unless the connection
    * commits automatically.
    */
   synchronized DatabaseLogentry insertRowWithLogging( DatabaseConnection connection, Table table, TableRow tableRow )
      throws IOException, SQLException
   //*******************************************************************************************************
   //Insert specified row into tree and insert keys into index tables
   //Return logentry for inserted row or DUMMY_LOGENTRY if no logging required
      {
      // Unique indexes add their key to the row before this method touches the tree or the update
      // counter, so an SQLException here leaves both unchanged.
      if( m_uniqueIndex != null )
         {
         Iterator it = m_uniqueIndex.iterator();
         while( it.hasNext() )
            {
            IndexTable idxTab = (IndexTable)it.next();
            idxTab.addIndexKeyToRow( connection, this, tableRow );
            }
         }

      markTableUpdated();
      m_tree.putPrimaryRow( tableRow, true );
      insertRowIndexEntries( tableRow );

      if( connection.getAutoCommit() )       //auto commit: no logging for insert
         return DUMMY_LOGENTRY;

      // The log entry is registered with the connection as a before image and also returned to the
      // caller.
      InsertRowLogentry logentry = new InsertRowLogentry( table, tableRow.getKey() );
      ((ConnectionImpl)connection).addBeforeImageLogentry( logentry );
      return logentry;
      }



   boolean isCachedTable()
   //*********************
   //Return true if table is cached table
      {
      return m_isCachedTable;
      }




   synchronized boolean isReadOnly()
   //*******************************
      {
      return m_tableType == Table.TAB_TEMPORARY_READ_ONLY ||
             m_tableType == Table.TAB_IN_MEMORY_READ_ONLY ||
             m_tableType == Table.TAB_CACHED_READ_ONLY;
      }



   /**
    * True only when key position 1 is column 0, which happens only for the system key, because
    * user key names never resolve to column 0.
    */
   private boolean isSystemKeyDefined()
   //**********************************
      {
      return m_keyColNoList[1] == 0;
      }



   boolean isTemporary()
   //*******************
      {
      return m_isTempTable;
      }



   /**
    * A transaction with id -1 counts as finished. Such entries are collected during the scan and
    * removed afterwards, so the map is not changed while it is being iterated. The scan stops at
    * the first active transaction.
    */
   synchronized boolean isUsedTable()
   //********************************
   //Return true if open statements or active update transactions exist;
   //entries of finished transactions are removed
      {
      boolean isUsed = m_stmtHandlerMap.size() > 0;
      if( !isUsed && !m_updateTransMap.isEmpty() )
         {
         java.util.LinkedList obsoleteConList = new java.util.LinkedList();
         Iterator it = m_updateTransMap.entrySet().iterator();
         while( !isUsed && it.hasNext() )
            {
            Map.Entry mapEntry = (Map.Entry)it.next();
            Transaction updTrans = (Transaction)mapEntry.getValue();
            if( updTrans.getID() != -1L )
               isUsed = true;
            else
               obsoleteConList.add( mapEntry.getKey() );
            }
         if( obsoleteConList.size() > 0 )
            {
            it = obsoleteConList.iterator();
            while( it.hasNext() )
               {
               Object con = it.next();
               m_updateTransMap.remove( con );
               }
            }
         }
      return isUsed;
      }



   /**
    * The wait happens outside the monitor, so other threads can release locks meanwhile. The lock
    * attempt is repeated while the connection reports a collision.
    */
   void lockInsert( DatabaseConnection connection, boolean physLocked  )
      throws IOException, SQLException
   //***************************************************************************
   //Lock inserts into this table for the connection
   //physLocked set: lock collision is checked before locking
      {
      do
         {
         connection.waitIfCollided();     //await if transaction collided with last retry
         synchronized( this )
            {
            initPreventInsertRow();
            if( physLocked )
               m_lockPreventInsert.checkLockCollision( connection, this );
            m_lockPreventInsert.lock( connection, this );
            }
         } while( connection.isCollided() );
      }




   /**
    * Works in two passes under the monitor: first it checks the insert lock row and every row for
    * a collision, then it locks all of them. With physLocked unset, a collision ends the pass and
    * leads to a wait and a retry. IOExceptions become SQLExceptions through the catalog.
    */
   void lockTable( DatabaseConnection connection, boolean physLocked )
      throws SQLException
   //*******************************************************************
   //Lock all rows of this table for exclusive write
   //physLocked set: lock collisions are checked instead of being waited for
      {
      long beforeTime = System.currentTimeMillis();
      boolean collision = false;

      initPreventInsertRow();

      do
         {
         if( collision )   //collided on last try: wait
            {
            // The wait is shortened by the time already spent. Example: timeout 5000 after 1200 ms
            // waits 3800, and after 6000 ms waits 1. A timeout of 0 or less is passed on
            // unchanged.
            long timeoutValue = ((ConnectionImpl)connection).getTimeout();
            if( timeoutValue > 0 )
               {
               timeoutValue -= System.currentTimeMillis() - beforeTime;   //substract time of last try
               if( timeoutValue <= 0 )
                  timeoutValue = 1;
               }
            ((ConnectionImpl)connection).waitIfCollided( timeoutValue );
            }
         collision = false;
         try
            {
            synchronized( this )
               {
               if( physLocked )
                  m_lockPreventInsert.checkLockCollision( connection, this );
               else
                  collision = m_lockPreventInsert.isLockCollision( connection, this );
               DatabaseIterator rowIt = getIterator();
               try
                  {
                  while( !collision &&
                             rowIt.hasNext() )
                     {
                     TableRow row = (TableRow)rowIt.next();
                     if( physLocked )
                        row.checkLockCollision( connection, this );
                     else
                        collision = row.isLockCollision( connection, this );
                     }
                  }
               finally
                  { rowIt.close(); }

               //no collision found: lock insert row and all existing rows
               if( !collision )
                  {
                  collision = !m_lockPreventInsert.lock( connection, this );
                  DatabaseIterator rowIt2 = getIterator();
                  try
                     {
                     while( !collision &&
                                rowIt2.hasNext() )
                        collision = !((TableRow)rowIt2.next()).lock( connection, this );
                     }
                  finally
                     { rowIt2.close(); }
                  }
               }
            }
         catch( IOException ioEx )
            { throw m_mainCatalog.newSQLExceptionCausedByIO( ioEx ); }
         } while( connection.isCollided() );
      }



   /**
    * Each index replaces the row's entry with a dummy instead of removing it.
    */
   private void markIndexEntriesDeleted( DatabaseTableRow tableRow )
      throws IOException
   //*****************************************************************
   //Mark all index entries for specified row as deleted
      {
      Enumeration en = getIndexTableIterator();
      while( en != null && en.hasMoreElements() )
         {
         IndexTable indexTab = (IndexTable)en.nextElement();
         indexTab.replaceIndexEntryByDummy( (TableRow)tableRow );
         }
      }



   /**
    * Only the first change after a flush writes a TableFileUpdLogentry for a cached table; later
    * changes just raise the counter.
    */
   synchronized void markTableUpdated()
      throws IOException
   //***************************************
   //Mark table file is updated
      {
      //write first update record for cached tables
      if( m_isCachedTable && m_dataUpdateCount == 0 && m_mainCatalog.isAfterImageLogging() )
         {
         TableFileUpdLogentry logEntry = new TableFileUpdLogentry( m_tableName );
         m_mainCatalog.writeDataDefLogentry( logEntry );
         }
      m_dataUpdateCount++;
      }




   /**
    * Returns false, without changing anything, when another connection's insert lock collides.
    * Otherwise it sets the row's key columns from the table layout before the row prepares itself.
    */
   synchronized boolean prepareRowForInsert( DatabaseConnection connection, DatabaseTableRow tableRow )
      throws IOException, SQLException
   //********************************************************************************************************
   //Set row key and prepare row for insert; return false if table is locked
      {
      checkLoaded();

      if( m_lockPreventInsert != null &&
             m_lockPreventInsert.isLockCollision( connection, this ) )
         return false;

      TableRow pdtTableRow = (TableRow)tableRow;
      initPrimaryRowKey( pdtTableRow );
      return pdtTableRow.prepareForInsert( connection, this );
      }




   synchronized void printTableContents( Console console )
   //*****************************************
   //Print all entries of primary table and secondary indexes (for debug purposes)
      {
      console.writeLineFeedAndLine( "   === table " + m_tableName.toString() +
            " (" + m_tree.getRowCount() + " rows) ===" );
      m_tree.printContents( console, "Table" );
      console.writeLineFeedAndLine( "   === end of " + m_tableName.toString() + " ===" );

      Enumeration en = getIndexTableIterator();
      while( en != null && en.hasMoreElements() )
         {
         IndexTable indexTab = (IndexTable)en.nextElement();
         indexTab.printContents( console );
         }
      }



   /**
    * Both the column type list and the key column list in the file must equal the metadata
    * exactly; any difference throws an IOException naming the file and the table.
    */
   private void readAndCheckTableColList( DatabaseInputStream metaDataStream, File dataFile )
      throws IOException
   //******************************************************
   //Read and check table col type list
      {
      byte[] checkColTypeList = metaDataStream.readByteArray();
      int[]  checkKeyColNoList = metaDataStream.readIntArray();

      if( m_colTypeCheckList == null )
         initColTypeCheckList();

      if( !Arrays.equals( checkKeyColNoList, m_keyColNoList ) ||
            !Arrays.equals( checkColTypeList, m_colTypeCheckList ) )

         throw new IOException( "Table file does not match table meta data: " +
            dataFile.getAbsolutePath() + " [table: " + m_tableName.toString() + "]" );
      }



   /**
    * Reads the fields in the order writeDataFileHeader writes them. A writable table refuses a
    * data file from another table version, while a read-only table adopts that version.
    */
   synchronized void readDataFileHeader( DatabaseInputStream dataStream, int backupVersion, File tableDataFile, boolean readWrite )
      throws IOException
   //***********************************************************************************************************************************
   //Read version, table version and column types for table data file from stream
      {
      DataFile.getVersionFromStream( dataStream, backupVersion,
         "table data", tableDataFile );

      long fileTableVersion = dataStream.readLong();
      readAndCheckTableColList( dataStream, tableDataFile );

      //sync table file version with meta data version number
      if( fileTableVersion != m_tableVersion )
         {
         if( readWrite )
            throw new IOException( "Table file version does not match: version " + fileTableVersion +
               " (expected " + m_tableVersion + ") in file " + tableDataFile.getAbsolutePath() );
         else
            m_tableVersion = fileTableVersion;
         }
      }



   /**
    * With a count of 0 both maps stay null. The index tables are only described here; their data
    * is loaded later by ensureTableIsLoaded.
    */
   private void readIndexMetaData( DatabaseInputStream metaDataStream )
      throws IOException
   //***********************************************************************
   //Read index table meta data from stream and initialize index tables
      {
      int indexCount = metaDataStream.readInt();
      if( indexCount <= 0 )
         return;

      m_indexTabByName   = new Hashtable();
      m_indexTabByNumber = new Hashtable();

      for( int i = 0; i < indexCount; i++ )
         {
         IndexTable idxTab = new IndexTable();
         idxTab.readMetaDataFromStream( metaDataStream );
         if( idxTab.isUnique() )
            addUniqueIndex( idxTab );

         String indexName = idxTab.getIndexName();
         m_indexTabByName.put( indexName, idxTab );
         m_indexTabByNumber.put( new Integer(idxTab.getIndexNumber()), idxTab );
         }
      }




   /**
    * The read order must match writeMetaDataToStream. initCatalogReference runs after the primary
    * part because it needs the table name and type read there.
    */
   private void readMetaDataFromStream( File databaseFolder, TableCatalog catalog,
                                  Table mainTableObjRef, DatabaseInputStream metaDataStream)
      throws IOException
   //********************************************************************************************
   //Read table meta data from stream and initialize table
      {
      readPrimaryTableMetaData( metaDataStream );
      initCatalogReference( databaseFolder, catalog );
      readIndexMetaData( metaDataStream );
      readTriggerEntriesFromStream( metaDataStream, mainTableObjRef );
      }




   /**
    * Field order must match writePrimaryTableMetaData exactly. The tree and the lookups are
    * rebuilt from the type and columns just read.
    */
   synchronized void readPrimaryTableMetaData( DatabaseInputStream metaDataStream )
      throws IOException
   //********************************************************************************************
   //Read primary table meta data from stream
      {
      m_tableVersion = metaDataStream.readLong();
      m_tableType    = metaDataStream.readInt();
      m_primKeyType  = metaDataStream.readInt();
      m_maxNumericColNo = metaDataStream.readInt();
      m_maxObjectColNo  = metaDataStream.readInt();
      m_sysKey          = metaDataStream.readLong();

      m_colDescList     = metaDataStream.readColDescArray();
      m_keyColNoList    = metaDataStream.readIntArray();
      m_keyColNoOfRowNo = metaDataStream.readIntArray();

      m_tableName = TableName.createFromStream( metaDataStream );

      initTreeType();
      initColNameMap();
      }



   /**
    * The array gets the length stored in the stream, and each present trigger is bound to the
    * Table object passed in.
    */
   private void readTriggerEntriesFromStream( DatabaseInputStream metaDataStream, Table triggerTableRef )
      throws IOException
   //***************************************************************************************************
   //Read all trigger entries for table from stream
      {
      int trigNo = metaDataStream.readInt();
      if( trigNo > 0 )
         m_trigger = new DatabaseTrigger[trigNo];

      for( int i = 0; i < trigNo; i++ )
         {
         boolean triggerExists = metaDataStream.readBoolean();
         if( triggerExists )
            {
            m_trigger[i] = createTriggerFromStream( metaDataStream );
            m_trigger[i].setTable( triggerTableRef );
            }
         else
            m_trigger[i] = null;
         }
      }




   /**
    * Reads metadata from the backup, wipes any existing table folder, creates new files, copies
    * the rows, rebuilds every index and then writes and unloads everything. The whole sequence
    * holds the new table's monitor.
    */
   static Table recoverFromBackup( File databaseFolder, TableCatalog tableCatalog, InStreamWithLargeObj metaDataStream )
      throws IOException
   //**************************************************************************************************
   //Recover table from backup stream by copying meta data and contents from backup to new table files
      {
      DataFile.getVersionFromStream( metaDataStream, VERSION_TABLE_BACKUP, "table", null );
      Table table = new Table();  //do not use sub class for table object: methods not applicable
      TableImpl tableImplObj = table.getTableImpl();
      synchronized( tableImplObj )
         {
         tableImplObj.readMetaDataFromStream( databaseFolder, tableCatalog, table, metaDataStream );
         tableImplObj.deleteFiles( true );
         tableImplObj.createTreeFiles( false );

         tableImplObj.replacePrimaryTreeFromStream( metaDataStream );
         tableImplObj.recreateIndexTables( -1 );

         tableImplObj.flushMetaDataAndFiles( true, true );
         }
      return table;
      }





   /**
    * Rebuilds every index from primary rows. Each index is flushed against the given tree version
    * unless that version is -1.
    */
   synchronized void recreateIndexTables( long primaryTreeVersion )
      throws IOException
   //*********************************************************************************************
   //Recreate all indexTables using primary table data; primaryTreeVersion equal to -1: index tables are not flushed
      {
      Enumeration en = getIndexTableIterator();
      while( en != null && en.hasMoreElements() )
         {
         IndexTable idxTab = (IndexTable)en.nextElement();
         idxTab.createIndexTree( this, true );
         if( primaryTreeVersion != -1 )
            idxTab.flushIndexTable( false, primaryTreeVersion );
         }
      }



   /**
    * Passes a null connection, since this path performs no per-connection checks of its own.
    */
   synchronized void recreateRowIndexKeys( TableRow tableRow )
      throws IOException, SQLException
   //********************************************************************************************
   //For row replacement/insert recreate all index keys of the row
      {
      if( m_indexTabByNumber == null )
         return;

      Enumeration en = getIndexTableIterator();
      while( en != null && en.hasMoreElements() )
         {
         IndexTable idxTab = (IndexTable)en.nextElement();
         idxTab.addIndexKeyToRow( null, this, tableRow );
         }
      }



   synchronized void removeGarbageIndexRows( int indexNo, LinkedList indexRowList )
      throws IOException
   //**********************************************************************************
   //Remove all rows in indexRowList from specified index table
      {
      if( m_indexTabByNumber == null )
         return;

      markTableUpdated();
      IndexTable indexTab = (IndexTable)m_indexTabByNumber.get( new Integer(indexNo) );
      indexTab.removeGarbageEntries( indexRowList );
      }




   /**
    * Returns the removed row or null. Index entries are deleted only when an index exists, and the
    * row's large object files are queued rather than deleted at once.
    */
   synchronized DatabaseTableRow removeRow( DatabaseKey rowKey, boolean rowModified )
      throws IOException
   //***********************************************************************************
   //Remove row from table and index tables; large object files of the row are marked for delete
      {
      markTableUpdated();
      TableRow tableRow = m_tree.removeRow( rowKey );

      //delete index keys for row
      if( tableRow != null )
         {
         if( existsIndex() )
            deleteRowIndexEntries( tableRow, rowModified );
         if( m_largeObjColNoList != null )
            for( int i = 0; i < m_largeObjColNoList.length; i++ )
               {
               DatabaseLargeObjFile lobFile = tableRow.getLargeObjFile( m_largeObjColNoList[i] );
               if( lobFile != null )
                  addLargeObjForDelete( lobFile );
               }
         }
      return tableRow;
      }



   synchronized void removeStmtHandler( DatabaseStmtHandler stmt )
      {
      m_stmtHandlerMap.remove( stmt );
      }



   /**
    * The .cat name in the target folder is checked before the name changes. For a non-persistent
    * table only the name changes.
    */
   synchronized void rename( File databaseFolder, TableName newTableName )
      throws IOException
   //***************************************************************************************
   //Rename table, its folder and its files
      {
      String oldIdentifier = m_tableName.getIdentifier();
      if( m_isPersistent )
         DataFile.checkDuplFile( DataFile.getTableFolder( databaseFolder, newTableName ),
            newTableName.getIdentifier() + ".cat" );
      m_tableName = newTableName;
      if( !m_isPersistent ) return;

      File aktTableFolder   = m_tableFolder;
      String aktIdentifier  = m_tableName.getIdentifier();

      m_tableFolder  = DataFile.getTableFolder( databaseFolder, newTableName );
      m_metaDataFilename = newTableName.getIdentifier() + ".cat";

      try
         {
         aktTableFolder.renameTo( m_tableFolder );
         File[] srcFileList = m_tableFolder.listFiles();

         // Each file keeps the part of its name after the old identifier. Example: renaming T1 to
         // ORDERS turns T1.cat into ORDERS.cat.
         for( int i = 0; i < srcFileList.length; i++ )
            {
            String oldFileName = srcFileList[i].getName();
            String newFileName = aktIdentifier + oldFileName.substring(oldIdentifier.length());
            File destFile = new File( m_tableFolder, newFileName );
            srcFileList[i].renameTo( destFile );
            }
         // Rewritten because the stored metadata contains the table name.
         writeMetaDataFile();
         }
      catch( IOException ioErr )
         {
         throw ioErr;
         }
      catch( Exception e )
         {
         throw new IOException( e.toString() );
         }
      }



   /**
    * Only cached trees are updated here. The flag passed to putPrimaryRow is true unless the
    * logged row already has a consistent entry.
    */
   synchronized void replacePersistentRow( DatabaseTableRow tableRow, DatabaseLogentry logEntry )
      throws IOException
   //*********************************************************************************************
   //Replace row in tree of cached table
      {
      if( m_isCachedTable )
         {
         boolean infoFromAfterImageUpdFlag = logEntry.getRow().isConsistentEntryExists();
         m_tree.putPrimaryRow( (TableRow)tableRow, !infoFromAfterImageUpdFlag );
         }
      }



   /**
    * The stream is bound to this table before rows are decoded. Setting the counter to at least 1
    * afterwards makes the next flush write the tree even when the backup held no rows.
    */
   synchronized void replacePrimaryTreeFromStream( InStreamWithLargeObj backupStream )
      throws IOException
   //********************************************************************************************
   //Replace tree contents of table by copying it from stream
      {
      m_dataUpdateCount = 0;
      markTableUpdated();

      backupStream.setTable( this );
      int recCount = backupStream.readInt();
      for( int i = 0; i < recCount; i++ )
         {
         TableRow tableRow = TableRow.createTableRowFromStream( backupStream );
         m_tree.putPrimaryRow( tableRow, false );
         }

      //set table to updated: force write to file system
      m_dataUpdateCount = recCount > 0 ? recCount : 1;
      m_unloaded = false;
      }




   synchronized void replaceRowWithIndexHandling( TableRow tableRow )
      throws IOException
   //*******************************************************************
   //Replace row or insert row without checks; index entries are updated
      {
      markTableUpdated();

      // A copied row may carry a system key at or beyond the counter. Example: counter 10 and row
      // key 15 move the counter to 16, so later new rows never reuse it.
      if( isSystemKeyDefined() )   //copied row
         {
         try
            {
            long sysKey = tableRow.getNumericCol( 0 );
            if( sysKey >= m_sysKey )
               {
               m_sysKey  = sysKey + 1;
               m_metaDataUpdated = true;
               }
            }
         catch( SQLException sqlErr ) {}
         }

      //delete index entries existing for row if exists
      boolean existingIndex = existsIndex();
      // Entries of the existing live row are replaced by dummies before the new row is stored, and
      // then the new row's entries are inserted.
      if( existingIndex )
         {
         DatabaseTableRow origRow = m_tree.findRow( tableRow.getKey() );
         if( origRow != null && !origRow.isDeleted() )
            markIndexEntriesDeleted( origRow );
         }

      m_tree.putPrimaryRow( tableRow, true );
      if( existingIndex )
         insertRowIndexEntries( tableRow );
      }





   synchronized void resetRowDeletedFlag( TableRow tableRow )
      throws IOException
   //************************************************************************************
   //Reset deleted flag for specified row
      {
      tableRow.resetDeletedFlag();
      if( m_isCachedTable )
         ((TableTreeCached)m_tree).changeRowState( tableRow );
      }



   /**
    * Undoes an insert. If the row has no consistent before image it is removed; otherwise the
    * before image is put back. In both cases the inserted row's index entries become dummies. A
    * missing row is ignored.
    */
   synchronized void rollbackInsertedRow( DatabaseKey tableKey )
      throws IOException
   //**************************************************************
   //Rollback inserted row
      {
      TableRow tableRow = (TableRow)m_tree.findRow( tableKey );
      if( tableRow == null )
         return;

      TableRow beforeImageRow = tableRow.getConsistentBeforeImage();
      if( beforeImageRow == null )
         m_tree.removeRow( tableKey );
      else
         m_tree.putPrimaryRow( beforeImageRow, true );

      if( existsIndex() )
         markIndexEntriesDeleted( tableRow );
      }



   /**
    * Keeps the storage kind and changes only the read-only state; the tree is not rebuilt.
    */
   synchronized void setReadOnly( boolean readOnly )
   //***********************************************
   //Set table type to read only or writable
      {
      if( m_isCachedTable )
         m_tableType = readOnly ? Table.TAB_CACHED_READ_ONLY : Table.TAB_CACHED_READ_WRITE;
      else if( m_isTempTable )
         m_tableType = readOnly ? Table.TAB_TEMPORARY_READ_ONLY : Table.TAB_TEMPORARY_READ_WRITE;
      else
         m_tableType = readOnly ? Table.TAB_IN_MEMORY_READ_ONLY : Table.TAB_IN_MEMORY_READ_WRITE;
      }



   synchronized void setStmtHandler( DatabaseStmtHandler stmt )
      {
      m_stmtHandlerMap.put( stmt, stmt );
      }




   synchronized void setTableVersion( long tableVersion )
   //****************************************************
   //Set table version number
      {
      m_tableVersion = tableVersion;
      }






   synchronized void setUpdateTrans( DatabaseConnection connection, Transaction updateTrans )
   //*****************************************************************************************
      {
      m_updateTransMap.put( connection, updateTrans );
      }



   synchronized void updateRowIndexEntries( DatabaseConnection connection, TableRow tableRow )
      throws IOException, SQLException
   //******************************************************************************
   //Update index entries for specified row
      {
      Enumeration en = getIndexTableIterator();
      while( en != null && en.hasMoreElements() )
         {
         IndexTable indexTab = (IndexTable)en.nextElement();
         indexTab.updateIndexEntry( connection, this, tableRow );
         }
      }



   /**
    * Writes the version marker, the metadata, then the row count and rows. An unloaded table is
    * loaded just for the copy and released afterwards.
    */
   synchronized void writeBackup( DatabaseOutputStream backupStream )
      throws IOException
   //***********************************************************************************
   //Write table including meta data to stream
      {
      backupStream.writeInt( VERSION_TABLE_BACKUP );

      writeMetaDataToStream( backupStream );

      boolean unloadedExplicit = m_unloaded;
      if( m_unloaded ) //tree must be loaded for write
         {
         m_tree.loadTree( -1 );
         m_dataUpdateCount = 0;
         }

      writePrimaryTreeToStream( backupStream );

      if( m_unloaded )
         {
         m_tree.closeAndClear();
         m_inBufferStream    = null;
         m_entryOutputStream = null;
         m_metaDataUpdated   = false;
         m_dataUpdateCount   = 0;
         }
      else if( unloadedExplicit )
         closeAndClearTreeFiles();
      }



   /**
    * The order written here must match readDataFileHeader: marker, table version, column type
    * list, key column list.
    */
   synchronized void writeDataFileHeader( DatabaseOutputStream tableStream, int versionConst )
      throws IOException
   //**********************************************************************************************
   //init tableTree checkList if necessary and write to stream
      {
      if( m_colTypeCheckList == null )
         initColTypeCheckList();

      tableStream.writeInt( versionConst );
      tableStream.writeLong( m_tableVersion );
      tableStream.writeByteArray( m_colTypeCheckList );
      tableStream.writeIntArray( m_keyColNoList );
      }




   /**
    * The current .cat file is renamed to an aux file first, and the aux copy is dropped only after
    * the new file is closed and no fatal catalog error is reported. A failed write therefore
    * leaves the previous metadata on disk.
    */
   private void writeMetaDataFile()
      throws IOException
   //******************************
   //Write meta data to temporary file and rename
     {
      Console traceFile = getFileTrace();
      File metaDataFile = DataFile.renameIntoAuxFileAndGetNewFile( m_tableFolder, m_metaDataFilename, traceFile );
      if( traceFile != null )
         traceFile.writeThreadAndLine( "SAVE   " + metaDataFile.getPath() );

      DatabaseOutputStream metaDataStream = DatabaseOutputStream.openStream( metaDataFile, traceFile );

      try
         {
         metaDataStream.writeInt( VERSION_TABLE_META_DATA_FILE );
         writeMetaDataToStream( metaDataStream );
         metaDataStream.writeInt( VERSION_TABLE_META_DATA_FILE );
         }
      finally
         {
         metaDataStream.close();
         }

      m_mainCatalog.checkFatalError();
      DataFile.dropAuxFile( m_tableFolder, m_metaDataFilename, traceFile );
      m_metaDataUpdated = false;
      }



   private void writeMetaDataToStream( DatabaseOutputStream metaDataStream )
      throws IOException
   //************************************************
   //Write primary table, index table and trigger meta data to metaDataStream
      {
      writePrimaryTableMetaData( metaDataStream );
      writeIndexMetaData( metaDataStream );
      writeTriggerToStream( metaDataStream );
      }



   /**
    * Writes 0, or the index count followed by each index's metadata; readIndexMetaData reads the
    * same layout.
    */
   private void writeIndexMetaData( DatabaseOutputStream metaDataStream )
      throws IOException
   //******************************************************************************
      {
      if( !existsIndex() )
         {
         metaDataStream.writeInt( 0 );
         return;
         }

      metaDataStream.writeInt( m_indexTabByName.size() );
      Enumeration en = getIndexTableIterator();
      while( en.hasMoreElements() )
         {
         IndexTable idxTab = (IndexTable)en.nextElement();
         idxTab.writeMetaDataToStream( metaDataStream );
          }
      }



   synchronized void writePrimaryTableMetaData( DatabaseOutputStream metaDataStream )
      throws IOException
   //**********************************************************************************
   //Write primary-table specific meta data to metaDataStream
      {
      metaDataStream.writeLong( m_tableVersion );
      metaDataStream.writeInt( m_tableType );
      metaDataStream.writeInt( m_primKeyType );
      metaDataStream.writeInt( m_maxNumericColNo );
      metaDataStream.writeInt( m_maxObjectColNo );
      metaDataStream.writeLong( m_sysKey );

      metaDataStream.writeColDescArray( m_colDescList );
      metaDataStream.writeIntArray( m_keyColNoList );
      metaDataStream.writeIntArray( m_keyColNoOfRowNo );
      m_tableName.writeToStream( metaDataStream );
      }



   /**
    * The count written is the tree's row count, while rows marked deleted are not written.
    */
   synchronized void writePrimaryTreeToStream( DatabaseOutputStream backupStream )
      throws IOException
   //***********************************************************************************
      {
      backupStream.writeInt( m_tree.getRowCount() );
      DatabaseIterator tableIt = getIterator();

      try
         {
         while( tableIt.hasNext() )
            {
            TableRow tableRow = (TableRow)tableIt.next();
            if( !tableRow.isDeleted() )
               tableRow.writeToStream( backupStream );
            }
         }
      finally
         { tableIt.close(); }
      }




   /**
    * The full array length and a presence flag per slot are written, so reading restores each
    * trigger at the slot of its own type.
    */
   private void writeTriggerToStream( DatabaseOutputStream metaDataStream )
      throws IOException
   //**************************************************
   //Write trigger count and meta data of existing triggers to metaDataStream
      {
      if( m_trigger == null )
         {
         metaDataStream.writeInt( 0 );
         return;
         }

      metaDataStream.writeInt( m_trigger.length );
      for( int i = 0; i < m_trigger.length; i++ )
         {
         boolean triggerExists = m_trigger[i] != null;
         metaDataStream.writeBoolean( triggerExists );
         if( triggerExists )
            m_trigger[i].writeToStream( metaDataStream );
         }
      }



   }
