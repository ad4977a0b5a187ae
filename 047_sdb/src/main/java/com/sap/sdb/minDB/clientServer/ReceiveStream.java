package com.sap.sdb.minDB.clientServer;

import com.sap.sdb.minDB.common.DatabaseInputStream;
import com.sap.sdb.minDB.common.Row;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * This data stream may be used to receive messages from a database server.
 */
public class ReceiveStream extends DatabaseInputStream {
  /** Skip already detected and skipped message header. */
  boolean m_msgSkipped;

  /** First received message? */
  boolean m_readFirstMsg;

  /** previous read message type */
  byte m_messageType;

  /** Expected start bytes of each message. */
  static byte[] EXPECTED_VERSION;

  static {
    // The version is split most significant byte first. This must match the byte order writeInt
    // uses in SendStream.writeHeader, because skipToNextMsg compares raw bytes against this array.
    int i = 0;
    EXPECTED_VERSION = new byte[4];
    EXPECTED_VERSION[i++] = (byte) (ClientServerConst.VERSION_CLIENT_SERVER_MSG >> 24);
    EXPECTED_VERSION[i++] = (byte) (ClientServerConst.VERSION_CLIENT_SERVER_MSG >> 16);
    EXPECTED_VERSION[i++] = (byte) (ClientServerConst.VERSION_CLIENT_SERVER_MSG >> 8);
    EXPECTED_VERSION[i++] = (byte) ClientServerConst.VERSION_CLIENT_SERVER_MSG;
  }

  /**
   * Construct a new receive data stream.
   * 
   * @param inputStream
   *          the connected TCP/IP input stream.
   * @throws IOException
   *           if error occurred during construction.
   */
  public ReceiveStream(InputStream inputStream) throws IOException {
    super(new BufferedInputStream(inputStream, ClientServerConst.STREAM_BUFFER_SIZE));

    m_msgSkipped = false;
    m_readFirstMsg = true;
    m_messageType = ClientServerConst.NIL_MESSAGE;
  }

  /**
   * Skip to the next message in stream.
   * For each message header a leading 4 byte version identifier must be
   * available. If an unsupported version was read after the first message,
   * the stream is skipped up to the next version identifier.
   * 
   * @return the message type, e.g.
   *         {@link com.sap.sdb.minDB.clientServer.ClientServerConst#CONNECT}.
   * 
   * @throws IOException
   *           if error occurred during read or invalid message version read.
   */
  public int nextMessage() throws IOException {
    // During the previous call, skipToNextMsg already consumed the version bytes of this header,
    // so only the type byte is left to read.
    if (m_msgSkipped) {
      m_msgSkipped = false;

    }
    else {
      int version = readInt();
      if (version != ClientServerConst.VERSION_CLIENT_SERVER_MSG) {
        // A bad version on the first message throws without searching. Later messages first skip
        // forward to the next version, so the following call resumes at a header. The exception is
        // thrown in both cases.
        if (!m_readFirstMsg) {
          skipToNextMsg();
        }

        throw new IOException("Invalid message version: " + version + "[prev message: "
            + ClientServerConst.messageTypeToString(m_messageType) + "]");
      }
    }
    m_readFirstMsg = false;

    // The type is stored as a signed byte, so only types up to 127 are returned unchanged.
    m_messageType = readByte();
    return m_messageType;
  }

  /**
   * Read a boolean indicator (written by
   * {@link com.sap.sdb.minDB.clientServer.SendStream#writeRow(Row)}); if it is
   * set, a row follows in the stream.
   * 
   * @return the row read, or null if the indicator was not set.
   * @throws IOException
   *           if error occurred during read.
   */
  public Row readRow() throws IOException {
    return readBoolean() ? Row.createFromStream(this) : null;
  }

  /**
   * Any invalid not supported TCP/IP stream version headers must be skipped up
   * to next found {@link #EXPECTED_VERSION}.
   * 
   * @throws IOException
   *           if error occurred during stream read.
   */
  private void skipToNextMsg() throws IOException {
    byte[] header = new byte[EXPECTED_VERSION.length];
    for (int i = 0; i < header.length; ++i) {
      header[i] = readByte();
    }
    // Slides a 4-byte window forward one byte at a time. The loop ends only when the window equals
    // EXPECTED_VERSION.
    while (!m_msgSkipped) {
      if (Arrays.equals(EXPECTED_VERSION, header)) {
        m_msgSkipped = true;

      }
      else {
        // shift by one byte
        for (int i = 1; i < header.length; ++i) {
          header[i - 1] = header[i];
        }
        header[header.length - 1] = readByte();
      }
    }
  }
}
