package com.sap.sdb.minDB.common;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * Interface for data rows.
 */
 public interface DatabaseRow {
    /**
     * Null constant for column numbers.
     */
    static final int NIL_COLUMN_NO = -1;

    /**
     * Clears the values of all columns.
     */
    void clear();

    /**
     * Copies a column from another row to this row.
     *
     * @param toColNo    the column number to set.
     * @param other      the source row.
     * @param fromColNo  the column number to get.
     */
    void copyCol(int toColNo, DatabaseRow other, int fromColNo);

    /**
     * Copy contents from another row to this row.
     *
     * @param other  the other row to be copied.
     */
    void copyContents(DatabaseRow other);

    /**
     * Returns the value of the <code>byte[]</code> (<code>String</code>
     * converted into <code>byte[]</code>) at the specified column.
     *
     * @param colNo  the column number requested.
     * @return       a <code>byte[]</code> at the given column.
     */
    byte[] getBinaryCol(int colNo) throws SQLException;

    /**
     * Returns an input stream to read a <code>byte[]</code>
     * (<code>String</code> converted into <code>byte[]</code>)
     * from the specified colume.
     */
    InputBinaryStream getBinaryStreamCol(int colNo) throws SQLException;

    /**
     * Returns the value at the specified column as a string.
     *
     * @param colNo  the column number requested.
     * @return       the string value at the specified column.
     */
    String getCharCol(int colNo) throws SQLException;

    /**
     * Returns the state of the column at the specified column.
     *
     * @param colNo  the column number requested.
     * @return       the current state as a byte value.
     */
    byte getColumnState(int colNo);

    /**
     * Returns the value at the specified column as a big decimal
     * value.
     *
     * @param colNo  the column number requested.
     * @return       a <code>BigDecimal</code> at the given column.
     */
    BigDecimal getDecimalCol(int colNo) throws SQLException;

    /**
     * Returns the value at the specified column as a double value.
     *
     * @param colNo  the column number requested.
     * @return       the <code>double</code> value at the given column.
     */
    double getDoubleCol(int colNo) throws SQLException;

    /**
     * Returns the highest column number in this row.
     *
     * @return   the highest column number in use or -1 for no column.
     */
    int getMaxColNo();

    /**
     * Returns an empty new row of the same type with the same parameters.
     *
     * @return   the new row.
     */
    DatabaseRow getNewRowCopy();

    /**
     * Returns the value at the specified column as a signed,
     * numeric value.  Fractions are cut off.
     *
     * @param colNo  the column number requested.
     * @return       a <code>long</code> at the given column.
     */
    long getNumericCol(int colNo) throws SQLException;

    /**
     * Returns the value at the specified column as an object.
     *
     * @param colNo  the column number requested.
     * @return       an object at the given column.
     */
    Object getObjectCol(int colNo);

    /**
     * Compares a column from this row to a column in another row.
     *
     * @param colNoThis  the column number in this row.
     * @param other      the source row.
     * @param colNoOther the column number in the other row.
     */
    boolean isColumnIdentical(int colNoThis, DatabaseRow other, int colNoOther) throws SQLException;


    /**
     * Checks whether the value at the specified column exists.
     *
     * @param colNo  the column number requested.
     * @return       <code>true</code> if value is null,
     *               <code>false</code> otherwise.
     */
    boolean isNull(int colNo);

    /**
     * Sets a <code>byte[]</code> in the specified column.
     *
     * @param colNo  the column to be set.
     * @param value  a <code>byte[]</code> to be set.
     */
    void setBinaryCol(int colNo, byte[] value);

    /**
     * Sets an input stream in the specified column.
     */
    void setBinaryStreamCol(int colNo, InputBinaryStream  value);
   
    /**
     * Sets a <code>String</code> in the specified column.
     *
     * @param colNo  the column to be set.
     * @param value  a <code>String</code> to be set.
     */
    void setCharCol(int colNo, String value);

    /**
     * Sets a column specified by a column description.  In particular,
     * a row implementation can store additional information from the column
     * description.
     *
     * @param colNo  the column number to be set.
     * @param desc   the column description or null.
     * @param state  the column's distinct state.
     * @param value  the object value to be set.
     */
    void setCol(int colNo, ColumnDesc desc, byte state, Object value) throws SQLException;

    /**
     * Sets a <code>BigDecimal</code> in the specified column.
     *
     * @param colNo  the column to be set.
     * @param value  a <code>BigDecimal</code> to be set.
     */
    void setDecimalCol(int colNo, BigDecimal value);

    /**
     * Sets a <code>double</code> in the specified column.
     *
     * @param colNo  the column to be set.
     * @param value  a <code>double</code> to be set.
     */
    void setDoubleCol(int colNo, double value);

    /**
     * Sets an object in the specified column.
     *
     * @param colNo  the column to be set.
     * @param value  the object to be set.
     */
    void setObjectCol(int colNo, Object value);

    /**
     * Sets the column to null.
     *
     * @param colNo  the column set.
     */
    void setNull(int colNo);

    /**
     * Sets a numeric value in the specified column.
     *
     * @param colNo  the column to be set.
     * @param value  a <code>long</code> to be set.
     */
    void setNumericCol(int colNo, long value);
}
