package com.sap.jdsr.writer;

import java.io.RandomAccessFile;

/**
 * Background thread that marks its port in a shared 8192-byte bitmap file, one bit per port.
 */
public class DsrPortUpdater extends Thread {

    private int port;
    private int byteNumber;
    private int bitNumber;
    private byte byteToWrite;
    private byte [] byteArray = new byte [8192];


    DsrPortUpdater (int portNumber) {

        int i;
        int mask=128;

        port = portNumber;
        // Bits run most significant first: port 10 is byte 1, bit 2, mask 128/4 = 0x20.
        byteNumber = portNumber / 8;
        bitNumber = portNumber % 8;
        for (i = 0; i < bitNumber; i++) {
            mask = mask / 2;
        }
        byteToWrite = (byte)mask;  // Now, we got the byte we probably need or-ed to the current byte.
        for (i = 0; i < 8192; i++) {
            byteArray[i] = 0;
        }
    }

    public void run () {

        RandomAccessFile file = null;

        byte currentByte = 0;
        String fileName = DsrAdmin.getPortfileName();

        if (8192 < this.byteNumber) { // Port number is out of the range of the port file.
            return;
        }
        while (true) {
            try {
                // Repeats forever. Interrupts and I/O errors are caught, the file is closed if
                // open, and the next cycle retries.
                Thread.sleep(120000);  // Sleep 2 minutes before the bit of the Port-Number is or-ed in.
                file = new RandomAccessFile(fileName, "rw");
                // A shorter file is first extended with zeros to 8192 bytes.
                if (8192 > file.length()) {
                     file.seek(file.length());
                     file.write(byteArray, 0, (int)(8192 - file.length()));
                }
                file.seek(byteNumber);
                currentByte = file.readByte();
                file.seek(byteNumber);
                file.writeByte((currentByte | byteToWrite));

                file.close();
            }
            catch (Exception e) {
                try {
                    file.close();
                }
                catch (Exception e3) {
                    // ignore
                }
            }
       }
    }
}
