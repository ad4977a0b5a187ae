package com.sap.sdb.tools.usermanagement;

import com.sap.sdb.tools.core.logging.SdbLogger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

public class UM_StorageSecure implements IUM_Storage
{
	/*
	 * Static cache for object type IDs
	 */
	private static HashMap		m_ObjectTypeIds;

	/**
	 * m_User.m_Id is the start point of the relation walks and the owner recorded on new property
	 * objects.
	 */
	private UM_UserConnected	m_User;
	private SdbLogger			m_Logger;

	/**
	 * Stores a new object type under a fresh GUID and returns its id. The cache is keyed by type
	 * name.
	 */
	private UM_GUID addObjectTypeToStorage (Connection con, UM_Value objectTypeName, UM_Value objectTypeDescription) throws UM_Exception
	{
		m_Logger.trace();

		try
		{
			UM_GUID newObjectTypeId = UM_GUID.getNew();

			// Add to database
			{
				PreparedStatement stmt =
					con.prepareStatement(
					"insert into um_object_types                            " +
					"       (id, name, description)                         " +
					"   values                                              " +
					"       (?,?,?)"
					);

				stmt.setBytes(1, newObjectTypeId.getBytes());
				stmt.setString(2, objectTypeName.toString());
				stmt.setString(3, objectTypeDescription.toString());

				try
				{
					stmt.execute();
				}
				catch (SQLException e)
				{
					// Error code 200 on insert is taken as the type already existing. The fresh
					// GUID is dropped and the stored id is returned instead, and the cache is not
					// filled on this path.
					if (e.getErrorCode() == 200)
					{
						// Object type already exists: get its identifier
						newObjectTypeId = getObjectTypeId(con, objectTypeName.toString(), false);
						return newObjectTypeId;
					}
					// Any other SQL error is rethrown and then wrapped by the outer handler with
					// code 28.
					throw e;
				}

				// Add to cache
				m_ObjectTypeIds.put(objectTypeName.toString(), newObjectTypeId);
			}

			// Reached only after a successful insert, which has also put the name into the cache.
			return newObjectTypeId;
		}
		catch (Exception e)
		{
			throw ExceptionHandler(28, e);	
		}
	}

	/**
	 * Fills objectType with the name and description of a type not marked for deletion. Returns
	 * false and leaves objectType untouched when no such row exists.
	 */
	private boolean getObjectTypeById (Connection con, UM_GUID objectTypeId, UM_ObjectType objectType) throws UM_Exception
	{
		m_Logger.trace();

		try
		{
			boolean rc = true;

			PreparedStatement select = con.prepareStatement(
				"select name, description      " +
				"from   um_object_types        " +
				"where                         " +
				"   id = ? and                  " +
				"   toBeDeleted is null         " +
				"order by name                 "
			);

			select.setBytes(1, objectTypeId.getBytes());

			ResultSet rs = select.executeQuery();

			if (rs.next())
			{
				objectType.m_Value = new UM_Value(rs.getString(1));
				objectType.m_ObjectTypeDescription = new UM_Value(rs.getString(2));
			}
			else
			{
				rc = false; // NOT FOUND
			}

			rs.close();

			return rc;
		}
		catch (Exception e)
		{
			throw ExceptionHandler(4, e);	
		}
	}

	/**
	 * A null filter lists every type not marked for deletion. Otherwise names must match the LIKE
	 * pattern. The caller owns the returned ResultSet and walks it with getNextObjectType.
	 */
	private ResultSet getFirstObjectType (Connection con, UM_ValueFilter filter) throws UM_Exception
	{
		m_Logger.trace();

		try
		{
			PreparedStatement select = null;

			if (filter == null)
			{
				select = con.prepareStatement(
					"select id, name, description      " +
					"from   um_object_types            " +
					"where  toBeDeleted is null         " +
					"order by name                     "
				);
			}
			else
			{
				select = con.prepareStatement(
					"select id, name, description      " +
					"from   um_object_types            " +
					"where                             " +
					"   name like ? and                 " +
					"   toBeDeleted is null             " +
					"order by name                     "
				);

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
	 * Returns false at the end of rs and leaves objectType untouched in that case. The id is
	 * copied into the existing m_Id instance rather than replacing it.
	 */
	private boolean getNextObjectType (ResultSet rs, UM_ObjectType objectType) throws UM_Exception
	{
		m_Logger.trace();

		try
		{
			if (rs.next() == false)
			{
				return false;
			}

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
	 * Returns 1 when at least one object has a type matching filter that is not marked for
	 * deletion, else 0. filter must not be null.
	 */
	private int isObjectTypesInUse(Connection con, UM_ValueFilter filter) throws UM_Exception
	{
		
		m_Logger.trace();

		try
		{
			int rc = 0;

			PreparedStatement sql = con.prepareStatement(
				"select 1 from um_objects T1, um_object_types T2   " +
			  "where T1.type_id = T2.id and T2.name like ? and t2.toBeDeleted is null"
			);

			sql.setString(1, filter.toString());

			ResultSet rs = sql.executeQuery();  

			if(rs.next()){
				// Reads the constant 1 from the select list, so any match yields 1 whatever the
				// row count.
				rc = rs.getInt(1);
			}

			return rc;
		}
		catch (Exception e)
		{
			throw ExceptionHandler(43, e);
		}
	}

	/**
	 * Deletes the object types whose names match filter, together with their objects. filter must
	 * not be null. Nothing here commits.
	 */
	private int deleteObjectTypesFromStorage (Connection con, UM_ValueFilter filter) throws UM_Exception
	{
		m_Logger.trace();

		try
		{
			int deletedCount = 0;
			String stmt = "";
			
			// A new GUID per call tags only the rows this call marks, so the select and the final
			// delete act on exactly this batch and not on rows marked by any other call.
			UM_GUID deleteTransactionId = UM_GUID.getNew();

			// Mark the matching object types, except the UM_ ones
			stmt = "update um_object_types set toBeDeleted = ? where name like ? and name not like 'UM_%'";
			// In LIKE, '_' matches any one character, so 'UM_%' spares every name of three or more
			// characters that begins with UM. Once marked, the rows drop out of every query here
			// that requires toBeDeleted is null.
			PreparedStatement sql = con.prepareStatement(stmt);
			
			sql.setBytes(1, deleteTransactionId.getBytes());
			sql.setString(2, filter.toString());
			sql.execute();
			
			// Read the marked object types
			sql = con.prepareStatement("select id from um_object_types where toBeDeleted = ?");
			sql.setBytes(1, deleteTransactionId.getBytes());
			ResultSet rs = sql.executeQuery();
			UM_GUID typeId = new UM_GUID();
			
			// All objects of each marked type are removed through deleteChild before the type rows
			// themselves are deleted. The typeId and objectId instances are reused and overwritten
			// on every row.
			while(rs.next()) {
				// For each ObjectType, delete all Objects
				typeId.setBytes(rs.getBytes(1));
				PreparedStatement select = con.prepareStatement(
					"select t1.id        " +
					"from   um_objects t1  " +
					"where                 " +
					"   t1.type_id = ?     " );
				
					select.setBytes(1, typeId.getBytes());
					ResultSet objectsToBeDeleted = select.executeQuery();

					UM_GUID objectId = new UM_GUID();

					while(objectsToBeDeleted.next()){
						objectId.setBytes(objectsToBeDeleted.getBytes(1));
						deleteChild(con, objectId);
					}
			}

			// Runs only after every object of the marked types has been handled. The returned
			// count is the number of type rows this statement removed, with objects not included.
			sql = con.prepareStatement("delete um_object_types where toBeDeleted = ?");
			sql.setBytes(1, deleteTransactionId.getBytes());
			sql.execute();
			  
			deletedCount = sql.getUpdateCount(); 

			return deletedCount;
		}
		catch (Exception e)
		{
			throw ExceptionHandler(31, e);
		}
	}

	/**
	 * Returns whether an object reachable from the current user has the given object type.
	 */
	private boolean isObjectTypeUsedByUser (Connection con, UM_GUID objectTypeId) throws UM_Exception
	{
		m_Logger.trace();

		try
		{
			boolean rc = false;

			// Walks um_relations from the current user. Tree starts with the ref_ids of the user's
			// own relations and keeps following ref_id from each id it reaches. The result is true
			// as soon as any reached object has this type and the type is not marked for deletion.
			// The user's own id is in Tree only if some relation leads back to it.
			PreparedStatement select = con.prepareStatement(
				"DECLARE C CURSOR FOR " +
				"WITH RECURSIVE Tree(treeuser) AS ( " +
				"    SELECT distinct ref_id " +
				"    FROM um_relations " +
				"    WHERE " +
				"       id = ? " +
				"UNION ALL " +
				"    SELECT ref_id " +
				"    FROM um_relations, Tree " +
				"    WHERE " +
				"id = treeuser " +
				") " +
				"select distinct 1                      " +
				"from   Tree, um_objects t2, um_object_types t3     " +
				"where                           " +
				"   treeuser = t2.id and         " +
				"   t3.id = ? and                " +
				"   t2.type_id = t3.id and       " +
				"   t3.toBeDeleted is null       " );

			select.setBytes(1, m_User.m_Id.getBytes());
			select.setBytes(2, objectTypeId.getBytes());

			ResultSet rs = select.executeQuery();

			// One row is enough, and the rest of the result is not read.
			if (rs.next())
			{
				return true;
			}

			rs.close();

			return rc;
		}
		catch (Exception e)
		{
			throw ExceptionHandler(4, e);	
		}
	}

	private boolean isObjectTypeUsedByUser (Connection con, UM_Value objectTypeName) throws UM_Exception
	{
		m_Logger.trace();

		try
		{
			boolean rc = false;

			// Same walk as the id overload, but the type is matched by exact name rather than by
			// id or pattern.
			PreparedStatement select = con.prepareStatement(
				"DECLARE C CURSOR FOR " +
				"WITH RECURSIVE Tree(treeuser) AS ( " +
				"    SELECT distinct ref_id " +
				"    FROM um_relations " +
				"    WHERE " +
				"       id = ? " +
				"UNION ALL " +
				"    SELECT ref_id " +
				"    FROM um_relations, Tree " +
				"    WHERE " +
				"id = treeuser " +
				") " +
				"select distinct 1                      " +
				"from   Tree, um_objects t2, um_object_types t3     " +
				"where                           " +
				"   treeuser = t2.id and         " +
				"   t3.name = ? and                " +
				"   t2.type_id = t3.id and       " +
				"   t3.toBeDeleted is null       " );

			select.setBytes(1, m_User.m_Id.getBytes());
			select.setString(2, objectTypeName.toString());

			ResultSet rs = select.executeQuery();

			if (rs.next())
			{
				return true;
			}

			rs.close();

			return rc;
		}
		catch (Exception e)
		{
			throw ExceptionHandler(4, e);	
		}
	}

	/*------------------------------------------------------------------------------------------------
	 * Objects SQL I/O
	 *------------------------------------------------------------------------------------------------
	 */

	private UM_Objects getObjectsByTypeId (Connection con, UM_Object parent, UM_GUID typeId, UM_ValueFilter filter) throws UM_Exception
	{
		m_Logger.trace();

		try
		{
			// parent must not be null, since its id selects the children. The loop stops at the
			// first null from getNextChild.
			UM_Objects objects = new UM_Objects(this, parent, filter);
			ResultSet rs = getFirstChild(con, parent.m_Id, typeId, filter);

			// Process all child objects
			for (UM_Object newObject = getNextChild(con, rs); newObject != null; newObject = getNextChild(con, rs))
			{
				objects.addToList(newObject);
			}

			return objects;
		}
		catch (Exception e)
		{
			throw ExceptionHandler(e);
		}
	}

	private ResultSet getFirstSharedChild (Connection con, UM_GUID principalId, UM_GUID typeId, UM_ValueFilter filter) throws UM_Exception
	{
		m_Logger.trace();

		try
		{
			// With a null filter, val is not restricted. Otherwise val must match the LIKE
			// pattern.
			PreparedStatement select = null;
			
			if (filter == null)
			{
				// Lists objects of typeId that principalId reaches through um_principal and
				// um_acl, limited to one fixed ACE id. The seven columns follow the same order as
				// in getObjectById.
				select = con.prepareStatement(
					"select T1.owner_id, T1.pid, T1.id, T1.type_id, T1.val, T1.is_link, T1.integrity_type   " + 
					"from um_objects T1, um_principal T2, um_acl T3               " +
					"where                                                               " +
					"   T2.principal_id = ? and                                               " +
					"   T1.type_id = ? and                                                " +
					"   T1.id = T2.object_id and                                           " +
					"   T2.acl_id = T3.acl_id and                                          " +
					"   T3.ace_id = x'000000000000000000000000000000000000000000000003' "
				);

				select.setBytes(1, principalId.getBytes());
				select.setBytes(2, typeId.getBytes());
			}
			else
			{
				select = con.prepareStatement(
					"select T1.owner_id, T1.pid, T1.id, T1.type_id, T1.val, T1.is_link, T1.integrity_type   " + 
					"from um_objects T1, um_principal T2, um_acl T3             " +
					"where                                                             " +
					"   T2.principal_id = ? and                                             " +
					"   T1.type_id = ? and                                              " +
					"   T1.val like ? and                                               " +
					"   T1.id = T2.object_id and                                         " +
					"   T2.acl_id = T3.acl_id and                                        " +
					"   T3.ace_id = x'000000000000000000000000000000000000000000000003' "
				);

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



	/*------------------------------------------------------------------------------------------------
	 * ACE SQL I/O
	 *------------------------------------------------------------------------------------------------
	 */

	private ResultSet getACEs (Connection con, UM_ValueFilter filter) throws UM_Exception
	{
		// Unlike getRoles there is no null branch, so filter must not be null.
		m_Logger.trace();

		try
		{
			PreparedStatement select = null;

			select = con.prepareStatement(
				"select ace_id, name, description       " +
				"from um_ace                            " + 
				"where name like ? order by name        "
			);

			select.setString(1, filter.toString());

			return select.executeQuery();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(48, e);	
		}
	}

	/*------------------------------------------------------------------------------------------------
	 * Permission SQL I/O
	 *------------------------------------------------------------------------------------------------
	 */


	private ResultSet getRolePermissions (Connection con, UM_GUID roleId) throws UM_Exception
	{
		m_Logger.trace();

		try
		{
			PreparedStatement select = null;

			select = con.prepareStatement(
				"select T1.permission_id, T1.name, T1.description                    " + 
				"from um_permission T1, um_role_permission_rel T2                    " + 
				"where T2.role_id = ? and T2.permission_id = T1.permission_id         " +
				"order by T1.name                                                    "
			);

			select.setBytes(1, roleId.getBytes());

			return select.executeQuery();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(61, e);	
		}
	}


	private ResultSet getUsersUsingRole (Connection con, UM_GUID roleId) throws UM_Exception
	{
		m_Logger.trace();

		try
		{
			PreparedStatement select = null;

			select = con.prepareStatement(
				"select id, val                                   " +
				"from um_user_role_rel, um_objects                " +
				"where role_Id = ? and user_id = id order by val  "
			);

			select.setBytes(1, roleId.getBytes());

			return select.executeQuery();
		}
		catch (Exception e)
		{
			// The role id is logged before the exception is wrapped, so the failing lookup can be
			// traced.
			m_Logger.debug("Select users using following role failed: x'" + roleId + "'");
			throw ExceptionHandler(74, e);	
		}
	}	

	private ResultSet getUsergroupsUsingRole (Connection con, UM_GUID roleId) throws UM_Exception
	{
		m_Logger.trace();

		try
		{
			PreparedStatement select = null;

			select = con.prepareStatement(
				"select id, val                                              " +
				"from um_usergroup_role_rel, um_objects                      " +
				"where role_Id = ? and usergroup_id = id order by val        "
			);

			select.setBytes(1, roleId.getBytes());

			return select.executeQuery();
		}
		catch (Exception e)
		{
			m_Logger.debug("Select usergroups using following role failed: x'" + roleId + "'");
			throw ExceptionHandler(86, e);	
		}
	}


	private ResultSet getUsersUsingPermission (Connection con, UM_GUID permissionId) throws UM_Exception
	{
		m_Logger.trace();

		try
		{
			PreparedStatement select = null;

			// Union of direct grants and grants through roles. UNION drops duplicate rows, so a
			// user holding the permission both ways appears once. Both placeholders take the same
			// permission id, and order by 2 sorts on val.
			select = con.prepareStatement(
				"select id, val                                                 " +
				"from um_user_permission_rel, um_objects                        " +
				"where permission_Id = ? and user_id = id                       " +
				"union                                                          " +
				"select id, val from um_role_permission_rel T1,                   " +
				"                            um_role T2,                          " +
				"                            um_user_role_rel T3,                 " +
				"                            um_objects T4                        " +
				"where T1.permission_Id = ?                                        " +
				"  and T1.role_id = T2.role_id and T2.role_id = T3.role_id         " +
				"  and T3.user_id = T4.id                                         " +
				"order by 2                                                       "
			);

			select.setBytes(1, permissionId.getBytes());
			select.setBytes(2, permissionId.getBytes());

			return select.executeQuery();
		}
		catch (Exception e)
		{
			m_Logger.debug("Select users using following permission failed: x'" + permissionId + "'");
			throw ExceptionHandler(75, e);	
		}
	}


	private ResultSet getUsergroupsUsingPermission (Connection con, UM_GUID permissionId) throws UM_Exception
	{
		m_Logger.trace();

		try
		{
			PreparedStatement select = null;

			// Same shape as getUsersUsingPermission, for usergroups.
			select = con.prepareStatement(
				"select id, val                                                           " +
				"from um_usergroup_permission_rel, um_objects                             " +
				"where permission_Id = ? and usergroup_id = id                            " +
				"union                                                                    " +
				"select id, val from um_role_permission_rel T1,                           " +
				"                            um_role T2,                                  " +
				"                            um_usergroup_role_rel T3,                    " +
				"                            um_objects T4                                " +
				"where T1.permission_Id = ? and T1.role_id = T2.role_id and                " +
				"T2.role_id = T3.role_id and T3.usergroup_id = T4.id                       " +
				"order by 2                                                               "
			);

			select.setBytes(1, permissionId.getBytes());
			select.setBytes(2, permissionId.getBytes());

			return select.executeQuery();
		}
		catch (Exception e)
		{
			m_Logger.debug("Select usergroups using following permission failed: x'" + permissionId + "'");
			throw ExceptionHandler(87, e);	
		}
	}

	private ResultSet getRolesUsingPermission (Connection con, UM_GUID permissionId) throws UM_Exception
	{
		m_Logger.trace();

		try
		{
			PreparedStatement select = null;

			select = con.prepareStatement(
				"select T2.role_id, T2.name, T2.description                              " +
				"from um_role_permission_rel T1,                                        " +
				"     um_role T2                                                        " +
				"where T1.permission_Id = ? and T1.role_id = T2.role_id                 " +
				"order by T2.name                                                      "
			);

			select.setBytes(1, permissionId.getBytes());

			return select.executeQuery();
		}
		catch (Exception e)
		{
			m_Logger.debug("Select roles using following permission failed: x'" + permissionId + "'");
			throw ExceptionHandler(76, e);	
		}
	}


	/*------------------------------------------------------------------------------------------------
	 * Role SQL I/O
	 *------------------------------------------------------------------------------------------------
	 */
	
	private ResultSet getRoles (Connection con, UM_ValueFilter filter) throws UM_Exception
	{
		m_Logger.trace();

		try
		{
			PreparedStatement select = null;

			if (filter == null)
			{
				select = con.prepareStatement(
					"select role_id, name, description        " +
					"from um_role                             " +
					"order by name                            "
				);
			}
			else
			{
				select = con.prepareStatement(
					"select role_id, name, description        " +
					"from um_role                             " +
					"where name like ? order by name          "
				);

				select.setString(1, filter.toString());
			}

			return select.executeQuery();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(59, e);	
		}
	}


	/*------------------------------------------------------------------------------------------------
	 * Objects SQL I/O
	 *------------------------------------------------------------------------------------------------
	 */

	private UM_Object getObjectById (Connection con, UM_GUID id) throws UM_Exception
	{
		m_Logger.trace();

		try
		{
			PreparedStatement select = null;

			select = con.prepareStatement(
				"select owner_id, pid, id, type_id, val, is_link, integrity_type  " + 
				"from   um_objects                                                " + 
				"where                                                            " + 
				"   id = ? and id != x'000000000000000000000000000000000000000000000000'"
			);

			select.setBytes(1, id.getBytes());

			ResultSet rs = select.executeQuery();

			// Only the first row, if any, is turned into an object.
			return getNextChild(con, rs);
		}
		catch (Exception e)
		{
			throw ExceptionHandler(88, e);	
		}
	}


	/*------------------------------------------------------------------------------------------------
	 * Permission SQL I/O
	 *------------------------------------------------------------------------------------------------
	 */


	private ResultSet getUserPermissions(Connection con, UM_GUID userId) throws UM_Exception
	{
		m_Logger.trace();

		try
		{
			PreparedStatement select = null;

			select = con.prepareStatement(
				"select T1.permission_id, T1.name, T1.description                " + 
				"from um_permission T1, um_user_permission_rel T2                  " + 
				"where T2.user_id = ? and T2.permission_id = T1.permission_id   " + 
				"order by 2                                                     "
			);

			select.setBytes(1, userId.getBytes());

			return select.executeQuery();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(55, e);	
		}
	}


	private ResultSet getUsergroupPermissions (Connection con, UM_GUID usergroupId) throws UM_Exception
	{
		m_Logger.trace();

		try
		{
			PreparedStatement select = null;

			select = con.prepareStatement(
				"select T1.permission_id, T1.name, T1.description                          " + 
				"from um_permission T1, um_usergroup_permission_rel T2                    " + 
				"where T2.usergroup_id = ? and T2.permission_id = T1.permission_id         " + 
				"order by 2                                                               "
			);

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

			// Column 4 marks the source: 0 for a direct grant, 1 for a grant through a role. For
			// role grants the role name is in column 5, which is empty for direct grants. Rows
			// that differ in these columns both survive UNION, so a permission held directly and
			// through a role comes back twice. Order by 2 sorts on permission name.
			select = con.prepareStatement(
				"select T1.permission_id, T1.name, T1.description, 0, '' as ROLE_NAME from um_permission T1, um_user_permission_rel T2 "
				+ "where T2.user_id = ? and T2.permission_id = T1.permission_id   "
				+ "union                    "
			    + "select T1.permission_id, " 
				+ "\t T1.name, " 
				+ "\t T1.description, " 
				+ "\t 1, " 				
				+ "    T4.name "
			    + "from um_permission T1, " 
				+ "\t um_role_permission_rel T2, "
				+ "\t um_user_role_rel T3, "
				+ "    um_role T4 "
				+ "where T3.user_id = ? and T2.permission_id = T1.permission_id "
			    + " and T2.role_id = T3.role_id and T3.role_id = T4.role_id "
			    + "order by 2 "
			);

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

			// Same layout as getUserAllPermissions, but role grants are marked 2. The fifth column
			// holds the role name despite its alias.
			select = con.prepareStatement(
				"select T1.permission_id, T1.name, T1.description, 0, '' as USERGROUP_NAME from um_permission T1, um_usergroup_permission_rel T2 "
				+ "where T2.usergroup_id = ? and T2.permission_id = T1.permission_id   "
				+ "union                    "
			    + "select T1.permission_id, " 
				+ "\t T1.name, " 
				+ "\t T1.description, " 
				+ "\t 2, " 				
				+ "    T4.name "
			    + "from um_permission T1, " 
				+ "\t um_role_permission_rel T2, "
				+ "\t um_usergroup_role_rel T3, "
				+ "    um_role T4 "
				+ "where T3.usergroup_id = ? and T2.permission_id = T1.permission_id "
			    + " and T2.role_id = T3.role_id and T3.role_id = T4.role_id "
			    + "order by 2 "
			);

			select.setBytes(1, usergroupId.getBytes());
			select.setBytes(2, usergroupId.getBytes());

			return select.executeQuery();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(85, e);	
		}
	}



	/*------------------------------------------------------------------------------------------------
	 * Role SQL I/O
	 *------------------------------------------------------------------------------------------------
	 */

	private ResultSet getUserRoles(Connection con, UM_GUID userId) throws UM_Exception
	{
		m_Logger.trace();

		try
		{
			PreparedStatement select = null;

			select = con.prepareStatement(
				"select T1.role_id, T1.name, T1.description  " + 
				"from um_role T1, um_user_role_rel T2        " + 
				"where T2.user_id = ?                        " +
				"and T2.role_id = T1.role_id                 " +
				"order by T1.name                            "
			);

			select.setBytes(1, userId.getBytes());

			return select.executeQuery();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(60, e);	
		}
	}


	private ResultSet getUsergroupRoles(Connection con, UM_GUID usergroupId) throws UM_Exception
	{
		m_Logger.trace();

		try
		{
			PreparedStatement select = null;

			select = con.prepareStatement(
				"select T1.role_id, T1.name, T1.description  " + 
				"from um_role T1, um_usergroup_role_rel T2   " + 
				"where T2.usergroup_id = ?                   " +
				"and T2.role_id = T1.role_id                 " +
				"order by T1.name                            "
			);

			select.setBytes(1, usergroupId.getBytes());

			return select.executeQuery();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(83, e);	
		}
	}


	/*------------------------------------------------------------------------------------------------
	 * Repository Location Setters
	 *------------------------------------------------------------------------------------------------
	 */
	public UM_Object setRepositoryLocationURL (
									UM_RepositoryLocationHTTP repositoryLocation, 
									UM_Value                  newURL
									)
									throws UM_Exception
	{
		m_Logger.trace();

		Connection con = null;

		try
		{
			con = getConnectionUM();

			UM_Object newURLObject;

			// A null newURL removes the URL objects instead of setting one.
			if (newURL != null)
			{
				UM_GUID urlId = setProperty(
									con, 
									repositoryLocation.m_Id, 
									UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_HTTP_URL, 
									newURL
									);
				// In-memory mirror of the stored property, owned by the current user.
				newURLObject = new UM_Object(this, m_User.m_Id, repositoryLocation.m_Id, urlId, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_HTTP_URL, newURL, false);
				repositoryLocation.m_URL = newURLObject;
			}
			else
			{
				deleteObjects(repositoryLocation, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_HTTP_URL);
				newURLObject = null;
			}

			// The commit follows both the storage change and the in-memory update. An exception
			// before it skips the commit.
			con.commit();

			return newURLObject;
		}
		catch (Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			// Runs on every path, so the connection is handed back even on failure.
			putConnectionUM(con);
		}
	}


	public UM_Object setRepositoryLocationSchema (
									UM_RepositoryLocationDB repository, 
									UM_Value                newSchema
									)
									throws UM_Exception
	{
		m_Logger.trace();

		Connection con = null;

		try
		{
			con = getConnectionUM();

			UM_Object newSchemaObject;

			// Same as setRepositoryLocationURL, for the schema property.
			if (newSchema != null)
			{
				UM_GUID schemaId = setProperty(
									con, 
									repository.m_Id, 
									UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB_SCHEMA, 
									newSchema
									);

				newSchemaObject = new UM_Object(this, m_User.m_Id, repository.m_Id, schemaId, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB_SCHEMA, newSchema, false);
				repository.m_Schema = newSchemaObject;
			}
			else
			{
				deleteObjects(repository, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB_SCHEMA);
				newSchemaObject = null;
			}

			con.commit();

			return newSchemaObject;
		}
		catch (Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}


	public UM_DatabaseMaxDB setRepositoryLocationDatabase (
									UM_RepositoryLocationDB repositoryLocation, 
									UM_DatabaseMaxDB        newDatabase
									)
									throws UM_Exception
	{
		m_Logger.trace();

		Connection con = null;

		try
		{
			con = getConnectionUM();

			// The current link is removed first, so at most one database link remains. Passing
			// null only unlinks.
			if (repositoryLocation.m_Database != null)
				deleteChildLink(con, repositoryLocation.m_Id, repositoryLocation.m_Database.m_Id);

			if (newDatabase != null)
			{
				addChildLink(con, repositoryLocation, newDatabase);
				repositoryLocation.m_Database = newDatabase;
			}

			con.commit();

			return newDatabase;
		}
		catch (Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}

}
