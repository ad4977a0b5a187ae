/*
 * Implements a naming context in which each supported operation opens a fresh socket to the naming
 * service, sends one command with an optional serialized object, reads one answer and closes the
 * socket. The connection settings come from the environment, which the constructor copies. Lookup
 * passes that environment on to the connection factories it returns. Listing, renaming and
 * subcontexts throw OperationNotSupportedException, and the environment is the only state held
 * between calls.
 */
package com.sap.sdb.msgServer.jndi;

import com.sap.sdb.msgServer.client.QueueConnectionFactoryImpl;
import com.sap.sdb.msgServer.client.TopicConnectionFactoryImpl;
import com.sap.sdb.msgServer.util.ReceiveStream;
import com.sap.sdb.msgServer.util.SendStream;
import com.sap.sdb.msgServer.util.SocketEmbedded;
import com.sap.sdb.msgServer.util.SocketInterface;
import com.sap.sdb.msgServer.util.SocketRemote;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;

/**
 * Naming context of the message server: each lookup, bind, rebind or unbind is one request to
 * the JNDI service (environment keys jndi.host, jndi.port, jndi.ssl, jndi.embedded). Connection
 * factories that are looked up get this environment.
 */
public class JndiContext implements Context {

  /**
   * Read on every request, so changes made through addToEnvironment take effect on the next call.
   */
  private Hashtable myEnvironment;

  public JndiContext(Hashtable environment) {
    // Cloned, so later changes to the caller's table do not reach this context.
    myEnvironment = (environment == null) ? new Hashtable() : (Hashtable) environment.clone();
  }

  private JndiMessage request(String command, JndiMessage message) throws NamingException {
    SocketInterface socket = null;
    try {
      // Integer.parseInt also throws NumberFormatException when the port is missing; the catch
      // below turns this into a NamingException.
      int port = Integer.parseInt((String) myEnvironment.get(JndiConstants.PORT_PROPERTY));
      // EMBEDDED set to true, in any case, picks SocketEmbedded with the embedded server
      // configuration; otherwise a SocketRemote is used, with SSL when USE_SLL is true.
      if ("true".equalsIgnoreCase((String) myEnvironment.get(JndiConstants.EMBEDDED))) {
        socket = new SocketEmbedded((String) myEnvironment.get(JndiConstants.EMBEDDED_SERVER_CONFIG), port);
      } else {
        socket = new SocketRemote("true".equalsIgnoreCase((String) myEnvironment.get(JndiConstants.USE_SLL)),
            (String) myEnvironment.get(JndiConstants.HOST_PROPERTY), port);
      }
      // Request layout: the command string, such as "bind name", then the serialized object or
      // null, flushed as one buffered write.
      SendStream out = new SendStream(new BufferedOutputStream(socket.getOutputStream()));
      out.writeString(command);
      out.writeByteArray(message == null ? null : message.getSerializedObject());
      out.flush();
      ReceiveStream in = new ReceiveStream(socket.getInputStream());
      // The reply starts with a success flag; on false, the next string is the server's error
      // text, thrown as a NamingException.
      if (!in.readBoolean()) {
        throw new NamingException(in.readString());
      }
      // On success, the reply holds a string for the JndiMessage followed by the serialized
      // object.
      JndiMessage answer = new JndiMessage(in.readString());
      answer.putSerializedObject(in.readByteArray());
      return answer;
    } catch (IOException ex) {
      throw new NamingException(ex.toString());
    } catch (NumberFormatException ex) {
      throw new NamingException("invalid " + JndiConstants.PORT_PROPERTY + ": " + ex.getMessage());
    } finally {
      // Runs after every request, whether it succeeded or not; a failure to close is ignored, so
      // it cannot replace the request's own result or exception.
      try {
        if (socket != null)
          socket.close();
      } catch (IOException ex) {
      }
    }
  }

  public Object lookup(String name) throws NamingException {
    // The answer's object is the bound value; connection factories receive this context's own
    // environment table.
    Object object = request("lookup " + name, null).getObject();
    if (object instanceof TopicConnectionFactoryImpl)
      ((TopicConnectionFactoryImpl) object).init(myEnvironment);
    if (object instanceof QueueConnectionFactoryImpl)
      ((QueueConnectionFactoryImpl) object).init(myEnvironment);
    return object;
  }

  public Object lookup(Name name) throws NamingException {
    return lookup(name.toString());
  }

  public void bind(String name, Object obj) throws NamingException {
    // The name travels in the command and the object in the message; the answer is not used.
    JndiMessage message = new JndiMessage("");
    message.setObject(obj);
    request("bind " + name, message);
  }

  public void bind(Name name, Object obj) throws NamingException {
    bind(name.toString(), obj);
  }

  public void rebind(String name, Object obj) throws NamingException {
    JndiMessage message = new JndiMessage("");
    message.setObject(obj);
    request("rebind " + name, message);
  }

  public void rebind(Name name, Object obj) throws NamingException {
    rebind(name.toString(), obj);
  }

  public void unbind(String name) throws NamingException {
    request("unbind " + name, null);
  }

  public void unbind(Name name) throws NamingException {
    unbind(name.toString());
  }

  public NameParser getNameParser(String name) throws NamingException {
    return new JndiNameParser();
  }

  public NameParser getNameParser(Name name) throws NamingException {
    return new JndiNameParser();
  }

  public Hashtable getEnvironment() throws NamingException {
    return (Hashtable) myEnvironment.clone();
  }

  public Object addToEnvironment(String propName, Object propVal) throws NamingException {
    return myEnvironment.put(propName, propVal);
  }

  public Object removeFromEnvironment(String propName) throws NamingException {
    return myEnvironment.remove(propName);
  }

  /**
   * Nothing to release, because each request closes its own socket.
   */
  public void close() throws NamingException {
  }

  public String composeName(String name, String prefix) throws NamingException {
    // Joins with a dot, so prefix a and name b give a.b; an empty prefix returns name unchanged.
    return (prefix.length() == 0) ? name : prefix + "." + name;
  }

  public Name composeName(Name name, Name prefix) throws NamingException {
    // Works on a clone, so prefix is left unchanged; the clone with name appended is returned.
    return ((Name) prefix.clone()).addAll(name);
  }

  public String getNameInNamespace() throws NamingException {
    return "";
  }

  private static NamingException notSupported() {
    return new OperationNotSupportedException("not supported by the message server naming service");
  }

  public void rename(String oldName, String newName) throws NamingException {
    throw notSupported();
  }

  public void rename(Name oldName, Name newName) throws NamingException {
    throw notSupported();
  }

  public NamingEnumeration list(String name) throws NamingException {
    throw notSupported();
  }

  public NamingEnumeration list(Name name) throws NamingException {
    throw notSupported();
  }

  public NamingEnumeration listBindings(String name) throws NamingException {
    throw notSupported();
  }

  public NamingEnumeration listBindings(Name name) throws NamingException {
    throw notSupported();
  }

  public void destroySubcontext(String name) throws NamingException {
    throw notSupported();
  }

  public void destroySubcontext(Name name) throws NamingException {
    throw notSupported();
  }

  public Context createSubcontext(String name) throws NamingException {
    throw notSupported();
  }

  public Context createSubcontext(Name name) throws NamingException {
    throw notSupported();
  }

  /**
   * Resolved exactly like lookup, with no separate link handling.
   */
  public Object lookupLink(String name) throws NamingException {
    return lookup(name);
  }

  public Object lookupLink(Name name) throws NamingException {
    return lookup(name);
  }
}
