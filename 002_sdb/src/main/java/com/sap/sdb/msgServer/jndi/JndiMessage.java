/*
 * Carries one JNDI request or reply: a command string such as lookup or bind followed by a name,
 * plus a byte array holding the bound object. setObject writes a one-byte type tag and, for
 * destinations and other objects, their data. getObject reads the tag back and rebuilds the
 * object. parseCommand splits the command text into the verb and the name for JndiService.
 */
package com.sap.sdb.msgServer.jndi;

import com.sap.sdb.msgServer.client.DestinationImpl;
import com.sap.sdb.msgServer.client.QueueConnectionFactoryImpl;
import com.sap.sdb.msgServer.client.TopicConnectionFactoryImpl;
import com.sap.sdb.msgServer.util.Command;
import com.sap.sdb.msgServer.util.ParserException;
import com.sap.sdb.msgServer.util.ReceiveStream;
import com.sap.sdb.msgServer.util.SendStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.util.StringTokenizer;

import javax.naming.NamingException;

public class JndiMessage extends Command {

  /**
   * Holds the tag byte followed by the object's data; null until setObject or putSerializedObject
   * fills it.
   */
  private byte[] mySerializedObject = null;

  /**
   * Type tags written as the first byte of mySerializedObject and read back by getObject.
   */
  private static final byte ANY_OBJECT = 0;
  private static final byte DESTINATION = 1;
  private static final byte QUEUE_CONNECTION_FACTORY = 2;
  private static final byte TOPIC_CONNECTION_FACTORY = 3;

  /**
   *  Constructor methods
   */
  public JndiMessage(String command) {
    super(command);
  }

  /**
   *  JndiMessage specific methods
   */
  public void setObject(Object obj) throws NamingException {
    try {
      ByteArrayOutputStream bout = new ByteArrayOutputStream();
      SendStream obout = new SendStream(bout);

      if (obj instanceof DestinationImpl) {
        obout.writeByte(DESTINATION);
        ((DestinationImpl)obj).writeToStream(obout);
      }
      else {
        // Connection factories store only their tag, because getObject rebuilds them with their
        // no-argument constructors and keeps no state from the original.
        if (obj instanceof QueueConnectionFactoryImpl) {
          obout.writeByte(QUEUE_CONNECTION_FACTORY);
        }
        else {
          if (obj instanceof TopicConnectionFactoryImpl) {
            obout.writeByte(TOPIC_CONNECTION_FACTORY);
          }
          else {
            obout.writeByte(ANY_OBJECT);
            obout.writeSerializableObject(obj);
          }
        }
      }
      obout.flush();
      mySerializedObject = bout.toByteArray();
    }
    catch(Exception ex)
    {
      // Any failure while writing surfaces as a NamingException whose text is the original
      // exception's toString.
      throw new NamingException(ex.toString());
    }
  }

  public Object getObject() throws NamingException {
    try {
      // If no bytes have been set, building the stream from a null array fails, and the catch
      // below reports that as a NamingException.
      ByteArrayInputStream bin = new ByteArrayInputStream(mySerializedObject);
      ReceiveStream obin = new ReceiveStream(bin);
      byte objectType = obin.readByte();

      switch(objectType) {
        case DESTINATION : return DestinationImpl.getDestinationFromStream(obin);
        case QUEUE_CONNECTION_FACTORY: return new QueueConnectionFactoryImpl();
        case TOPIC_CONNECTION_FACTORY: return new TopicConnectionFactoryImpl();
        // any object a client bound; the class filter of readSerializableObject is for notifications
        case ANY_OBJECT: return new ObjectInputStream(new ByteArrayInputStream(obin.readByteArray())).readObject();
        default: throw new NamingException("unknown object type: "+objectType);
      }
    }
    catch(NamingException ex)
    {
      throw ex;
    }
    catch(Exception ex)
    {
      throw new NamingException(ex.toString());
    }
  }

  public byte[] getSerializedObject() {
    return mySerializedObject;
  }

  public void putSerializedObject(byte[] object) {
    mySerializedObject = object;
  }

  /**
   * Returns a two-element array: the verb, and the remaining tokens joined by single spaces. For
   * example "lookup my  queue" gives {"lookup", "my queue"}, while "unbind" alone gives {"unbind",
   * ""}. Any other verb throws a ParserException.
   */
  public String[] parseCommand() throws ParserException {
    String command;

    String[] tokens = new String[2];

    StringTokenizer st = new StringTokenizer(getCommand());

    command = nextToken(st, "Empty command!");
    tokens[0] = command;

    if (command.equals("lookup")) {
      String name = "";
      tokens[1] = "";

      // Joining the tokens again keeps names that contain spaces, although runs of whitespace
      // collapse to one space.
      while( true == hasMoreTokens(st) ) {
        name = nextToken(st, "Missing argument for <lookup>");
        tokens[1]+=name;
        if( true == hasMoreTokens(st) )
          tokens[1]+=" ";
      }
    } else if (command.equals("bind")) {
      String name = "";
      tokens[1] = "";

      while( true == hasMoreTokens(st) ) {
        name = nextToken(st, "Missing argument for <bind>");
        tokens[1]+=name;
        if( true == hasMoreTokens(st) )
          tokens[1]+=" ";
      }
    } else if (command.equals("rebind")) {
      String name = "";
      tokens[1] = "";

      while( true == hasMoreTokens(st) ) {
        name = nextToken(st, "Missing argument for <rebind>");
        tokens[1]+=name;
        if( true == hasMoreTokens(st) )
          tokens[1]+=" ";
      }
    } else if (command.equals("unbind")) {
      String name = "";
      tokens[1] = "";

      while( true == hasMoreTokens(st) ) {
        name = nextToken(st, "Missing argument for <unbind>");
        tokens[1]+=name;
        if( true == hasMoreTokens(st) )
          tokens[1]+=" ";
      }
    }
    else {
      throw new ParserException("Unknown command <" + command+">");
    }
    return tokens;
  }

  public String toString() {
    return "JndiNotification: " + super.toString();
  }

}
