/*
 * Base class for writers of client/server messages over a buffered output stream. Subclasses call
 * writeHeader to emit the version tag and the type byte, then write the message body with the
 * inherited DatabaseOutputStream writers. writeRow emits an optional row as a presence flag
 * followed by the row's own encoding.
 */
package com.sap.sdb.minDB.clientServer;

import com.sap.sdb.minDB.common.DatabaseOutputStream;
import com.sap.sdb.minDB.common.Row;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class SendStream extends DatabaseOutputStream {
    public SendStream(OutputStream out) throws IOException {
        super(new BufferedOutputStream(out, ClientServerConst.STREAM_BUFFER_SIZE));
    }

    /* Format of a message:
       * [4: VERSION_CLIENT_SERVER_MSG]
       * [1: message type]
       * [n: message data]
    */
    protected void writeHeader(int messageType) throws IOException {
        writeInt(ClientServerConst.VERSION_CLIENT_SERVER_MSG);
        writeByte(messageType);
    }
    
    protected void writeRow(Row row) throws IOException {
        // The flag lets ReceiveStream.readRow return null for a missing row without any body
        // bytes.
        writeBoolean(row!=null);
        if (row!=null) {
            row.writeToStream(this);
        }
    }
}
