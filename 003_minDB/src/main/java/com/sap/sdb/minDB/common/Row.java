package com.sap.sdb.minDB.common;

import com.sap.sdb.minDB.util.Console;
import com.sap.sdb.minDB.util.ErrorMsg;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Arrays;

// Column states: 0 NULL, 1 binary, 2 string, 3 decimal, 4 double,
// 5 numeric, 6 Java object, 7/8 large object file, 9 binary stream.
public class Row implements DatabaseRow {

    private byte[] m_colState;
    private long[] m_numericCol;
    private Object[] m_objectCol;

    // Creates an emtpy, i.e. uninitialized, Row object.
    public Row () {

        // All arrays stay null until readFromStream fills them; column access before that fails.
        m_colState   = null;
        m_numericCol = null;
        m_objectCol  = null;
    }

    // Creates a Row object with the given number of numeric and object columns.
    // All column values are initialized with NULL, i.e. (byte)0 for numeric
    // columns and null for all object values.
    public Row (int maxNcol, int maxOcol) {

        // Each array gets max + 1 entries because slot 0 is reserved. A count of 0 or less leaves
        // that array null.
        this.initRow(maxNcol,maxOcol);
    }

    // Creates a copy of the given Row object.
    public Row (Row row) {

        // Subtracting 1 from each length gives back the counts initRow expects. The copy is
        // shallow: object values are shared, not cloned.
        this.initRow(row.m_numericCol==null?0:row.m_numericCol.length-1,
                     row.m_objectCol ==null?0:row.m_objectCol.length-1);
        this.copyContents(row);
    }


    /*---------------------------------------*/
    /* Implementation of DatabaseRow methods */
    /*---------------------------------------*/

    // Releases all object references set by previous column assignments.  The
    // state of column 0 is kept.
    public void clear () {

        // Column 0 keeps its state across clear(). Numeric slots are not zeroed, but state 0 makes
        // their contents ignored.
        byte virtRowCol = m_colState[0];

        Arrays.fill(m_colState,ColumnType.IS_NULL);
        if (m_objectCol != null)
            Arrays.fill(m_objectCol,null);

        m_colState[0] = virtRowCol;
    }

    // Compare the column with number colNo of this row with the given column
    // from row2.  Returns -3 if the comparison fails.
    public int compareColumn (int colNo, Row row2, int colNo2) {

        try {
            byte colState = this.getColumnState(colNo);
            byte colState2 = row2.getColumnState(colNo2);

            // Two numeric columns are compared directly, without boxing. Any other pair goes
            // through compareObjCol.
            if (colState == ColumnType.IS_NUMERIC
                  && colState2 == ColumnType.IS_NUMERIC) {
                return m_numericCol[colNo]<row2.m_numericCol[colNo2] ? -1
                         : (m_numericCol[colNo]>row2.m_numericCol[colNo2] ? 1 : 0);
            }

            return ColumnType.compareObjCol(colState,this.getObjectCol(colNo),
                                            colState2,row2.getObjectCol(colNo2));
        }
        catch (SQLException sqlExc) {
          // -3 is outside the -1/0/1 result range, so callers can tell a failed comparison apart.
          return ColumnType.NOT_COMPARABLE;
        }
    }

    // Copies the column with the given number from the given row2.
    public void copyCol (int colNo, DatabaseRow row2, int colNo2) {

        this.copyCol(colNo,(Row)row2,colNo2);
    }

    public void copyCol (int colNo, Row row2, int colNo2) {

        // The state is copied first, because the switch picks where the value is stored.
        m_colState[colNo] = row2.m_colState[colNo2];
        switch (m_colState[colNo]) {
        case ColumnType.IS_NULL:
            this.setNull(colNo);
            break;
        case ColumnType.IS_NUMERIC:
            m_numericCol[colNo] = row2.m_numericCol[colNo2];
            break;
        case ColumnType.IS_BINARY:
            // Binary values are deep-copied, so changing one row's byte array does not show in the
            // other. Other objects are shared by reference.
            m_objectCol[colNo] = ColumnType.getBinaryCopy(
                                       (byte[])row2.m_objectCol[colNo2]);
            break;
        default:
            m_objectCol[colNo] = row2.m_objectCol[colNo2];
            break;
        }
    }

    // Copies the column with the given number from the given row2.  Converts
    // the column value to the column type described by columnDesc.
    public void copyCol (int colNo, ColumnDesc columnDesc,
                                    DatabaseRow row2, int colNo2)
            throws SQLException {

        byte srcColState = ((Row)row2).m_colState[colNo2];

        // A NULL source is checked against the target's NOT NULL rule before anything is changed.
        if (srcColState == ColumnType.IS_NULL) {
            columnDesc.checkNotNull();
            this.setNull(colNo);
            return;
        }

        try {
            m_colState[colNo] = columnDesc.getColumnType();

            // A numeric target reads the long directly when the source is numeric as well, and
            // converts otherwise.
            if (m_colState[colNo] == ColumnType.IS_NUMERIC)
                m_numericCol[colNo] = srcColState == ColumnType.IS_NUMERIC
                                    ? ((Row)row2).m_numericCol[colNo2]
                                    : row2.getNumericCol(colNo2);
            else if (m_colState[colNo] != srcColState
                     || m_colState[colNo] == ColumnType.IS_DECIMAL)
                // decimal columns always go through the conversion
                m_objectCol[colNo] =
                        ColumnType.convertObject(columnDesc,srcColState,
                                                 row2.getObjectCol(colNo2));
            else
                m_objectCol[colNo] = ((Row)row2).m_objectCol[colNo2];
        }
        catch (Exception cvtExc) {
            // Any exception during conversion is reported as one conversion error naming both
            // columns and their types.
            throw ErrorMsg.conversionError("Cannot convert: "
                      + ColumnType.getTypeName(srcColState) + " source column "
                      + colNo2 + " into " + columnDesc.getColumnTypeName()
                      + " column " + columnDesc.getColumnName());
        }

        // check column size
        if (columnDesc.getColumnType() == ColumnType.IS_CHAR)
            columnDesc.checkColumnSize(((String)m_objectCol[colNo]).length());
        else if (columnDesc.getColumnType() == ColumnType.IS_BINARY)
            columnDesc.checkColumnSize(((byte[])m_objectCol[colNo]).length);
    }

    // Copies the all contents from the given row2.
    public void copyContents (DatabaseRow row2) {

        this.copyContents((Row)row2);
    }

    public void copyContents (Row row2) {

        // Only this row's array lengths are copied. A shorter row2 array makes System.arraycopy
        // throw IndexOutOfBoundsException. Object values are copied as references.
        System.arraycopy(row2.m_colState,0,m_colState,0,m_colState.length);
        if (m_numericCol != null && row2.m_numericCol != null)
            System.arraycopy(row2.m_numericCol,0,m_numericCol,0,
                                               m_numericCol.length);
        if (m_objectCol != null && row2.m_objectCol != null)
            System.arraycopy(row2.m_objectCol,0,m_objectCol,0,
                                              m_objectCol.length);
    }

    // Creates and empty row, reads its definition from the given inpStream, and
    // returns the new object.
    public static Row createFromStream (DatabaseInputStream inpStream)
            throws IOException {

        Row newRow = new Row();
        newRow.readFromStream(inpStream);
        return newRow;
    }

    // Returns a debug description of the given column.
    public String debugColumn (int colNo) {

        return ColumnType.debugObject(m_colState[colNo],
                                      this.getObjectCol(colNo),false);
    }

    // Returns the given column value as a binary column.  Numeric column
    // values are converted via their decimal String representation.
    public byte[] getBinaryCol (int colNo) throws SQLException {

        byte colState = m_colState[colNo];
        switch (colState) {
        case ColumnType.IS_NULL:
            return null;
        case ColumnType.IS_NUMERIC:
            // A numeric value becomes the bytes of its decimal text in the platform default
            // charset; for example, 42 gives "42", which is the two bytes 0x34 0x32.
            return this.getCharCol(colNo).getBytes();
        default:
            return ColumnType.convertIntoBinary(colState,getObjectCol(colNo));
        }
    }

    // Returns the given column value as a InputBinaryStream.
    public InputBinaryStream getBinaryStreamCol (int colNo)
            throws SQLException {

        byte colState = m_colState[colNo];
        switch (colState) {
        case ColumnType.IS_NULL:
            return null;
        case ColumnType.IS_NUMERIC:
            return new InputBinaryStream(this.getCharCol(colNo).getBytes());
        default:
            return ColumnType.convertIntoBinaryStream(colState,
                                                      this.getObjectCol(colNo));
        }
    }

    // Returns the given column value as a String column.
    public String getCharCol (int colNo) throws SQLException {

        byte colState = m_colState[colNo];
        switch (colState) {
        case ColumnType.IS_NULL:
            return null;
        case ColumnType.IS_CHAR:
            return (String)m_objectCol[colNo];
        case ColumnType.IS_NUMERIC:
            return Long.toString(m_numericCol[colNo]);
        default:
            return ColumnType.convertIntoString(colState,this.getObjectCol(colNo));
        }
    }

    // Returns the column state of the given column.
    public byte getColumnState (int colNo) {

        return m_colState[colNo];
    }

    // Returns the columnState member of the row.
    public byte[] getColumnStateList () {

        return m_colState;
    }

    // Returns the given column value as a BigDecimal column
    public BigDecimal getDecimalCol (int colNo) throws SQLException {

        byte colState = m_colState[colNo];
        switch (colState) {
        case ColumnType.IS_NULL:
            return null;
        case ColumnType.IS_DECIMAL:
            return (BigDecimal)m_objectCol[colNo];
        case ColumnType.IS_NUMERIC:
            return BigDecimal.valueOf(m_numericCol[colNo]);
        default:
            return ColumnType.convertIntoDecimal(colState,this.getObjectCol(colNo));
        }
    }

    // Returns the given column value as a double column
    public double getDoubleCol (int colNo) throws SQLException {

        byte colState = m_colState[colNo];
        switch (colState) {
        case ColumnType.IS_DOUBLE:
            return ((Double)m_objectCol[colNo]).doubleValue();
        case ColumnType.IS_NUMERIC:
            return m_numericCol[colNo];
        default:
            return ColumnType.convertIntoDouble(colState, this.getObjectCol(colNo));
        }
    }

    // Internal method which returns the LobObjFile object stored in the given
    // column if the column state is LOB, else NULL.
    public DatabaseLargeObjFile getLargeObjFile (int colNo) {

        // Only states 7 and 8 can yield a LOB file object, and the stored object must also be one;
        // otherwise the result is null.
        return (m_colState[colNo]==ColumnType.IS_BLOB
                  || m_colState[colNo]==ColumnType.IS_CLOB) &&
               m_objectCol[colNo] instanceof DatabaseLargeObjFile
                 ? (DatabaseLargeObjFile)m_objectCol[colNo] : null;
    }

    // Returns the maximum column number.
    public int getMaxColNo () {

        // Slot 0 is reserved, so a state array of length 6 gives columns 1..5.
        return m_colState.length-1;
    }

    // Creates a copy of this Row object and returns the new object.
    public DatabaseRow getNewRowCopy () {

        return new Row(this);
    }

    // Returns the given column value as a numeric column, i.e. a long value.
    public long getNumericCol (int colNo) throws SQLException {

        if (m_colState[colNo] == ColumnType.IS_NUMERIC)
            return m_numericCol[colNo];
        return ColumnType.convertIntoLong(m_colState[colNo],
                                          this.getObjectCol(colNo));
    }

    // Returns the given column value as a Java object.  This method returns
    // in particular string columns as String object, binary columns as byte
    // array, and numerical columns as Long object.
    public Object getObjectCol (int colNo) {

        if (m_colState[colNo] == ColumnType.IS_NULL)
            return null;
        // Each call boxes the numeric value into a new Long. A NULL column returns null even if a
        // stale object is still stored in its slot.
        if (m_colState[colNo] == ColumnType.IS_NUMERIC)
            return new Long(m_numericCol[colNo]);
        return m_objectCol[colNo];
    }

    // Initializes the column arrays.
    private void initRow (int maxNcol, int maxOcol) {

        m_numericCol = maxNcol > 0 ? new long[maxNcol+1] : null;
        m_objectCol  = maxOcol > 0 ? new Object[maxOcol+1] : null;

        // For example, initRow(3,5) gives a numeric array of length 4, an object array of length 6
        // and a state array of length 6.
        if (maxNcol > maxOcol)
            m_colState = new byte[maxNcol+1];
        else
            m_colState = new byte[maxOcol+1];

        // clear() needs m_colState, so it can only run after the arrays are allocated.
        this.clear();
    }

    // Returns true if the two columns are holding the identical values.
    public boolean isColumnIdentical (int colNo, DatabaseRow row2, int colNo2)
            throws SQLException {

        Row rowBufRow2 = (Row)row2;
        byte colState = m_colState[colNo];

        // Different states are never identical, even when the values would convert to equal ones,
        // such as numeric 5 and string "5".
        if (colState != rowBufRow2.m_colState[colNo2]) {
            return false;
        }

        // Both columns have the same state here.

        if (colState == ColumnType.IS_NULL)
            return true;

        if (colState == ColumnType.IS_NUMERIC)
            return m_numericCol[colNo] == rowBufRow2.m_numericCol[colNo2];

        if (colState == ColumnType.IS_BLOB ||
                colState == ColumnType.IS_CLOB) {
            // If this side holds a LOB file object, its isEqual decides the result. If only the
            // other side does, the columns differ. State 7 with neither side a LOB file falls
            // through to equals.
            if (m_objectCol[colNo] instanceof DatabaseLargeObjFile)
                return ((DatabaseLargeObjFile)m_objectCol[colNo])
                        .isEqual(rowBufRow2.m_objectCol[colNo2]);
            else if (rowBufRow2.m_objectCol[colNo2] instanceof DatabaseLargeObjFile)
                return false;
        }

        if (colState == ColumnType.IS_CHAR ||
                colState == ColumnType.IS_CLOB)
            return m_objectCol[colNo].equals(rowBufRow2.m_objectCol[colNo2]);

        return ColumnType.compareObject(m_objectCol[colNo],
                                        rowBufRow2.m_objectCol[colNo2]) == 0;
    }

    // Tests if the column with number colNo is a NULL value.
    public boolean isNull (int colNo) {

        return m_colState[colNo] == ColumnType.IS_NULL;
    }

    // Prints a described of the row contents to the given console.
    public void printContents (Console console) {

        if (m_colState == null || m_colState.length == 0)
            console.writeLine("      row " + this.hashCode() + " is empty");
        else {
            console.writeLine("      row " + this.hashCode() + " (columns: "
                    + (m_colState.length-1) + ")");
            // Slot 0 is printed only when its state is non-zero.
            for (int i = m_colState[0]!=ColumnType.IS_NULL ? 0 : 1;
                                                           i < m_colState.length; i++)
                console.writeLine("      " + i + " "
                        + ColumnType.debugObject(m_colState[i],this.getObjectCol(i),true));
        }
    }

    // Reads the row definition from the given stream.
    public void readFromStream (DatabaseInputStream inpStream)
            throws IOException {

        m_colState   = null;
        m_numericCol = null;
        m_objectCol  = null;

        // Stream layout: the state array length (-1 means an empty row with all arrays null), then
        // the numeric and object array lengths (-1 means absent), then one state byte per slot,
        // followed by a long for state 5, an object for any other non-zero state, and nothing for
        // NULL. This must stay in step with writeToStream.
        int colStateDim    = inpStream.readInt();
        if (colStateDim == DatabaseOutputStream.NULL_LENGTH)
            return;

        int numericListDim = inpStream.readInt();
        int objectListDim  = inpStream.readInt();

        m_colState   = new byte[colStateDim];
        if (numericListDim != DatabaseOutputStream.NULL_LENGTH)
            m_numericCol = new long[numericListDim];
        if (objectListDim != DatabaseOutputStream.NULL_LENGTH) {
            m_objectCol  = new Object[objectListDim];
            Arrays.fill(m_objectCol,null);
        }

        for (int i = 0; i < m_colState.length; i++) {
            m_colState[i] = inpStream.readByte();
            // A state-5 entry needs the numeric array, and any other non-zero state needs the
            // object array; the stream must have declared both lengths.
            if (m_colState[i] == ColumnType.IS_NUMERIC)
                m_numericCol[i] = inpStream.readLong();
            else if (m_colState[i] != ColumnType.IS_NULL)
                m_objectCol[i] = inpStream.readObj();
        }
    }

    // Assigns a binary column value to the given column position.
    public void setBinaryCol (int colNo, byte[] binCol) {

        if (binCol == null)
            this.setNull(colNo);
        else {
            m_colState[colNo] = ColumnType.IS_BINARY;
            m_objectCol[colNo] = binCol;
        }
    }

    // Assigns a binary stream column value to the given column position.
    public void setBinaryStreamCol (int colNo,InputBinaryStream	binStreamCol) {

        if (binStreamCol == null)
            this.setNull(colNo);
        else {
            m_colState[colNo] = ColumnType.IS_BINARY_STREAM;
            m_objectCol[colNo] = binStreamCol;
        }
    }

    // Assigns a String column value to the given column position.
    public void setCharCol (int colNo, String charCol) {

        if (charCol == null)
            this.setNull(colNo);
        else {
            m_colState[colNo] = ColumnType.IS_CHAR;
            m_objectCol[colNo] = charCol;
        }
    }

    // Assigns a column value to the given column position.  The argument
    // columnDesc describes the type of column of this Row object.  Thus, if
    // the argument object is not of this column type, an implicit conversion
    // is done automatically.
    public void setCol (int colNo, ColumnDesc columnDesc,
                                   byte colState, Object colObject)
            throws SQLException {

        // A null object and state 0 both mean NULL. checkNotNull may throw before the column
        // changes.
        if (colObject == null || colState == ColumnType.IS_NULL) {
            columnDesc.checkNotNull();
            this.setNull(colNo);
            return;
        }

        // The value is converted from its column state colState into the
        // column type of columnDesc by the convertObject function.
        m_colState[colNo] = columnDesc.getColumnType();
        colObject = ColumnType.convertObject(columnDesc,colState,colObject);

        if (columnDesc.isNumeric()) {
            // The converted value must be a Long for numeric types. The object slot is cleared so
            // no stale reference is kept. The bound check is needed because the object array can
            // be shorter than the state array.
            m_numericCol[colNo] = ((Long)colObject).longValue();
            if (m_objectCol != null && colNo < m_objectCol.length)
                m_objectCol[colNo] = null;
        }
        else
            m_objectCol[colNo] = colObject;
    }

    // Assigns a BigDecimal column value to the given column position.
    public void setDecimalCol (int colNo, BigDecimal bigDecimalCol) {

        if (bigDecimalCol == null)
            this.setNull(colNo);
        else {
            m_colState[colNo] = ColumnType.IS_DECIMAL;
            m_objectCol[colNo] = bigDecimalCol;
        }
    }

    // Assigns a double column value to the given column position.
    public void setDoubleCol (int colNo, double doubleCol) {

        m_colState[colNo] = ColumnType.IS_DOUBLE;
        // A double is kept boxed in the object array, so this column needs an object slot.
        m_objectCol[colNo] = new Double(doubleCol);
    }

    // Assigns an LOB file object to the given column position.
    public void setLargeObjFile (int colNo, byte colState, DatabaseLargeObjFile lobjFile) {

        if (lobjFile == null)
            this.setNull(colNo);
        else {
            // getLargeObjFile recognizes only states 7 and 8, so other states stored here are not
            // returned as LOB files.
            m_colState[colNo] = colState;
            m_objectCol[colNo] = lobjFile;
        }
    }

    // Assigns the NULL value to the column with the given column position.
    public void setNull (int colNo) {

        m_colState[colNo] = ColumnType.IS_NULL;
        // The object array may be null or shorter than the state array. The numeric slot is left
        // as it is, because state 0 hides it.
        if (m_objectCol != null && colNo < m_objectCol.length)
            m_objectCol[colNo] = null;
    }

    // Assigns a numerical column value to the given column position.
    public void setNumericCol (int colNo, long numericCol) {

        m_colState[colNo] = ColumnType.IS_NUMERIC;
        m_numericCol[colNo] = numericCol;
    }

    // Assigns a Java object to the given column position.  This method
    // automatically sets the column state to the object column state.
    public void setObjectCol (int colNo, Object objectCol) {

        if (objectCol == null)
            this.setNull(colNo);
        else {
            m_colState[colNo] = ColumnType.IS_OBJECT;
            m_objectCol[colNo] = objectCol;
        }
    }

    // Writes the row definition to the outStream.
    public void writeToStream (DatabaseOutputStream outStream)
            throws IOException {

        // -1 marks an empty row and is the only value written in that case; readFromStream stops
        // at it.
        if (m_colState == null) {
            outStream.writeInt(DatabaseOutputStream.NULL_LENGTH);
            return;
        }

        outStream.writeInt(m_colState.length);
        if (m_numericCol == null)
            outStream.writeInt(DatabaseOutputStream.NULL_LENGTH);
        else
            outStream.writeInt(m_numericCol.length);
        if (m_objectCol == null)
            outStream.writeInt(DatabaseOutputStream.NULL_LENGTH);
        else
            outStream.writeInt(m_objectCol.length);

        for (int i = 0; i < m_colState.length; i++) {
            outStream.writeByte(m_colState[i]);
            if (m_colState[i] == ColumnType.IS_NUMERIC)
                outStream.writeLong(m_numericCol[i]);
            else if (m_colState[i] != ColumnType.IS_NULL)
                outStream.writeObj(m_objectCol[i]);
        }
    }
}
