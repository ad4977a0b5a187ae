/*
 * Wraps either a byte array or another input stream, and caps the bytes handed out at a length
 * limit. A limit of -1 marks the length as unknown and sets the cap to Integer.MAX_VALUE.
 * readlength counts the bytes returned and is checked against maxlength on each read. isBiggerThan
 * can read bytes ahead into buffer, and both read methods empty that buffer before going back to
 * the source, so look-ahead bytes are still delivered. DatabaseOutputStream.writeBinaryStream uses
 * hasUnknownLength to choose between getBytes and a copy loop prefixed with the length.
 */
package com.sap.sdb.minDB.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Binary Stream
 */
public class InputBinaryStream extends InputStream{

    private int maxlength;
    private int readlength = 0;
    private boolean unknownLength = false;
    private InputStream ips;
    /**
     * Read-ahead bytes, or the caller's whole array when the byte[] constructor is used. Reads
     * serve them from bufferReadPos up to bufferLen, and the field becomes null once they are used
     * up.
     */
    private byte[] buffer;
    private int bufferLen = 0;
    private int bufferReadPos = 0;

    public InputBinaryStream(InputStream ips, int maxlength){
        // With -1, reading runs until the source ends. With 10, reading stops after 10 bytes even
        // if the source holds more.
        if(maxlength==-1) {
            unknownLength = true;
            this.maxlength = Integer.MAX_VALUE;
        }else{
            this.maxlength = maxlength;
        }
        this.ips = ips;

    }

    /**
     * The array is kept without copying, and the length is known exactly because there is no
     * source stream.
     */
    public InputBinaryStream(byte[] buf){
        maxlength = buf.length;
        unknownLength = false;
        ips = null;
        buffer = buf;
        bufferLen = buf.length;
    }

    public int available() throws IOException{
        if( ips != null ){
            return ips.available();
        }else if(buffer != null){
            return bufferLen - bufferReadPos;
        }else{
            return 0;
        }
    }

    public void close() throws IOException{
        buffer = null;
        if( ips != null){
            ips.close();
        }
    }

    /**
     * With no source stream, returns the held array itself. Otherwise it drains through
     * read(byte[],int,int) in 128-byte chunks, so the cap and any read-ahead buffer apply, and the
     * stream is used up afterwards.
     */
    public byte[] getBytes() throws IOException{

        if(ips == null && buffer != null){
            return buffer;
        }

        int readlength = 0;
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        byte[] buf = new byte[128];
        int offset = 0;
        int read_len;
        while(-1 != (read_len = this.read(buf,0,buf.length))){
            bao.write(buf, 0, read_len);
            readlength += read_len;
        }
        return bao.toByteArray();
    }

    public int getLength(){
        if(unknownLength){
            return -1;
        }
        return maxlength;
    }

    public boolean hasUnknownLength(){
        return unknownLength;
    }

    /**
     * Tells whether more than maxlength bytes exist. A negative limit is clamped to 0. For a known
     * length it just compares the two limits. For an unknown length it reads at most maxlength -
     * readlength + 1 bytes into buffer, and later reads return those bytes first. For example, a
     * limit of 10 with nothing read asks for 11 bytes, and receiving 11 means the stream is
     * bigger.
     */
    public boolean isBiggerThan(int maxlength) throws IOException{
        if (maxlength < 0) {
            maxlength = 0;
        }
        if(unknownLength){
            if(readlength > maxlength ){
                return true;
            }
            // read bytes from stream
            if (buffer == null) {
                buffer = new byte[maxlength - readlength + 1];
                bufferLen = ips.read(buffer, 0, buffer.length);
                if (bufferLen == -1) {
                    bufferLen = 0;
                    buffer = null;
                }
                bufferReadPos = 0;
            } else if (buffer.length - readlength < maxlength){
                byte[] dest = new byte[maxlength - readlength + 1];
                int r = ips.read(dest, bufferLen,(dest.length-bufferLen));
                if( r != -1){
                    System.arraycopy(buffer,0,dest, 0, bufferLen);
                    bufferLen = bufferLen + r;
                    buffer = dest;
                }
            }
            return (bufferLen + readlength) > maxlength;
        }
        return this.maxlength > maxlength;
    }

    public void mark(int readlimit){
        ips.mark(readlimit);
    }

    public boolean markSupported(){
        return false;
    }

    public int read() throws IOException{
        if(maxlength <= readlength++){
            return -1; // empty stream
        }
        // Bytes read ahead come first, so their order relative to the source is kept.
        if (buffer != null) {
            // read bytes from internal buffer
            int c = buffer[bufferReadPos++] & 0xff;

            // Once the buffer is used up it is dropped, so the next read goes to the source.
            if (bufferReadPos == bufferLen) {
                // empty buffer
                buffer = null;
                bufferLen = 0;
                bufferReadPos = 0;
            }

            return c;
        } else if (ips != null) {
            return ips.read();
        }

        return -1;
    }

    public int read(byte[] b) throws IOException{
        return read(b,0,b.length);
    }

    public int read(byte[] b, int off, int len) throws IOException{
        if (b == null) {
            throw new NullPointerException();
        }

        // The same argument checks that java.io.InputStream requires; the (off + len) < 0 test
        // catches int overflow.
        if ((off < 0) || (off > b.length) || (len < 0) ||
            ((off + len) > b.length) || ((off + len) < 0)) {
            throw new IndexOutOfBoundsException();
        }
        if(readlength >= maxlength ){
            return -1;
        }else if(readlength + len > maxlength ){
            len = maxlength - readlength;
        }

        if (len <= 0) {
            return 0;
        }

        int q = 0;

        if (buffer != null) {
            // calculate number of bytes to be copied
            q = (((len) > (bufferLen - bufferReadPos)) ?
                 (bufferLen - bufferReadPos) : (len));

            // copy buffer data
            System.arraycopy(buffer, bufferReadPos, b, off, q);
            bufferReadPos += q;

            // update buffer information
            if (bufferReadPos == bufferLen) {
                // empty buffer
                buffer = null;
                bufferLen = 0;
                bufferReadPos = 0;
            }

            // check if more data is required
            if (q < len) {
                // read more data from input stream
                int r;
                if (ips != null) {
                    r = ips.read(b, off + q, len - q);
                } else {
                    r = -1;
                }

                if (r != -1) {
                    // return number of bytes read
                    len = r + q;
                } else {
                    // return number of bytes read from buffer
                    len = q;
                }
            }
        } else {
            // read data from stream
            len = (ips != null) ? ips.read(b, off, len) : -1;
        }
        // Only bytes actually returned are counted, and -1 leaves readlength unchanged.
        if(len != -1){
            readlength += len;
        }

        // return number of bytes
        return len;
    }

    public void reset() throws IOException{
        throw new IOException("Reset not supported.");
    }

    /**
     * Skipping is refused like reset, so callers must read through bytes to pass over them.
     */
    public long skip(long n) throws IOException
    {
        throw new IOException("Skip not supported.");
    }
}
