package com.sap.sdb.webdav.storage;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;

import org.junit.Test;

/** The byte count of the stream that insertContent and updateContent wrap round a resource's content. */
public class LongContentStreamTest {

    // content of more than two gigabytes, read in blocks, is counted in full
    @Test(timeout = 60000) public void countsContentLargerThanTwoGigabytes() throws Exception {
        final long size = (1L << 31) + 5;
        LongContentStream in = new LongContentStream(new InputStream() {
            long left = size;

            public int read() {
                return (left-- > 0) ? 0 : -1;
            }

            public int read(byte[] b, int off, int len) {
                if (left == 0)
                    return -1;
                int count = (int) Math.min(len, left);
                left -= count;
                return count;
            }
        });
        byte[] buffer = new byte[1 << 20];
        while (in.read(buffer) != -1) {
        }
        assertEquals(size, in.getBytesRead());
    }
}
