package com.sap.sdb.minDB.dataAccess;

import com.sap.sdb.minDB.common.DatabaseOutputStream;
import com.sap.sdb.minDB.util.Console;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;

/**
 * The TableTreeInMemoryFile class stores the primary tree of a table using an
 * in-memory tree and a table data file (.tab).
 */
class TableTreeInMemoryFile extends TableTreeInMemory
{
	private TableImpl m_table;
	private String m_filename;
	final static String TABLE_FILE_EXTENSION	= ".tab";

	// version marker of the table data file
	private final static int VERSION_TABLE_DATA_FILE	= 2108938755;

	TableTreeInMemoryFile(TableImpl table)
	{
		m_table	= table;
		m_filename = m_table.getTableIdentifier() + TABLE_FILE_EXTENSION;
	}

	/**
	 * @see TableTree#flushTree
	 */
	public long flushTree(boolean isDrop, long version)
		throws IOException
	{
		Console trace = m_table.getFileTrace();

		// backup old file and get stream for writing the new file
		File dataFile = DataFile.renameIntoAuxFileAndGetNewFile(
			m_table.getTableFolder(), m_filename, trace);
		if (trace != null)
			trace.writeThreadAndLine("SAVE   " + dataFile.getPath());
		DatabaseOutputStream stream =
			DatabaseOutputStream.openTableStream(dataFile, trace);

		try
		{
			// write data file header
			m_table.writeDataFileHeader(stream, VERSION_TABLE_DATA_FILE);	

			// write data into dataFile
			m_table.writePrimaryTreeToStream(stream);
			stream.writeInt(VERSION_TABLE_DATA_FILE);
		}
		finally
		{
			stream.close();
		}

		m_table.getCatalog().checkFatalError();

		// finally drop the old table file
		DataFile.dropAuxFile(m_table.getTableFolder(), m_filename, trace);

		// Memory is cleared only after the file is written.
		if (isDrop)
			closeAndClear();

		return -1;
	}

	/**
	 * @see TableTree#loadTree
	 */
	public long loadTree(long version)
		throws IOException
	{
		Console trace = m_table.getFileTrace();
		File dataFile = DataFile.getAuxFileOrNormalFile(m_table.getTableFolder(),
														m_filename, trace);
		// With no file at all, the table stays empty.
		if (dataFile.exists() == false)
			return -1;
		if (trace != null)
			trace.writeThreadAndLine("LOAD   " + dataFile.getPath());

		InStreamWithLargeObj stream =
			InStreamWithLargeObj.openFileStream(dataFile);

		try
		{
			// read and check the data file header
			m_table.readDataFileHeader(
				stream, VERSION_TABLE_DATA_FILE, dataFile, false);	

			if (trace != null)
			{
				trace.writeLineFeedAndLine("loadTree: " + dataFile.getPath()
						+ " (tableVersion: " + m_table.getTableVersion() + ")");
			}

			m_table.replacePrimaryTreeFromStream(stream);

			// read consistency check word
			DataFile.getVersionFromStream(
				stream, VERSION_TABLE_DATA_FILE, "end table data", dataFile);
		}
		catch (EOFException e)
		{
			m_table.closeAndClearTreeFiles();
		}
		finally
		{
			stream.close();
		}

		return -1;
	}
}
