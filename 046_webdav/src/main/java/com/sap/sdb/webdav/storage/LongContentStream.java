/*
 * Passes every call through to the wrapped stream, and adds to a running total only the bytes that
 * the read methods actually return. The total can be read at any time with getBytesRead.
 */
package com.sap.sdb.webdav.storage;

import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream wrapper that counts the bytes read from
 * the underlying input stream.
 */
public class LongContentStream extends InputStream
{
  private InputStream myInput;
  /**
   * Only the read methods add to this total. Skip, mark and reset leave it unchanged, so bytes
   * skipped are never counted and bytes re-read after a reset are counted again.
   */
  private long myBytesRead;

  public LongContentStream(InputStream input)
  {
    myInput = input;
    myBytesRead = 0;
  }

  public long getBytesRead()
  {
    return myBytesRead;
  }

  public int available() throws IOException
  {
    return myInput.available();
  }

  public void close() throws IOException
  {
    myInput.close();
  }

  public boolean equals(Object obj)
  {
    // Treats the wrapper as equal to the stream it wraps, which matches hashCode also being taken
    // from the wrapped stream.
    return obj == this || myInput.equals(obj);
  }

  public int hashCode()
  {
    return myInput.hashCode();
  }

  public synchronized void mark(int readlimit)
  {
    myInput.mark(readlimit);
  }

  public boolean markSupported()
  {
    return myInput.markSupported();
  }

  public int read() throws IOException
  {
    int c = myInput.read();
    // The single-byte read returns -1 at end of stream, and that must not be counted.
    if (c >= 0)
    {
      myBytesRead++;
    }
    return c;
  }

  public int read(byte[] b) throws IOException
  {
    int count = myInput.read(b);
    // A result of -1 at end of stream, or 0 for an empty buffer, adds nothing. For example, reads
    // returning 512 and then -1 leave the total at 512.
    if (count > 0)
    {
      myBytesRead += count;
    }
    return count;
  }

  public int read(byte[] b,
                  int off,
                  int len) throws IOException
  {
    int count = myInput.read(b, off, len);
    if (count > 0)
    {
      myBytesRead += count;
    }
    return count;
  }

  public synchronized void reset() throws IOException
  {
    myInput.reset();
  }

  public long skip(long n) throws IOException
  {
    // Skipped bytes are left out of the count.
    return myInput.skip(n);
  }

  public String toString()
  {
    return myInput.toString();
  }
}
