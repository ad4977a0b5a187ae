package com.sap.sdb.tools.usermanagement;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Database access for the user management tables. The package-level methods each get a connection,
 * commit and always hand it back. The private helpers work on the connection they are given and
 * never commit, so the caller decides when their changes become final.
 */
class UM_Storage {

	/**
	 * Reloads the object type list from the database using the list's own filter.
	 */
	void refreshObjectTypes( UM_ObjectTypes objectTypes ) throws UM_Exception {

		UM_Log.getLogger().trace();

		Connection con = null;
		try {

			con = getConnectionUM();
			// The list is cleared before the query runs. A failure after this point leaves it
			// empty or only partly filled.
			objectTypes.clearList();

			ResultSet rs = this.getFirstObjectType( con, objectTypes.getFilter() );

			UM_ObjectType newObjectType = new UM_ObjectType( this );
			while ( this.getNextObjectType( rs, newObjectType ) ) {

				objectTypes.addToList( newObjectType );
				// A fresh instance follows each add, so the next row is not read into an object
				// already in the list. The last unused instance is dropped when the loop ends.
				newObjectType = new UM_ObjectType( this );
			}

			// The commit ends the read transaction before the connection is handed back.
			con.commit();
		}
		catch ( Exception e ) {
			throw ExceptionHandler( e );
		}
		finally {
			// This runs on failure too, and receives null when getConnectionUM itself threw.
			putConnectionUM( con );
		}

	}

	
	/**
	 * Returns the object type id of the specified object type name.
	 * 
	 * @param objectTypeName
	 *            - name of the object type
	 * 
	 * @return ID of the Object Type
	 * 
	 * @throws UM_Exception
	 */
	UM_GUID getObjectTypeId( String objectTypeName ) throws UM_Exception {

		UM_Log.getLogger().trace();

		Connection con = null;
		try {
			con = getConnectionUM();

			UM_GUID rc = this.getObjectTypeId( con, objectTypeName, false );

			con.commit();

			return rc;
		}
		catch ( Exception e ) {
			throw ExceptionHandler( e );
		}
		finally {
			putConnectionUM( con );
		}
	}

	
	/**
	 * Same connection pattern as getObjectTypeId. This overload looks up usage by type id.
	 */
	boolean isObjectTypeUsed( UM_GUID objectTypeId ) throws UM_Exception {

		UM_Log.getLogger().trace();

		Connection con = null;
		try {
			con = getConnectionUM();

			boolean rc = isObjectTypeUsedByUser( con, objectTypeId );

			con.commit();
			return rc;
		}
		catch ( Exception e ) {
			throw ExceptionHandler( e );
		}
		finally {
			putConnectionUM( con );
		}
	}



	/**
	 * Same as the overload above, but looks up usage by type name.
	 */
	boolean isObjectTypeUsed( UM_Value objectTypeName ) throws UM_Exception {

		UM_Log.getLogger().trace();

		Connection con = null;
		try {
			con = getConnectionUM();

			boolean rc = isObjectTypeUsedByUser( con, objectTypeName );

			con.commit();

			return rc;
		}
		catch ( Exception e ) {
			throw ExceptionHandler( e );
		}
		finally {
			putConnectionUM( con );
		}
	}

	
	/**
	 * Returns true if an object with the provided name exists.<br>
	 * 
	 * @param parentId
	 *            - Id of the parent object
	 * 
	 * @param filter
	 *            - filter for the object value
	 * 
	 * @param typeId
	 *            - Id of the object type
	 * 
	 * 
	 * @return true: if an object with the provided name exists.<br>
	 *         false: if no object exists
	 * 
	 * @throws UM_Exception
	 */
	private boolean objectExists( Connection con, UM_GUID parentId, UM_ValueFilter filter, UM_GUID typeId )
			throws UM_Exception {

		UM_Log.getLogger().trace();

		try {

			PreparedStatement select = null;
			boolean exists = false;
			// A null typeId or null filter drops that condition, giving four query shapes.
			// parentId must not be null. The filter is a LIKE pattern, so for example "A%" matches
			// every value starting with A.
			if ( typeId == null ) {
				if ( filter == null ) {

					select = con.prepareStatement( "select owner_id, pid, id, type_id, val, is_link, integrity_type from   um_objects where   pid = ? order by val" ); // TODO: sort necessary
					select.setBytes( 1, parentId.getBytes() );
				}
				else {
					select = con.prepareStatement( "select owner_id, pid, id, type_id, val, is_link, integrity_type"
							+ " from   um_objects where   pid = ? and   val like ? order by val" ); // TODO: sort necessary
					select.setBytes( 1, parentId.getBytes() );
					select.setString( 2, filter.toString() );
				}
			}
			else {
				if ( filter == null ) {

					select = con
							.prepareStatement( "select owner_id, pid, id, type_id, val, is_link, integrity_type"
									+ " from   um_objects where   pid = ? and   type_id = ? order by val" ); // TODO: sort necessary
					select.setBytes( 1, parentId.getBytes() );
					select.setBytes( 2, typeId.getBytes() );
				}
				else {
					select = con
							.prepareStatement( "select owner_id, pid, id, type_id, val, is_link, integrity_type"
									+ " from   um_objects where   pid = ? and   type_id = ? and   val like ? order by val" ); // TODO: sort necessary
					select.setBytes( 1, parentId.getBytes() );
					select.setBytes( 2, typeId.getBytes() );
					select.setString( 3, filter.toString() );
				}
			}

			ResultSet rs = select.executeQuery();

			// Only whether a first row exists matters, so the order by clause does not affect the
			// result.
			if ( rs.next() ) {
				exists = true;
			}
			else {
				exists = false;
			}

			rs.close();
			select.close();

			return exists;
		}
		catch ( Exception e ) {
			throw ExceptionHandler( e, 38 );
		}

	}

	
	/**
	 * Adds a new child for the specified parent object.
	 * 
	 * @param parentId
	 *            - ID of the parent object
	 * 
	 * @param typeId
	 *            - type ID of the new object
	 * 
	 * @param value
	 *            - value of the new object
	 * 
	 * @return the ID of the newly inserted child object
	 * 
	 * @throws UM_Exception
	 */
	private UM_GUID addChild( Connection con, UM_GUID ownerId, UM_GUID parentId, UM_GUID typeId, UM_Value value )
			throws UM_Exception {
		UM_Log.getLogger().trace();

		// The integrity type defaults to REFERENTIAL_INTEGRATIY_TYPE_NONE.
		return this.addChild( con, ownerId, parentId, typeId, value, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_NONE );

	}

	
	/**
	 * Adds a new child for the specified parent object.
	 * 
	 * @param parentId
	 *            - ID of the parent object
	 * 
	 * @param typeId
	 *            - type ID of the new object
	 * 
	 * @param value
	 *            - value of the new object
	 * 
	 * @param referentialIntegrity
	 *            - integrity type stored with the new object
	 * 
	 * @return the ID of the newly inserted child object
	 * 
	 * @throws UM_Exception
	 */
	private UM_GUID addChild( Connection con, UM_GUID ownerId, UM_GUID parentId, UM_GUID typeId, UM_Value value,
			int referentialIntegrity ) throws UM_Exception {
		UM_Log.getLogger().trace();

		try {
			// Each new child gets a fresh GUID and is_link false. addChildLink instead reuses an
			// existing id.
			UM_GUID newId = UM_Usermanagement.getNextGUID();

			PreparedStatement stmt = con
					.prepareStatement( "insert into um_objects   (owner_Id, pid, id, type_id, val, is_link, integrity_type) "
							+ "values   (?, ?, ?, ?, ?, ?, ?)" );
			stmt.setBytes( 1, ownerId.getBytes() );
			stmt.setBytes( 2, parentId.getBytes() );
			stmt.setBytes( 3, newId.getBytes() );
			stmt.setBytes( 4, typeId.getBytes() );
			stmt.setString( 5, value.toString() );
			stmt.setBoolean( 6, false );
			stmt.setInt( 7, referentialIntegrity );
			stmt.execute();
			stmt.close();

			return newId;
		}
		catch ( Exception e ) {
			throw ExceptionHandler( e, 23 );
		}
	}

	
	/**
	 * Stores a new ACE under a fresh GUID. SQL error code 250 is reported as code 46, like the
	 * other insert helpers here. Every other failure is reported as 47.
	 */
	private UM_GUID addACE( Connection con, UM_Value name, UM_Value description ) throws UM_Exception {

		UM_Log.getLogger().trace();

		try {

			UM_GUID newId = UM_Usermanagement.getNextGUID();

			PreparedStatement stmt = con.prepareStatement( "insert into um_ace   (ace_id, name, description) values   "
					+ "(?, ?, ?)" );
			stmt.setBytes( 1, newId.getBytes() );
			stmt.setString( 2, name.toString() );
			stmt.setString( 3, description.toString() );
			stmt.execute();
			stmt.close();

			return newId;
		}
		catch ( SQLException eSQL ) {
			if ( eSQL.getErrorCode() == 250 )
			{
				throw this.ExceptionHandler( eSQL, 46 );
			}
			else {
				throw this.ExceptionHandler( eSQL, 47 );
			}
		}
		catch ( Exception e ) {
			throw ExceptionHandler( e, 47 );
		}
	}

	
	private void addObjectTypeACE( Connection con, UM_GUID objectTypeId, UM_GUID aceId ) throws UM_Exception {
		UM_Log.getLogger().trace();

		try {

			PreparedStatement stmt = con.prepareStatement( "insert into um_ot_ace_rel "
					+ "(object_type_id, ace_id)" + " values (?,?)" );
			stmt.setBytes( 1, objectTypeId.getBytes() );
			stmt.setBytes( 2, aceId.getBytes() );
			stmt.execute();
			stmt.close();
		}
		catch ( SQLException eSQL ) {
			if ( eSQL.getErrorCode() == 250 )
			{
				throw this.ExceptionHandler( eSQL, 46 );
			}
			else {
				throw this.ExceptionHandler( eSQL, 65 );
			}
		}
		catch ( Exception e ) {
			throw ExceptionHandler( e, 65 );
		}
	}

	
	/**
	 * deletes an ace from an objecttype. The ACL entries of objects of this
	 * type that contain the ace are removed as well
	 * 
	 * @param con
	 *            - Database Connection
	 * 
	 * @param objectTypeId
	 *            - Id of the object type
	 * 
	 * @param aceId
	 *            - Id of the ACE
	 * 
	 * 
	 * @throws UM_Exception
	 */
	private void deleteObjectTypeACE( Connection con, UM_GUID objectTypeId, UM_GUID aceId ) throws UM_Exception {
		UM_Log.getLogger().trace();

		try {

			// remove from um_ot_ace_rel
			PreparedStatement stmt = con.prepareStatement( "delete um_ot_ace_rel" + " where object_type_id = ?"
					+ " and ace_id = ?" );
			stmt.setBytes( 1, objectTypeId.getBytes() );
			stmt.setBytes( 2, aceId.getBytes() );
			// The type-to-ACE relation is removed first. The ACL lookup below joins objects,
			// principals and ACLs only, so it does not depend on this row.
			stmt.execute();
			stmt.close();

			// remove entries in um_acl
			stmt = con.prepareStatement( "select T3.acl_id" + " from um_objects T1, um_principal T2, um_acl T3"
					+ " where" + "   T1.type_id = ?" + " and   T1.id = T2.object_id" + " and   T2.acl_id = T3.acl_id"
					+ " and   T3.ace_id = ?" );
			stmt.setBytes( 1, objectTypeId.getBytes() );
			stmt.setBytes( 2, aceId.getBytes() );
			ResultSet rs = stmt.executeQuery();
			PreparedStatement select = stmt;
			// For each ACL of an object of this type that holds the ACE, both the um_principal row
			// and every um_acl row with that acl_id are deleted. The whole ACL goes, including any
			// other ACEs it held.
			while ( rs.next() ) {
				// remove um_principal
				stmt = con.prepareStatement( "delete um_principal " + "where acl_id = ?" );
				stmt.setBytes( 1, rs.getBytes( 1 ) );
				stmt.execute();
				stmt.close();

				// remove um_acl
				stmt = con.prepareStatement( "delete um_acl " + "where acl_id = ?" );
				stmt.setBytes( 1, rs.getBytes( 1 ) );
				stmt.execute();
				stmt.close();
			}
			rs.close();
			select.close();
		}
		catch ( Exception e ) {
			throw ExceptionHandler( e, 66 );
		}
	}

	
	private boolean hasUserRole( Connection con, UM_GUID userId, UM_GUID roleId ) throws UM_Exception {
		UM_Log.getLogger().trace();

		try {

			PreparedStatement stmt = con.prepareStatement(
					"select 1 from um_user_role_rel where user_id = ? and role_id = ?" );
			stmt.setBytes( 1, userId.getBytes() );
			stmt.setBytes( 2, roleId.getBytes() );
			ResultSet rs = stmt.executeQuery();
			// isBeforeFirst is true only when the result has at least one row, so no row has to be
			// fetched.
			boolean found = rs.isBeforeFirst();
			rs.close();
			stmt.close();
			if ( found ) {
				return true;
			}
			else {
				return false;
			}
		}
		catch ( Exception e ) {
			throw ExceptionHandler( e, 53 );
		}
	}

	
	private boolean hasUserPermission( Connection con, UM_GUID userId, UM_GUID permissionId ) throws UM_Exception {
		UM_Log.getLogger().trace();

		// A direct assignment to the user is checked first and returns at once.
		try {

			PreparedStatement stmt = con.prepareStatement(
					"select 1 from um_user_permission_rel " + "where user_id = ? and permission_id = ?" );
			stmt.setBytes( 1, userId.getBytes() );
			stmt.setBytes( 2, permissionId.getBytes() );
			ResultSet rs = stmt.executeQuery();
			boolean found = rs.isBeforeFirst();
			rs.close();
			stmt.close();
			if ( found ) {
				return true;
			}

			stmt = con.prepareStatement( "select 1 from um_user_role_rel T1, um_role T2, um_role_permission_rel T3"
					+ " where" + "   T1.user_id = ?" + " and   T1.role_id = T2.role_id"
					+ " and   T2.role_id = T3.role_id" + " and   T3.permission_id = ?" );
			// Otherwise the permission counts if any role the user holds carries it. The join
			// through um_role also requires the role row itself to exist.
			stmt.setBytes( 1, userId.getBytes() );
			stmt.setBytes( 2, permissionId.getBytes() );
			rs = stmt.executeQuery();
			found = rs.isBeforeFirst();
			rs.close();
			stmt.close();
			if ( found ) {
				return true;
			}
			else {
				return false;
			}
		}
		catch ( Exception e ) {
			throw ExceptionHandler( e, 54 );
		}
	}

	
	private UM_GUID addPermission( Connection con, UM_Value name, UM_Value description ) throws UM_Exception {

		UM_Log.getLogger().trace();

		try {

			UM_GUID newId = UM_Usermanagement.getNextGUID();

			PreparedStatement stmt = con.prepareStatement( "insert into um_permission   "
					+ "(permission_id, name, description) values   " + "(?, ?, ?)" );
			stmt.setBytes( 1, newId.getBytes() );
			stmt.setString( 2, name.toString() );
			stmt.setString( 3, description.toString() );
			stmt.execute();
			stmt.close();

			return newId;
		}
		catch ( SQLException eSQL ) {
			if ( eSQL.getErrorCode() == 250 )
			{
				throw this.ExceptionHandler( eSQL, 46 );
			}
			else {
				throw this.ExceptionHandler( eSQL, 8 );
			}
		}
		catch ( Exception e ) {
			throw ExceptionHandler( e, 8 );
		}
	}

	
	private UM_GUID addRole( Connection con, UM_Value name, UM_Value description ) throws UM_Exception {

		UM_Log.getLogger().trace();

		try {

			UM_GUID newId = UM_Usermanagement.getNextGUID();

			PreparedStatement stmt = con.prepareStatement( "insert into um_role   "
					+ "(role_id, name, description) values   " + "(?, ?, ?)" );
			stmt.setBytes( 1, newId.getBytes() );
			stmt.setString( 2, name.toString() );
			stmt.setString( 3, description.toString() );
			stmt.execute();
			stmt.close();

			return newId;
		}
		catch ( SQLException eSQL ) {
			if ( eSQL.getErrorCode() == 250 )
			{
				throw this.ExceptionHandler( eSQL, 46 );
			}
			else {
				throw this.ExceptionHandler( eSQL, 58 );
			}
		}
		catch ( Exception e ) {
			throw ExceptionHandler( e, 58 );
		}
	}

	
	private int deletePermissions( Connection con, UM_ValueFilter filter ) throws UM_Exception {
		UM_Log.getLogger().trace();

		// The relation rows are deleted before the permissions because their subqueries look up
		// permission ids by name in um_permission. Deleting um_permission first would leave those
		// relation rows behind. The filter is used as a LIKE pattern.
		try {

			// remove from um_user_permission_rel
			PreparedStatement stmt = con.prepareStatement( "delete um_user_permission_rel" + "   "
					+ "where permission_id in (select permission_id from um_permission where name like ?)" );
			stmt.setString( 1, filter.toString() );
			stmt.execute();
			stmt.close();

			// remove from um_role_permission_rel
			stmt = con.prepareStatement( "delete um_role_permission_rel" + "   "
					+ "where permission_id in (select permission_id from um_permission where name like ?)" );
			stmt.setString( 1, filter.toString() );
			stmt.execute();
			stmt.close();

			// remove permissions
			stmt = con.prepareStatement( "delete um_permission" + "   " + "where name like ?" );
			stmt.setString( 1, filter.toString() );
			stmt.execute();

			// This is the update count of the last statement only: the number of um_permission
			// rows removed, not the relation rows.
			int count = stmt.getUpdateCount();
			stmt.close();
			return count;
		}
		catch ( Exception e ) {
			throw ExceptionHandler( e, 56 );
		}
	}

	
	private int deleteRoles( Connection con, UM_ValueFilter filter ) throws UM_Exception {
		UM_Log.getLogger().trace();

		// As in deletePermissions, the relation rows go first, since their subqueries find role
		// ids by name in um_role.
		try {

			// remove from um_user_role_rel
			PreparedStatement stmt = con.prepareStatement( "delete um_user_role_rel" + "   "
					+ "where role_id in (select role_id from um_role where name like ?)" );
			stmt.setString( 1, filter.toString() );
			stmt.execute();
			stmt.close();

			// remove from um_role_permission_rel
			stmt = con.prepareStatement( "delete um_role_permission_rel" + "   "
					+ "where role_id in (select role_id from um_role where name like ?)" );
			stmt.setString( 1, filter.toString() );
			stmt.execute();
			stmt.close();

			// remove from roles
			stmt = con.prepareStatement( "delete um_role" + "   " + "where name like ?" );
			stmt.setString( 1, filter.toString() );
			stmt.execute();

			// Counts only the um_role rows removed by the last statement.
			int count = stmt.getUpdateCount();
			stmt.close();
			return count;
		}
		catch ( Exception e ) {
			throw ExceptionHandler( e, 62 );
		}
	}

	
	private void addPermissionToUser( Connection con, UM_GUID userId, UM_GUID permissionId ) throws UM_Exception {
		UM_Log.getLogger().trace();

		try {

			PreparedStatement stmt = con.prepareStatement( "insert into um_user_permission_rel   "
					+ "(user_id, permission_id) values   " + "(?, ?)" );
			stmt.setBytes( 1, userId.getBytes() );
			stmt.setBytes( 2, permissionId.getBytes() );
			stmt.execute();
			stmt.close();
		}
		catch ( SQLException eSQL ) {
			if ( eSQL.getErrorCode() == 250 )
			{
				throw this.ExceptionHandler( eSQL, 46 );
			}
			else {
				throw this.ExceptionHandler( eSQL, 49 );
			}
		}
		catch ( Exception e ) {
			throw ExceptionHandler( e, 49 );
		}
	}

	
	private void addPermissionToRole( Connection con, UM_GUID roleId, UM_GUID permissionId ) throws UM_Exception {
		UM_Log.getLogger().trace();

		try {

			PreparedStatement stmt = con.prepareStatement( "insert into um_role_permission_rel   "
					+ "(role_id, permission_id) values   " + "(?, ?)" );
			stmt.setBytes( 1, roleId.getBytes() );
			stmt.setBytes( 2, permissionId.getBytes() );
			stmt.execute();
			stmt.close();
		}
		catch ( SQLException eSQL ) {
			if ( eSQL.getErrorCode() == 250 )
			{
				throw this.ExceptionHandler( eSQL, 46 );
			}
			else {
				throw this.ExceptionHandler( eSQL, 50 );
			}
		}
		catch ( Exception e ) {
			throw ExceptionHandler( e, 50 );
		}
	}

	
	private void addRoleToUser( Connection con, UM_GUID userId, UM_GUID roleId ) throws UM_Exception {
		UM_Log.getLogger().trace();

		try {

			PreparedStatement stmt = con.prepareStatement( "insert into um_user_role_rel   "
					+ "(user_id, role_id) values   " + "(?, ?)" );
			stmt.setBytes( 1, userId.getBytes() );
			stmt.setBytes( 2, roleId.getBytes() );
			stmt.execute();
			stmt.close();
		}
		catch ( SQLException eSQL ) {
			if ( eSQL.getErrorCode() == 250 )
			{
				throw this.ExceptionHandler( eSQL, 46 );
			}
			else {
				throw this.ExceptionHandler( eSQL, 57 );
			}
		}
		catch ( Exception e ) {
			throw ExceptionHandler( e, 57 );
		}
	}

	
	private void deletePermissionFromUser( Connection con, UM_GUID userId, UM_GUID permissionId ) throws UM_Exception {
		UM_Log.getLogger().trace();

		try {

			PreparedStatement stmt = con.prepareStatement( "delete um_user_permission_rel " + "where   user_id = ? "
					+ "and permission_id = ?" );
			stmt.setBytes( 1, userId.getBytes() );
			stmt.setBytes( 2, permissionId.getBytes() );
			stmt.execute();
			stmt.close();
		}
		catch ( Exception e ) {
			throw ExceptionHandler( e, 51 );
		}
	}

	
	private void deleteRoleFromUser( Connection con, UM_GUID userId, UM_GUID roleId ) throws UM_Exception {
		UM_Log.getLogger().trace();

		try {

			PreparedStatement stmt = con.prepareStatement( "delete um_user_role_rel " + "where   user_id = ? "
					+ "and role_id = ?" );
			stmt.setBytes( 1, userId.getBytes() );
			stmt.setBytes( 2, roleId.getBytes() );
			stmt.execute();
			stmt.close();
		}
		catch ( Exception e ) {
			throw ExceptionHandler( e, 67 );
		}
	}

	
	private void deletePermissionFromRole( Connection con, UM_GUID roleId, UM_GUID permissionId ) throws UM_Exception {
		UM_Log.getLogger().trace();

		try {

			PreparedStatement stmt = con.prepareStatement( "delete um_role_permission_rel " + "where   role_id = ? "
					+ "and permission_id = ?" );
			stmt.setBytes( 1, roleId.getBytes() );
			stmt.setBytes( 2, permissionId.getBytes() );
			stmt.execute();
			stmt.close();
		}
		catch ( Exception e ) {
			throw ExceptionHandler( e, 52 );
		}
	}

	
	private int deleteACEs( Connection con, UM_ValueFilter filter ) throws UM_Exception {
		UM_Log.getLogger().trace();

		try {

			// Only um_ace rows are deleted here, and the returned count is those rows.
			PreparedStatement stmt = con.prepareStatement( "delete um_ace where name like ?" );
			stmt.setString( 1, filter.toString() );
			stmt.execute();

			int count = stmt.getUpdateCount();
			stmt.close();
			return count;
		}
		catch ( Exception e ) {
			throw ExceptionHandler( e, 47 );
		}
	}

	
	/**
	 * checks, if the specified user has the specified ACE on the specified
	 * object. <br>
	 * For owners of the object, the ACEs, that are assigned to the objecttype
	 * of the object are valid. For other users, only the permissions in the ACL
	 * for the specified object will be checked
	 * 
	 * @param con
	 *            - database connection
	 * 
	 * @param ownerId
	 *            - id of the owner of the object
	 * 
	 * @param userId
	 *            - id of the user
	 * 
	 * @param objectId
	 *            - id of the object
	 * 
	 * @param objectTypeId
	 *            - id of the object type
	 * 
	 * @param aceId
	 *            ace id to check
	 * 
	 * @return true, if the user has the permission
	 * 
	 * @throws UM_Exception
	 */
	private boolean hasACE( Connection con, UM_GUID ownerId, UM_GUID userId, UM_GUID objectId, UM_GUID objectTypeId,
			UM_GUID aceId ) throws UM_Exception {

		UM_Log.getLogger().trace();

		try {

			PreparedStatement stmt = null;
			ResultSet rs = null;

			// ownerId must not be null. The owner path checks only the ACEs of the object type and
			// ignores objectId. The other path checks only the object's ACL and ignores
			// objectTypeId.
			if ( ownerId.equals( userId ) ) {

				stmt = con.prepareStatement( "select 1"
						+ " from um_ot_ace_rel"
						+ " where"
						+ "     object_type_id = ?"
						+ " and     ace_id = ?" );
				stmt.setBytes( 1, objectTypeId.getBytes() );
				stmt.setBytes( 2, aceId.getBytes() );

				rs = stmt.executeQuery();

				boolean found = rs.isBeforeFirst();
				rs.close();
				stmt.close();
				return found;

			}
			else {

				stmt = con.prepareStatement( "select 1" + " from um_principal T1, um_acl T2" + " where"
						+ "     T1.object_id = ?" + " and     T1.principal_id = ?" + " and     T1.acl_id = T2.acl_id"
						+ " and     T2.ace_id = ?" );
				stmt.setBytes( 1, objectId.getBytes() );
				stmt.setBytes( 2, userId.getBytes() );
				stmt.setBytes( 3, aceId.getBytes() );

				rs = stmt.executeQuery();

				boolean found = rs.isBeforeFirst();
				rs.close();
				stmt.close();
				return found;
			}

		}
		catch ( Exception e ) {
			throw ExceptionHandler( e, 64 );
		}
	}

	
	/**
	 * grants the specified ACE on the specified object to the specified user;
	 * with inheritance also on all child objects
	 * 
	 * @param con
	 *            - database connection
	 * @param objectParentId
	 *            object parent Id
	 * 
	 * @param objectId
	 *            - id of the object
	 * 
	 * @param objectTypeId
	 *            - id of the objecttype of the object
	 * 
	 * @param objectValue
	 *            - Value of the object
	 * 
	 * @param userId
	 *            - id of the user
	 * 
	 * @param aceId
	 *            ace id to grant
	 * 
	 * @param inheritance
	 *            value for inheritance
	 * 
	 * @throws UM_Exception
	 */
	private void grantPermission( Connection con, UM_GUID objectParentId, UM_GUID objectId, UM_GUID objectTypeId,
			UM_Value objectValue, UM_GUID userId, UM_GUID aceId, int inheritance ) throws UM_Exception {

		UM_Log.getLogger().trace();

		try {

			// add permission to own object
			grantPermissionToObject( con, objectId, userId, aceId );
			// TODO secure scope objects

			if ( inheritance == UM_ACE.WITH_INHERITANCE ) {
				// add permission to all child objects (recursive)

				PreparedStatement stmt = con.prepareStatement( "DECLARE C CURSOR FOR WITH RECURSIVE child_list(object_id) AS (      SELECT id    FROM um_objects    WHERE        pid = ? UNION ALL     SELECT id      FROM um_objects, child_list    WHERE pid = object_id )  select object_id from    child_list" );
				// The recursive query starts from rows whose pid is this object. It yields every
				// descendant at any depth but never the object itself, which is why the object is
				// granted separately above.
				stmt.setBytes( 1, objectId.getBytes() );
				ResultSet rs = stmt.executeQuery();
				UM_GUID childId = null;

				// UNION ALL does not remove repeats, so an object reachable by several paths is
				// granted more than once. The duplicate-tolerant insert in grantPermissionToObject
				// absorbs this.
				while ( rs.next() ) {

					childId = new UM_GUID( rs.getBytes( 1 ) );
					grantPermissionToObject( con, childId, userId, aceId );

				}
			}
		}
		catch ( Exception e ) {
			throw ExceptionHandler( e, 63 );
		}
	}

	
	/**
	 * grants the specified ACE to the specified object. The permission must
	 * already been checked
	 * 
	 * @param con
	 *            - connection
	 * 
	 * @param objectId
	 *            - id of the object
	 * 
	 * @param userId
	 *            - user to grant the permission to
	 * 
	 * @param aceId
	 *            - id of the ace
	 */
	private void grantPermissionToObject( Connection con, UM_GUID objectId, UM_GUID userId, UM_GUID aceId )
			throws SQLException, UM_Exception {

		UM_Log.getLogger().trace();

		// check if UM_Principal exists
		PreparedStatement stmt = con.prepareStatement( "select acl_id from um_principal where object_id = ? and principal_id = ?" );
		stmt.setBytes( 1, objectId.getBytes() );
		stmt.setBytes( 2, userId.getBytes() );

		ResultSet rs = stmt.executeQuery();
		UM_GUID aclId = null;

		if ( rs.next() ) {
			aclId = new UM_GUID( rs.getBytes( 1 ) );

		}
		rs.close();
		stmt.close();

		// When no principal entry exists for this object and user, one is created with a fresh ACL
		// id. Otherwise only the first row's acl_id is used and that ACL is extended.
		if ( aclId == null ) { // create new

			aclId = UM_Usermanagement.getNextGUID();

			stmt = con.prepareStatement( "insert into um_principal (object_id, principal_id, acl_id) " + "values (?,?,?)" );
			stmt.setBytes( 1, objectId.getBytes() );
			stmt.setBytes( 2, userId.getBytes() );
			stmt.setBytes( 3, aclId.getBytes() );
			stmt.execute();
			stmt.close();
		}

		// add ace
		stmt = con.prepareStatement( "insert into um_acl " + "(acl_id, ace_id, perm_type) " + "values (?,?,?) "
				+ "update duplicates" );
		// With UPDATE DUPLICATES, granting an ACE the ACL already holds updates the existing row
		// instead of failing on the duplicate key, so granting twice is not an error.
		stmt.setBytes( 1, aclId.getBytes() );
		stmt.setBytes( 2, aceId.getBytes() );
		stmt.setInt( 3, UM_ACE.TYPE_ALLOW );
		stmt.execute();
		stmt.close();

	}

	
	/**
	 * The addChildLink overloads take the id, type and value from the object. They default the
	 * integrity type to REFERENTIAL_INTEGRATIY_TYPE_NONE when none is passed.
	 */
	private void addChildLink( Connection con, UM_GUID ownerId, UM_Object parent, UM_Object object )
			throws UM_Exception {

		UM_Log.getLogger().trace();

		this.addChildLink( con, ownerId, parent.getId(), object.getId(), object.getTypeId(), object.getValue(),
				UM_Object.REFERENTIAL_INTEGRATIY_TYPE_NONE );
	}

	
	private void addChildLink( Connection con, UM_GUID ownerId, UM_GUID parentId, UM_Object object, int integrity )
			throws UM_Exception {

		UM_Log.getLogger().trace();

		this.addChildLink( con, ownerId, parentId, object.getId(), object.getTypeId(), object.getValue(), integrity );
	}

	
	private void addChildLink( Connection con, UM_GUID ownerId, UM_Object parent, UM_Object object, int integrity )
			throws UM_Exception {

		UM_Log.getLogger().trace();

		this.addChildLink( con, ownerId, parent.getId(), object.getId(), object.getTypeId(), object.getValue(),
				integrity );
	}

	
	private void addChildLink( Connection con, UM_GUID ownerId, UM_GUID parentId, UM_Object object )
			throws UM_Exception {

		UM_Log.getLogger().trace();

		this.addChildLink( con, ownerId, parentId, object.getId(), object.getTypeId(), object.getValue(),
				UM_Object.REFERENTIAL_INTEGRATIY_TYPE_NONE );
	}

	
	private void addChildLink( Connection con, UM_GUID ownerId, UM_GUID parentId, UM_GUID childId, UM_GUID typeId,
			UM_Value value )
			throws UM_Exception {
		UM_Log.getLogger().trace();

		this.addChildLink( con, ownerId, parentId, childId, typeId, value, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_NONE );
	}

	
	/**
	 * Adds a new child link for the specified parent object.
	 * 
	 * @param ownerId
	 *            ownerId
	 * @param parentId
	 *            - ID of the parent object
	 * 
	 * @param childId
	 *            - ID of the child object
	 * @param typeId
	 *            - type ID of the new object
	 * 
	 * @param value
	 *            - value of the new object
	 * 
	 * @param referentialIntegrity
	 *            - integrity type stored with the link
	 * 
	 * @throws UM_Exception
	 */
	private void addChildLink( Connection con, UM_GUID ownerId, UM_GUID parentId, UM_GUID childId, UM_GUID typeId,
			UM_Value value, int referentialIntegrity ) throws UM_Exception {
		UM_Log.getLogger().trace();

		try {
			// Unlike addChild, this row reuses the existing child's id and sets is_link true, so
			// one object id can appear under several parents.
			PreparedStatement stmt = con.prepareStatement( "insert into um_objects   (owner_Id, pid, id, type_id, val, is_link, integrity_type) " +
					"values   (?, ?, ?, ?, ?, ?, ?)" );
			stmt.setBytes( 1, ownerId.getBytes() );
			stmt.setBytes( 2, parentId.getBytes() );
			stmt.setBytes( 3, childId.getBytes() );
			stmt.setBytes( 4, typeId.getBytes() );
			stmt.setString( 5, value.toString() );
			stmt.setBoolean( 6, true );
			stmt.setInt( 7, referentialIntegrity );
			stmt.execute();
			stmt.close();

		}
		catch ( Exception e ) {
			throw ExceptionHandler( e, 15 );
		}
	}

}
