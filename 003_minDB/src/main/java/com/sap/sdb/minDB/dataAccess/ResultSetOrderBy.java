/*
 * Collects result rows into a TreeMap keyed by IndexKey values built from chosen columns and sort
 * directions, so iteration yields them in ORDER BY order. The DISTINCT variants put every column
 * into the key so that equal rows collapse into one entry. After the rows are added, resultCreated
 * hands the tree's value iterator and size to ResultSetImpl, which then drives navigation. That
 * iterator is not a ListIterator, so backward moves in the parent restart from the first row.
 */
package com.sap.sdb.minDB.dataAccess;

import com.sap.sdb.minDB.common.ColumnDesc;
import com.sap.sdb.minDB.common.DatabaseRow;
import com.sap.sdb.minDB.common.Row;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTable;
import com.sap.sdb.minDB.util.Console;

import java.util.Arrays;
import java.util.TreeMap;

public class ResultSetOrderBy extends ResultSetImpl {
    
    private int 		m_insertCount = 0;
    private boolean 		m_isSelectDistinct = false;
    private int[] 		m_orderByColNo;
    private boolean[] 		m_orderByAsc;
    private TreeMap 		m_resultTree;

    /**
     * Reads the tree's last key directly; unlike the parent it does no closed check.
     */
    public boolean last() {
	if ((m_resultTree != null) && (m_resultTree.size() > 0)) {
	    super.setLastRow((Row) m_resultTree.get(m_resultTree.lastKey()));
	    return true;
	} else {
	    return false;
	}
    }

    public ResultSetOrderBy(boolean isSelectDistinct,
					int maxNumericColNo, int maxObjectColNo,
					int[] orderByColNo, boolean[] orderByAsc,
					String[] schemaName, String[] tableName,
					ColumnDesc[] colDescs) {
	super(maxNumericColNo, maxObjectColNo, schemaName, tableName, colDescs);
	if (! isSelectDistinct) {
	    m_orderByColNo = orderByColNo;
	    m_orderByAsc = orderByAsc;
	} else {
	    // The highest column number is taken as colDescs.length - 1.
	    initDistinctWithOrderBy(colDescs.length - 1, orderByColNo, orderByAsc);
	}
    }

    public ResultSetOrderBy(DatabaseTable table, boolean isSelectDistinct,
					int[] orderByColNo, boolean[] orderByAsc) {
	super(table);
	if (! isSelectDistinct) {
	    m_orderByColNo = orderByColNo;
	    m_orderByAsc = orderByAsc;
	} else {
	    initDistinctWithOrderBy(table.getMaxColNo(), orderByColNo, orderByAsc);
	}
    }

    public ResultSetOrderBy(DatabaseTable table) {
	super(table);
	initDistinctWithoutOrderBy(table.getMaxColNo());
    }

    public ResultSetOrderBy(int maxNumericColNo, int maxObjectColNo,
					String[] schemaName, String[] tableName,
					ColumnDesc[] colDescs) {
	super(maxNumericColNo, maxObjectColNo, schemaName, tableName, colDescs);
	initDistinctWithoutOrderBy(colDescs.length - 1);
    }

    public int addRow(DatabaseRow row) {
        if (m_resultTree == null) m_resultTree = new TreeMap();
	// For non-distinct results the insertion count becomes the rowId, so each added row gets its
	// own number in its key.
	m_insertCount++;
	// distinct rows share the row id -1, so equal rows map to the same key
	int rowId = m_isSelectDistinct ? -1 : m_insertCount;
	IndexKey key = new IndexKey(row, m_orderByColNo, m_orderByAsc, rowId);
	m_resultTree.put(key, row);
	return m_resultTree.size();
    }

    public void clearReferences() {
        super.clearReferences();
	m_resultTree = null;
    }

    /**
     * Builds key arrays indexed from 1 (index 0 unused) that hold the ORDER BY columns first and
     * then every other column ascending. Example: maxColNo 3 and orderByColNo {_, 2} give slot 1 =
     * 2, then slots 2 and 3 get columns 1 and 3, so the result is {_, 2, 1, 3}.
     */
    private void initDistinctWithOrderBy(int maxColNo, int[] orderByColNo, boolean[] orderByAsc) {
	m_isSelectDistinct = true;
	m_orderByColNo = new int[maxColNo + 1];
	m_orderByAsc = new boolean[maxColNo + 1];
	boolean colNoFound[] = new boolean[maxColNo + 1];
	Arrays.fill(colNoFound, false);
	for (int i = 1, length = orderByColNo.length; i < length; i++) {
	    m_orderByColNo[i] = orderByColNo[i];
	    m_orderByAsc[i] = orderByAsc[i];
	    colNoFound[orderByColNo[i]] = true;
	}
	// complete by columns not in orderBy
	int firstMissingColNo = orderByColNo.length;
	for (int i = 1; i <= maxColNo; i++) {
	    // The length check stops filling once all maxColNo slots are used.
	    if ((firstMissingColNo < m_orderByColNo.length) && (! colNoFound[i])) {
		m_orderByColNo[firstMissingColNo] = i;
		m_orderByAsc[firstMissingColNo++] = true;
	    }
	}
    }

    /**
     * The key covers columns 1..maxColNo in column order, all ascending.
     */
    private void initDistinctWithoutOrderBy(int maxColNo) {
	m_isSelectDistinct = true;
	m_orderByColNo = new int[maxColNo + 1];
	m_orderByAsc = new boolean[maxColNo + 1];
	for (int i = 1; i <= maxColNo; i++) {
	    m_orderByColNo[i] = i;
	}
	Arrays.fill(m_orderByAsc, true);
    }

    public void printContents(Console console, String text) {
	super.printContents(console, "ResultSet-OrderBy", text, 
		(m_resultTree == null) ? null : m_resultTree.values().iterator());
    }
    
    /**
     * Keeps the distinct flag and the key columns so the same object can collect a fresh result.
     */
    public void reset() {
	m_insertCount = 0; // do not reset isSelectDistinct
	if (m_resultTree != null) m_resultTree.clear();
    }

    public void resultCreated() {
	if (m_resultTree == null) return;
	super.setIteratorAndResultSize(m_resultTree.values().iterator(), m_resultTree.size());
    }

}
