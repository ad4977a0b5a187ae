/*
 * Base for services run by the message server: it holds the server and a name, both required
 * non-null, and a stop flag that serve loops poll through isStopped, cleared by enableService and
 * set by stopService. Subclasses supply serve, open and close, and the helpers split command lines
 * with StringTokenizer.
 */
package com.sap.sdb.msgServer.service;

import com.sap.sdb.msgServer.Server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public abstract class Service {

  protected Server myServer;

  private String myName;

  private boolean myStopFlag;

  public Service(Server server, String name) throws ServiceException {
    if ((server == null) || (name == null)) {
      // A null name is shown as "???" in the message, since there is no name to report.
      if (name == null)
        throw new ServiceException("???", "Service-Constructor failed due to null parameters");
      else
        throw new ServiceException(name, "Service-Constructor failed due to null server parameter");
    }
    myServer = server;
    myName = name;
  }

  public Server getServer() {
    return myServer;
  }

  public String getName() {
    return myName;
  }

  public boolean isStopped() {
    return myStopFlag;
  }

  public void enableService() {
    myStopFlag = false;
  }

  public void stopService() {
    myStopFlag = true;
  }

  abstract public void serve(InputStream input, OutputStream output)
      throws IOException;

  abstract public void open(Hashtable global_commandline_options)
      throws ServiceException;

  abstract public void close() throws ServiceException;

  /**
   * Splits on StringTokenizer's default whitespace delimiters: "max  10" gives {"max", "10"}, and
   * a blank line gives an empty array.
   */
  protected String[] tokenize(String command) {
    StringTokenizer st = new StringTokenizer(command);
    int count = st.countTokens();
    String[] tokens = new String[count];
    for (int i = 0; i < count; i++) {
      tokens[i] = st.nextToken();
    }
    return tokens;
  }

  protected String nextToken(StringTokenizer st, String errorMsg)
      throws ServiceException {
    if (st.hasMoreTokens())
      return st.nextToken();
    throw new ServiceException(this, errorMsg);
  }

  /**
   * Reads a double-quoted string from the current position: for the remaining text ` "a b" c`, the
   * first call discards the text before the opening quote, the second returns a b, and the call
   * after the try switches back to spaces, consuming the closing quote.
   */
  protected String nextString(StringTokenizer st, String errorMsg)
      throws ServiceException {
    String result = null;
    try {
      st.nextToken("\"");
      if (st.hasMoreTokens())
        result = st.nextToken();
      else
        throw new ServiceException(this, errorMsg);
    } catch (NoSuchElementException ex) {
      throw new ServiceException(this, errorMsg);
    }
    try {
      st.nextToken(" ");
    } catch (Exception ex) {
      // OK, NoSuchElementException may occur if this is the last token
    }
    return result;
  }


}
