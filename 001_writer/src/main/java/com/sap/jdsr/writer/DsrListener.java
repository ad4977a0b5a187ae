package com.sap.jdsr.writer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** The watcher thread: it listens on a free local port, which is marked in
  * the port file, and answers each connection with the visible components.
  * @see DsrAdmin#getActive()
 */
public class DsrListener extends Thread
{
  /** the listening socket, null if none could be opened
    */
  private ServerSocket socket = null;
  /** Constructor; opens the socket
    */
  DsrListener()
  {
    setDaemon(true);
    try
    {
      socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }
    catch (Exception e)
    {
      DsrAdmin.trace(null, "DsrListener: caught exception: " + e.getMessage());
    }
  }
  /** get port
    * @return  the port listened on, 0 if none
    */
  public int getPort()
  {
    return (null == socket) ? 0 : socket.getLocalPort();
  }
  /** Answer each connection with the visible components, one line
    */
  public void run()
  {
    while (null != socket)
    {
      try
      {
        try (Socket s = socket.accept())
        {
          String a = DsrAdmin.getActive();
          OutputStream out = s.getOutputStream();
          out.write(((null == a) ? "\n" : a + "\n").getBytes());
          s.close();
        }
      }
      catch (Exception e)
      {
        DsrAdmin.trace(null, "DsrListener: caught exception: " + e.getMessage());
      }
    }
  }
}
