package com.sap.sdb.tools.usermanagement;
import com.sap.sdb.tools.core.logging.SdbLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Storage of user-management data in the SYSUM tables over JDBC. Every value reaches SQL through
 * bound parameters. Filter text is passed to LIKE as it stands, so any % or _ in it act as
 * wildcards. Object types whose toBeDeleted column is set are hidden from the type lookups.
 * Methods that return a ResultSet leave it open for the caller.
 */
class UM_Storage implements IUM_Storage
{
   private UM_UserConnected m_User;

   private SdbLogger        m_Logger;

   /**
    * Fills the name and description of objectType in place and leaves its id untouched. Returns
    * false, and leaves objectType unchanged, when no live type has this id.
    */
   private boolean getObjectTypeById(Connection con, UM_GUID objectTypeId, UM_ObjectType objectType) throws UM_Exception
   {
      m_Logger.trace();

      try
      {
         boolean        rc = true;
         PreparedStatement    select = con.prepareStatement("select name, description from" //$NON-NLS-1$
                                                            + "   " + "SYSUM." + "ObjectType where" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                                            + "   id = ? and" //$NON-NLS-1$
                                                            + "   toBeDeleted is null order by name"); //$NON-NLS-1$

         select.setBytes(1, objectTypeId.getBytes());

         ResultSet      rs = select.executeQuery();

         if (rs.next())
         {
            objectType.m_Value = new UM_Value(rs.getString(1));
            objectType.m_ObjectTypeDescription = new UM_Value(rs.getString(2));
         }
         else
            rc = false;
         rs.close();

         return rc;
      }
      catch (Exception e)
      {
         throw ExceptionHandler(4, e);
      }
   }

   /**
    * Opens a cursor over live object types, sorted by name, to be read with getNextObjectType. A
    * null filter selects all live types.
    */
   private ResultSet getFirstObjectType(Connection con, UM_ValueFilter filter) throws UM_Exception
   {
      m_Logger.trace();

      try
      {
         PreparedStatement select = null;

         // The column order id, name, description must stay in step with the indexes read in
         // getNextObjectType.
         if (filter == null)
            select = con.prepareStatement("select id, name, description from" //$NON-NLS-1$
                                          + "   " + "SYSUM." + "ObjectType where" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                          + "  toBeDeleted is null order by name"); //$NON-NLS-1$
         else
         {
            select = con.prepareStatement("select id, name, description from" //$NON-NLS-1$
                                          + "   " + "SYSUM." + "ObjectType where" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                          + "   name like ? and" //$NON-NLS-1$
                                          + "   toBeDeleted is null order by name"); //$NON-NLS-1$
            select.setString(1, filter.toString());
         }

         return select.executeQuery();
      }
      catch (Exception e)
      {
         throw ExceptionHandler(29, e);
      }
   }

   /**
    * Returns false once the cursor is exhausted. Otherwise it overwrites the id, name and
    * description of the passed objectType, so a caller reusing one instance sees only the current
    * row.
    */
   private boolean getNextObjectType(ResultSet rs, UM_ObjectType objectType) throws UM_Exception
   {
      m_Logger.trace();

      try
      {
         if (!rs.next())
            return false;

         objectType.m_Id.setBytes(rs.getBytes(1));
         objectType.m_Value = new UM_Value(rs.getString(2));
         objectType.m_ObjectTypeDescription = new UM_Value(rs.getString(3));

         return true;
      }
      catch (Exception e)
      {
         throw ExceptionHandler(30, e);
      }
   }

   /**
    * Returns 1 when at least one object uses a live type whose name matches the pattern, otherwise
    * 0. The query selects the constant 1, so no other value can come back. A null filter fails on
    * filter.toString() and is reported through ExceptionHandler with code 43.
    */
   private int isObjectTypesInUse(Connection con, UM_ValueFilter filter) throws UM_Exception
   {
      m_Logger.trace();

      try
      {
         int            rc = 0;
         PreparedStatement    sql = con.prepareStatement(
         // check if type is in use in the whole system
         "select 1 from " + "SYSUM." + "Objects T1, " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
               + "SYSUM." + "ObjectType T2 " //$NON-NLS-1$ //$NON-NLS-2$
               + "  where T1.typeId = T2.id" //$NON-NLS-1$
                                                             + " and T2.name like ?" //$NON-NLS-1$
                                                             + " and t2.toBeDeleted is null"); //$NON-NLS-1$
         sql.setString(1, filter.toString());

         ResultSet      rs = sql.executeQuery();

         if (rs.next())
            rc = rs.getInt(1);

         return rc;
      }
      catch (Exception e)
      {
         throw ExceptionHandler(43, e);
      }
   }

   /**
    * Deletes every object type whose name matches the LIKE pattern in filter, together with all
    * objects of those types, and returns the number of type rows removed (not the number of
    * objects). The work runs in three steps tied together by one fresh GUID, so only rows marked
    * in this call are touched by the later steps.
    */
   private int deleteObjectTypesFromStorage(Connection con, UM_ValueFilter filter) throws UM_Exception
   {
      m_Logger.trace();

      try
      {
         int            deletedCount = 0;
         String         stmt = ""; //$NON-NLS-1$

         UM_GUID        deleteTransactionId = UM_GUID.getNew();

         // first needs to set toBeDeleted values
         stmt = "update " + "SYSUM." + "ObjectType set toBeDeleted = ? where name like ? and name not like 'UM_%'"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

         PreparedStatement    sql = con.prepareStatement(stmt);
         sql.setBytes(1, deleteTransactionId.getBytes());
         sql.setString(2, filter.toString());
         sql.execute();

         // now delete all objects from the type
         sql = con.prepareStatement("select id from " //$NON-NLS-1$
                                          + "SYSUM." + "ObjectType where toBeDeleted = ?"); //$NON-NLS-1$ //$NON-NLS-2$
         sql.setBytes(1, deleteTransactionId.getBytes());
         ResultSet      rs = sql.executeQuery();

         UM_GUID        typeId = new UM_GUID();
         // One UM_GUID instance is reused for all marked types, and setBytes overwrites it on each
         // row.
         while (rs.next())
         {
            typeId.setBytes(rs.getBytes(1));

            PreparedStatement    select = con.prepareStatement("select t1.id from" //$NON-NLS-1$
                                                               + "   " + "SYSUM." + "Objects t1 where" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                                               + "   t1.typeId = ?"); //$NON-NLS-1$
            select.setBytes(1, typeId.getBytes());
            ResultSet objectsToBeDeleted = select.executeQuery();

            UM_GUID        objectId = new UM_GUID();
            // Each object id of the marked type is handed to delete3 before the type row itself is
            // deleted in the last step.
            while (objectsToBeDeleted.next())
            {
               objectId.setBytes(objectsToBeDeleted.getBytes(1));

               delete3(con, objectId);
            }
         }

         // now we can delete type
         sql = con.prepareStatement("delete " + "SYSUM." + "ObjectType where toBeDeleted = ?"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
         sql.setBytes(1, deleteTransactionId.getBytes());
         sql.execute();

         // The update count of the final delete is the number of type rows removed. When the
         // pattern matches nothing it is 0.
         deletedCount = sql.getUpdateCount();

         return deletedCount;
      }
      catch (Exception e)
      {
         throw ExceptionHandler(31, e);
      }
   }

   /**
    * True when some object reachable from the connected user through um_relations has the given
    * live object type. The recursive part starts at the user's id (parameter 1) and follows id to
    * refId, level by level.
    */
   private boolean isObjectTypeUsedByUser(Connection con, UM_GUID objectTypeId) throws UM_Exception
   {
      m_Logger.trace();

      try
      {
         boolean        rc = false;
         PreparedStatement    select = con.prepareStatement(
         // look up object type usage recursively
         "DECLARE C CURSOR FOR WITH RECURSIVE Tree(treeuser) AS (" //$NON-NLS-1$
               + "     SELECT distinct refId" //$NON-NLS-1$
               + "    FROM um_relations" //$NON-NLS-1$
               + "    WHERE" //$NON-NLS-1$
               + "       id = ? " //$NON-NLS-1$
               + "UNION ALL" //$NON-NLS-1$
               + "    SELECT refId" //$NON-NLS-1$
               + "    FROM um_relations, Tree" //$NON-NLS-1$
               + "    WHERE id = treeuser" //$NON-NLS-1$
               + " ) " //$NON-NLS-1$
               + "select distinct 1 from" //$NON-NLS-1$
               + "   Tree, " + "SYSUM." + "Objects t2, " + "SYSUM." + "ObjectType t3 where" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
               + "   treeuser = t2.id and" //$NON-NLS-1$
               + "   t3.id = ? and" //$NON-NLS-1$
               + "   t2.typeId = t3.id and" //$NON-NLS-1$
               + "   t3.toBeDeleted is null"); //$NON-NLS-1$

         // The parameter order must match the query text: the user id goes into the recursion
         // seed, and the type id goes into the outer filter.
         select.setBytes(1, m_User.getId().getBytes());
         select.setBytes(2, objectTypeId.getBytes());

         ResultSet      rs = select.executeQuery();

         if (rs.next())
            return true;
         rs.close();

         // Only reached when the query returned no row, so the result here is always false.
         return rc;
      }
      catch (Exception e)
      {
         // Code 4 is shared with getObjectTypeById and the other overload, so the code alone does
         // not identify the failing query.
         throw ExceptionHandler(4, e);
      }
   }

   /**
    * Same recursive lookup as the overload above, but it matches the type by exact name (=, not
    * LIKE) instead of by id.
    */
   private boolean isObjectTypeUsedByUser(Connection con, UM_Value objectTypeName) throws UM_Exception
   {
      m_Logger.trace();

      try
      {
         boolean        rc = false;
         PreparedStatement    select = con.prepareStatement(
         // look up object type usage recursively
         "DECLARE C CURSOR FOR WITH RECURSIVE Tree(treeuser) AS (" //$NON-NLS-1$
               + "     SELECT distinct refId" //$NON-NLS-1$
               + "    FROM um_relations" //$NON-NLS-1$
               + "    WHERE" //$NON-NLS-1$
               + "       id = ? " //$NON-NLS-1$
               + "UNION ALL" //$NON-NLS-1$
               + "    SELECT refId" //$NON-NLS-1$
               + "    FROM um_relations, Tree" //$NON-NLS-1$
               + "    WHERE id = treeuser" //$NON-NLS-1$
               + " ) " //$NON-NLS-1$
               + "select distinct 1 from" //$NON-NLS-1$
               + "   Tree, " + "SYSUM." + "Objects t2, " + "SYSUM." + "ObjectType t3 where" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
               + "   treeuser = t2.id and" //$NON-NLS-1$
               + "   t3.name = ? and" //$NON-NLS-1$
               + "   t2.typeId = t3.id and" //$NON-NLS-1$
               + "   t3.toBeDeleted is null"); //$NON-NLS-1$

         select.setBytes(1, m_User.getId().getBytes());
         select.setString(2, objectTypeName.toString());

         ResultSet      rs = select.executeQuery();

         if (rs.next())
            return true;
         rs.close();

         return rc;
      }
      catch (Exception e)
      {
         throw ExceptionHandler(4, e);
      }
   }

   /**
    * Collects all children of parent, optionally limited to typeId and filtered by value, into a
    * UM_Objects bound to this storage. getNextChild returning null ends the loop.
    */
   private UM_Objects getObjectsByTypeId(Connection con, UM_Object parent, UM_GUID typeId, UM_ValueFilter filter) throws UM_Exception
   {
      m_Logger.trace();

      try
      {
         UM_Objects     objects = new UM_Objects(this, parent, filter);
         ResultSet      rs = getFirstChild(con, parent.getId(), typeId, filter);

         UM_Object      newObject = getNextChild(con, rs);
         while (newObject != null)
         {
            objects.addToList(newObject);
            newObject = getNextChild(con, rs);
         }

         return objects;
      }
      catch (Exception e)
      {
         // Rethrown without a code, unlike the other methods.
         throw ExceptionHandler(e);
      }
   }

   /**
    * Children of parentId limited to a fixed set of four type ids, sorted by val. A null filter
    * returns all of them. A filter that is not case-sensitive compares UPPER on both sides.
    */
   private ResultSet getDatabasesAllTypes(Connection con, UM_GUID parentId, UM_ValueFilter filter) throws UM_Exception
   {
      m_Logger.trace();

      try
      {
         PreparedStatement    select = null;

         m_Logger.debug("Type id is given"); //$NON-NLS-1$
         if (filter == null)
         {
            m_Logger.debug("No filter is given"); //$NON-NLS-1$
            select = con.prepareStatement("select ownerId, pid, id, typeId," //$NON-NLS-1$
                  + " val, isLink, integrityType from" //$NON-NLS-1$
                  + "   " + "SYSUM." + "Objects where" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                  + "   pid = ? and" //$NON-NLS-1$
                  + "   typeId in (x'000000000000000000000000000000000000000000000006', x'000000000000000000000000000000000000000000000021', x'000000000000000000000000000000000000000000000022', x'000000000000000000000000000000000000000000000023')" //$NON-NLS-1$
                  + " order by val"); //$NON-NLS-1$
            select.setBytes(1, parentId.getBytes());
         }
         else
         {
            m_Logger.debug("Filter is given"); //$NON-NLS-1$
            if (filter.isCaseSensitive())
               select = con.prepareStatement("select ownerId, pid, id, typeId," //$NON-NLS-1$
                     + " val, isLink, integrityType from" //$NON-NLS-1$
                     + "   " + "SYSUM." + "Objects where" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                     + "   pid = ? and" //$NON-NLS-1$
                     + "   typeId in (x'000000000000000000000000000000000000000000000006', x'000000000000000000000000000000000000000000000021', x'000000000000000000000000000000000000000000000022', x'000000000000000000000000000000000000000000000023')" //$NON-NLS-1$
                     + " and" //$NON-NLS-1$
                     + "   val like ? order by val"); //$NON-NLS-1$
            else
               select = con.prepareStatement("select ownerId, pid, id, typeId," //$NON-NLS-1$
                     + " val, isLink, integrityType from" //$NON-NLS-1$
                     + "   " + "SYSUM." + "Objects where" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                     + "   pid = ? and" //$NON-NLS-1$
                     + "   typeId in (x'000000000000000000000000000000000000000000000006', x'000000000000000000000000000000000000000000000021', x'000000000000000000000000000000000000000000000022', x'000000000000000000000000000000000000000000000023')" //$NON-NLS-1$
                     + " and" //$NON-NLS-1$
                     + "   UPPER(val) like UPPER(?) order by val"); //$NON-NLS-1$
            select.setBytes(1, parentId.getBytes());
            select.setString(2, filter.toString());
         }
         if (m_Logger.isDebug())
         {
            m_Logger.debug("Parent: " + UM_Utils.toString(parentId));//$NON-NLS-1$
            m_Logger.debug("Filter: " + UM_Utils.toString(filter));//$NON-NLS-1$
         }
         return select.executeQuery();
      }
      catch (Exception e)
      {
         throw ExceptionHandler(21, e);
      }
   }

   /**
    * Opens a cursor over the children of parentId, sorted by val, to be read with getNextChild. A
    * null typeId means any type, and a null filter means any value. Every branch selects the same
    * seven columns in the same order so that one reader handles all of them.
    */
   private ResultSet getFirstChild(Connection con, UM_GUID parentId, UM_GUID typeId, UM_ValueFilter filter) throws UM_Exception
   {
      m_Logger.trace();

      try
      {
         PreparedStatement    select = null;

         if (typeId == null)
         {
            m_Logger.debug("No type id is given"); //$NON-NLS-1$
            if (filter == null)
            {
               m_Logger.debug("No filter is given"); //$NON-NLS-1$
               select = con.prepareStatement("select ownerId, pid, id, typeId," //$NON-NLS-1$
                     + " val, isLink, integrityType from" //$NON-NLS-1$
                     + "   " + "SYSUM." + "Objects where" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                     + "   pid = ?" //$NON-NLS-1$
                     + " order by val"); //$NON-NLS-1$
               select.setBytes(1, parentId.getBytes());
            }
            else
            {
               m_Logger.debug("Filter is given"); //$NON-NLS-1$
               // Case-insensitive matching applies UPPER to both the column and the pattern. Both
               // branches bind the same two parameters.
               if (filter.isCaseSensitive())
                  select = con.prepareStatement("select ownerId, pid, id, typeId," //$NON-NLS-1$
                        + " val, isLink, integrityType from" //$NON-NLS-1$
                        + "   " + "SYSUM." + "Objects where" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        + "   pid = ? and" //$NON-NLS-1$
                        + "   val like ? order by val"); //$NON-NLS-1$
               else
                  select = con.prepareStatement("select ownerId, pid, id, typeId," //$NON-NLS-1$
                        + " val, isLink, integrityType from" //$NON-NLS-1$
                        + "   " + "SYSUM." + "Objects where" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        + "   pid = ? and" //$NON-NLS-1$
                        + "   UPPER(val) like UPPER(?) order by val"); //$NON-NLS-1$
               select.setBytes(1, parentId.getBytes());
               select.setString(2, filter.toString());
            }
         }
         else
         {
            m_Logger.debug("Type id is given"); //$NON-NLS-1$
            if (filter == null)
            {
               m_Logger.debug("No filter is given"); //$NON-NLS-1$
               select = con.prepareStatement("select ownerId, pid, id, typeId," //$NON-NLS-1$
                     + " val, isLink, integrityType from" //$NON-NLS-1$
                     + "   " + "SYSUM." + "Objects where" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                     + "   pid = ? and" //$NON-NLS-1$
                     + "   typeId = ? order by val"); //$NON-NLS-1$
               select.setBytes(1, parentId.getBytes());
               select.setBytes(2, typeId.getBytes());
            }
            else
            {
               m_Logger.debug("Filter is given"); //$NON-NLS-1$
               // Here the parameter order is parent, type, pattern. It must follow the
               // placeholders in the query text.
               if (filter.isCaseSensitive())
                  select = con.prepareStatement("select ownerId, pid, id, typeId," //$NON-NLS-1$
                        + " val, isLink, integrityType from" //$NON-NLS-1$
                        + "   " + "SYSUM." + "Objects where" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        + "   pid = ? and" //$NON-NLS-1$
                        + "   typeId = ? and" //$NON-NLS-1$
                        + "   val like ? order by val"); //$NON-NLS-1$
               else
                  select = con.prepareStatement("select ownerId, pid, id, typeId," //$NON-NLS-1$
                        + " val, isLink, integrityType from" //$NON-NLS-1$
                        + "   " + "SYSUM." + "Objects where" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        + "   pid = ? and" //$NON-NLS-1$
                        + "   typeId = ? and" //$NON-NLS-1$
                        + "   UPPER(val) like UPPER(?) order by val"); //$NON-NLS-1$
               select.setBytes(1, parentId.getBytes());
               select.setBytes(2, typeId.getBytes());
               select.setString(3, filter.toString());
            }
         }
         if (m_Logger.isDebug())
         {
            m_Logger.debug("Parent: " + UM_Utils.toString(parentId));//$NON-NLS-1$
            m_Logger.debug("Filter: " + UM_Utils.toString(filter));//$NON-NLS-1$
            m_Logger.debug("Type: " + UM_Utils.toString(typeId));//$NON-NLS-1$
            m_Logger.debug("Case Sensitive: "//$NON-NLS-1$
                  + ((filter != null) ? (filter.isCaseSensitive() ? "true" : "false") : "no filter"));//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
         }
         return select.executeQuery();
      }
      catch (Exception e)
      {
         throw ExceptionHandler(21, e);
      }
   }

   /**
    * Objects of typeId that are linked to principalId through the Principal table and whose ACL
    * holds one fixed aceId. typeId must not be null. The filter is applied with plain LIKE
    * whatever isCaseSensitive says, and the result has no ORDER BY.
    */
   private ResultSet getFirstSharedChild(Connection con, UM_GUID principalId, UM_GUID typeId, UM_ValueFilter filter) throws UM_Exception
   {
      m_Logger.trace();

      try
      {
         PreparedStatement        select = null;

         if (filter == null)
         {
            select = con.prepareStatement("select T1.ownerId, T1.pid, T1.id, T1.typeId," //$NON-NLS-1$
                  + " T1.val, T1.isLink, T1.integrityType from " + "SYSUM." + "Objects T1," //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                  + " " + "SYSUM." + "Principal T2, " + "SYSUM." + "ACL T3" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                  + " where" //$NON-NLS-1$
                  + "   T2.principalId = ? and" //$NON-NLS-1$
                  + "   T1.typeId = ? and" //$NON-NLS-1$
                  + "   T1.id = T2.objectId and" //$NON-NLS-1$
                  + "   T2.aclId = T3.aclId and" //$NON-NLS-1$
                  + "   T3.aceId = x'000000000000000000000000000000000000000000000003'"); //$NON-NLS-1$
            select.setBytes(1, principalId.getBytes());
            select.setBytes(2, typeId.getBytes());
         }
         else
         {
            select = con.prepareStatement("select T1.ownerId, T1.pid, T1.id, T1.typeId," //$NON-NLS-1$
                  + " T1.val, T1.isLink, T1.integrityType from " + "SYSUM." + "Objects T1," //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                  + " " + "SYSUM." + "Principal T2, " + "SYSUM." + "ACL T3" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                  + " where" //$NON-NLS-1$
                  + "   T2.principalId = ? and" //$NON-NLS-1$
                  + "   T1.typeId = ? and" //$NON-NLS-1$
                  + "   T1.val like ? and" //$NON-NLS-1$
                  + "   T1.id = T2.objectId and" //$NON-NLS-1$
                  + "   T2.aclId = T3.aclId and" //$NON-NLS-1$
                  + "   T3.aceId = x'000000000000000000000000000000000000000000000003'"); //$NON-NLS-1$

            select.setBytes(1, principalId.getBytes());
            select.setBytes(2, typeId.getBytes());
            select.setString(3, filter.toString());
         }

         return select.executeQuery();
      }
      catch (Exception e)
      {
         throw ExceptionHandler(21, e);
      }
   }

   /**
    * Reads BasicPermission rows by name pattern. The filter is required here: a null filter fails
    * on toString and is reported with code 48.
    */
   private ResultSet getACEs(Connection con, UM_ValueFilter filter) throws UM_Exception
   {
      m_Logger.trace();

      try
      {
         PreparedStatement    select = null;

         select = con.prepareStatement("select id, name, description from " + "SYSUM." + "BasicPermission where name like ? order by name"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
         select.setString(1, filter.toString());

         return select.executeQuery();
      }
      catch (Exception e)
      {
         throw ExceptionHandler(48, e);
      }
   }

   /**
    * All permissions sorted by name, or only those whose name matches the filter.
    */
   private ResultSet getPermissions(Connection con, UM_ValueFilter filter) throws UM_Exception
   {
      m_Logger.trace();

      try
      {
         PreparedStatement                        select = null;

         if (filter == null)
            select = con.prepareStatement("select permissionId, name, description from " + "SYSUM." + "Permission order by name"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
         else
         {
            select = con.prepareStatement("select permissionId, name, description from " + "SYSUM." + "Permission where name like ? order by name"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            select.setString(1, filter.toString());
         }

         return select.executeQuery();
      }
      catch (Exception e)
      {
         throw ExceptionHandler(11, e);
      }
   }

   /**
    * Permissions attached to roleId through Role_permission_rel, sorted by permission name.
    */
   private ResultSet getRolePermissions(Connection con, UM_GUID roleId) throws UM_Exception
   {
      m_Logger.trace();

      try
      {
         PreparedStatement    select = null;

         select = con.prepareStatement("select T1.permissionId, T1.name, T1.description from " + "SYSUM." + "Permission T1, " + "SYSUM." + "Role_permission_rel T2 where T2.roleId = ? and T2.permissionId = T1.permissionId order by T1.name"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
         select.setBytes(1, roleId.getBytes());

         return select.executeQuery();
      }
      catch (Exception e)
      {
         throw ExceptionHandler(61, e);
      }
   }

   /**
    * Users linked to roleId, as (id, val) rows sorted by val.
    */
   private ResultSet getUsersUsingRole(Connection con, UM_GUID roleId) throws UM_Exception
   {
      m_Logger.trace();

      try
      {
         PreparedStatement    select = null;

         select = con.prepareStatement("select id, val from " + "SYSUM." + "User_Role_Rel, " + "SYSUM." + "Objects where roleId = ? and userId = id order by val"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

         select.setBytes(1, roleId.getBytes());

         return select.executeQuery();
      }
      catch (Exception e)
      {
         m_Logger.debug("Select users using following role failed: x'" + roleId + "'"); //$NON-NLS-1$ //$NON-NLS-2$
         throw ExceptionHandler(74, e);
      }
   }

   /**
    * Usergroups linked to roleId, as (id, val) rows sorted by val.
    */
   private ResultSet getUsergroupsUsingRole(Connection con, UM_GUID roleId) throws UM_Exception
   {
      m_Logger.trace();

      try
      {
         PreparedStatement    select = null;

         select = con.prepareStatement("select id, val from " + "SYSUM." + "Usergroup_Role_Rel, " + "SYSUM." + "Objects where roleId = ? and usergroupId = id order by val"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

         select.setBytes(1, roleId.getBytes());

         return select.executeQuery();
      }
      catch (Exception e)
      {
         m_Logger.debug("Select usergroups using following role failed: x'" + roleId + "'"); //$NON-NLS-1$ //$NON-NLS-2$
         throw ExceptionHandler(86, e);
      }
   }

   private ResultSet getUsersUsingPermission(Connection con, UM_GUID permissionId) throws UM_Exception
   {
      m_Logger.trace();

      try
      {
         PreparedStatement    select = null;

         // Users holding the permission directly, plus users holding it through a role. UNION
         // drops duplicate (id, val) pairs, so a user with both kinds of grant is listed once.
         // "order by 2" sorts by val.
         select = con.prepareStatement("select id, val from " //$NON-NLS-1$
               + "SYSUM." + "User_Permission_Rel, " + "SYSUM." + "Objects" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
               + " where permissionId = ?" //$NON-NLS-1$
               + " and userId = id" //$NON-NLS-1$
               + " union" //$NON-NLS-1$
               + " select id, val from " //$NON-NLS-1$
               + "SYSUM." + "Role_permission_rel T1, " //$NON-NLS-1$ //$NON-NLS-2$
               + "SYSUM." + "Role T2, " //$NON-NLS-1$ //$NON-NLS-2$
               + "SYSUM." + "User_Role_Rel T3, " //$NON-NLS-1$ //$NON-NLS-2$
               + "SYSUM." + "Objects T4" //$NON-NLS-1$ //$NON-NLS-2$
               + " where T1.permissionId = ?" //$NON-NLS-1$
               + " and T1.roleId = T2.roleId" //$NON-NLS-1$
               + " and T2.roleId = T3.roleId" //$NON-NLS-1$
               + " and T3.userId = T4.id order by 2"); //$NON-NLS-1$

         // The permission id is bound twice because each half of the UNION has its own
         // placeholder.
         select.setBytes(1, permissionId.getBytes());
         select.setBytes(2, permissionId.getBytes());

         return select.executeQuery();
      }
      catch (Exception e)
      {
         m_Logger.debug("Select users using following permission failed: x'" + permissionId + "'"); //$NON-NLS-1$ //$NON-NLS-2$
         throw ExceptionHandler(75, e);
      }
   }

   private ResultSet getUsergroupsUsingPermission(Connection con, UM_GUID permissionId) throws UM_Exception
   {
      m_Logger.trace();

      try
      {
         PreparedStatement    select = null;

         // Usergroup counterpart of getUsersUsingPermission. Direct grants and role grants are
         // merged without duplicates and sorted by val.
         select = con.prepareStatement("select id, val from " //$NON-NLS-1$
               + "SYSUM." + "Usergroup_Permission_Rel, " + "SYSUM." + "Objects" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
               + " where permissionId = ?" //$NON-NLS-1$
               + " and usergroupId = id" //$NON-NLS-1$
               + " union" //$NON-NLS-1$
               + " select id, val from " //$NON-NLS-1$
               + "SYSUM." + "Role_permission_rel T1, " //$NON-NLS-1$ //$NON-NLS-2$
               + "SYSUM." + "Role T2, " //$NON-NLS-1$ //$NON-NLS-2$
               + "SYSUM." + "Usergroup_Role_Rel T3, " //$NON-NLS-1$ //$NON-NLS-2$
               + "SYSUM." + "Objects T4" //$NON-NLS-1$ //$NON-NLS-2$
               + " where T1.permissionId = ?" //$NON-NLS-1$
               + " and T1.roleId = T2.roleId" //$NON-NLS-1$
               + " and T2.roleId = T3.roleId" //$NON-NLS-1$
               + " and T3.usergroupId = T4.id order by 2"); //$NON-NLS-1$

         select.setBytes(1, permissionId.getBytes());
         select.setBytes(2, permissionId.getBytes());

         return select.executeQuery();
      }
      catch (Exception e)
      {
         m_Logger.debug("Select usergroups using following permission failed: x'" + permissionId + "'"); //$NON-NLS-1$ //$NON-NLS-2$
         throw ExceptionHandler(87, e);
      }
   }

   /**
    * Roles that contain permissionId, sorted by role name.
    */
   private ResultSet getRolesUsingPermission(Connection con, UM_GUID permissionId) throws UM_Exception
   {
      m_Logger.trace();

      try
      {
         PreparedStatement    select = null;

         select = con.prepareStatement("select T2.roleId, T2.name, T2.description from " + "SYSUM." + "Role_permission_rel T1, " + "SYSUM." + "Role T2 where T1.permissionId = ? and T1.roleId = T2.roleId order by T2.name"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
         select.setBytes(1, permissionId.getBytes());

         return select.executeQuery();
      }
      catch (Exception e)
      {
         m_Logger.debug("Select roles using following permission failed: x'" + permissionId + "'"); //$NON-NLS-1$ //$NON-NLS-2$
         throw ExceptionHandler(76, e);
      }
   }

   /**
    * All roles sorted by name, or only those whose name matches the filter.
    */
   private ResultSet getRoles(Connection con, UM_ValueFilter filter) throws UM_Exception
   {
      m_Logger.trace();

      try
      {
         PreparedStatement    select = null;

         if (filter == null)
            select = con.prepareStatement("select roleId, name, description from " + "SYSUM." + "Role order by name"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
         else
         {
            select = con.prepareStatement("select roleId, name, description from " + "SYSUM." + "Role where name like ? order by name"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            select.setString(1, filter.toString());
         }

         return select.executeQuery();
      }
      catch (Exception e)
      {
         throw ExceptionHandler(59, e);
      }
   }

   /**
    * Reads a single object by id through getNextChild. When no row matches, getNextChild yields
    * null, which is how getObjectsByTypeId detects the end, so an unknown id gives null.
    */
   private UM_Object getObjectById(Connection con, UM_GUID id) throws UM_Exception
   {
      m_Logger.trace();

      try
      {
         PreparedStatement select = null;

         select = con.prepareStatement("select ownerId, pid, id, typeId," //$NON-NLS-1$
                                                            + " val, isLink, integrityType from" //$NON-NLS-1$
                                                            + "   " + "SYSUM." + "Objects where" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                                            + "   id = ? and id != x'000000000000000000000000000000000000000000000000'"); //$NON-NLS-1$
         select.setBytes(1, id.getBytes());

         ResultSet      rs = select.executeQuery();

         return getNextChild(con, rs);
      }
      catch (Exception e)
      {
         throw ExceptionHandler(88, e);
      }
   }

   /**
    * Permissions granted directly to userId; grants through roles are not included. "order by 2"
    * sorts by name.
    */
   private ResultSet getUserPermissions(Connection con, UM_GUID userId) throws UM_Exception
   {
      m_Logger.trace();

      try
      {
         PreparedStatement select = null;

         select = con.prepareStatement("select T1.permissionId, T1.name, T1.description from " //$NON-NLS-1$
                                                            + "SYSUM." + "Permission T1, " //$NON-NLS-1$ //$NON-NLS-2$
                                                            + "SYSUM." + "User_Permission_Rel T2" //$NON-NLS-1$ //$NON-NLS-2$
                                                            + " where T2.userId = ? and T2.permissionId = T1.permissionId" //$NON-NLS-1$
                                                            + " order by 2"); //$NON-NLS-1$
         select.setBytes(1, userId.getBytes());

         return select.executeQuery();
      }
      catch (Exception e)
      {
         throw ExceptionHandler(55, e);
      }
   }

   /**
    * Permissions granted directly to usergroupId, sorted by name. Grants through roles are not
    * included.
    */
   private ResultSet getUsergroupPermissions(Connection con, UM_GUID usergroupId) throws UM_Exception
   {
      m_Logger.trace();

      try
      {
         PreparedStatement select = null;

         select = con.prepareStatement("select T1.permissionId, T1.name, T1.description from " //$NON-NLS-1$
                                                            + "SYSUM." + "Permission T1, " //$NON-NLS-1$ //$NON-NLS-2$
                                                            + "SYSUM." + "Usergroup_Permission_Rel T2" //$NON-NLS-1$ //$NON-NLS-2$
                                                            + " where T2.usergroupId = ? and T2.permissionId = T1.permissionId" //$NON-NLS-1$
                                                            + " order by 2"); //$NON-NLS-1$
         select.setBytes(1, usergroupId.getBytes());

         return select.executeQuery();
      }
      catch (Exception e)
      {
         throw ExceptionHandler(84, e);
      }
   }

   private ResultSet getUserAllPermissions(Connection con, UM_GUID userId) throws UM_Exception
   {
      m_Logger.trace();

      try
      {
         PreparedStatement select = null;

         // The fourth column tells where a row comes from: 0 means granted directly, 1 means
         // granted through a role. The fifth column is '' for direct grants and the role's name
         // otherwise. UNION removes only whole duplicate rows. A permission granted both directly
         // and through a role therefore appears twice, and one granted through two roles appears
         // once per role.
         select = con.prepareStatement("select T1.permissionId, T1.name, T1.description, 0, '' as ROLE_NAME from " //$NON-NLS-1$
                                                            + "SYSUM." + "Permission T1, " //$NON-NLS-1$ //$NON-NLS-2$
                                                            + "SYSUM." + "User_Permission_Rel T2" //$NON-NLS-1$ //$NON-NLS-2$
                                                            + " where T2.userId = ? and T2.permissionId = T1.permissionId" //$NON-NLS-1$
                                                            + " union" //$NON-NLS-1$
                                                            + " select T1.permissionId, \t"//$NON-NLS-1$
                                                            + " T1.name, \t" //$NON-NLS-1$
                                                            + " T1.description, \t" //$NON-NLS-1$
                                                            + " 1, " //$NON-NLS-1$
                                                            + "    T4.name from " //$NON-NLS-1$
                                                            + "SYSUM." + "Permission T1, \t " //$NON-NLS-1$ //$NON-NLS-2$
                                                            + "SYSUM." + "Role_permission_rel T2, \t " //$NON-NLS-1$ //$NON-NLS-2$
                                                            + "SYSUM." + "User_Role_Rel T3, " //$NON-NLS-1$ //$NON-NLS-2$
                                                            + "    " + "SYSUM." + "Role T4" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                                            + " where T3.userId = ? and T2.permissionId = T1.permissionId " //$NON-NLS-1$
                                                            + " and T2.roleId = T3.roleId and T3.roleId = T4.roleId" //$NON-NLS-1$
                                                            + " order by 2"); //$NON-NLS-1$

         // The same user id is bound twice, once for each half of the UNION.
         select.setBytes(1, userId.getBytes());
         select.setBytes(2, userId.getBytes());

         return select.executeQuery();
      }
      catch (Exception e)
      {
         throw ExceptionHandler(78, e);
      }
   }

   private ResultSet getUsergroupAllPermissions(Connection con, UM_GUID usergroupId) throws UM_Exception
   {
      m_Logger.trace();

      try
      {
         PreparedStatement select = null;

         // Same layout as getUserAllPermissions, except that role-derived rows carry 2 in the
         // fourth column, not 1. The fifth column again holds '' for direct grants and the role's
         // name otherwise. Callers that tell sources apart depend on these numbers.
         select = con.prepareStatement("select T1.permissionId, T1.name, T1.description, 0, '' as USERGROUP_NAME from " //$NON-NLS-1$
                                                            + "SYSUM." + "Permission T1, " //$NON-NLS-1$ //$NON-NLS-2$
                                                            + "SYSUM." + "Usergroup_Permission_Rel T2" //$NON-NLS-1$ //$NON-NLS-2$
                                                            + " where T2.usergroupId = ? and T2.permissionId = T1.permissionId" //$NON-NLS-1$
                                                            + " union" //$NON-NLS-1$
                                                            + " select T1.permissionId, \t"//$NON-NLS-1$
                                                            + " T1.name, \t" //$NON-NLS-1$
                                                            + " T1.description, \t" //$NON-NLS-1$
                                                            + " 2, " //$NON-NLS-1$
                                                            + "    T4.name from " //$NON-NLS-1$
                                                            + "SYSUM." + "Permission T1, \t " //$NON-NLS-1$ //$NON-NLS-2$
                                                            + "SYSUM." + "Role_permission_rel T2, \t " //$NON-NLS-1$ //$NON-NLS-2$
                                                            + "SYSUM." + "Usergroup_Role_Rel T3, " //$NON-NLS-1$ //$NON-NLS-2$
                                                            + "    " + "SYSUM." + "Role T4" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                                            + " where T3.usergroupId = ? and T2.permissionId = T1.permissionId " //$NON-NLS-1$
                                                            + " and T2.roleId = T3.roleId and T3.roleId = T4.roleId" //$NON-NLS-1$
                                                            + " order by 2"); //$NON-NLS-1$

         select.setBytes(1, usergroupId.getBytes());
         select.setBytes(2, usergroupId.getBytes());

         return select.executeQuery();
      }
      catch (Exception e)
      {
         throw ExceptionHandler(85, e);
      }
   }

}
