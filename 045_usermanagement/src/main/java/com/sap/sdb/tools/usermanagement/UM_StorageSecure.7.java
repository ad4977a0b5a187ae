package com.sap.sdb.tools.usermanagement;
import com.sap.sdb.tools.core.logging.SdbLogger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Each public method takes a connection from getConnectionUM, commits after success and hands the
 * connection back in finally. Private methods taking a Connection work on the caller's connection
 * and neither commit nor hand it back.
 */
public class UM_StorageSecure implements IUM_Storage
{
 // User connection to Storage_Data
 private UM_UserConnected    m_User;
 private SdbLogger           m_Logger;                // Used for client trace
 
 //***********************************************************************
 // private:        getConnectionKeysWithCon()
 // PARAMETER:      Parent      a parent UM_Object, that has been retreived from the store
 // PARAMETER:      Filter      filter
 // OUTPUT:         a UM_ConnectionKeys object containing all objects that have the Parent passed
 //                 as parameter or one of its ancestors and that match the filter
 // NOTE:           no exception will be thrown, if no objects were found
 private UM_ConnectionKeys getConnectionKeysWithCon(Connection con, UM_Object Parent, UM_ValueFilter Filter) throws UM_Exception
   {
    m_Logger.trace();
    int ConKeyType = 0;
    m_Logger.debug("Filter         : " + ((Filter != null)?Filter.toString():"null"));

    try {
		  UM_ConnectionKeys newConnectionKeys = new UM_ConnectionKeys(this, Parent, Filter);
		  // The table is dropped and rebuilt by CREATE ... AS SELECT on every call. Its columns
		  // therefore take their types from um_objects, and no rows from an earlier call remain.
		  PreparedStatement pstmt = con.prepareStatement("drop table TEMP.ConnectionKeys");  

		  try {
			  pstmt.execute();
		  } catch ( SQLException ex ) {
			  // Only error -4004 from the drop is ignored; every other SQL error is rethrown and
			  // ends in ExceptionHandler with code 37. getConnectionKeysNotAssignedWithCon answers
			  // the same code by creating the table, so here the drop may meet a table that is
			  // absent and still go on.
			  if ( ex.getErrorCode() != -4004 )  
				  throw ex;
		  }

		  if (ConKeyType != 0) {
			  m_Logger.debug("Search login with login type");
			  // Joins each key to its children and keeps only keys that have a child whose val
			  // equals ConKeyType. Only parameter 3 is bound in this branch.
			  pstmt = con.prepareStatement ("create table TEMP.ConnectionKeys as select T1.pid ParentId, T1.id, T1.val, T1.is_link, ConnectionKeysSeq.nextval MYID from   um_objects T1, um_Objects T2 where    T1.pid = ? and   T1.type_id = ? and   T1.id = T2.pid and   T2.val = ?");
			  pstmt.setInt(3, ConKeyType);
			  
		  } else {
			  m_Logger.debug("Search login *");
			  // Parent's own connection keys go in first, with is_link as stored, so they take
			  // precedence over any inherited key with the same value.
			  pstmt = con.prepareStatement("create table TEMP.ConnectionKeys as select pid ParentId, id, val, is_link, ConnectionKeysSeq.nextval MYID from   um_objects where    pid = ? and   type_id = ?");  

		  }
	    
		  // Bound after the if/else because both statements take Parent's id as parameter 1 and
		  // the key type as parameter 2.
		  pstmt.setBytes(1, Parent.m_Id.getBytes());
		  pstmt.setBytes(2, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY.getBytes());
		  pstmt.execute();
	    

		  // find ConKeys from the parent workgroups and groups
		  UM_GUID workgroupId = new UM_GUID();
		  // Reads Parent's own pid, the first level to inherit keys from.
		  pstmt = con.prepareStatement("select pid from um_objects where   id = ? and   id != x'000000000000000000000000000000000000000000000000'");
		  pstmt.setBytes(1, Parent.m_Id.getBytes()); 
	      ResultSet rs = pstmt.executeQuery();
	      
	      // Walks up one level per pass. workgroupId takes the current pid, that object's keys are
	      // copied, then rs is replaced by the lookup of workgroupId's own pid. The walk ends only
	      // when that lookup returns no row, so the pid chain must end for the loop to stop.
	      while ((rs != null) && (rs.next())) {

	    	  // workgroupId is one object overwritten on each pass, so the lookup below must bind
	    	  // it only after this setBytes.
	    	  workgroupId.setBytes(rs.getBytes (1));
			  
	    	  if (ConKeyType != 0) {
	    		  m_Logger.debug("Search login with login type");
	    		  pstmt = con.prepareStatement("insert TEMP.ConnectionKeys (parentId, id, val, is_link, myid) select T1.pid ParentId, T1.id, T1.val, true, ConnectionKeysSeq.nextval from   um_objects T1, um_objects T2 where    T1.pid = ? and   T1.type_id = ? and   T1.val not in (select val from TEMP.ConnectionKeys) and   T1.id = T2.pid and   T2.val = ?");
	    		  pstmt.setInt(3, ConKeyType);

	    	  } else {
	    		  m_Logger.debug("Search login *");
	    		  // Rows from an ancestor are stored with is_link true. A value already in the
	    		  // temporary table is skipped, so the nearest holder of a value wins: a key "A"
	    		  // on Parent hides an "A" on its group, which hides one further up. The last test
	    		  // also drops values that Parent itself holds.
	    		  pstmt = con.prepareStatement("insert TEMP.ConnectionKeys (parentId, id, val, is_link, myid) select pid ParentId, id, val, true, ConnectionKeysSeq.nextval from   um_objects where    pid = ? and   type_id = ? and   val not in (select val from TEMP.ConnectionKeys) and val not in (select val from um_objects where pid = ? and type_id = ?)");
	    		  pstmt.setBytes(3, Parent.m_Id.getBytes());
	  		      pstmt.setBytes(4, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY.getBytes()); 
	    	  }

    		  pstmt.setBytes(1, workgroupId.getBytes ());
    		  pstmt.setBytes(2, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY.getBytes());
    		  
    		  pstmt.execute ();  
	    	  
		      pstmt = con.prepareStatement("select pid from um_objects where   id = ? and   id != x'000000000000000000000000000000000000000000000000'");
		      pstmt.setBytes(1, workgroupId.getBytes ()); 
		      
		      rs = pstmt.executeQuery();
	      }

	      // build newConnectionKeys from temporory table
	      pstmt = con.prepareStatement("select parentId, id, val, is_link from TEMP.ConnectionKeys order by val asc, myid desc");

	      UM_GUID ConnectionKeyId;
	      UM_ConnectionKey newConnectionKey = null;
	      boolean replaceWithDatabaseName;
	      rs = pstmt.executeQuery();
	      
	      while ((rs != null) && (rs.next())) {
	       
	     	  ConnectionKeyId = new UM_GUID(rs.getBytes(2));
	     	  // One extra query per row, to read the flag passed to the key's constructor.
	     	  replaceWithDatabaseName = getReplaceWithDatabaseName(con, ConnectionKeyId);
	     	  
		      // The key's first GUID is the row's parentId, the object that actually holds the key
		      // (Parent or an ancestor). Parent stays the owner of the list.
		      newConnectionKey = new UM_ConnectionKey (this, new UM_GUID(rs.getBytes(1)), Parent, replaceWithDatabaseName);
		      newConnectionKey.m_Id      = ConnectionKeyId;
		      newConnectionKey.m_TypeId.setBytes (UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY.getBytes());
		      newConnectionKey.m_Value   = new UM_Value (rs.getString(3));
		      newConnectionKey.m_IsLink  = rs.getBoolean(4);
	      
		      // The filter is applied here, row by row, not in SQL. Rows it rejects stay in the
		      // temporary table but are left out of the result. Filter is passed on as given,
		      // including null.
		      if ( equalsConnectionKeyFilter(con, newConnectionKey, Filter, new UM_GUID(rs.getBytes(1)), replaceWithDatabaseName, rs.getString(3)) )
		          newConnectionKeys.addToList( newConnectionKey );
	      } // while

    return (newConnectionKeys);
    } catch (Exception Ex) {
      // Every failure, SQL or not, leaves this method as the result of ExceptionHandler with code
      // 37.
      throw ExceptionHandler(37, Ex);
    }

   } // getConnectionKeysWithCon

 //***********************************************************************
 // private:        getConnectionKeysNotAssignedWithCon()
 // PARAMETER:      Parent      a parent UM_Object, that has been retreived from the store
 // OUTPUT:         a UM_ConnectionKeys object containing the connection keys of the ancestors
 //                 of the Parent passed as parameter that the Parent itself does not have
 // NOTE:           no exception will be thrown, if no objects were found
 private UM_ConnectionKeys getConnectionKeysNotAssignedWithCon(Connection con, UM_Object Parent) throws UM_Exception
	   {
	    m_Logger.trace();

	    try {
	      UM_ConnectionKeys newConnectionKeys = new UM_ConnectionKeys(this, Parent, null);	      

	      // empty the temporary table, or create it if it does not exist yet
		  PreparedStatement pstmt = null;

		  try {
			  // Unlike getConnectionKeysWithCon, the table is kept and only emptied. It is created
			  // with explicit columns only when the delete fails with -4004; any other error is
			  // rethrown.
			  pstmt = con.prepareStatement("delete TEMP.ConnectionKeys");
			  pstmt.execute();
		  } catch ( SQLException ex ) {
			  if ( ex.getErrorCode() == -4004 ) {
				  pstmt = con.prepareStatement("create table TEMP.ConnectionKeys (parentId char(24) byte, id char(24) byte, val char(512), is_link boolean, myid int)"); 
				  pstmt.execute();
			  } else  
				  throw ex;
		  }
	      

		  // find ConKeys from the parent workgroups and groups
		  UM_GUID workgroupId = new UM_GUID();
		  // Parent's own keys are not copied, so the table ends up holding only inherited keys.
		  // The last test of the insert below keeps out values that Parent already has.
		  pstmt = con.prepareStatement("select pid from um_objects where   id = ? and   id != x'000000000000000000000000000000000000000000000000'");
		  pstmt.setBytes(1, Parent.m_Id.getBytes()); 
	      ResultSet rs = pstmt.executeQuery();
	      
	      while ((rs != null) && (rs.next())) {

	    	  workgroupId.setBytes(rs.getBytes (1));
	    	  m_Logger.debug("Search login *");
	    	  // Later inserts skip values already present, so for each value the nearest ancestor
	    	  // wins.
	    	  pstmt = con.prepareStatement("insert TEMP.ConnectionKeys (parentId, id, val, is_link, myid) select pid ParentId, id, val, true, ConnectionKeysSeq.nextval from   um_objects where    pid = ? and   type_id = ? and   val not in (select val from TEMP.ConnectionKeys) and val not in (select val from um_objects where pid = ? and type_id = ?)");

    		  pstmt.setBytes(1, workgroupId.getBytes ());
    		  pstmt.setBytes(2, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY.getBytes());
    		  pstmt.setBytes(3, Parent.m_Id.getBytes());
  		      pstmt.setBytes(4, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY.getBytes()); 

    		  pstmt.execute ();  
	    	  
		      pstmt = con.prepareStatement("select pid from um_objects where   id = ? and   id != x'000000000000000000000000000000000000000000000000'");
		      pstmt.setBytes(1, workgroupId.getBytes ()); 
		      
		      rs = pstmt.executeQuery();
	      }

	      // build newConnectionKeys from temporory table
	      pstmt = con.prepareStatement("select parentId, id, val, is_link from TEMP.ConnectionKeys order by val asc, myid desc");
	      UM_GUID ConnectionKeyId;
	      UM_ConnectionKey newConnectionKey = null;
	      boolean replaceWithDatabaseName;
	      rs = pstmt.executeQuery();
	      
	      while ((rs != null) && (rs.next())) {

	     	ConnectionKeyId = new UM_GUID(rs.getBytes(2));
	     	replaceWithDatabaseName = getReplaceWithDatabaseName(con, ConnectionKeyId);
	     	  
		     newConnectionKey = new UM_ConnectionKey (this, new UM_GUID(rs.getBytes(1)), Parent, replaceWithDatabaseName);
		     newConnectionKey.m_Id      = ConnectionKeyId;
		     newConnectionKey.m_TypeId.setBytes (UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY.getBytes());
		     newConnectionKey.m_Value   = new UM_Value (rs.getString(3));
		     newConnectionKey.m_IsLink  = rs.getBoolean(4);
	      	     
	         // No filter here: every inherited key is added.
	         newConnectionKeys.addToList( newConnectionKey );
	      }

	    return (newConnectionKeys);
	    } catch (Exception Ex) {
	      throw ExceptionHandler(37, Ex);
	    }

	   } // getConnectionKeysNotAssignedWithCon


  //***********************************************************************
  // public:         refreshLandscapes()
  // PARAMETER:      UM_Landscapes containing a Filter
  // refreshes the list of landscapes belonging to the Parent of the list
  // OUTPUT:         a filled list of  UM_Landscape
  public void refreshLandscapes(UM_Landscapes newLandscapes) throws UM_Exception
    {
     m_Logger.trace();

     Connection con=null;
     try {
    	 // If getConnectionUM throws, the finally block calls putConnectionUM with con still null.
    	 con = getConnectionUM();
      // Init. the landscape list
      newLandscapes.clearList();
      // Query the Landscapes and add them to the landscape list
      ResultSet rs = getFirstChild(con, newLandscapes.getParent().m_Id, UM_ObjectType.TYPE_ID_UM_LANDSCAPE, newLandscapes.getFilter());
      // The list was cleared before the query, so on failure it is empty or holds the children
      // read so far. The loop stops at the first null from getNextChild. Each child is cast to
      // UM_Landscape, so a child of another class fails with ClassCastException, which is wrapped
      // by ExceptionHandler.
      UM_Landscape newObject = (UM_Landscape)getNextChild(con,rs);
      while (newObject != null) {
        newLandscapes.addToList(newObject);
        newObject = (UM_Landscape)getNextChild(con,rs);
      }
      // The commit ends the read transaction before the connection is handed back.
      con.commit();
     } catch (Exception Ex) {
      throw ExceptionHandler(Ex);
    } finally {
    	putConnectionUM(con);
    }
  } // refreshLandscapes


  //***********************************************************************
  // public:         refreshServers()
  // PARAMETER:      UM_Servers containing a Filter
  // refreshes the list of servers belonging to the Parent of the list
  // OUTPUT:         a filled list of  UM_Server
  public void refreshServers(UM_Servers newServers) throws UM_Exception
    {
     m_Logger.trace();
     Connection con=null;
     try {
    	 con = getConnectionUM();
      // Init. the server list
      newServers.clearList();
      // Query the Servers and add them to the server list
      ResultSet rs = getFirstChild(con, newServers.getParent().m_Id, UM_ObjectType.TYPE_ID_UM_SERVER, newServers.getFilter());
      // Same pattern as refreshLandscapes: each child is cast to UM_Server.
      UM_Server newObject = (UM_Server)getNextChild(con,rs);
      while (newObject != null) {
        newServers.addToList(newObject);
        newObject = (UM_Server)getNextChild(con,rs);
      }
      con.commit();
     } catch (Exception Ex) {
      throw ExceptionHandler(Ex);
    } finally {
    	putConnectionUM(con);
    }
  } // refreshServers


  //***********************************************************************
  // public:         refreshConnectionKeys()
  // PARAMETER:      UM_ConnectionKeys containing a Filter
  // refreshes the list of Connection Keys belonging to the Parent of the list
  // OUTPUT:         a filled list of UM_ConnectionKey
  public void refreshConnectionKeys(UM_ConnectionKeys            newConnectionKeys) throws UM_Exception
     {
      m_Logger.trace();
      Connection con=null;
      try {
    	  con = getConnectionUM();
    	  // Init. the Connection Key list
        newConnectionKeys.clearList();
        // Query the Connection keys and add them to the Connection Key list
        ResultSet rs = getFirstChild(con, newConnectionKeys.getParent().m_Id, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY, newConnectionKeys.getFilter());
        // Same pattern as refreshLandscapes: each child is cast to UM_ConnectionKey.
        UM_ConnectionKey newObject = (UM_ConnectionKey)getNextChild(con,rs);
        while (newObject != null) {
        	newConnectionKeys.addToList(newObject);
          newObject = (UM_ConnectionKey)getNextChild(con,rs);
        }
        con.commit();
      } catch (Exception Ex) {
       throw ExceptionHandler(Ex);
      } finally {
      	putConnectionUM(con);
      }   
    } // refreshConnectionKeys


  //***********************************************************************
  // public:         refreshDatabases()
  // PARAMETER:      UM_Databases containing a Filter
  // refreshes the list of Databases belonging to the Parent of the list
  // OUTPUT:         a filled list of UM_DatabaseCommon
  public void refreshDatabases(UM_Databases newDatabases) throws UM_Exception
    {
     m_Logger.trace();
     Connection con=null;
     try {
    	 con = getConnectionUM();
      // Init. the Database list
      newDatabases.clearList();
      // Query the Databases and add them to the Database list
      ResultSet rs = getFirstChild(con, newDatabases.getParent().m_Id, UM_ObjectType.TYPE_ID_UM_DATABASE_MAXDB, newDatabases.getFilter());
      // Only children of type TYPE_ID_UM_DATABASE_MAXDB are read, each handled as
      // UM_DatabaseCommon.
      UM_DatabaseCommon newObject = (UM_DatabaseCommon)getNextChild(con,rs);
      while (newObject != null) {
        newDatabases.addToList(newObject);
        newObject = (UM_DatabaseCommon)getNextChild(con,rs);
      }      
      con.commit();
     } catch (Exception Ex) {
      throw ExceptionHandler(Ex);
    } finally {
    	putConnectionUM(con);
     }   
  } // refreshDatabases


  //***********************************************************************
  // public:         setRepository()
  // PARAMETER:      Parent      a UM_Object
  // OUTPUT:         UM_Repository, if it could be created
  public UM_Repository setRepository(UM_Object Parent) throws UM_Exception {
    m_Logger.trace();
    Connection con=null;
    UM_Repository newRepository;
    UM_GUID newRepositoryId;

    try {
    	con = getConnectionUM();
      // Get a valid internal ID and insert new object
      newRepositoryId   = setProperty(con, Parent.m_Id, UM_ObjectType.TYPE_ID_UM_REPOSITORY, new UM_Value("Repository"));
      // The object is built in memory from the id that setProperty returned, with the same value
      // "Repository" that was stored and m_User as owner. The commit comes only after both steps
      // succeed.
      newRepository     = new UM_Repository (this, this.m_User.m_Id, Parent.m_Id, newRepositoryId, new UM_Value("Repository"), UM_RepositoryType.REPOSITORY(), false);
     con.commit();    
    } catch (Exception Ex) {
     throw ExceptionHandler(Ex);
   } finally {
   	putConnectionUM(con);
   } 
    // Reached only without an exception, so newRepository is always assigned here.
    return (newRepository);
  } // setRepository


  //***********************************************************************
  // public:         setRepositoryMy()
  // PARAMETER:      Parent      a UM_Object
  // OUTPUT:         the inserted UM_RepositoryMy
  public UM_RepositoryMy setRepositoryMy(UM_Object Parent) throws UM_Exception {
     m_Logger.trace();

    Connection con=null;
    UM_RepositoryMy newRepositoryMy;
    UM_GUID newRepositoryMyId;

    try {
    	con = getConnectionUM();
      // Get a valid internal ID and insert new object
      newRepositoryMyId     = setProperty(con, Parent.m_Id, UM_ObjectType.TYPE_ID_UM_REPOSITORY_MY, new UM_Value("My repository"));
      // Built from the returned id; the value "My repository" stored above is not passed to the
      // constructor.
      newRepositoryMy       = new UM_RepositoryMy (this, this.m_User.m_Id, Parent.m_Id, newRepositoryMyId);
     con.commit();
    } catch (Exception Ex) {
     throw ExceptionHandler(Ex);
   } finally {
   	putConnectionUM(con);
   } 
    return (newRepositoryMy);
  }
  
  //***********************************************************************
  // public:         getRepository()
  // PARAMETER:      Parent      a UM_Object
  // OUTPUT:         the UM_Repository of the Parent, or null
  public UM_Repository getRepository(UM_Object Parent) throws UM_Exception {
    m_Logger.trace();
    Connection con=null;
    UM_Object  newObject;
    
    try {
    	con = getConnectionUM();
    	
      ResultSet rs = getFirstChild(con, Parent.m_Id, UM_ObjectType.TYPE_ID_UM_REPOSITORY, null);
      // Only the first child of the repository type is taken; any further ones are ignored.
      newObject = getNextChild(con, rs);
      con.commit();    
   } catch (Exception Ex) {
     throw ExceptionHandler(Ex);
   } finally {
   	putConnectionUM(con);
   }
   
   // null when Parent has no repository child.
   if (newObject == null) return null; 
      return (UM_Repository)newObject;

  } // getRepository

  //***********************************************************************
  // public:         getRepositoryMy()
  // PARAMETER:      Parent      a UM_Object
  // OUTPUT:         the UM_RepositoryMy of the Parent, or null
  public UM_RepositoryMy getRepositoryMy(UM_Object Parent) throws UM_Exception {
    m_Logger.trace();
    Connection con=null;
    UM_Object  newObject;
    
    try {
    	con = getConnectionUM();
    	
      newObject = getRepositoryMy(con, Parent);
      con.commit();    
   } catch (Exception Ex) {
     throw ExceptionHandler(Ex);
   } finally {
   	putConnectionUM(con);
   } 
   if (newObject == null) return null; 
      return (UM_RepositoryMy)newObject;
  } // getRepositoryMy

  
  //***********************************************************************
  // private:         getRepositoryMy()
  // PARAMETER:      Parent      a UM_Object
  // DESCRIPTION: select from UM_OBJECTS where pid = ? and type_id = ?
  //***********************************************************************  
  private UM_RepositoryMy getRepositoryMy(Connection con, UM_Object Parent) throws UM_Exception {
     m_Logger.trace();
	  
      // Uses the caller's connection and does not commit; the public getRepositoryMy does that.
      ResultSet rs = getFirstChild(con, Parent.m_Id, UM_ObjectType.TYPE_ID_UM_REPOSITORY_MY, null);
      UM_Object newObject = getNextChild(con, rs);
      if (newObject != null) return (UM_RepositoryMy)newObject;
      return null;
  }
  
  
 //***********************************************************************
 // public:         getRepositoryLocations()
 // PARAMETER:      Parent      a UM_Object, that has been retreived from the store
 // PARAMETER:      Filter      filter
 // OUTPUT:         a UM_RepositoryLocations object containing all objects that have the Parent passed
 //                 as parameter and that have as child with something as given with filter
 // NOTE:           no exception will be thrown, if no objects were found
 public UM_RepositoryLocations getRepositoryLocations( UM_Object Parent
                                                     , UM_ValueFilter   Filter) throws UM_Exception
   {
    m_Logger.trace();

	   Connection con=null;
	    
    try {
    	con = getConnectionUM();
      // Init. return value
      UM_RepositoryLocations newRepositoryLocations = new UM_RepositoryLocations(this, Parent, Filter);      
      
      // DB locations are listed before HTTP ones, in one list and under one commit.
      getRepositoryLocationsDB(con, newRepositoryLocations, Parent, Filter);
      getRepositoryLocationsHTTP(con, newRepositoryLocations, Parent, Filter);
      
      con.commit();    
     // Pass back the repository location list
     return (newRepositoryLocations);
   } catch (Exception Ex) {
     throw ExceptionHandler(Ex);
   } finally {
   	putConnectionUM(con);
   } 
   } // getRepositoryLocations


//***********************************************************************
//public:         getRepositoryLocationsDB()
//PARAMETER:      Parent      a UM_Object, that has been retreived from the store
//PARAMETER:      Filter      filter
//OUTPUT:         a UM_RepositoryLocations object containing all objects that have the Parent passed
//                as parameter and that have as child with something as given with filter
//NOTE:           no exception will be thrown, if no objects were found
public UM_RepositoryLocations getRepositoryLocationsDB( UM_Object Parent
                                                    , UM_ValueFilter   Filter) throws UM_Exception
  {
   m_Logger.trace();

   Connection con=null;
    
   try {
	   con = getConnectionUM();
     // Init. return value
     UM_RepositoryLocations newRepositoryLocations = new UM_RepositoryLocations(this, Parent, Filter);
     
     getRepositoryLocationsDB(con, newRepositoryLocations, Parent, Filter);
     
     con.commit();    
    // Pass back the repository location list
    return (newRepositoryLocations);
  } catch (Exception Ex) {
    throw ExceptionHandler(Ex);
  } finally {
  	putConnectionUM(con);
  } 
  } // getRepositoryLocationsDB

 
  //***********************************************************************
  //public:         getRepositoryLocationsHTTP()
  //PARAMETER:      Parent      a UM_Object, that has been retreived from the store
  //PARAMETER:      Filter      filter
  //OUTPUT:         a UM_RepositoryLocations object containing all objects that have the Parent passed
  //                as parameter and that have as child with something as given with filter
  //NOTE:           no exception will be thrown, if no objects were found
  public UM_RepositoryLocations getRepositoryLocationsHTTP( UM_Object Parent
                                                         , UM_ValueFilter   Filter) throws UM_Exception
    {
     m_Logger.trace();

     Connection con=null;
	    
	    try {
	    	con = getConnectionUM();
	      // Init. return value
	      UM_RepositoryLocations newRepositoryLocations = new UM_RepositoryLocations(this, Parent, Filter);
	      
	      getRepositoryLocationsHTTP(con, newRepositoryLocations, Parent, Filter);
	      
	      con.commit();    
	     // Pass back the repository location list
	     return (newRepositoryLocations);
	   } catch (Exception Ex) {
	     throw ExceptionHandler(Ex);
	  } finally {
	  	putConnectionUM(con);
	  } 
    } // getRepositoryLocationsHTTP

  private void getRepositoryLocationsDB( Connection con
                                      , UM_RepositoryLocations newRepositoryLocations
                                      , UM_Object Parent
                                      , UM_ValueFilter   Filter) throws UM_Exception 
  {
	  m_Logger.trace();
	  
      ResultSet rs = getFirstChild(con, Parent.m_Id, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB, Filter);
      // Adds to the caller's list without clearing it first.
      UM_RepositoryLocationDB newObject = (UM_RepositoryLocationDB)getNextChild(con,rs);
      while (newObject != null) {
        newRepositoryLocations.addToList(newObject);
        newObject = (UM_RepositoryLocationDB)getNextChild(con,rs);
      }      

  }

  private void getRepositoryLocationsHTTP( Connection con
          , UM_RepositoryLocations newRepositoryLocations
          , UM_Object Parent
          , UM_ValueFilter   Filter) throws UM_Exception 
  {
	  m_Logger.trace();
	  
      ResultSet rs = getFirstChild(con, Parent.m_Id, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_HTTP, Filter);
      UM_RepositoryLocationHTTP newObject = (UM_RepositoryLocationHTTP)getNextChild(con,rs);
      while (newObject != null) {
        newRepositoryLocations.addToList(newObject);
        newObject = (UM_RepositoryLocationHTTP)getNextChild(con,rs);
      }      

  }

  // repository locations from own repository
    //***********************************************************************
    // public:         getRepositoryLocationsOwn()
    // PARAMETER:      UM_Object
    // PARAMETER:      UM_ValueFilter
    // NOTE:           no exception will be thrown, if no objects were found
    public UM_RepositoryLocations getRepositoryLocationsOwn(UM_Object Parent,UM_ValueFilter   Filter) throws UM_Exception
    {
      m_Logger.trace();   
      
      Connection con=null;
      
      try {
  	  con = getConnectionUM();
      UM_RepositoryLocations newRepositoryLocations = new UM_RepositoryLocations(this, Parent, Filter);
      
      ResultSet rs = getFirstChild(con, Parent.m_Id, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_OWN, Filter);
      // Own locations are all read as UM_RepositoryLocationDB.
      UM_RepositoryLocationDB newObject = (UM_RepositoryLocationDB)getNextChild(con,rs);
      while (newObject != null) {
        newRepositoryLocations.addToList(newObject);
        newObject = (UM_RepositoryLocationDB)getNextChild(con,rs);
      }            
      con.commit();  
     return (newRepositoryLocations);
    } catch (Exception Ex) {
     throw ExceptionHandler(Ex);
  } finally {
  	putConnectionUM(con);
  } 
    } 
  
  // repository locations from shared repository
  //***********************************************************************
  // public:         getRepositoryLocationsShared()
  // PARAMETER:      UM_Object
  // PARAMETER:      UM_ValueFilter
  // NOTE:           no exception will be thrown, if no objects were found
  public UM_RepositoryLocations getRepositoryLocationsShared(UM_Object Parent, UM_ValueFilter   Filter) throws UM_Exception
  {
    m_Logger.trace();
    
    Connection con=null;
    
    try {
  	  con = getConnectionUM();
    UM_RepositoryLocations newRepositoryLocations = new UM_RepositoryLocations(this, Parent, Filter);
    
    // Shared DB locations come first, then HTTP ones, in one list and under one commit.
    getRepositoryLocationsSharedDB(con, newRepositoryLocations, Parent, Filter);
    getRepositoryLocationsSharedHTTP(con, newRepositoryLocations, Parent, Filter);
    con.commit();    
   return (newRepositoryLocations);
  } catch (Exception Ex) {
   throw ExceptionHandler(Ex);
} finally {
	putConnectionUM(con);
} 
  }

  //***********************************************************************
  // public:         getRepositoryLocationsSharedDB()
  // PARAMETER:      UM_Object
  // PARAMETER:      UM_ValueFilter
  // NOTE:           no exception will be thrown, if no objects were found
  public UM_RepositoryLocations getRepositoryLocationsSharedDB(UM_Object Parent, UM_ValueFilter   Filter) throws UM_Exception
  {
    m_Logger.trace();    
    
    Connection con=null;
    
    try {
  	  con = getConnectionUM();
    UM_RepositoryLocations newRepositoryLocations = new UM_RepositoryLocations(this, Parent, Filter);
    
    getRepositoryLocationsSharedDB(con, newRepositoryLocations, Parent, Filter);
    
    con.commit();    
    
   return (newRepositoryLocations);
  } catch (Exception Ex) {
   throw ExceptionHandler(Ex);
} finally {
	putConnectionUM(con);
} 
  }
  
  //***********************************************************************
  // public:         getRepositoryLocationsSharedHTTP()
  // PARAMETER:      UM_Object
  // PARAMETER:      UM_ValueFilter
  // NOTE:           no exception will be thrown, if no objects were found
  public UM_RepositoryLocations getRepositoryLocationsSharedHTTP(UM_Object Parent, UM_ValueFilter   Filter) throws UM_Exception
  {
    m_Logger.trace();
    
    Connection con=null;
    
    try {
  	  con = getConnectionUM();
    UM_RepositoryLocations newRepositoryLocations = new UM_RepositoryLocations(this, Parent, Filter);
    
    getRepositoryLocationsSharedHTTP(con, newRepositoryLocations, Parent, Filter);
    
    con.commit();    
   return (newRepositoryLocations);
  } catch (Exception Ex) {
   throw ExceptionHandler(Ex);
} finally {
	putConnectionUM(con);
} 
  }
  
  private void getRepositoryLocationsSharedDB(Connection con, UM_RepositoryLocations newRepositoryLocations, UM_Object Parent, UM_ValueFilter   Filter) throws UM_Exception 
  {
    m_Logger.trace();
    
    ResultSet rs = getFirstChild(con, Parent.m_Id, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_SHARED_DB, Filter);
    // Adds to the caller's list without clearing it first.
    UM_RepositoryLocationDB newObject = (UM_RepositoryLocationDB)getNextChild(con,rs);
    while (newObject != null) {
      newRepositoryLocations.addToList(newObject);
      newObject = (UM_RepositoryLocationDB)getNextChild(con,rs);
    }
  }
  
  private void getRepositoryLocationsSharedHTTP(Connection con, UM_RepositoryLocations newRepositoryLocations, UM_Object Parent, UM_ValueFilter   Filter) throws UM_Exception 
  {
    m_Logger.trace();
    
    ResultSet rs = getFirstChild(con, Parent.m_Id, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_SHARED_HTTP, Filter);
    UM_RepositoryLocationHTTP newObject = (UM_RepositoryLocationHTTP)getNextChild(con,rs);
    while (newObject != null) {
      newRepositoryLocations.addToList(newObject);
      newObject = (UM_RepositoryLocationHTTP)getNextChild(con,rs);
    }
  }
  
  
  // deleteRepositoryLocations from own repository
  //***********************************************************************
  // public:         deleteRepositoryLocationsOwn()
  // PARAMETER:      UM_Object
  // OUTPUT:         number of RepositoryLocations, that have been deleted
  public int deleteRepositoryLocationsOwn(UM_Object Parent) throws UM_Exception
  {
    m_Logger.trace();
    
    // Deletes only children of type TYPE_ID_UM_REPOSITORY_LOCATION_OWN under Parent.
    return deleteRepositoryLocations( Parent, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_OWN, null);   
  } 

  
}
