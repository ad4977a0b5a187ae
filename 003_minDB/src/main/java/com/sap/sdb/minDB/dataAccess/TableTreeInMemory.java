package com.sap.sdb.minDB.dataAccess;

import com.sap.sdb.minDB.dataAccessInterface.DatabaseIterator;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseKey;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableRow;
import com.sap.sdb.minDB.util.Console;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The TableTreeInMemory class stores the rows of a table in a sorted
 * in-memory map keyed by the row keys.
 */
class TableTreeInMemory implements TableTree
{
	/**
	 * Keys are compared by their natural ordering. The map holds primary rows and index entries
	 * alike.
	 */
	private TreeMap m_tree = new TreeMap();

	/**
	 * @see TableTree#closeAndClear
	 */
	public void closeAndClear()
	{
		m_tree.clear();
	}

	/**
	 * @see TableTree#containsIndexEntry
	 */
	public boolean containsIndexEntry(DatabaseKey indexKey)
	{
		return m_tree.containsKey(indexKey);
	}

	/**
	 * @see TableTree#createNewFiles
	 */
	public void createNewFiles()
	{
	}

	/**
	 * @see TableTree#findPrimaryKey
	 */
	public DatabaseKey findPrimaryKey(DatabaseKey key)
		throws IOException
	{
		DatabaseTableRow row = findRow(key);
		return (row == null) ? null : row.getKey();
	}

	/**
	 * @see TableTree#findRow
	 */
	public DatabaseTableRow findRow(DatabaseKey key)
	{
		return (DatabaseTableRow) m_tree.get(key);
	}

	/**
	 * @see TableTree#flushTree
	 */
	public long flushTree(boolean keepMemoryMap, long restartVersion)
		throws IOException
	{
		// Nothing is persisted, so there is no restart version to report.
		return -1;
	}

	/**
	 * @see TableTree#getIterator
	 */
	public DatabaseIterator getIterator()
	{
		return new TreeInMemoryIterator(m_tree.values().iterator());
	}

	/**
	 * @see TableTree#getIteratorGreaterEqual
	 */
	public DatabaseIterator getIteratorGreaterEqual(DatabaseKey lowKey)
	{
		// A null low key iterates from the first entry. Otherwise the iterator walks a live tail
		// view of the map starting at lowKey.
		if (lowKey == null)
			return getIterator();
		else
		{
			SortedMap tree = m_tree.tailMap(lowKey);
			return new TreeInMemoryIterator(tree.values().iterator());
		}
	}

	/**
	 * @see TableTree#getRowCount
	 */
	public int getRowCount()
	{
		return m_tree.size();
	}

	/**
	 * @see TableTree#loadTree
	 */
	public long loadTree(long version)
		throws IOException
	{
		// Nothing is loaded, so there is no restart version to report.
		return -1;
	}

	/**
	 * @see TableTree#putIndexEntry
	 */
	public void putIndexEntry(IndexKey key, TableRow row)
	{
		m_tree.put(key, row);
	}

	/**
	 * @see TableTree#putPrimaryRow
	 */
	public void putPrimaryRow(TableRow row, boolean isActive)
	{
		m_tree.put(row.getKey(), row);
	}

	/**
	 * @see TableTree#printContents
	 */
	public void printContents(Console trace, String prec)
	{
		int i = 0;
		for (Iterator iter = m_tree.entrySet().iterator(); iter.hasNext(); )
		{
            i++;
			Map.Entry entry = (Map.Entry) iter.next();
			// Every key is cast to AnyKey, so a key of another type makes this throw
			// ClassCastException.
			AnyKey key = (AnyKey) entry.getKey();
			TableRow row = (TableRow) entry.getValue();
			row.printContents(trace, prec + "Row" + i);
			trace.writeLine(prec + "Key" + i + ": " + key.toString());
		}
	}

	/**
	 * @see TableTree#removeRow
	 */
	public TableRow removeRow(DatabaseKey key0)
	{
		return (TableRow) m_tree.remove(key0);
	}

	private class TreeInMemoryIterator implements DatabaseIterator
	{
		Iterator m_iter;

		TreeInMemoryIterator(Iterator iter)
		{
			m_iter = iter;
		}

		public void close()
		{
		}

		public boolean hasNext()
		{
			return m_iter.hasNext();
		}

		public DatabaseTableRow next()
		{
			// Any exception from the underlying iterator, for example past the end, is passed on
			// to the caller.
			return (DatabaseTableRow) m_iter.next();
		}
	}
}
