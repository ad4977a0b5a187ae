/*
 * An index key is a 1-based Row of index column values, plus the row's primary key as a
 * tie-breaker for non-unique indexes. A key can be copied from a row through a column number list
 * whose slot 0 is ignored, filled column by column with addCol, or read from an index file, in
 * which case the IndexTable supplies its metadata. compareTo orders keys by their initialized
 * columns and negates the result for descending ones. A key with fewer columns acts as a prefix
 * and sorts first. isGreaterStopKey tests whether a key lies beyond an end key.
 */
package com.sap.sdb.minDB.dataAccess;

import com.sap.sdb.minDB.common.ColumnDesc;
import com.sap.sdb.minDB.common.ColumnType;
import com.sap.sdb.minDB.common.DatabaseInputStream;
import com.sap.sdb.minDB.common.DatabaseOutputStream;
import com.sap.sdb.minDB.common.DatabaseRow;
import com.sap.sdb.minDB.common.Row;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseIndex;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseKey;

import java.io.IOException;
import java.sql.SQLException;

//Implementation class DatabaseKey for intern usage for index handling

public class IndexKey extends AnyKey {

    private boolean                         m_isUnique;
    private int                             m_indexNo;
    /**
     * The highest column number set so far. Comparisons ignore columns above it, so a partly
     * filled key works as a prefix.
     */
    private int                             m_initializedCols;
    private Row                             m_indexCols;
    private DatabaseKey                     m_primaryKey;
    /**
     * Indexed by 1-based column number, like m_indexCols.
     */
    private boolean[]                       m_isColAscList;


    IndexKey( ) {
        m_isUnique = false;
        m_indexNo = DatabaseIndex.NIL_INDEX_NO;
        m_initializedCols = 0;
        m_indexCols = null;
        m_isColAscList = null;
        m_primaryKey = null;
    }


    IndexKey(boolean   isUnique,
            int       indexNo,
            int[]     colNoList,
            boolean[] isColAscList)
    {
        m_isUnique = isUnique;
        m_indexNo = indexNo;
        m_initializedCols = 0;
        m_primaryKey = null;
        m_isColAscList = isColAscList;
        // Slot 0 of colNoList is not used, so a list {x, 3, 5} yields a Row for index columns 1
        // and 2.
        m_indexCols = new Row(colNoList.length - 1, colNoList.length - 1);
    }


    public IndexKey(boolean      isUnique,
            int          indexNo,
            TableRow     row,
            int[]        colNoList,
            boolean[]    isColAscList )
    {
        this(isUnique, indexNo, colNoList, isColAscList);

        // IndexCols übernehmen:
        for (int i = 1;
             i < colNoList.length;
             ++i) {
            // Example: colNoList {x, 3, 5} copies row column 3 into index column 1 and row column
            // 5 into index column 2, so m_initializedCols becomes 2.
            m_indexCols.copyCol(i,
                                row,
                                colNoList[i]);
        }
        m_initializedCols = colNoList.length - 1;
        if (!isUnique) {
            // Non-unique keys keep the row's key, so rows with equal column values still compare
            // as distinct keys.
            m_primaryKey = row.getKey();
        }
    }


    public IndexKey(DatabaseRow row, int[] listOfColumnNumbers, boolean[] isAscList, int rowNumber) {
        // A negative rowNumber makes the key unique. Otherwise the key is non-unique and gets a
        // PrimaryNumKey built from the row number. The index number is -1 either way.
        this(rowNumber < 0, -1, listOfColumnNumbers, isAscList);

        // IndexCols übernehmen:
        for (int i = 1;
             i < listOfColumnNumbers.length;
             ++i) {
            m_indexCols.copyCol(i,
                                row,
                                listOfColumnNumbers[i]);
        }
        m_initializedCols = listOfColumnNumbers.length - 1;
        if (rowNumber >= 0) {
            setRowNo(rowNumber);
        }
    }

    public void addCol(int     colNo,
            DatabaseRow  row,
            int       colNoInRow  )
    throws SQLException
    {
        m_indexCols.copyCol(colNo, row, colNoInRow);
        // Columns may be added in any order. Only the highest number is tracked, so lower columns
        // that were never set still count as initialized.
        if (m_initializedCols < colNo) {
            m_initializedCols = colNo;
        }
    }


    public void addCol(int          colNo,
            ColumnDesc   columnDesc,
            byte         rowState,
            Object       columnData)
    throws SQLException
    {
        m_indexCols.setCol(colNo,
                columnDesc,
                rowState,
                columnData);
        if (m_initializedCols < colNo) {
            m_initializedCols = colNo;
        }
    }


    public int compareTo(Object obj) {
        int result;
        IndexKey indexKey = (IndexKey) obj;

        result = compareToIndexPart(indexKey);
        if (result != 0) {
            return result;
        }
        // Equal index columns make unique keys equal. For other keys, a missing primary key sorts
        // before a present one: null against a key gives -1, key against null gives 1.
        if (m_isUnique) {
            return 0;
        } else if (m_primaryKey == null) {
                return (indexKey.m_primaryKey == null ? 0 : -1);
        } else if (indexKey.m_primaryKey == null) {
            return 1;
        } else {
            return m_primaryKey.compareTo(indexKey.m_primaryKey);
        }
    }


    private int compareToIndexPart(IndexKey indexKey) {
        int result;

        for (int i = 1;
             i <= m_indexCols.getMaxColNo();
             ++i) {
            // This key ran out first: equal counts mean equal, otherwise this shorter key is a
            // prefix and sorts first. Example: 1 column against 2 columns with an equal first
            // value returns -1 at i = 2.
            if (i > m_initializedCols) {
                return (m_initializedCols == indexKey.m_initializedCols ? 0 : -1);
            }
            // the other key has no more values
            if (i > indexKey.m_initializedCols) {
                return 1;
            }
            result = m_indexCols.compareColumn(i,
                                               indexKey.m_indexCols,
                                               i);
            if (result != 0) {
                // For a descending column the raw result is negated, so the larger value sorts
                // first.
                if (m_isColAscList[i]) {
                    return result;
                }
                return (-1 * result);
            }
        }
        return 0;
    }


    public int getIndexNo() {
        return m_indexNo;
    }


    DatabaseKey getPrimaryKey( ) {
        return m_primaryKey;
    }


    public boolean isEmpty( ) {
        return (m_initializedCols < 1);
    }


    /**
     * Returns true, if the first differing indexed column of this key lies
     * beyond the corresponding column of the other indexKey in index order.
     * Null columns or unknown comparisons yield false.
     */
    public boolean isGreaterStopKey(DatabaseKey stopKey) {
        int result;
        IndexKey indexKey = (IndexKey) stopKey;

        for (int i = 1;
             i <= m_indexCols.getMaxColNo();
             ++i) {
            // Running out of columns on either side counts as not beyond the stop key.
            if (i > m_initializedCols ||
                    i > indexKey.m_initializedCols) {
                return false;
            }

            // Null-Spalten ergeben immer false
            if (m_indexCols.isNull(i) ||
                    indexKey.m_indexCols.isNull(i)) {
                return false;
            }

            result = m_indexCols.compareColumn(i,
                                               indexKey.m_indexCols,
                                               i);
            // bei UNKNOWN (-3) abbrechen
            if (result == ColumnType.NOT_COMPARABLE) {
                return false;
            }

            // Example: this value 7 against stop value 5 gives true on an ascending column and
            // false on a descending one.
            if (result != 0) {
                if (m_isColAscList[i]) {
                    return (result > 0);
                }
                return (result < 0);
            }
        }
        // Every compared column was equal, so the key is not beyond the stop key.
        return false;
    }


    void readIndexColsFromStream(DatabaseInputStream in, IndexTable indexTable)
    throws IOException
    {
        m_indexCols = Row.createFromStream(in);
        m_isUnique = indexTable.isUnique();
        m_indexNo = indexTable.getIndexNumber();
        // The column count comes from the index definition, not from the stream. The primary key
        // is not part of this data; IndexFileEntry attaches it afterwards.
        m_initializedCols = indexTable.getMaxIndexColumns();
        m_isColAscList = indexTable.getColAscList();
    }


    void setPrimaryKey(DatabaseKey key) {
        // Ignored for unique keys, so they keep comparing on index columns alone; setRowNo follows
        // the same rule.
        if (!m_isUnique) {
            m_primaryKey = key;
        }
    }


    void setRowNo(int rowNo) {
        if (!m_isUnique) {
            m_primaryKey = new PrimaryNumKey(rowNo);
        }
    }


    public String toString( ) {
        // A key with no initialized columns prints as "<empty>".
        if (m_initializedCols == 0) {
            return "<empty>";
        }
        StringBuffer resultSB = new StringBuffer(128);
        for (int i = 1;
             i <= m_initializedCols;
             ++i) {
            resultSB.append(m_indexCols.debugColumn(i));
            if (i < m_initializedCols) {
                resultSB.append(", ");
            }
        }

        if (m_primaryKey != null) {
            resultSB.append("; primKey: ");
            resultSB.append(m_primaryKey.toString());
        }
        return resultSB.toString();
    }



    void writeIndexColsToStream(DatabaseOutputStream out)
    throws IOException
    {
        // Only the column Row is written. On reading, uniqueness, index number and directions come
        // back from the IndexTable.
        m_indexCols.writeToStream(out);
    }

}
