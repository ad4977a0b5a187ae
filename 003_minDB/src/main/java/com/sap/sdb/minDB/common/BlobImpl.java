/*
 * In-memory java.sql.Blob backed by a byte array, using JDBC's 1-based positions. A blob built
 * from given bytes is read-only. The no-argument constructor gives an empty writable blob, which
 * setBytes grows or overwrites and truncate shrinks. setBinaryStream instead hands out a byte
 * output stream whose data is merged into the array only when the package-internal getBytes() is
 * called; until then, each public method that reads or changes the contents throws. free and the
 * ranged getBinaryStream are not supported.
 */
package com.sap.sdb.minDB.common;

import com.sap.sdb.minDB.util.ErrorMsg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

public class BlobImpl implements Blob {

    private boolean m_readOnly      = true;
    /**
     * The 1-based position where getBytes() will write the pending output stream's data.
     */
    private int           m_setStreamPos = 0;  // used in setBytes(..)
    private byte[] m_byteArray;

    /**
     * Non-null while an output stream from setBinaryStream is pending; it blocks all other access
     * to the contents.
     */
    private ByteArrayOutputStream m_byteStream = null;

    /*
     * Blob implementation
     */

    public InputStream getBinaryStream() throws SQLException {
        checkStreamOutputWorking();
        // ByteArrayInputStream reads the current array directly rather than a copy.
        return new ByteArrayInputStream(m_byteArray);
    }

    public byte[] getBytes(long pos, int length) throws SQLException {
        checkStreamOutputWorking();
        // An empty blob has no valid read position, so this call throws for it even when length is
        // 0.
        checkReadPosition(pos);
        // At most the bytes from pos to the end can be read. For example, 10 bytes and pos 4 allow
        // 10-4+1 = 7.
        checkLength(length, m_byteArray.length-pos+1);
        if (length==0) {
            return new byte[0];
        }
        if (pos==1 && length==m_byteArray.length) {
            // A whole-content request returns the internal array itself instead of a copy.
            return m_byteArray;
        }
        byte[] buffer = new byte[length];
        System.arraycopy(m_byteArray, (int)pos-1, buffer, 0, length);
        return buffer;
    }

    public long length() throws SQLException {
        checkStreamOutputWorking();
        return m_byteArray.length;
    }

    public long position(Blob pattern, long start) throws SQLException {
        if (pattern instanceof BlobImpl) {
            // Another BlobImpl is read through its package getBytes(), which also merges any
            // pending output stream of that pattern.
            return position(((BlobImpl)pattern).getBytes(), start);
        }
        long len = pattern.length();
        // An empty foreign pattern becomes an empty array without calling its getBytes.
        return position((len == 0) ? new byte[0] : pattern.getBytes(1, (int) len), start);
    }

    public long position(byte[] pattern, long start) throws SQLException {
        checkStreamOutputWorking();
        checkReadPosition(start);
        // A pattern that would run past the end cannot match. For example, with 10 bytes, start 8
        // and a 4-byte pattern, 7+4 = 11 > 10, so the result is -1.
        if (start-1+pattern.length > m_byteArray.length) {
            return -1;
        }
        // Checks each index from start-1 up to the last one where the pattern still fits and
        // returns the 1-based position of the first match. An empty pattern matches at start.
        for (int i=(int)start-1; i<=m_byteArray.length-pattern.length; i++) {
            boolean found = true;
            for (int j=0; j<pattern.length; j++) {
                if (pattern[j] != m_byteArray[i+j]) {
                    found = false;
                    break;
                }
            }
            if (found) {
                return i+1;
            }
        }
        return -1;
    }

    public OutputStream setBinaryStream(long pos) throws SQLException {
        checkReadOnly();
        checkStreamOutputWorking();
        // Valid positions run from 1 to length+1, where length+1 means append.
        if (pos!=m_byteArray.length+1) {
            checkInsertPosition(pos);
        }
        // Data written to the returned stream reaches the array only when getBytes() applies it at
        // this position.
        m_setStreamPos = (int)pos;
        m_byteStream = new ByteArrayOutputStream();
        return m_byteStream;
    }

    public int setBytes(long pos, byte[] bytes) throws SQLException {
        checkReadOnly();
        checkStreamOutputWorking();
        // Empty input returns 0 before any position check.
        if (bytes==null || bytes.length==0) {
            return 0;
        }
        return setBytes(pos, bytes, 0, bytes.length);
    }

    public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException {
        checkReadOnly();
        checkStreamOutputWorking();
        if (bytes==null || bytes.length==0 || len==0) {
            return 0;
        }
        if (pos!=m_byteArray.length+1) {
            checkInsertPosition(pos);
        }
        // offset must index into bytes. A len that runs beyond the end of bytes is clipped below
        // rather than rejected.
        if (offset<0 || offset>bytes.length-1 || len<0) {
            throw ErrorMsg.invalidStmt("Invalid parameter: offset " + offset + ", length " + len);
        }
        // For example, 5 bytes with offset 3 and len 10 copy only 5-3 = 2 bytes.
        int copyLename = (offset+len <= bytes.length) ? len : bytes.length-offset;
        int posIdx = (int)pos-1;
        // adjust data array if necessary
        if (posIdx+copyLename>m_byteArray.length) {
            byte[] oldData = m_byteArray;
            m_byteArray = new byte[posIdx+copyLename];
            if (posIdx>0) {
                System.arraycopy(oldData, 0, m_byteArray, 0, posIdx);
            }
        }
        // copy bytes
        System.arraycopy(bytes, offset, m_byteArray, posIdx, copyLename);
        return copyLename;
    }

    public String toString() {
        String result = m_readOnly ? "read only" : "writable";
        result +=  " BLOB (";
        // While a stream is pending, the size is not reported, because the array has not been
        // updated yet.
        result += ((m_byteStream!=null) ? "output stream created)" : (m_byteArray.length + " bytes)"));
        result += " @" + Integer.toHexString(super.hashCode());
        return result;
    }

    public void truncate(long length) throws SQLException {
        checkReadOnly();
        checkStreamOutputWorking();
        // Only lengths from 0 to the current length are accepted, and the current length leaves
        // the blob unchanged.
        checkLength(length, m_byteArray.length);
        if (length>=m_byteArray.length) {
            return;
        }
        if (length<=0) {
            m_byteArray = new byte[0];
        }
        // Keeps the first length bytes in a new array; for example, truncating 10 bytes to 4 keeps
        // positions 1 to 4.
        byte[] newData = new byte[(int)length];
        System.arraycopy(m_byteArray, 0, newData, 0, (int)length);
        m_byteArray = newData;
    }

    public void free() throws SQLException {
        throw ErrorMsg.notSupported("Blob.free");
    }

    public InputStream getBinaryStream(long pos, long length) throws SQLException {
        throw ErrorMsg.notSupported("Blob.getBinaryStream(long, long)");
    }

    /*
     * Constructors
     */

    public BlobImpl() {
        // Of the two constructors, only this one gives a writable blob.
        m_byteArray = new byte[0];
        m_readOnly = false;
    }

    public BlobImpl(byte[] bytes) {
        // Null is treated as empty. The given array is used directly, and the blob stays
        // read-only.
        m_byteArray = (bytes==null ? new byte[0] : bytes);
    }

    /*
     * private methods
     */

    private void checkInsertPosition(long pos) throws SQLException {
        // Insert positions are 1 to length+1; for 4 bytes, 5 appends and 6 is rejected.
        if (pos<1 || pos>m_byteArray.length+1) {
            throw ErrorMsg.invalidStmt("Invalid position: " + pos);
        }
    }

    private void checkLength(long length, long maxLength) throws SQLException {
        if (length<0 || length > maxLength) {
            throw ErrorMsg.invalidStmt("Invalid length: " + length);
        }
    }

    private void checkReadOnly() throws SQLException {
        if (m_readOnly) {
            throw ErrorMsg.invalidStmt("Large object is read only");
        }
    }

    private void checkReadPosition(long pos) throws SQLException {
        // Read positions are 1 to length, so an empty blob has none.
        if (pos<1 || pos>m_byteArray.length) {
            throw ErrorMsg.invalidStmt("Invalid position: " + pos);
        }
    }

    private void checkStreamOutputWorking() throws SQLException {
        if (m_byteStream!=null) {
            throw ErrorMsg.newSQLException("Cannot access LOB contents (output stream exists)",
                ErrorMsg.RC_NOT_SUPPORTED);
        }
    }

    /*
     * internal methods
     */

    byte[] getBytes() throws SQLException {
        // Merges the pending stream. m_byteStream is cleared first so that the stream check inside
        // setBytes passes; the bytes are then written at m_setStreamPos.
        if (m_byteStream!=null) {
            byte[] newBytes = m_byteStream.toByteArray();
            m_byteStream = null;
            setBytes((long)m_setStreamPos, newBytes);
        }
        return m_byteArray;
    }
    
}  // BlobImpl
