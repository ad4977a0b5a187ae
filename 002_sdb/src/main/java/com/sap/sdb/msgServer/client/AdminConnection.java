package com.sap.sdb.msgServer.client;

import com.sap.sdb.msgServer.util.SocketEmbedded;
import com.sap.sdb.msgServer.util.SocketInterface;
import com.sap.sdb.msgServer.util.SocketRemote;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;

/**
 * Text connection to the admin service. A message is a length and UTF-8 text; the server
 * collects the lines of an answer and sends them as one message.
 */
public class AdminConnection {

  private SocketInterface mySocket = null;
  private DataInputStream myIn;
  private DataOutputStream myOut;
  private StringBuffer myLines = new StringBuffer();

  public AdminConnection() {
  }

  public void connectToAdminService(boolean useSSL, boolean embedded, String host, int port) throws IOException {
    mySocket = embedded ? (SocketInterface) new SocketEmbedded(null, port) : new SocketRemote(useSSL, host, port);
    open(mySocket.getInputStream(), mySocket.getOutputStream());
  }

  public void open(InputStream input, OutputStream output) {
    myIn = new DataInputStream(input);
    myOut = new DataOutputStream(output);
  }

  public InetAddress getInetAddress() {
    return mySocket.getInetAddress();
  }

  public int getPort() {
    return mySocket.getPort();
  }

  /**
   * Adds a line to the answer sent by sendLines.
   */
  public synchronized void println(String line) {
    myLines.append(line).append('\n');
  }

  public synchronized void sendLines() throws IOException {
    if (myLines.length() > 0) {
      sendMessage(myLines.toString());
      myLines.setLength(0);
    }
  }

  public synchronized void sendMessage(String message) throws IOException {
    byte[] bytes = message.getBytes("UTF-8");
    myOut.writeInt(bytes.length);
    myOut.write(bytes);
    myOut.flush();
  }

  /**
   * @return the next message, or null at the end of the connection
   */
  public String receivedMessage() throws IOException {
    try {
      int length = myIn.readInt();
      if (length < 0) {
        throw new IOException("invalid message length " + length);
      }
      // read as the bytes arrive, so a false length takes no memory ahead
      byte[] bytes = myIn.readNBytes(length);
      if (bytes.length < length) {
        throw new EOFException();
      }
      return new String(bytes, "UTF-8");
    } catch (EOFException ex) {
      return null;
    }
  }

  /**
   * Sends what is left of the answer and closes the connection.
   */
  public void close() throws IOException {
    try {
      sendLines();
    } catch (IOException ex) {
      // the other side is gone already
    }
    myOut.close();
    myIn.close();
    if (mySocket != null) {
      mySocket.close();
    }
  }
}
