package com.sap.sdb.minDB.dataAccess;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

//Input stream that avoids allocation overhead by using the same buffer to read repeatedly different chunks of data

class InBufferStream {

    private byte[]                      m_inBuffer;
    private TableImpl                   m_table;
    private ByteArrayInputStream        m_inBufferStream;
    private InStreamWithLargeObj        m_inStream;

    private static final int            INITIAL_BUFFER_SIZE = 512;
    private static final int            BUFFER_CACHE_LIMIT  = 8192;


    /**
     * The buffer starts at 512 bytes and grows on demand.
     */
    InBufferStream(TableImpl table) {
        m_table = table;
        createStream(INITIAL_BUFFER_SIZE);
    }


    /**
     * Allocates a new buffer of the given size and a byte stream over it.
     */
    private void createStream(int bufferSize) {
        m_inBuffer = new byte[bufferSize];
        m_inBufferStream = new ByteArrayInputStream(m_inBuffer);
        m_inStream = null;
    }


    /**
     * Reads scanSize bytes from the file into the reused buffer and returns
     * a new stream over them. The buffer is reallocated if it is smaller
     * than scanSize, or if it exceeds BUFFER_CACHE_LIMIT and is larger
     * than scanSize.
     */
    InStreamWithLargeObj getStream(RandomAccessFile in, int scanSize)
    throws IOException
    {
        // The buffer is reallocated when it is too small, or when it is over 8192 bytes and larger
        // than needed. For example, a 10000-byte buffer with scanSize 600 becomes a 600-byte
        // buffer. An oversized buffer is kept only when scanSize equals its length.
        if (m_inBuffer.length < scanSize ||
                (m_inBuffer.length > BUFFER_CACHE_LIMIT &&
                        m_inBuffer.length > scanSize)) {
            createStream(scanSize);
        }
        in.readFully(m_inBuffer, 0, scanSize);
        // The byte stream spans the whole buffer, not just scanSize. Readers must stop after
        // scanSize bytes, because the bytes beyond that are left from earlier reads.
        m_inBufferStream.reset();
        // The returned stream shares m_inBuffer, so it is only valid until the next getStream
        // call.
        m_inStream = new InStreamWithLargeObj(m_inBufferStream, m_table);
        return m_inStream;
    }

}
