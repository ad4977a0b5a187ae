package com.sap.sdb.tools.usermanagement;
import com.sap.sdb.tools.core.logging.SdbLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Each public method takes a connection from getConnectionUM, does its work, commits, and hands
 * the connection back to putConnectionUM in finally. Commit is reached only when every step
 * succeeded; on failure the connection goes back without a commit. Private helpers that take a
 * Connection never commit, so their caller owns the transaction.
 */
class UM_Storage implements IUM_Storage {

	private UM_UserConnected m_User;
	private SdbLogger m_Logger;

	public UM_Object addObject(UM_Object parent, UM_GUID typeId, UM_Value value,
			int referentialIntegrity) throws UM_Exception {
		m_Logger.trace();

		// con stays null if getConnectionUM throws, and putConnectionUM is then called with null
		// from finally.
		Connection con = null;

		try {
			con = getConnectionUM();

			UM_GUID objectId = addChild(con, m_User.m_Id, parent.getId(), typeId, value, referentialIntegrity);
			UM_Object newObject = new UM_Object(this, m_User.m_Id, parent.getId(),
					objectId, typeId, value, false);

			con.commit();
			return newObject;
		}
		catch (Exception e) {
			// UM_Exception thrown by the helpers is also caught here and passed through
			// ExceptionHandler again.
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	public UM_Object addObject(UM_Object parent, String typeName, UM_Value value)
			throws UM_Exception {
		m_Logger.trace();

		// Without an explicit rule, the new object gets no referential integrity.
		return addObject(parent, typeName, value,
				UM_Object.REFERENTIAL_INTEGRATIY_TYPE_NONE);
	}

	public UM_Object addObject(UM_Object parent, String typeName, UM_Value value,
			int referentialIntegrity) throws UM_Exception {
		m_Logger.trace();

		Connection con = null;

		try {
			con = getConnectionUM();

			// The type lookup and the insert share one connection, so both fall under the single
			// commit below.
			UM_GUID typeId = getObjectTypeId(con, typeName, false);
			UM_GUID objectId = addChild(con, m_User.m_Id, parent.getId(), typeId,
					value, referentialIntegrity);
			// createObject builds the instance for the resolved type. Its fields are then set
			// directly from the inserted row, instead of being read back from storage.
			UM_Object newObject = createObject(con, typeId);

			newObject.m_OwnerId = m_User.m_Id;
			// The parent id is taken through cloneId here, while the other add and set paths pass
			// parent.getId() as it is.
			newObject.m_ParentId = parent.getId().cloneId();
			newObject.m_Id = objectId;
			newObject.m_Value = value;
			newObject.m_IsLink = false;

			con.commit();
			return newObject;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	public void refreshObjects(UM_Objects objects)
			throws UM_Exception {
		m_Logger.trace();

		Connection con = null;

		try {
			con = getConnectionUM();

			// The list is emptied before the query runs. If the query or a later read throws, the
			// caller is left with an empty list, not the old contents.
			objects.clearList();
			// Only children of the landscape type that match the list's own filter are reloaded,
			// whatever the list held before.
			ResultSet rs = getFirstChild(con, objects.getParent().getId(),
					UM_ObjectType.TYPE_ID_UM_LANDSCAPE, objects.getFilter());
			UM_Object newObject = getNextChild(con, rs);
			while (newObject != null) {
				objects.addToList(newObject);
				newObject = getNextChild(con, rs);
			}

			con.commit();
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	public UM_Objects getObjects(UM_Object parent, UM_GUID typeId, UM_ValueFilter filter)
			throws UM_Exception {
		m_Logger.trace();

		Connection con = null;

		try {
			con = getConnectionUM();

			UM_Objects rc = getObjectsByTypeId(con, parent, typeId, filter);

			con.commit();
			return rc;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	public UM_Objects getObjectsByName(UM_Object parent, String typeName,
			UM_ValueFilter filter) throws UM_Exception {
		m_Logger.trace();

		Connection con = null;

		try {
			con = getConnectionUM();

			UM_GUID typeId = getObjectTypeId(con, typeName, false);
			UM_Objects rc = getObjectsByTypeId(con, parent, typeId, filter);

			con.commit();
			return rc;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	public UM_Object getObjectById(UM_GUID id) throws UM_Exception {
		m_Logger.trace();

		Connection con = null;

		try {
			con = getConnectionUM();

			UM_Object object = getObjectById(con, id);

			con.commit();
			return object;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	public void delete(UM_Object objectToDelete) throws UM_Exception {
		m_Logger.trace();

		Connection con = null;

		try {
			con = getConnectionUM();

			// The link flag and integrity type are passed along so that links and integrity rules
			// are handled on delete.
			deleteObject(con, objectToDelete.getParentId(), objectToDelete.getId(),
					objectToDelete.isLink(), objectToDelete.integrityType());

			con.commit();
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	public int deleteObjects(UM_Object parent, String typeName) throws UM_Exception {
		m_Logger.trace();

		Connection con = null;

		try {
			con = getConnectionUM();

			UM_GUID typeId = getObjectTypeId(con, typeName, false);
			int rc = deleteChilds(con, parent.getId(), typeId, null, null);

			con.commit();
			return rc;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	public int deleteObjects(UM_Object parent, UM_GUID typeId) throws UM_Exception {
		m_Logger.trace();

		Connection con = null;

		try {
			con = getConnectionUM();

			int rc = deleteChilds(con, parent.getId(), typeId, null, null);

			con.commit();
			return rc;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	public int deleteObjects(UM_Object parent, UM_GUID typeId, UM_ValueFilter filter)
			throws UM_Exception {
		m_Logger.trace();

		Connection con = null;

		try {
			con = getConnectionUM();

			int rc = deleteChilds(con, parent.getId(), typeId, filter, null);

			con.commit();
			return rc;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	public int deleteObjects(UM_Object parent) throws UM_Exception {
		m_Logger.trace();

		Connection con = null;

		try {
			con = getConnectionUM();

			int rc = deleteChilds(con, parent.getId(), null, null, null);

			con.commit();
			return rc;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	public UM_Object getProperty(UM_Object parent, UM_GUID typeId) throws UM_Exception {
		m_Logger.trace();

		Connection con = null;

		try {
			con = getConnectionUM();

			// Only the first child of the given type is read and any further children of that type
			// are ignored. The result is null when the parent has no such child, because
			// getNextChild signals the end with null.
			ResultSet rs = getFirstChild(con, parent.getId(), typeId, null);
			UM_Object newObject = getNextChild(con, rs);

			con.commit();
			return newObject;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	private UM_Object getProperty(Connection con, UM_GUID parentId, UM_GUID typeId)
			throws UM_Exception {
		m_Logger.trace();

		try {
			ResultSet rs = getFirstChild(con, parentId, typeId, null);
			UM_Object newObject = getNextChild(con, rs);

			return newObject;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
	}

	private UM_Object getProperty(Connection con, UM_Object parent, UM_GUID typeId)
			throws UM_Exception {
		m_Logger.trace();

		try {
			ResultSet rs = getFirstChild(con, parent.getId(), typeId, null);
			UM_Object newObject = getNextChild(con, rs);

			return newObject;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
	}

	private UM_DatabaseMaxDB getPropertyDatabase(Connection con, UM_Object parent)
			throws UM_Exception {
		m_Logger.trace();

		try {
			ResultSet rs = getFirstChild(con, parent.getId(),
					UM_ObjectType.TYPE_ID_UM_DATABASE_MAXDB, null);
			// The first database child is cast to UM_DatabaseMaxDB. A child built as another class
			// raises ClassCastException, which ExceptionHandler then wraps.
			UM_DatabaseMaxDB newObject = (UM_DatabaseMaxDB) getNextChild(con, rs);

			return newObject;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
	}

	private UM_Server getPropertyServer(Connection con, UM_Object parent)
			throws UM_Exception {
		m_Logger.trace();

		try {
			ResultSet rs = getFirstChild(con, parent.getId(),
					UM_ObjectType.TYPE_ID_UM_SERVER, null);
			UM_Server newObject = (UM_Server) getNextChild(con, rs);

			return newObject;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
	}

	/**
	 * The type id is resolved in one connection and committed before the property is read in a
	 * second one, so the two steps are separate transactions.
	 */
	public UM_Object getProperty(UM_Object parent, String typeName) throws UM_Exception {
		m_Logger.trace();

		// Goes through the public lookup, which opens its own connection for the type name.
		UM_GUID typeId = getObjectTypeId(typeName);

		return getProperty(parent, typeId);
	}

	public UM_Object setProperty(UM_Object parent, UM_GUID typeId, UM_Value value)
			throws UM_Exception {
		m_Logger.trace();

		Connection con = null;

		try {
			con = getConnectionUM();

			UM_Object newObject = setProperty(con, parent, typeId, value);

			con.commit();
			return newObject;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	/**
	 * The caller owns con and must commit. The returned object is built from the arguments and the
	 * id returned by the store, not reread.
	 */
	public UM_Object setProperty(Connection con, UM_Object parent, UM_GUID typeId,
			UM_Value value) throws UM_Exception {
		m_Logger.trace();

		// The property row is owned by the current user.
		UM_GUID objectId = setProperty(con, m_User.m_Id, parent.getId(), typeId, value);
		UM_Object newObject = new UM_Object(this, m_User.m_Id, parent.getId(), objectId,
				typeId, value, false);
		return newObject;
	}

	public UM_Object setProperty(UM_Object parent, String typeName, String value)
			throws UM_Exception {
		m_Logger.trace();

		Connection con = null;

		try {
			con = getConnectionUM();

			// The plain string is wrapped as a UM_Value before it is stored.
			UM_Value objectValue = new UM_Value(value);
			UM_GUID objectTypeId = getObjectTypeId(con, typeName, false);
			UM_GUID objectId = setProperty(con, m_User.m_Id, parent.getId(),
					objectTypeId, objectValue);
			UM_Object newObject = new UM_Object(this, m_User.m_Id, parent.getId(),
					objectId, objectTypeId, objectValue, false);

			con.commit();
			return newObject;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	public UM_Object setProperty(UM_Object parent, UM_GUID typeId, String value)
			throws UM_Exception {
		m_Logger.trace();

		Connection con = null;

		try {
			con = getConnectionUM();

			UM_Value objectValue = new UM_Value(value);
			UM_GUID objectId = setProperty(con, m_User.m_Id, parent.getId(), typeId,
					objectValue);
			UM_Object newObject = new UM_Object(this, m_User.m_Id, parent.getId(),
					objectId, typeId, objectValue, false);

			con.commit();
			return newObject;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	private UM_Object setProperty(Connection con, UM_Object parent, UM_GUID typeId,
			String value) throws UM_Exception {
		m_Logger.trace();

		return setProperty(con, parent.m_Id, typeId, value);
	}

	private UM_Object setProperty(Connection con, UM_GUID parentId, UM_GUID typeId,
			String value) throws UM_Exception {
		m_Logger.trace();

		UM_Value objectValue = new UM_Value(value);
		UM_GUID objectId = setProperty(con, m_User.m_Id, parentId, typeId, objectValue);
		UM_Object newObject = new UM_Object(this, m_User.m_Id, parentId, objectId,
				typeId, objectValue, false);
		return newObject;
	}

	public void addObjectLink(UM_Object parentObject, UM_Object childObject)
			throws UM_Exception {
		m_Logger.trace();

		// Without a name, the link takes the child's type and the child's current value as its
		// name.
		addObjectLink(parentObject, childObject, childObject.m_TypeId,
				childObject.m_Value, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_NONE);
	}

	public void addObjectLink(UM_Object parentObject, UM_Object childObject,
			UM_Value name) throws UM_Exception {
		m_Logger.trace();

		addObjectLink(parentObject, childObject, childObject.m_TypeId, name,
				UM_Object.REFERENTIAL_INTEGRATIY_TYPE_NONE);
	}

	public void addObjectLink(UM_Object parentObject, UM_Object childObject,
			UM_Value name, int referentialIntegrity) throws UM_Exception {
		m_Logger.trace();

		addObjectLink(parentObject, childObject, childObject.m_TypeId, name,
				referentialIntegrity);
	}

	public void addObjectLink(UM_Object parentObject, UM_Object childObject,
			UM_GUID typeId, UM_Value name) throws UM_Exception {
		m_Logger.trace();

		addObjectLink(parentObject, childObject, typeId, name,
				UM_Object.REFERENTIAL_INTEGRATIY_TYPE_NONE);
	}

	public void addObjectLink(UM_Object parentObject, UM_Object childObject,
			UM_GUID typeId, UM_Value name, int referentialIntegrity)
			throws UM_Exception {
		m_Logger.trace();

		Connection con = null;

		try {
			con = getConnectionUM();

			// The link row is owned by the current user and points at the existing child id; the
			// child itself is not copied.
			addChildLink(con, m_User.m_Id, parentObject.getId(), childObject.getId(),
					typeId, name, referentialIntegrity);

			con.commit();
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	public void deleteObjectLink(UM_Object parentObject, UM_Object childObject)
			throws UM_Exception {
		m_Logger.trace();

		Connection con = null;

		try {
			con = getConnectionUM();

			deleteChildLink(con, parentObject.getId(), childObject.getId());

			con.commit();
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	public int deleteConnectionKeys(UM_DatabaseCommon database, UM_ValueFilter filter)
			throws UM_Exception {
		m_Logger.trace();

		// Connections for every matching key are closed before the keys are deleted. The delete
		// below commits in its own transaction, so if it fails, keys already closed stay closed.
		UM_ConnectionKeys connectionKeys = getConnectionKeys(database, filter);

		UM_Iterator iter = connectionKeys.iterator();
		while (iter.hasNext()) {
			UM_ConnectionKey conKey = (UM_ConnectionKey) iter.next();

			closeConnections(database, conKey);
		}

		// The same filter that selected the keys to close also selects the rows to delete.
		return deleteObjects(database, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY, filter);
	}

	public UM_ObjectType addObjectType(UM_Value objectTypeName,
			UM_Value objectTypeDescription) throws UM_Exception {
		m_Logger.trace();

		Connection con = null;

		try {
			con = getConnectionUM();

			UM_GUID objectTypeId = addObjectTypeToStorage(con, objectTypeName,
					objectTypeDescription);
			UM_ObjectType newObjectType = new UM_ObjectType(this, objectTypeId,
					objectTypeName, objectTypeDescription, false);

			con.commit();
			return newObjectType;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	public UM_ObjectType getObjectType(UM_Value objectTypeName) throws UM_Exception {
		m_Logger.trace();

		Connection con = null;

		try {
			con = getConnectionUM();

			ResultSet rs = getFirstObjectType(con,
					new UM_ValueFilter(objectTypeName.toString()));
			// Only the first matching type is read. The method returns null when no type matches
			// the name.
			UM_ObjectType newObjectType = new UM_ObjectType(this);

			if (!getNextObjectType(rs, newObjectType)) {
				newObjectType = null;
			}

			con.commit();
			return newObjectType;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	public UM_ObjectType getObjectType(UM_GUID objectTypeId) throws UM_Exception {
		m_Logger.trace();

		Connection con = null;

		try {
			con = getConnectionUM();

			UM_ObjectType newObjectType = new UM_ObjectType(this);

			if (!getObjectTypeById(con, objectTypeId, newObjectType)) {
				newObjectType = null;
			}

			con.commit();
			return newObjectType;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	public int deleteObjectType(UM_Value objectTypeName) throws UM_Exception {
		m_Logger.trace();

		Connection con = null;

		try {
			con = getConnectionUM();

			int rc = deleteObjectTypesFromStorage(con,
					new UM_ValueFilter(objectTypeName.toString()));

			con.commit();
			return rc;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	public int deleteObjectTypes(UM_ValueFilter filter) throws UM_Exception {
		m_Logger.trace();

		Connection con = null;

		try {
			con = getConnectionUM();

			int rc = deleteObjectTypesFromStorage(con, filter);

			con.commit();
			return rc;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	public int isInUseObjectType(UM_ValueFilter filter) throws UM_Exception {
		m_Logger.trace();

		Connection con = null;

		try {
			con = getConnectionUM();

			int rc = isObjectTypesInUse(con, filter);

			con.commit();
			return rc;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	public UM_ObjectTypes getObjectTypes() throws UM_Exception {
		m_Logger.trace();
		return getObjectTypes(null);
	}

	public UM_ObjectTypes getObjectTypes(UM_ValueFilter filter) throws UM_Exception {
		m_Logger.trace();

		Connection con = null;

		try {
			con = getConnectionUM();

			UM_ObjectTypes objectTypes = new UM_ObjectTypes(this, filter);
			ResultSet rs = getFirstObjectType(con, filter);
			// getNextObjectType fills the instance it is given, so a fresh instance is made after
			// each add. Otherwise every list entry would be the same object holding the last row.
			UM_ObjectType newObjectType = new UM_ObjectType(this);
			while (getNextObjectType(rs, newObjectType)) {
				objectTypes.addToList(newObjectType);

				newObjectType = new UM_ObjectType(this);
			}

			con.commit();
			return objectTypes;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	public void refreshObjectTypes(UM_ObjectTypes objectTypes) throws UM_Exception {
		m_Logger.trace();

		Connection con = null;

		try {
			con = getConnectionUM();

			objectTypes.clearList();
			ResultSet rs = getFirstObjectType(con, objectTypes.getFilter());
			UM_ObjectType newObjectType = new UM_ObjectType(this);
			while (getNextObjectType(rs, newObjectType)) {
				objectTypes.addToList(newObjectType);

				newObjectType = new UM_ObjectType(this);
			}

			con.commit();
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	public UM_GUID getObjectTypeId(String objectTypeName) throws UM_Exception {
		m_Logger.trace();

		Connection con = null;

		try {
			con = getConnectionUM();

			UM_GUID rc = getObjectTypeId(con, objectTypeName, false);

			con.commit();
			return rc;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	public boolean isObjectTypeUsed(UM_GUID objectTypeId) throws UM_Exception {
		m_Logger.trace();

		Connection con = null;

		try {
			con = getConnectionUM();

			boolean rc = isObjectTypeUsedByUser(con, objectTypeId);

			con.commit();
			return rc;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	public boolean isObjectTypeUsed(UM_Value objectTypeName) throws UM_Exception {
		m_Logger.trace();

		Connection con = null;

		try {
			con = getConnectionUM();

			boolean rc = isObjectTypeUsedByUser(con, objectTypeName);

			con.commit();
			return rc;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	/**
	 * Only checks whether at least one row matches, so the order by has no effect on the result. A
	 * null typeId drops the type condition and a null filter drops the value condition, which
	 * gives four query variants.
	 */
	private boolean objectExists(Connection con, UM_GUID parentId,
			UM_ValueFilter filter, UM_GUID typeId) throws UM_Exception {
		m_Logger.trace();

		try {
			PreparedStatement select = null;
			boolean exists = false;

			if (typeId == null) {
				if (filter == null) {
					select = con
							.prepareStatement("select ownerId, pid, id, typeId, val, isLink, integrityType from  "
									+ " SYSUM.Objects where  "
									+ " pid = ? order by val");
					select.setBytes(1, parentId.getBytes());
				}
				else {
					select = con
							.prepareStatement("select ownerId, pid, id, typeId, val, isLink, integrityType from  "
									+ " SYSUM.Objects where  "
									+ " pid = ? and  "
									+ " val like ? order by val");
					select.setBytes(1, parentId.getBytes());
					select.setString(2, filter.toString());
				}
			}
			else {
				if (filter == null) {
					select = con
							.prepareStatement("select ownerId, pid, id, typeId, val, isLink, integrityType from  "
									+ " SYSUM.Objects where  "
									+ " pid = ? and  "
									+ " typeId = ? order by val");
					select.setBytes(1, parentId.getBytes());
					select.setBytes(2, typeId.getBytes());
				}
				else {
					select = con
							.prepareStatement("select ownerId, pid, id, typeId, val, isLink, integrityType from  "
									+ " SYSUM.Objects where  "
									+ " pid = ? and  "
									+ " typeId = ? and  "
									+ " val like ? order by val");
					select.setBytes(1, parentId.getBytes());
					select.setBytes(2, typeId.getBytes());
					select.setString(3, filter.toString());
				}
			}
			ResultSet rs = select.executeQuery();

			if (rs.next()) {
				exists = true;
			}
			else {
				exists = false;
			}

			rs.close();
			select.close();

			return exists;
		}
		catch (Exception e) {
			// Read failures are reported under code 38.
			throw ExceptionHandler(38, e);
		}
	}

	private UM_GUID addChild(Connection con, UM_GUID ownerId, UM_GUID parentId,
			UM_GUID typeId, UM_Value value) throws UM_Exception {
		m_Logger.trace();

		return addChild(con, ownerId, parentId, typeId, value,
				UM_Object.REFERENTIAL_INTEGRATIY_TYPE_NONE);
	}

	/**
	 * The id is generated here before the insert, not by the database. A new row is never a link.
	 * Nothing is committed here.
	 */
	private UM_GUID addChild(Connection con, UM_GUID ownerId, UM_GUID parentId,
			UM_GUID typeId, UM_Value value, int referentialIntegrity)
			throws UM_Exception {
		m_Logger.trace();

		try {
			UM_GUID newId = UM_GUID.getNew();

			PreparedStatement stmt = con
					.prepareStatement("insert into SYSUM.Objects  "
							+ " (ownerId, pid, id, typeId, val, isLink, integrityType) values  "
							+ " (?, ?, ?, ?, ?, ?, ?)");
			stmt.setBytes(1, ownerId.getBytes());
			stmt.setBytes(2, parentId.getBytes());
			stmt.setBytes(3, newId.getBytes());
			stmt.setBytes(4, typeId.getBytes());
			// The value is stored in its string form. That is the form the LIKE filters in
			// objectExists compare against.
			stmt.setString(5, value.toString());
			stmt.setBoolean(6, false);
			stmt.setInt(7, referentialIntegrity);
			stmt.execute();

			return newId;
		}
		catch (Exception e) {
			// Insert failures are reported under code 23.
			throw ExceptionHandler(23, e);
		}
	}

}
