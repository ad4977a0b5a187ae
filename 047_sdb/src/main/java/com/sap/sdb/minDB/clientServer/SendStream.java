package com.sap.sdb.minDB.clientServer;

import com.sap.sdb.minDB.common.DatabaseOutputStream;
import com.sap.sdb.minDB.common.Row;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This data stream may be used to send (write) messages. This abstract class
 * should be extended to specify the actual message format and the handled
 * message types.
 */
public abstract class SendStream extends DatabaseOutputStream {

  /**
   * Construct a new send data stream.
   * 
   * @param outputStream
   *          the connected TCP/IP output stream.
   * @throws IOException
   *           if error occurred during construction.
   */
  public SendStream(OutputStream outputStream) throws IOException {
    // Writes collect in a 1024-byte buffer and reach the socket only when the buffer fills or the
    // stream is flushed.
    super(new BufferedOutputStream(outputStream, ClientServerConst.STREAM_BUFFER_SIZE));
  }

  /**
   * Write header: fixed 4 bytes version and 1 byte message type.
   * 
   * @param messageType
   *          message type.
   * @throws IOException
   *           if error occurred during write.
   */
  protected void writeHeader(int messageType) throws IOException {
    // The version comes first so that ReceiveStream.nextMessage can check it and resynchronize on
    // it.
    writeInt(ClientServerConst.VERSION_CLIENT_SERVER_MSG);
    writeByte(messageType);
  }

  /**
   * Write a row indicator and, if the row is not null, the row itself (See
   * {@link com.sap.sdb.minDB.common.Row#writeToStream}).
   * 
   * @param row
   *          row, may be null.
   * @throws IOException
   *          if error occurred during writing.
   */
  protected void writeRow(Row row) throws IOException {
    // The indicator is always written. ReceiveStream.readRow reads it to decide whether a row
    // follows.
    writeBoolean(row != null);
    if (row != null) {
      row.writeToStream(this);
    }
  }

}
