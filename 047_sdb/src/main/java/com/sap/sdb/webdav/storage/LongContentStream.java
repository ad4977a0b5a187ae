/*
 * Wraps an input stream and forwards every call to it, while the read methods keep a running total
 * of delivered bytes that callers can query through getBytesRead.
 */
package com.sap.sdb.webdav.storage;

import java.io.IOException;
import java.io.InputStream;

public class LongContentStream extends InputStream {

    private InputStream myInput;
    /**
     * Only read calls raise this total; skip leaves it unchanged, and bytes read again after reset
     * are counted twice.
     */
    private long myBytesRead;

    public LongContentStream(InputStream input) {
        myInput = input;
        myBytesRead = 0;
    }
    
    /**
     * Get the number of bytes read until now.
     * 
     * @return 
     */
    public long getBytesRead() {
        return myBytesRead;        
    }
    
    /**
     * Get the number of bytes which are maybe read without blocking.
     * 
     * @return 
     * @throws IOException
     */
    public int available() throws IOException {
        return myInput.available();
    }

    /**
     * Close the stream
     * 
     * @throws IOException
     */
    public void close() throws IOException {
        myInput.close();
    }

    public boolean equals(Object obj) {
        // Equal to itself or to whatever the wrapped stream equals, in line with hashCode.
        return obj == this || myInput.equals(obj);
    }

    public int hashCode() {
        return myInput.hashCode();
    }

    public synchronized void mark(int readlimit) {
        myInput.mark(readlimit);
    }

    public boolean markSupported() {
        return myInput.markSupported();
    }

    public int read() throws IOException {
        int value = myInput.read();
        // A negative value means end of stream, so nothing is counted.
        if (value >= 0) {
            myBytesRead++;
        }
        return value;
    }

    public int read(byte[] b) throws IOException {
        int count = myInput.read(b);
        // The count is -1 at end of stream and may be 0, so only positive counts are added; two
        // reads of 512 bytes give 1024.
        if (count > 0) {
            myBytesRead += count;
        }
        return count;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        int count = myInput.read(b, off, len);
        if (count > 0) {
            myBytesRead += count;
        }
        return count;
    }

    public synchronized void reset() throws IOException {
        myInput.reset();
    }

    public long skip(long n) throws IOException {
        return myInput.skip(n);
    }

    public String toString() {
        return myInput.toString();
    }

}
