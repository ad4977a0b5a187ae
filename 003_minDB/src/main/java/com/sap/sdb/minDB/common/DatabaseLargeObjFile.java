package com.sap.sdb.minDB.common;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Interface for large object file implementations.
 */
public interface DatabaseLargeObjFile {
    /**
     * Returns a byte[] array that contains a copy of the large
     * object file.  If it cannot be returned, an SQLException
     * will be thrown.
     *
     * @return  a byte array containing the file's contents.
     * @exception SQLException if an error occurs.
     */
    byte[] getByteArray() throws SQLException;

    /**
     * get the column type for conversion.
     */
    byte getColumnType();

    /**
     * Returns the contents of the file as an object that can be written
     * directly to a database output stream.
     *
     * @return  an object that can be written to a database output stream.
     */
    Object getContents() throws IOException;

    /**
     * Returns the contents of the file as a string.
     *
     * @exception SQLException if an error occurs.
     */
    String getString() throws SQLException;

    /**
     * Returns true if all contents of this large object are
     * equal to another large object.
     *
     * @return  <code>true</code> if the contents are equal.
     */
    boolean isEqual(Object lobObj);

    /**
     * Writes the file descriptor to a stream.
     *
     * @param out          the output stream.
     * @param isDataWrite  indicates whether a write or a reference update is performed.
     */
    void writeFileDescToStream(DatabaseOutputStream  out,
                               boolean               isDataWrite)
            throws IOException;
}
