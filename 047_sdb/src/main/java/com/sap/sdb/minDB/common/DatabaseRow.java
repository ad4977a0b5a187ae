package com.sap.sdb.minDB.common;

import java.sql.SQLException;

/**
 * <code>DatabaseRow</code> represents all interfaces a row object
 * must provide.
 */
public interface DatabaseRow {

    /**
     * Column number indicating no column.
     */
    final static int NIL_COLUMN_NO = -1;



    /**
     * Set column <code>colNo</code> to <code>NULL</code>.
     *
     * @param colNo  column number
     */
    public abstract void setNull(int colNo);

    /**
     * Set column <code>colNo</code> to <code>long</code> value <code>colVal</code>.
     *
     * @param colNo  column number
     * @param colVal column value
     */
    public abstract void setNumericCol(int colNo, long colVal);

    /**
     * Set column <code>colNo</code> to <code>double</code> value <code>colVal</code>.
     *
     * @param colNo  column number
     * @param colVal column value
     */
    public abstract void setDoubleCol(int colNo, double colVal);

    /**
     * Set column <code>colNo</code> to <code>String</code> value <code>colVal</code>.
     *
     * @param colNo  column number
     * @param colVal column value
     */
    public abstract void setCharCol(int colNo, String colVal);

    /**
     * Set column <code>colNo</code> to <code>byte</code> value
     * <code>colVal</code>.
     *
     * @param colNo  column number
     * @param colVal column value
     */
    public abstract void setBinaryCol(int colNo, byte[] colVal);

    /**
     * Set column <code>colNo</code> to arbitrary value <code>colVal</code>.
     *
     * @param colNo  column number
     * @param colVal column value
     */
    public abstract void setObjectCol(int colNo, Object colVal);

    /**
     * Set column <code>colNo</code> to <code>long</code> value <code>colVal</code>.
     *
     * @param colNo     column number
     * @param colType   column type
     * @param colVal    column value
     */
    public abstract void setLong(int colNo, byte colType, long colVal)
        throws SQLException;

    /**
     * Set column <code>colNo</code> to <code>double</code> value <code>colVal</code>.
     *
     * @param colNo     column number
     * @param colType   column type
     * @param colVal    column value
     */
    public abstract void setDouble(int colNo, byte colType, Double colVal)
        throws SQLException;

    /**
     * Set column <code>colNo</code> to <code>String</code> value <code>colVal</code>.
     *
     * @param colNo     column number
     * @param colType   column type
     * @param colVal    column value
     */
    public abstract void setString(int colNo, byte colType, String colVal)
        throws SQLException;

    /**
     * Return state of column <code>colNo</code>.
     */
    public abstract byte getColumnState(int colNo);

    /**
     * Returns whether column <code>colNo</code> is <strong>null</strong>.
     *
     * @param colNo  column number
     * @return     <code>true</code>, if column has <strong>null</strong> value,
     *             <code>false</code> otherwise
     */
    public abstract boolean isNull(int colNo);

    /**
     * Return maximal column number for this row.
     *
     * @return  maximal column number
     */
    public abstract int getMaxColNo();

    /**
     * Return numeric (4- or 8-byte) column value.
     *
     * @param colNo column number
     * @return  contents of column <code>colNo</code>
     */
    public abstract long getNumericCol(int colNo)
        throws SQLException;

    /**
     * Return double column value.
     *
     * @param colNo column number
     * @return  contents of column <code>colNo</code>
     */
    public abstract double getDoubleCol(int colNo)
        throws SQLException;

    /**
     * Return character column value.
     *
     * @param colNo column number
     * @return  contents of column <code>colNo</code>
     */
    public abstract String getCharCol(int colNo)
        throws SQLException;

    /**
     * Return binary column value.
     *
     * @param colNo column number
     * @return contents of column <code>colNo</code>
     */
    public abstract byte[] getBinaryCol(int colNo)
        throws SQLException;

    /**
     * Returns arbitrary object content of column <code>colNo</code>;
     *
     * @param colNo column number
     * @return contents of column <code>colNo</code>
     */
    public abstract Object getObjectCol(int colNo)
        throws SQLException;

    /**
     * Set column <code>dstColNo</code> of row to contents of column
     * <code>srcColNo</code> of row <code>srcRow</code>.
     *
     * @param dstColNo      destination column number
     * @param srcRow        source row
     * @param srcColNo      column number
     */
    public abstract void copyCol(int dstColNo, DatabaseRow srcRow, int srcColNo);

    /**
     * Set column <code>dstColNo</code> of row to contents of column
     * <code>srcColNo</code> of row <code>srcRow</code>.
     * The columns may have different types.
     *
     * @param dstColNo      destination column number
     * @param dstColType    destination column type
     * @param srcRow        source row
     * @param srcColNo      column number
     */
    public abstract void copyCol(int dstColNo, byte dstColType, DatabaseRow srcRow, int srcColNo)
        throws SQLException;

    /**
     * Set row to contents of row <code>srcRow</code>.
     *
     * @param srcRow        source row
     */
    public abstract void copyContents(DatabaseRow srcRow);

    /**
     * Create a new row of the same type as this one.
     *
     * @return new row of same type
     */
    public abstract DatabaseRow getNewRowCopy();

    /**
     * Clears row, i.e. initializes all columns of this row
     * to <code>NULL</code>.
     */
    public abstract void clear();

    /**
     * Analyzes whether column <code>colNo</code> of row <code>this</code>
     * equals column <code>compColNo</code> of row <code>compRow</code>.
     *
     * @param colNo         column number in <code>this</code>
     * @param compRow       comparison row
     * @param compColNo     column number in <code>compRow</code>
     * @return <code>true</code> if columns are equal, 
     *         <code>false</code> otherwise
     */
    public abstract boolean isColumnEqual(int colNo, DatabaseRow compRow, int compColNo) throws SQLException;

}
