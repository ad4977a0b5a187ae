/*
 * Streams one logical byte sequence made of two sources and serves a window of it.
 * readConcatenated hands out the buffered prefix until the position reaches shortSize, then reads
 * the stream behind it. read first discards bytes up to fromIndex, then caps each request at
 * toIndex. Positions count from the start of the joined sequence: with shortSize 3, fromIndex 2
 * and toIndex 5, the first read skips two prefix bytes and returns one, and the next read returns
 * at most two from the stream.
 */
package com.sap.sdb.webdav.storage;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * The short value (its first shortSize bytes) followed by the long value stream (may be null),
 * read from fromIndex up to toIndex (exclusive; -1 reads to the end).
 */
public class ConcatenatedStream extends InputStream {

    private byte[] myShortValue;
    private int myShortSize;
    private InputStream myLongValue;
    private long myFromIndex;
    private long myToIndex;
    private long myPosition;

    public ConcatenatedStream(byte[] shortValue, int shortSize, InputStream longValue, int fromIndex, int toIndex) {
        myShortValue = shortValue;
        myShortSize = shortSize;
        myLongValue = longValue;
        myFromIndex = fromIndex;
        myToIndex = toIndex;
        myPosition = 0;
    }

    public byte[] getShortValue() {
        return Arrays.copyOf(myShortValue, myShortSize);
    }

    public int getShortSize() {
        return myShortSize;
    }

    public InputStream getLongValue() {
        return myLongValue;
    }

    public int read() throws IOException {
        byte[] b = new byte[1];
        // The mask keeps byte 0xFF as 255, so it is not mistaken for end of stream.
        return (read(b, 0, 1) == -1) ? -1 : (b[0] & 0xFF);
    }

    public int read(byte[] b, int off, int len) throws IOException {
        while (myPosition < myFromIndex) {
            // Bytes are discarded in chunks of at most 8192, so a large fromIndex needs no huge
            // buffer; if the sources end first, read returns -1.
            byte[] skipped = new byte[(int) Math.min(8192, myFromIndex - myPosition)];
            if (readConcatenated(skipped, 0, skipped.length) == -1) {
                return -1;
            }
        }
        if (myToIndex >= 0) {
            if (myPosition >= myToIndex) {
                return -1;
            }
            len = (int) Math.min(len, myToIndex - myPosition);
        }
        return (len == 0) ? 0 : readConcatenated(b, off, len);
    }

    public void close() throws IOException {
        if (myLongValue != null) {
            myLongValue.close();
        }
    }

    private int readConcatenated(byte[] b, int off, int len) throws IOException {
        if (myPosition < myShortSize) {
            int count = (int) Math.min(len, myShortSize - myPosition);
            System.arraycopy(myShortValue, (int) myPosition, b, off, count);
            myPosition += count;
            return count;
        }
        if (myLongValue == null) {
            return -1;
        }
        int count = myLongValue.read(b, off, len);
        if (count > 0) {
            myPosition += count;
        }
        return count;
    }
}
