/*
 * Server-side naming service that stores bindings in the database as serialized byte arrays, keyed
 * by name. serve reads one request, made of command text and then object bytes, and doCommand
 * dispatches it to lookup, bind or unbind. The result goes back as a success flag followed by
 * either the reply command and bytes or an error text. The static lookup, bind, rebind and unbind
 * methods also give server code direct access. Every database call borrows a pooled connection and
 * returns it in a finally block.
 */
package com.sap.sdb.msgServer.jndi;

import com.sap.sdb.msgServer.Server;
import com.sap.sdb.msgServer.database.DBConnectionPool;
import com.sap.sdb.msgServer.database.DeliveryPreparedStmt;
import com.sap.sdb.msgServer.database.UserConnection;
import com.sap.sdb.msgServer.service.Service;
import com.sap.sdb.msgServer.service.ServiceException;
import com.sap.sdb.msgServer.util.ReceiveStream;
import com.sap.sdb.msgServer.util.SendStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.naming.NamingException;

public class JndiService extends Service
{

  public static String getJndiName() {
    return "JNDI";
  }

  /**
   *  Constructor methods
   */
  public JndiService(Server server) throws ServiceException {
    super(server, getJndiName());
  }

  /**
   *  Reads one request from the client, processes it and sends the answer back
   */
  public void serve(InputStream in, OutputStream out) throws IOException
  {
    // The wire order is fixed: the client sends a string and then a byte array, and receives a
    // boolean and then either a string and a byte array or a string only.
    SendStream toClient = new SendStream(out);
    ReceiveStream fromClient = new ReceiveStream(in);

    try
    {
      /* Read request from client */
      JndiMessage message = new JndiMessage(fromClient.readString());
      message.putSerializedObject(fromClient.readByteArray());

      Server.log(message);

      /* Process the message */
      Object answer = doCommand( message );

      // Successful commands return a JndiMessage; failures come back from doCommand as the
      // exception object rather than being thrown.
      if( answer instanceof JndiMessage ) {
        JndiMessage answerMsg = (JndiMessage)answer;

        /* Send success to client */
        toClient.writeBoolean( true );

        toClient.writeString( answerMsg.getCommand() );
        toClient.writeByteArray( answerMsg.getSerializedObject() );
      }
      else
      {
         /* Check for errors */
        String errorMsg;

        if( answer instanceof Exception )
          errorMsg = answer.toString();
        else
          errorMsg = "Internal JndiService failure, unknown answer type: " + answer.toString();

        /* Return failure + problem description to client */
        toClient.writeBoolean(false);
        toClient.writeString(errorMsg);
      }
      // An IOException while reading or writing is only logged, so the client gets no complete
      // reply; the streams are still closed below.
      toClient.flush();
    }
    catch (IOException ex)
    {
      Server.log("JndiService: "+ex.getMessage());
    }

    try
    {
      fromClient.close();
      toClient.close();
    }
    catch (Exception ex) { }
  }

  /**
   *  JndiService specific methods
   */
  public static JndiMessage lookup(String name) throws ServiceException
  {
    // Looks up the stored bytes with prepared statement 2, whose first parameter is the name and
    // whose second result column holds the bytes. The reply is a JndiMessage with an empty
    // command; an unknown name throws a ServiceException.
    UserConnection dbConnection=null;
    ResultSet result=null;
    try
    {
      dbConnection = DBConnectionPool.useConnection();
      DeliveryPreparedStmt stmt = dbConnection.getAvailablePreparedStmt(2);
      stmt.setString(1,name);
      result = stmt.executeQuery();
      if( result.next() )
      {
        byte[] content = result.getBytes(2);
        JndiMessage answer = new JndiMessage("");
        answer.putSerializedObject(content);
        result.close();
        result=null;
        return answer;
      }
      result.close();
      result=null;
      throw new ServiceException(getJndiName(),"Name <"+name+"> not found!");
    }
    catch (SQLException ex)
    {
      throw new ServiceException(getJndiName(),ex.toString());
    }
    finally
    {
      DBConnectionPool.returnConnection(dbConnection);
    }

  }

  /**
   * Serializes the object with JndiMessage.setObject and stores the tagged bytes; a name that is
   * already bound makes this fail.
   */
  public static void bind(String name, Object object) throws NamingException
  {
    JndiMessage tmp = new JndiMessage("");
    tmp.setObject(object);
    bind(false, name, tmp.getSerializedObject());
  }

  /**
   * Works like bind, but an existing binding is overwritten.
   */
  public static void rebind(String name, Object object) throws NamingException
  {
    JndiMessage tmp = new JndiMessage("");
    tmp.setObject(object);
    bind(true, name, tmp.getSerializedObject());
  }

  public static void unbind(String name) throws NamingException
  {
    unbindInternal(name);
  }


  /**
   *  Execute the command and return an answer
   */
  private Object doCommand( JndiMessage message )
  {
    Object answer;

    // Every exception, including a ParserException for an unknown verb and a ServiceException from
    // lookup, is returned instead of thrown so serve can report it.
    try
    {
      /* Process the command */
      String[] tokens = message.parseCommand();

      String command = tokens[0];

      if (command.equals("lookup"))
      {
        answer = lookup(tokens[1]);
      }
      else
      {
        if (command.equals("bind"))
        {
          answer=bind(false,tokens[1],message.getSerializedObject());
        }
        else
        {
          if (command.equals("rebind"))
          {
            answer=bind(true,tokens[1],message.getSerializedObject());
          }
          else
          {
            if (command.equals("unbind"))
            {
              answer=unbindInternal(tokens[1]);
            }
            else
            {
              // Command not yet implemented
              answer = new NamingException("Command <" + command+">" + " not yet implemented");
            }
          }
        }
      }
    }
    catch(Exception ex )
    {
      return ex;
    }

    // Anything other than a reply or an exception is turned into a NamingException, so serve
    // receives one of those two types.
    if( !(answer instanceof JndiMessage) && !(answer instanceof Exception) )
    {
      answer = new NamingException("Internal JNDI error in doCommand()");
    }
    return answer;
  }



  /*
  * Implementation of binding and rebinding into db
  */
  private static JndiMessage bind( boolean rebind, String name, byte[] serializedObject) throws NamingException
  {
    UserConnection dbConnection=null;
    ResultSet result=null;
    // Queries the name first with statement 2. With rebind true, an existing row is updated by
    // statement 1. If the name is absent, both modes fall through to the insert with statement 0,
    // so rebind also creates new bindings. A commit happens only when exactly one row changed.
    try
    {
      dbConnection = DBConnectionPool.useConnection();
      DeliveryPreparedStmt stmt = dbConnection.getAvailablePreparedStmt(2);
      stmt.setString(1,name);
      result = stmt.executeQuery();
      if( result.next() )
      {
        // The query result is closed before the connection's next statement is used.
        result.close();
        result=null;
        if( rebind )
        {
          stmt = dbConnection.getAvailablePreparedStmt(1);
          stmt.setObject(1,serializedObject);
          stmt.setString(2,name);
          if(stmt.executeUpdate()==1)
          {
            dbConnection.commit();
            return new JndiMessage("ok");
          }

          // Zero or several updated rows count as failure, and nothing is committed.
          throw new NamingException("Rebind not successful!");
        }
        throw new NamingException("Name <"+name+"> already bound!");
      }
      result.close();
      result=null;
      stmt = dbConnection.getAvailablePreparedStmt(0);
      stmt.setString(1,name);
      stmt.setBytes(2,serializedObject);
      if(stmt.executeUpdate()==1)
      {
        dbConnection.commit();
        return new JndiMessage("ok");
      }
      throw new NamingException("Bind not successful!");
    }
    catch(SQLException ex)
    {
      throw new NamingException(ex.toString());
    }
    finally
    {
      DBConnectionPool.returnConnection(dbConnection);
    }
  }

  /*
  * Implementation of unbinding from db
  */

  private static JndiMessage unbindInternal(String name) throws NamingException
  {
    UserConnection dbConnection=null;

    try
    {
      dbConnection = DBConnectionPool.useConnection();
      // Statement 3 takes only the name; the changed-row count is ignored, so unbinding a name
      // that is not bound still answers ok.
      DeliveryPreparedStmt stmt = dbConnection.getAvailablePreparedStmt(3);
      stmt.setString(1,name);
      stmt.executeUpdate();
      dbConnection.commit();
      return new JndiMessage("ok");
    }
    catch(SQLException ex)
    {
      throw new NamingException(ex.toString());
    }
    finally
    {
      DBConnectionPool.returnConnection(dbConnection);
    }
  }

  /**
   *  Interface Service
   */
  public void close() throws ServiceException
  {
    // Nothing is held between requests, because each database method borrows its own pooled
    // connection.
    return;
  }

  /**
   *  Interface Service
   */
  public void open(Hashtable global_commandline_options) throws ServiceException
  {
    return;
  }


}
