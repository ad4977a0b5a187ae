/*
 * Keeps an undo/redo list of cloned SDBTable snapshots, with a cursor marking the current one.
 * addTable discards entries beyond the cursor before appending. undo and redo move the cursor and
 * return a clone of the entry there, while canUndo and canRedo report whether a neighbouring entry
 * exists.
 */
package com.sap.sdb.tools.ui.sqlstudio.dbutil;

import java.util.Vector;

public class TableHistory {
	private Vector<SDBTable>	m_tableHistory;
	private int					m_tableHistoryCursor;
	
	
	public TableHistory() {
		reset();
	}
	
	public void reset() {
		m_tableHistory = new Vector<SDBTable>();
		m_tableHistoryCursor = 0;
	}
	
	public int getHistorySize() {
		return m_tableHistory.size();
	}

	public SDBTable getTable(int index) {
		if(index >= m_tableHistory.size()) {
			return null;
		}
		return m_tableHistory.get(index);
	}
	
	/**
	 * Example: with five entries and the cursor at 1, each pass removes index 2, leaving two
	 * entries; the clone is then added at index 2 and the cursor moves there.
	 */
	public void addTable(SDBTable table) {
		int size = m_tableHistory.size(), run = 0;
		// drop all entries after the cursor before appending the new one
		for(int i = m_tableHistoryCursor+1 ; i < size ; i++) {
			m_tableHistory.remove(i-run);
			run++;
		}
		m_tableHistory.add((SDBTable) table.clone());
		m_tableHistoryCursor = m_tableHistory.size()-1;
	}
	
	public SDBTable undo() {
		SDBTable tmp = null;
		try {
			m_tableHistoryCursor--;
			tmp = m_tableHistory.get(m_tableHistoryCursor);
		}catch(ArrayIndexOutOfBoundsException ex) {
			m_tableHistoryCursor = 0;
		}
		return (SDBTable) tmp.clone();
	}
	
	
	/**
	 * Vector.get throws ArrayIndexOutOfBoundsException when no earlier entry exists, which is
	 * turned into false.
	 */
	public boolean canUndo() {
		try {
			return m_tableHistory.get(m_tableHistoryCursor-1) != null;
		}catch(ArrayIndexOutOfBoundsException ex) {
			return false;
		}
	}
	
	  
	public SDBTable redo() {
		SDBTable tmp = null;
		try {
			m_tableHistoryCursor++;
			tmp = m_tableHistory.get(m_tableHistoryCursor);
		}catch(ArrayIndexOutOfBoundsException ex) {
			m_tableHistoryCursor = m_tableHistory.size();
		}
		return (SDBTable) tmp.clone();
	}
	
	public boolean canRedo() {
		try {
			return m_tableHistory.get(m_tableHistoryCursor+1) != null;
		}catch(ArrayIndexOutOfBoundsException ex) {
			return false;
		}
	}
}
