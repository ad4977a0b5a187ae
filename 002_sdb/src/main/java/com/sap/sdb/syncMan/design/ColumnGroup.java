/*
 * Keeps the Column objects of one column group in insertion order, together with flags for
 * replication, versioning and key columns. The group holds its columns by reference, so a clone
 * shares the same Column instances with the original; only the list itself is copied, so adding or
 * removing columns in one group leaves the other unchanged.
 */
package com.sap.sdb.syncMan.design;

import java.sql.Types;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A named group of columns of a replicated table; a versioned group is compared by version on
 * conflicts.
 */
public class ColumnGroup {

	private String m_name;
	private long m_columnGroupID;
	private boolean m_forReplication = false;
	private boolean m_versioned = false;
	private boolean m_keyCols = false;
	/**
	 * A Vector allows duplicates, and addColumn does not check for them; contains and remove
	 * compare with Column.equals, which Column does not override, so they match by object identity
	 * and remove drops only the first match.
	 */
	private Vector m_columns = new Vector();

	public ColumnGroup(String name, long columnGroupID) {
		m_name = name;
		m_columnGroupID = columnGroupID;
	}

	public String getColumnGroupName() {
		return m_name;
	}

	public long getColumnGroupID() {
		return m_columnGroupID;
	}

	public boolean getForReplication() {
		return m_forReplication;
	}

	public void setForReplication(boolean forReplication) {
		m_forReplication = forReplication;
	}

	public boolean getVersioned() {
		return m_versioned;
	}

	public void setVersioned(boolean versioned) {
		m_versioned = versioned;
	}

	public boolean getKeyCols() {
		return m_keyCols;
	}

	public void setKeyCols(boolean keyCols) {
		m_keyCols = keyCols;
	}

	public void addColumn(Column col) {
		m_columns.add(col);
	}

	public void removeColumn(Column col) {
		m_columns.remove(col);
	}

	public Enumeration getColumns() {
		return m_columns.elements();
	}

	public Column getColumn(int index) {
		return (Column) m_columns.get(index);
	}

	public int getColumnCount() {
		return m_columns.size();
	}

	public boolean getContainsColumn(Column col) {
		return m_columns.contains(col);
	}

	/**
	 * Returns true as soon as one column is LONGVARBINARY or LONGVARCHAR, the same types Column
	 * excludes from constraints; an empty group returns false.
	 */
	public boolean getContainsBlobColumn() {
		for (int i = 0; i < m_columns.size(); i++) {
			int type = ((Column) m_columns.get(i)).getSQLType();
			if (type == Types.LONGVARBINARY || type == Types.LONGVARCHAR)
				return true;
		}
		return false;
	}

	/**
	 * Copy with the same name, id, flags and column objects.
	 */
	public ColumnGroup cloneColumnGroup() {
		ColumnGroup cg = new ColumnGroup(m_name, m_columnGroupID);
		cg.m_forReplication = m_forReplication;
		cg.m_versioned = m_versioned;
		cg.m_keyCols = m_keyCols;
		cg.m_columns.addAll(m_columns);
		return cg;
	}

	public String toString() {
		return m_name;
	}
}
