package com.sap.sdb.minDB.dataAccess;

import com.sap.sdb.minDB.dataAccessInterface.DatabaseIterator;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseKey;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableRow;
import com.sap.sdb.minDB.util.Console;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * The TableTreeCached class stores the primary tree of a table. The table's
 * rows are stored in the row file. The position of the rows in the row file is
 * identified by the keyfile. The keyOffsetMap contains the row keys of the
 * table and identifies the position of the row keys within the keyfile.
 */
class TableTreeCached implements TableTree
{
	private TableImpl m_table;
	private long m_restartVersion = 0;

	private KeyOffsetMap m_keyOffsetMap = null;
	private KeyFile m_keyFile = null;
	private RowFile m_rowFile = null;

	private static final String ROW_BACKUP_FILE_EXTENSION = ".bak";

	TableTreeCached(TableImpl table)
	{
		m_table = table;
	}

	/**
	 * Write entries into a backup file, which can be used to rebuild
	 * keyfile and rowfile from this backup file.
	 */
	private void buildBackupFile(Console trace) throws IOException
	{
		// The backup file is named after the table identifier plus ".bak". loadTree and
		// recreateFromBackupTabFile look for it under the same extension.
		String tableName = m_table.getTableIdentifier() + ROW_BACKUP_FILE_EXTENSION;

		if (trace != null)
			trace.writeLineFeedAndLine("   === CREATE BACKUP TABLE " + tableName);

		// The previous backup is kept as an aux file and is dropped only after the new one is
		// closed and checkFatalError has returned, so a failed write leaves the old backup in
		// place.
		File newFile = DataFile.renameIntoAuxFileAndGetNewFile(
			m_table.getTableFolder(), tableName, trace);
		RowFile rowFile = new RowFile(m_table, newFile);

		// iterate thru the table and write the not deleted rows into the backup file
		DatabaseIterator iter = getIterator();
		while (iter.hasNext())
		{
			// Deleted rows are skipped, so the backup holds only live rows and a rebuild from it
			// drops them.
			TableRow row = (TableRow) iter.next();
			if (row.isDeleted())
				continue;
			// No old position is passed here, unlike putPrimaryRow, which passes the row's
			// previous offset for reuse.
			rowFile.writeEntry(-1, row, false, trace);
		}
		iter.close();

		// The backup carries the current restart version. loadTree reads it back as the reference
		// version for the row and key files.
		rowFile.closeFile(m_restartVersion, trace);

		m_table.getCatalog().checkFatalError();

		// finally drop the old backup file
		DataFile.dropAuxFile(m_table.getTableFolder(), tableName, trace);

		if (trace != null)
			trace.writeLine("   === END CREATE BACKUP TABLE " + tableName);
	}

	/**
	 * @see TableTree#changeRowState
	 */
	public void changeRowState(DatabaseTableRow row0)
		throws IOException
	{
		Console trace = m_table.getFileTrace();
		long keyOffset = m_keyOffsetMap.getKeyOffset(row0.getKey());
		RowOffsets rowOffsets = m_keyFile.getRowOffsets(keyOffset, trace);
		// only update byte with row state in row file
		m_rowFile.writeRowState(rowOffsets.getRowOffset(), ((TableRow) row0).getRowState(), trace);
	}

	/**
	 * @see TableTree#closeAndClear
	 */
	public void closeAndClear() throws IOException
	{
		// The map and both files are set and cleared together, so a non-null map implies open key
		// and row files.
		if (m_keyOffsetMap != null)
		{
			Console trace = m_table.getFileTrace();
			m_keyFile.closeFile(trace);
			m_rowFile.closeFile(trace);
		}
		m_keyOffsetMap	= null;
		m_keyFile		= null;
		m_rowFile		= null;
	}

	/**
	 * @see TableTree#containsIndexEntry
	 */
	public boolean containsIndexEntry(DatabaseKey key)
	{
		// This tree holds no index entries (putIndexEntry throws), so the lookup is always false.
		return false;
	}

	/**
	 * @see TableTree#createNewFiles
	 */
	public void createNewFiles() throws IOException
	{
		m_rowFile		= new RowFile(m_table, true, false);
		m_keyFile		= new KeyFile(m_table, true, false);
		m_keyOffsetMap	= new KeyOffsetMap(m_keyFile);
	}

	/**
	 * @see TableTree#findPrimaryKey
	 */
	public DatabaseKey findPrimaryKey(DatabaseKey key)
	{
		return null;
	}

	/**
	 * @see TableTree#findRow
	 */
	public DatabaseTableRow findRow(DatabaseKey key0)
		throws IOException
	{
		long keyOffset = m_keyOffsetMap.getKeyOffset(key0);

		// An offset of -1 means the key is not stored.
		return (keyOffset == -1) ? null : readRow(keyOffset);
	}

	/**
	 * @see TableTree#flushTree
	 */
	public synchronized long flushTree(boolean dropMemoryMap, long startVersion)
		throws IOException
	{
		// A null map means nothing was created or loaded, so nothing is written and the version
		// stays unchanged.
		if (m_keyOffsetMap == null)
			; // Empty table
		else
		{
			Console trace = m_table.getFileTrace();
			// The order matters: the version is raised first, and then backup, row file, key file
			// and offset map are all written with that same version. loadTree accepts the files
			// only if all versions match, so a flush cut short forces a rebuild from the backup.
			incrRestartVers(trace);
			buildBackupFile(trace);

			// flush data file and key file
			m_rowFile.closeFile(m_restartVersion, trace);
			m_keyFile.closeFile(m_restartVersion, trace);

			m_keyOffsetMap.writeIntoFile(m_table, m_restartVersion);

			// if requested drop in memory structures
			if (dropMemoryMap)
			{
				// The files were already closed above, so the next loadTree reads everything back
				// from disk.
				m_keyOffsetMap = null;
				m_keyFile = null;
				m_rowFile = null;
			}
		}
		return m_restartVersion;
	}

	/**
	 * @see TableTree#getIterator
	 */
	public DatabaseIterator getIterator() throws IOException
	{
		return new TreeIterator(m_keyOffsetMap.getIterator(m_table.getFileTrace()));
	}

	/**
	 * @see TableTree#getIteratorGreaterEqual
	 */
	public DatabaseIterator getIteratorGreaterEqual(DatabaseKey lowKey)
		throws IOException
	{
		return new TreeIterator(m_keyOffsetMap.getIteratorGreaterEqual(
								lowKey, m_table.getFileTrace()));
	}

	/**
	 * @see TableTree#getRowCount
	 */
	public int getRowCount()
	{
		// An unloaded tree reports 0 rows.
		return (m_keyOffsetMap == null) ? 0 : m_keyOffsetMap.size();
	}

	private void incrRestartVers(Console trace)
	{
		m_restartVersion++;
		
		if (trace != null)
			trace.writeThreadAndLine(
                "vers++ " + m_table.getTableName().toString() +
					" restartVers " + m_restartVersion);
	}

	/**
	 * @see TableTree#loadTree
	 */
	public long loadTree(long startVersion) throws IOException
	{
		// if already loaded, do nothing
		if (m_keyOffsetMap != null)
			return m_restartVersion;

		Console trace = m_table.getFileTrace();
		File checkFile =
			DataFile.getTableFileCheckAuxFile(m_table, ROW_BACKUP_FILE_EXTENSION, trace);
		// Without a backup file the table starts from new, empty files and keeps the current
		// restart version.
		if (checkFile.exists() == false)
		{
			// no backup file: start with new files
			createNewFiles();
			return m_restartVersion;
		}

		// get restart version
		m_restartVersion = RowFile.readRestartVersion(m_table, checkFile, trace);

		// create and open all necessary files
		m_rowFile		= new RowFile(m_table, false, false);
		m_keyFile		= new KeyFile(m_table, false, false);
		m_keyOffsetMap	= new KeyOffsetMap(m_keyFile);

		// read offset map from file (if exists) and check restart versions
		if ((m_keyFile.getRestartVersion() != m_restartVersion)	||
			(m_rowFile.getRestartVersion() != m_restartVersion)	||
			(m_keyOffsetMap.readFromFile(m_table, m_restartVersion) == false))
		{
			// The highest version seen among backup, row file and key file is kept before
			// rebuilding.
			if (m_rowFile.getRestartVersion() > m_restartVersion)
				m_restartVersion = m_rowFile.getRestartVersion();
			if (m_keyFile.getRestartVersion() > m_restartVersion)
				m_restartVersion = m_keyFile.getRestartVersion();

			// inconsistent state, if row file or key file restart version differs
			// or the offset map could not be read from file--so recreate the table
			// from the backup file stored along with the normal table files
			recreateFromBackupTabFile(checkFile, trace);
		}

		return m_restartVersion;
	}

	/**
	 * @see TableTree#printContents
	 */
	public void printContents(Console trace, String prec)
	{
		m_keyOffsetMap.printContents(trace, prec + "KeyOffsetMap");
		m_keyFile.printContents(trace, prec + "KeyFile");
		m_rowFile.printContents(trace, prec + "RowFile");
	}

	/**
	 * @see TableTree#putIndexEntry
	 */
	public void putIndexEntry(IndexKey indexKey, TableRow row)
		throws IOException
	{
		throw new IOException("TableTreeCached.putIndexEntry not supported");
	}

	/**
	 * @see TableTree#putPrimaryRow
	 */
	public void putPrimaryRow(TableRow row, boolean isActiveVersion)
		throws IOException
	{
		Console trace =  m_table.getFileTrace();
		long keyOffset = m_keyOffsetMap.getKeyOffset(row.getKey());
		boolean isNew = (keyOffset == -1);

		// get current and new row offsets
		RowOffsets newRowOffsets  = new RowOffsets();
		// A new key has no previous offsets, so writeEntry gets no old position to reuse.
		RowOffsets currRowOffsets = isNew ? new RowOffsets() :
			m_keyFile.getRowOffsets(keyOffset, trace);

		// write row data into row file, reuse old position in file if possible
		long offsetToRow = m_rowFile.writeEntry(
			currRowOffsets.getRowOffset(), row, true, trace);
		newRowOffsets.setRowOffset(offsetToRow);

		// store versions of consistent read
		TableRow consistentRow = row.getConsistentEntry();
		// There are three cases. A deleted dummy only sets a marker and writes no row. An active
		// version writes the consistent row. Otherwise the previous consistent offset is carried
		// over unchanged.
		if (consistentRow != null)
		{
			// check consistent read entry, if row was already deleted
			if (consistentRow.isDeletedDummyRow())
			{
				// the old consistent row is no longer referenced, so delete it
				if (currRowOffsets.isConsistentAndNotDummy())
					m_rowFile.deleteEntry(currRowOffsets.getConsistRowOffset(), trace);
				newRowOffsets.setDummyConsistent();
			}
			else if (isActiveVersion)
			{
				// write row data into consistent row file, reuse old position in file if possible
				long offsetToConsistentRow = m_rowFile.writeEntry(
					currRowOffsets.getConsistRowOffset(), consistentRow, false, trace);
				newRowOffsets.setConsistentRowOffset(offsetToConsistentRow);
			}
			else
			newRowOffsets.setConsistentRowOffset(currRowOffsets.getConsistRowOffset());
		}
		else
		{
			// if there is no consistent row any more, delete the old consistent row
			if (currRowOffsets.isConsistentAndNotDummy())
				m_rowFile.deleteEntry(currRowOffsets.getConsistRowOffset(), trace);
		}

		// write new key entry if this is a new key, and insert key into key offset map
		if (isNew)
		{
			// The key entry is written first because the map stores key-file offsets, not keys.
			long keyOfs = m_keyFile.writeKeyEntry(row.getKey(), newRowOffsets, trace);
			m_keyOffsetMap.putKeyOffset(keyOfs, trace);
		}
		else if (newRowOffsets.isEqualOffsets(currRowOffsets) == false)
		{
			// update row offsets only if some changed
			m_keyFile.replaceRowOffsets(keyOffset, newRowOffsets, trace);
		}
	}

	/**
	 * Read row from file with given key offset.
	 */
	private TableRow readRow(long keyOffset)
		throws IOException
	{
		TableRow consRow = null;
		RowOffsets rowOffsets = m_keyFile.getRowOffsets(keyOffset, m_table.getFileTrace());
		TableRow row = m_rowFile.getRow(m_table, rowOffsets.getRowOffset(), true);
		// A consistent row is attached from the file only when the row does not already carry one
		// and the offsets record one.
		if ((row.isConsistentEntryExists() == false) && (false == rowOffsets.isNilConsistent()))
		{
			// attach the consistent row stored in the row file (or a deleted dummy)
			if (rowOffsets.isDummyConsistent())
				row.setConsistentDummyDeletedRow();
			else
			{
				consRow = m_rowFile.getRow(m_table, rowOffsets.getConsistRowOffset(), false);
				row.setConsistentRow(consRow);
			}
		}
		return row;
	}

	/**
	 * Method to recreate the table data file from the backup file.
	 */
	void recreateFromBackupTabFile(Console trace) throws IOException
	{
		File checkFile =
			DataFile.getTableFileCheckAuxFile(m_table, ROW_BACKUP_FILE_EXTENSION, trace);
		recreateFromBackupTabFile(checkFile, trace);
	}

	private void recreateFromBackupTabFile(File checkFile, Console trace)
		throws IOException
	{
		// Files already open are reset for reuse, and missing ones are opened with the third flag
		// set.
		if (m_rowFile == null)
			m_rowFile = new RowFile(m_table, false, true);
		else
			m_rowFile.resetFile(m_table, trace);

		if (m_keyFile == null)
			m_keyFile = new KeyFile(m_table, false, true);
		else
			m_keyFile.resetFile(m_table, trace);

		m_keyOffsetMap = new KeyOffsetMap(m_keyFile);

		// close all indexes
		for (Enumeration enm = m_table.getIndexTableIterator();
			 enm != null && enm.hasMoreElements(); )
		{
			IndexTable index = (IndexTable) enm.nextElement();
			index.closeAndClearMemory();
		}

		// read from backup file and fill the to be used files and in-memory structures
		m_rowFile.loadFromBackupFile(m_table, checkFile, trace);
		// The rebuilt files get a version one above the backup's. For example, a backup at 7
		// yields files written at 8.
		m_restartVersion = m_rowFile.getRestartVersion();
		incrRestartVers(trace);

		for (TableFileIterator iter = m_rowFile.getFileOffsetIterator(trace);
			 iter.hasNext(); )
		{
			long offsetToRow = iter.nextFileOffset();
			DatabaseKey dbKey = m_rowFile.getPrimaryKeyWithoutCaching(offsetToRow, trace);
			// Offsets without a primary key are skipped and get no key entry.
			if (dbKey != null)
			{
				// backup file entry found; write key entry
				long offsetToKey =
					m_keyFile.writeKeyEntry(dbKey, new RowOffsets(offsetToRow), trace);
				// A non-null result means the key was already in the map. The rebuild then aborts
				// instead of keeping two rows for one key.
				if (m_keyOffsetMap.putKeyOffset(offsetToKey, trace) != null)
				{
					throw new IOException("Duplicate key: " +
							  dbKey.toString() + "; within backup table: " +
							  m_table.getTableName().toString());
				}
			}
		}

		// recreate index table files from row file
		m_table.recreateIndexTables(m_restartVersion);

		m_rowFile.closeFile(m_restartVersion, trace);
		m_keyFile.closeFile(m_restartVersion, trace);
		m_keyOffsetMap.writeIntoFile(m_table, m_restartVersion);
	}

	/**
	 * Remove the consistent row version stored for the given key.
	 */
	void removeConsistentRow(DatabaseKey key) throws IOException
	{
		Console trace =  m_table.getFileTrace();
		long keyOffset = m_keyOffsetMap.getKeyOffset(key);
		// An unknown key is ignored.
		if (keyOffset == -1)
			return;

		RowOffsets rowOffsets = m_keyFile.getRowOffsets(keyOffset, trace);
		// With no consistent version stored, nothing changes and the table is not marked updated.
		if (rowOffsets.isNilConsistent())
			return;

		m_table.markTableUpdated();

		// A dummy consistent entry has no row in the file, so only the marker is cleared.
		if (rowOffsets.isConsistentAndNotDummy())
			m_rowFile.deleteEntry(rowOffsets.getConsistRowOffset(), trace);
		rowOffsets.setNilConsistent();

		m_keyFile.replaceRowOffsets(keyOffset, rowOffsets, trace);
	}

	/**
	 * @see TableTree#removeRow
	 */
	public TableRow removeRow(DatabaseKey key) throws IOException
	{
		Console trace = m_table.getFileTrace();
		long keyOffset = m_keyOffsetMap.getKeyOffset(key);
		if (keyOffset == -1)
			return null;
		RowOffsets rowOffsets = m_keyFile.getRowOffsets(keyOffset, trace);
		// A key whose entry records no row yields null, and nothing is deleted.
		if (rowOffsets.isNilRow())
			return null;

		// delete from file, but still return row
		TableRow row =
			m_rowFile.getRow(m_table, rowOffsets.getRowOffset(), false);
		m_rowFile.deleteEntry(rowOffsets.getRowOffset(), trace);
		
		if (rowOffsets.isConsistentAndNotDummy())
			m_rowFile.deleteEntry(rowOffsets.getConsistRowOffset(), trace);

		// delete key entry from file and offsetmap
		m_keyOffsetMap.removeKeyOffset(key, trace);
		m_keyFile.deleteEntry(keyOffset, trace);

		return row;
	}

	/**
	 * Reads one row ahead. hasNext is true while a prefetched row exists, next returns null at the
	 * end, and close ends iteration.
	 */
	private class TreeIterator implements DatabaseIterator
	{
		private Iterator		m_keyOffsetIter;
		private DatabaseTableRow	m_currRow;

		TreeIterator(Iterator offsetIter) throws IOException
		{
			m_keyOffsetIter = offsetIter;
			// The first row is prefetched here, so the constructor itself may throw IOException.
			nextEntry();
		}

		public void close()
		{
			m_currRow = null;
		}

		public boolean hasNext()
		{
			return (m_currRow != null);
		}

		public DatabaseTableRow next() throws IOException
		{
			DatabaseTableRow row = m_currRow;
			if (row != null)
				nextEntry();
			return row;
		}

		private void nextEntry() throws IOException
		{
			// read ahead the next entry; next() returns the previously read one
			m_currRow = null;
			if (m_keyOffsetIter.hasNext())
			{
				long keyOffset = m_keyOffsetMap.nextKeyOffset(m_keyOffsetIter);
				m_currRow = readRow(keyOffset);
			}
		}
	}
}
