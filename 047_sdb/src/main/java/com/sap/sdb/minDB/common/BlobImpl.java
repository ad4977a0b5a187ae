package com.sap.sdb.minDB.common;

import com.sap.sdb.minDB.util.ErrorMsg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * Local implementation of a BLOB (binary large object). A BLOB created with a
 * byte array is read-only; the default constructor creates a writable BLOB.
 * Data written to the stream from {@link BlobImpl#setBinaryStream(long)} is
 * put into the BLOB contents by {@link #getBytes()}.
 */
public class BlobImpl implements Blob {
  /**
   * BLOB content (without any SQL type information) or 0-length array.
   */
  private byte[] m_byteArray;

  /** true if this BLOB is read only */
  private boolean m_readOnly = true;

  /**
   * Position of the last {@link #setBinaryStream(long)} call. Valid only when
   * {@link #m_byteStream} is not null.
   */
  private int m_setStreamPos = 0;

  /**
   * The stream of the last call to {@link #setBinaryStream(long)}, or null if
   * there was no call or its contents was already put into the BLOB.
   */
  private ByteArrayOutputStream m_byteStream = null;

  /**
   * Create a new BLOB. The default constructor create a writable BLOB.
   */
  public BlobImpl() {
    // m_readOnly starts true, so only this constructor gives a writable BLOB.
    m_byteArray = new byte[0];
    m_readOnly = false;
  }

  /**
   * Create a read-only BLOB for an initial value which contents is not
   * copied.
   * 
   * @param byteArray
   *          BLOB contents (without SQL type), null for an empty BLOB.
   */
  public BlobImpl(byte[] byteArray) {
    // The caller's array is kept, so later changes to it show through this read-only BLOB.
    m_byteArray = byteArray == null ? new byte[0] : byteArray;
  }

  /**
   * @return stream to BLOB contents
   * @throws SQLException
   *           if there is an open output stream.
   */
  public InputStream getBinaryStream() throws SQLException {
    checkStreamOutputWorking();
    return new ByteArrayInputStream(m_byteArray);
  }

  /**
   * @param pos
   *          position of the first byte to read (>= 1).
   * @param length
   *          number of bytes to read.
   * @return stream to the requested part of the BLOB contents
   * @throws SQLException
   *           if arguments are invalid, if there is an open output stream.
   * @see java.sql.Blob#getBinaryStream(long, long)
   */
  public InputStream getBinaryStream(long pos, long length) throws SQLException {
    checkStreamOutputWorking();
    checkReadPosition(pos);
    checkLength(length, (m_byteArray.length - pos) + 1);
    return new ByteArrayInputStream(m_byteArray, (int) pos - 1, (int) length);
  }

  /**
   * The contents is held in memory only, so there is nothing else to release.
   * 
   * @see java.sql.Blob#free()
   */
  public void free() throws SQLException {
  }

  /**
   * Copy m_byteArray values from pos into a new array.
   * 
   * @param pos
   *          position of the first byte to copy.
   * @param length
   *          number of bytes to copy copied from the BLOB content.
   * @return a new byte array with copied BLOB contents, if the BLOB contents
   *         was fully requested the BLOB byte array will be returned.
   * @throws SQLException
   *           if arguments are invalid.
   * @see java.sql.Blob#getBytes(long, int)
   */
  public byte[] getBytes(long pos, int length) throws SQLException {
    checkStreamOutputWorking();
    // Positions are 1-based. An empty BLOB has no valid read position, so every call on it throws,
    // even for length 0.
    checkReadPosition(pos);
    // At most length - pos + 1 bytes remain from pos. With 10 bytes and pos 4, up to 7 bytes are
    // allowed (positions 4 to 10).
    checkLength(length, (m_byteArray.length - pos) + 1);
    if (length == 0) {
      return new byte[0];

    }
    else if (pos == 1 && length == m_byteArray.length) {
      // the internal array itself is returned, not a copy
      return m_byteArray;
    }
    byte[] target = new byte[length];
    // pos - 1 turns the 1-based position into an array index.
    System.arraycopy(m_byteArray, (int) pos - 1, target, 0, length);
    return target;
  }

  /**
   * @return number of values in {@link #m_byteArray}.
   * @throws SQLException
   *           if there is an open output stream.
   * @see java.sql.Blob#length()
   */
  public long length() throws SQLException {
    checkStreamOutputWorking();
    return m_byteArray.length;
  }

  /**
   * @param pattern
   *          BLOB value on which match shall be done.
   * @param start
   *          position inside BLOB content, where match shall start (>=1).
   * @return position where pattern starts or -1, if pattern is not included.
   * @see java.sql.Blob#position(java.sql.Blob, long)
   */
  public long position(Blob pattern, long start) throws SQLException {
    // Other Blob implementations are read through their public interface.
    if (!(pattern instanceof BlobImpl)) {
      return position(pattern.getBytes(1, (int) pattern.length()), start);
    }
    return position(((BlobImpl) pattern).m_byteArray, start);
  }

  /**
   * Search for a byte pattern in m_byteArray. The algorithm is: start at start,
   * compare pattern.length bytes, if all succeed return start, if not go to
   * [start+1] and repeat up to m_byteArray.length-pattern.length.
   * 
   * @param pattern
   *          byte array value on which match shall be done.
   * @param start
   *          position inside BLOB content, where match shall start (>=1).
   * @return position inside m_byteArray, where pattern starts or -1, if pattern
   *         is not included.
   * @throws SQLException
   *           if start is not inside m_byteArray, if there is an open output
   *           stream.
   * @see java.sql.Blob#position(byte[], long)
   */
  public long position(byte[] pattern, long start) throws SQLException {
    checkStreamOutputWorking();
    checkReadPosition(start);
    // A pattern longer than the remaining content gives -1 without scanning. For example, with 10
    // bytes, start 8 and a 4-byte pattern, the match would need to end at position 11.
    if (start - 1 + pattern.length > m_byteArray.length) {
      return -1;
    }
    // The last candidate index is length - pattern.length, and an empty pattern matches at start.
    // The result is converted back to a 1-based position.
    for (int i = ((int) start) - 1; i <= (m_byteArray.length - pattern.length); i++) {
      boolean match = true;
      for (int j = 0; j < pattern.length; j++) {
        if (pattern[j] != m_byteArray[i + j]) {
          match = false;
          break;
        }
      }
      if (match) {
        return (long) i + 1;
      }
    }
    return -1;
  }

  /**
   * Create a new OutputStream to this BLOB contents.
   * 
   * @param pos >= 1
   * @return new data stream.
   * @throws SQLException
   *           if read only, if position is invalid, if there is an open
   *           output stream.
   * @see java.sql.Blob#setBinaryStream(long)
   */
  public OutputStream setBinaryStream(final long pos) throws SQLException {
    checkReadOnly();
    checkStreamOutputWorking();
    // Position length + 1 appends after the existing content.
    if (pos != m_byteArray.length + 1) {
      checkInsertPosition(pos);
    }
    // Until getBytes() copies the stream contents to this position, every other accessor throws
    // through checkStreamOutputWorking.
    m_setStreamPos = (int) pos;
    m_byteStream = new ByteArrayOutputStream();
    return m_byteStream;
  }

  /**
   * @param pos
   *          position inside BLOB content (>= 1).
   * @param bytes
   *          bytes added as content at pos.
   * @return number of written bytes or 0.
   * @throws SQLException
   *           if read only, if pos is invalid, if there is an open output
   *           stream.
   * @see java.sql.Blob#setBytes(long, byte[])
   */
  public int setBytes(long pos, byte[] bytes) throws SQLException {
    checkReadOnly();
    checkStreamOutputWorking();
    if (bytes == null || bytes.length == 0) {
      return 0;
    }
    return setBytes(pos, bytes, 0, bytes.length);
  }

  /**
   * Write bytes into m_byteArray at pos with length starting from offset
   * in bytes. If the m_byteArray array is shorter than pos+length, it grows.
   * 
   * @param pos
   *          position inside BLOB content (>=1).
   * @param bytes
   *          bytes added as content at pos.
   * @param offset
   *          start index inside byte array (>=0).
   * @param length
   *          number of bytes to be copied from offset (>=0).
   * @return number of written bytes or 0, min(bytes.length - offset, length)
   * @throws SQLException
   *           if invalid offset or length values, if pos is invalid, if read
   *           only, if there is an open output stream.
   * @see java.sql.Blob#setBytes(long, byte[], int, int)
   */
  public int setBytes(long pos, byte[] bytes, int offset, int length)
      throws SQLException {
    checkReadOnly();
    checkStreamOutputWorking();
    // Null or empty input returns 0 before pos is checked.
    if (bytes == null || bytes.length == 0 || length == 0) {
      return 0;
    }
    if (pos != m_byteArray.length + 1) {
      checkInsertPosition(pos);
    }
    // check request parameters
    if (offset < 0 || offset > bytes.length - 1 || length < 0) {
      // offset must index an existing byte of bytes, and length must not be negative.
      throw ErrorMsg.invalidStmt("Invalid parameter: offset " + offset
          + ", length " + length);
    }
    int len = length;
    // if request to read beyond the end, limit the length instead of complaining
    if (offset + length > bytes.length) { 
      // A length beyond the end is cut down: with 5 bytes, offset 3 and length 10, only 2 bytes
      // are copied.
      len = bytes.length - offset;
    }
    // When growing, only the first pos - 1 bytes are kept, because every old byte from pos on lies
    // inside the range overwritten below. With 5 bytes, pos 4 and len 4, the array grows to 7,
    // keeps 3 bytes and writes indexes 3 to 6.
    if (pos - 1 + len > m_byteArray.length) {
      // Grow array!
      byte[] tmp = new byte[(int) (pos - 1 + len)];
      if (pos - 1 > 0) {
        System.arraycopy(m_byteArray, 0, tmp, 0, (int) (pos - 1));
      }
      m_byteArray = tmp;
    }

    // Overwrites existing bytes from pos on; nothing is shifted.
    System.arraycopy(bytes, offset, m_byteArray, (int) (pos - 1), len);
    return len;
  }

  /**
   * @see java.lang.Object#toString()
   */
  public String toString() {
    String access = m_readOnly ? "read only" : "writable";
    String typed = access + " BLOB ("
        + (m_byteStream != null ? "output stream created)" : m_byteArray.length
            + " bytes)");
    return typed + " @"
        + Integer.toHexString(super.hashCode());
  }

  /**
   * @param length
   *          new length after truncation.
   * @throws SQLException
   *           if length < 0 or length > BLOB length, if read only, if there is
   *           an open output stream.
   * @see java.sql.Blob#truncate(long)
   */
  public void truncate(long length) throws SQLException {
    checkReadOnly();
    checkStreamOutputWorking();
    // checkLength rejects values above the current size, so the early return covers only an
    // unchanged length.
    checkLength(length, m_byteArray.length);
    if (length >= m_byteArray.length) {
      return;
    }

    // --> length < m_byteArray.length
    if (length <= 0) {
      m_byteArray = new byte[0];
    }
    // Keeps the first length bytes; length 0 yields an empty array.
    byte[] result = new byte[(int) length];
    System.arraycopy(m_byteArray, 0, result, 0, (int) length);
    m_byteArray = result;
  }

  /**
   * @param pos
   *          position from start of method.
   * @throws SQLException
   *           if invalid position.
   */
  private void checkInsertPosition(long pos) throws SQLException {
    // insertion can be done until 1 behind the end of the content
    if (pos < 1 || pos > m_byteArray.length + 1) {
      throw ErrorMsg.invalidStmt("Invalid position: " + pos);
    }
  }

  /**
   * @param length
   *          argument.
   * @param maxLength
   *          maximum possible length.
   * @throws SQLException
   *           if length < 0 or > maxLength.
   */
  private void checkLength(long length, long maxLength) throws SQLException {
    if (length < 0 || length > maxLength) {
      throw ErrorMsg.invalidStmt("Invalid length: " + length);
    }
  }

  /**
   * @throws SQLException
   *           if read only.
   */
  private void checkReadOnly() throws SQLException {
    if (m_readOnly) {
      throw ErrorMsg.invalidStmt("Large object is read only");
    }
  }

  /**
   * @param pos
   *          position from start of method.
   * @throws SQLException
   *           if invalid position.
   */
  private void checkReadPosition(long pos) throws SQLException {
    if (pos < 1 || pos > m_byteArray.length) {
      throw ErrorMsg.invalidStmt("Invalid position: " + pos);
    }
  }

  /**
   * @throws SQLException
   *           if there is an open output stream.
   */
  private void checkStreamOutputWorking() throws SQLException {
    if (m_byteStream != null) {
      // already requested!
      throw ErrorMsg.newSQLException("Cannot access LOB contents (output stream exists)", -9000);
    }
  }

  /**
   * Ensure that every BLOB set stream write is put into the byte array.
   * 
   * @return all contents as byte[], including the data written to the stream
   *         of {@link #setBinaryStream(long)}.
   * @throws SQLException
   *           if the stream contents cannot be put into the byte array.
   */
  byte[] getBytes() throws SQLException {
    // This is the only place the stream state ends. Bytes written to the stream after this call no
    // longer reach the BLOB.
    if (m_byteStream != null) {
      byte[] streamBytes = m_byteStream.toByteArray();
      // reset first, setBytes rejects calls while a stream is open
      m_byteStream = null;
      // The position is still valid: setBinaryStream checked it, and no method could change the
      // array while the stream was open. An empty stream leaves the content as it is.
      setBytes(m_setStreamPos, streamBytes);
    }
    // Returns the internal array, not a copy.
    return m_byteArray;
  }
}
