/*
 * Defines socket operations that use the same names and signatures as java.net.Socket, so code can
 * work with either a remote or an embedded socket through one type.
 */
package com.sap.sdb.msgServer.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * a socket of the message server, remote (TCP/IP) or embedded
 *
 */
public interface SocketInterface {

  public abstract void close() throws IOException;

  public abstract InetAddress getInetAddress();

  public abstract InputStream getInputStream() throws IOException;

  public abstract InetAddress getLocalAddress();

  public abstract int getLocalPort();

  public abstract OutputStream getOutputStream() throws IOException;

  public abstract int getPort();

  public abstract void setKeepAlive(boolean on) throws SocketException;

}
