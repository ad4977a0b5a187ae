/*
 * Reads and changes the user management's stored objects: children of a parent object, repository
 * locations, single-valued properties, links between objects, and object type records. Most
 * package-visible methods follow one pattern: they take a connection from getConnectionUM, run one
 * or more helpers on it, commit, convert any exception through ExceptionHandler, and return the
 * connection to putConnectionUM in a finally block. Reads of children open a result set with
 * getFirstChild and call getNextChild until it yields null. Helpers that take a Connection do not
 * commit, so a wrapper can combine several of them under one commit. Objects that get added, set
 * or linked carry the id held in m_User as their owner.
 */
package com.sap.sdb.tools.usermanagement;

import java.sql.Connection;
import java.sql.ResultSet;

/**
 * Wraps storage operations for repository locations, objects, properties,
 * object links and object types, each in a connection-managed transaction.
 */
class UM_Storage {
	/**
	 * Current user; its m_Id is passed as owner to addChild, setProperty and addChildLink and is
	 * stored as owner on returned objects. Those methods dereference it, so it must be set before
	 * any of them runs.
	 */
	private UM_User m_User;

	/**
	 * Get the shared DB and HTTP repository locations of a parent object.
	 */
	UM_RepositoryLocations getRepositoryLocationsShared(UM_Object parent,
			UM_ValueFilter filter) throws UM_Exception {
		UM_Log.getLogger().trace();
		// DB and HTTP children are read on the same connection and committed once, and the DB
		// entries are added to the list before the HTTP entries.
		Connection con = null;
		try {
			con = getConnectionUM();
			UM_RepositoryLocations repositoryLocations = new UM_RepositoryLocations(
					this, parent, filter);
			getRepositoryLocationsSharedDB(con, repositoryLocations, parent,
					filter);
			getRepositoryLocationsSharedHTTP(con, repositoryLocations, parent,
					filter);
			// Under JDBC, commit may throw an SQLException if the connection is in auto-commit
			// mode, and that exception would then go through ExceptionHandler like any other
			// failure.
			con.commit();
			return repositoryLocations;
		} catch (Exception e) {
			// ExceptionHandler returns the exception to raise, and the explicit throw lets the
			// compiler see that the method cannot fall through without a return value. Checked SQL
			// errors and runtime errors such as ClassCastException both end up here.
			throw ExceptionHandler(e);
		} finally {
			// This runs on both success and failure. If getConnectionUM itself failed, con is
			// still null and putConnectionUM receives null.
			putConnectionUM(con);
		}
	}

	/**
	 * Same as getRepositoryLocationsShared but reads only the shared DB children.
	 */
	UM_RepositoryLocations getRepositoryLocationsSharedDB(UM_Object parent,
			UM_ValueFilter filter) throws UM_Exception {
		UM_Log.getLogger().trace();
		Connection con = null;
		try {
			con = getConnectionUM();
			UM_RepositoryLocations repositoryLocations = new UM_RepositoryLocations(
					this, parent, filter);
			getRepositoryLocationsSharedDB(con, repositoryLocations, parent,
					filter);
			con.commit();
			return repositoryLocations;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	/**
	 * Same as getRepositoryLocationsShared but reads only the shared HTTP children.
	 */
	UM_RepositoryLocations getRepositoryLocationsSharedHTTP(UM_Object parent,
			UM_ValueFilter filter) throws UM_Exception {
		UM_Log.getLogger().trace();
		Connection con = null;
		try {
			con = getConnectionUM();
			UM_RepositoryLocations repositoryLocations = new UM_RepositoryLocations(
					this, parent, filter);
			getRepositoryLocationsSharedHTTP(con, repositoryLocations, parent,
					filter);
			con.commit();
			return repositoryLocations;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	/**
	 * Add the UM_REPOSITORY_LOCATION_SHARED_DB children of a parent to the
	 * list.
	 */
	private void getRepositoryLocationsSharedDB(Connection con,
			UM_RepositoryLocations repositoryLocations, UM_Object parent,
			UM_ValueFilter filter) throws UM_Exception {
		UM_Log.getLogger().trace();
		ResultSet rs = null;
		// The type id comes from the static UM_Usermanagement.getObjectTypeId, not from this
		// class's getObjectTypeId(con, ...). No commit happens here; the caller commits.
		rs = getFirstChild(con, parent.m_Id, UM_Usermanagement
				.getObjectTypeId("UM_REPOSITORY_LOCATION_SHARED_DB"), filter);
		// The result is cast without a check. A child of another class would raise a
		// ClassCastException, which reaches the catch in the calling wrapper because this helper
		// has none.
		UM_RepositoryLocationDB newObject = (UM_RepositoryLocationDB) getNextChild(rs);
		while (newObject != null) {
			repositoryLocations.addToList(newObject);
			newObject = (UM_RepositoryLocationDB) getNextChild(rs);
		}
	}

	/**
	 * Add the UM_REPOSITORY_LOCATION_SHARED_HTTP children of a parent to the
	 * list.
	 */
	private void getRepositoryLocationsSharedHTTP(Connection con,
			UM_RepositoryLocations repositoryLocations, UM_Object parent,
			UM_ValueFilter filter) throws UM_Exception {
		UM_Log.getLogger().trace();
		ResultSet rs = null;
		// Mirrors the DB helper for the shared HTTP type. The same unchecked cast applies, this
		// time to UM_RepositoryLocationHTTP.
		rs = getFirstChild(con, parent.m_Id, UM_Usermanagement
				.getObjectTypeId("UM_REPOSITORY_LOCATION_SHARED_HTTP"), filter);
		UM_RepositoryLocationHTTP newObject = (UM_RepositoryLocationHTTP) getNextChild(rs);
		while (newObject != null) {
			repositoryLocations.addToList(newObject);
			newObject = (UM_RepositoryLocationHTTP) getNextChild(rs);
		}
	}

	/**
	 * Passes a null filter for the UM_REPOSITORY_LOCATION_OWN type.
	 */
	int deleteRepositoryLocationsOwn(UM_Object parent) throws UM_Exception {
		UM_Log.getLogger().trace();
		return deleteRepositoryLocations(parent, UM_Usermanagement
				.getObjectTypeId("UM_REPOSITORY_LOCATION_OWN"), null);
	}

	int deleteRepositoryLocationsShared(UM_Object parent) throws UM_Exception {
		UM_Log.getLogger().trace();
		// Each deleteRepositoryLocations call uses its own connection and commit. If the HTTP
		// delete fails, the DB deletions are already committed. Example: 2 shared DB and 3 shared
		// HTTP children give a return of 5.
		int delCount = deleteRepositoryLocations(parent, UM_Usermanagement
				.getObjectTypeId("UM_REPOSITORY_LOCATION_SHARED_DB"), null);
		delCount += deleteRepositoryLocations(parent, UM_Usermanagement
				.getObjectTypeId("UM_REPOSITORY_LOCATION_SHARED_HTTP"), null);
		return delCount;
	}

	int deleteRepositoryLocationsDBAndHTTP(UM_Object parent)
			throws UM_Exception {
		UM_Log.getLogger().trace();
		// Same two-step counting as the shared variant, but for the UM_REPOSITORY_LOCATION_DB and
		// UM_REPOSITORY_LOCATION_HTTP types.
		int delCount = deleteRepositoryLocations(parent, UM_Usermanagement
				.getObjectTypeId("UM_REPOSITORY_LOCATION_DB"), null);
		delCount += deleteRepositoryLocations(parent, UM_Usermanagement
				.getObjectTypeId("UM_REPOSITORY_LOCATION_HTTP"), null);
		return delCount;
	}

	int deleteRepositoryLocations(UM_Object parent, UM_GUID typeId,
			UM_ValueFilter filter) throws UM_Exception {
		UM_Log.getLogger().trace();
		Connection con = null;
		try {
			con = getConnectionUM();
			// The count returned is whatever deleteChilds reports, and it is returned only after
			// the commit succeeds.
			int deleteCount = deleteChilds(con, parent.getId(), typeId, filter,
					null);
			con.commit();
			return deleteCount;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	void refreshRepositoryLocations(
			UM_RepositoryLocations repositoryLocations) throws UM_Exception {
		UM_Log.getLogger().trace();
		Connection con = null;
		try {
			con = getConnectionUM();
			// The list is cleared before the query. If the query fails, the caller is left with an
			// empty or partly filled list.
			repositoryLocations.clearList();
			ResultSet rs = null;
			// A null type id is passed here, so the type selection happens in Java below, not in
			// the query.
			rs = getFirstChild(con, repositoryLocations.getParent().getId(),
					null, repositoryLocations.getFilter());
			UM_Object newObject = getNextChild(rs);
			while (newObject != null) {
				// Only DB and HTTP location instances are kept. Other children of the parent that
				// match the stored filter are skipped.
				if (newObject instanceof UM_RepositoryLocationDB
						|| newObject instanceof UM_RepositoryLocationHTTP) {
					repositoryLocations.addToList(newObject);
				}
				newObject = getNextChild(rs);
			}
			con.commit();
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	boolean objectExists(UM_Object parent, UM_ValueFilter filter, String typeName)
			throws UM_Exception {
		UM_Log.getLogger().trace();
		Connection con = null;
		try {
			con = getConnectionUM();
			// With a null typeName, the type id stays null and null is what objectExists(con, ...)
			// receives.
			UM_GUID typeId = null;
			if (typeName != null) {
				typeId = getObjectTypeId(con, typeName, false);
			}
			boolean exists = objectExists(con, parent.getId(), filter, typeId);
			con.commit();
			return exists;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	UM_Object addObject(UM_Object parent, UM_GUID typeId, UM_Value value)
			throws UM_Exception {
		UM_Log.getLogger().trace();
		// Delegates with REFERENTIAL_INTEGRATIY_TYPE_NONE as the default integrity.
		return addObject(parent, typeId, value,
				UM_Object.REFERENTIAL_INTEGRATIY_TYPE_NONE);
	}

	UM_Object addObject(UM_Object parent, UM_GUID typeId, UM_Value value,
			int referentialIntegrity) throws UM_Exception {
		UM_Log.getLogger().trace();
		Connection con = null;
		try {
			con = getConnectionUM();
			// addChild returns the new object's id. The returned UM_Object is built from the
			// caller's arguments plus that id, not read back from storage, and it is always a
			// plain UM_Object whatever the type.
			UM_GUID objectId = addChild(con, m_User.m_Id, parent.getId(),
					typeId, value, referentialIntegrity);
			UM_Object newObject = new UM_Object(this, m_User.m_Id, parent
					.getId(), objectId, typeId, value);
			con.commit();
			return newObject;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	/**
	 * Add an Object to a Parent Object.
	 * 
	 * The Owner is set to the current User.
	 * 
	 * @param parent
	 * @param typeName
	 * @param value
	 */
	UM_Object addObject(UM_Object parent, String typeName, UM_Value value)
			throws UM_Exception {
		UM_Log.getLogger().trace();
		// Delegates with REFERENTIAL_INTEGRATIY_TYPE_NONE as the default integrity.
		return addObject(parent, typeName, value,
				UM_Object.REFERENTIAL_INTEGRATIY_TYPE_NONE);
	}

	UM_Object addObject(UM_Object parent, String typeName, UM_Value value,
			int referentialIntegrity) throws UM_Exception {
		UM_Log.getLogger().trace();
		Connection con = null;
		try {
			con = getConnectionUM();
			// The type name is resolved on the same connection as the insert, so the lookup and
			// the add share one commit.
			UM_GUID typeId = getObjectTypeId(con, typeName, false);
			UM_GUID objectId = addChild(con, m_User.m_Id, parent.getId(),
					typeId, value, referentialIntegrity);
			// Unlike the UM_GUID overload, the instance comes from createObject(typeId), and its
			// fields are then assigned directly.
			UM_Object newObject = createObject(typeId);
			newObject.m_OwnerId = m_User.m_Id;
			// The parent id goes through cloneId, while the owner id and the value are assigned as
			// the same references the caller and m_User hold.
			newObject.m_ParentId = parent.getId().cloneId();
			newObject.m_Id = objectId;
			newObject.m_Value = value;
			con.commit();
			return newObject;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	void refreshObjects(UM_Objects objects) throws UM_Exception {
		UM_Log.getLogger().trace();
		Connection con = null;
		try {
			con = getConnectionUM();
			// Cleared before reading, as in refreshRepositoryLocations.
			objects.clearList();
			ResultSet rs = null;
			// The type is fixed to UM_LANDSCAPE whatever the list held before; only the parent and
			// the filter come from the UM_Objects instance.
			rs = getFirstChild(con, objects.getParent().getId(),
					UM_Usermanagement.getObjectTypeId("UM_LANDSCAPE"),
					objects.getFilter());
			UM_Object newObject = getNextChild(rs);
			while (newObject != null) {
				objects.addToList(newObject);
				newObject = getNextChild(rs);
			}
			con.commit();
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	/**
	 * Get all Objects by a parent Object and type.
	 */
	UM_Objects getObjects(UM_Object parent, UM_GUID typeId,
			UM_ValueFilter filter) throws UM_Exception {
		UM_Log.getLogger().trace();
		UM_Objects rc;
		Connection con = null;
		try {
			con = getConnectionUM();
			// Delegates to getObjectsByTypeId and commits; the type id and filter are passed
			// through unchanged.
			rc = getObjectsByTypeId(con, parent, typeId, filter);
			con.commit();
			return rc;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	UM_Objects getObjectsByName(UM_Object parent, String typeName,
			UM_ValueFilter filter) throws UM_Exception {
		UM_Log.getLogger().trace();
		UM_Objects rc;
		Connection con = null;
		try {
			con = getConnectionUM();
			// Name lookup and child read share one connection and one commit.
			UM_GUID typeId = getObjectTypeId(con, typeName, false);
			rc = getObjectsByTypeId(con, parent, typeId, filter);
			con.commit();
			return rc;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	/**
	 * Delete an object.
	 * 
	 * @param objectToDelete
	 */
	void delete(UM_Object objectToDelete) throws UM_Exception {
		UM_Log.getLogger().trace();
		Connection con = null;
		try {
			con = getConnectionUM();
			// The parent id, link flag and integrity type all come from the object itself, so a
			// link and an owned object are told apart inside deleteObject.
			deleteObject(con, objectToDelete.getParentId(), objectToDelete
					.getId(), objectToDelete.isLink(), objectToDelete
					.integrityType());
			con.commit();
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	/**
	 * Delete all or types of objects as childs of a parent
	 * 
	 * @param parent
	 * 
	 * @return Number of deleted objects
	 */
	int deleteObjects(UM_Object parent, String typeName) throws UM_Exception {
		UM_Log.getLogger().trace();
		Connection con = null;
		try {
			con = getConnectionUM();
			// The name is resolved first; the delete then passes a null filter.
			UM_GUID typeId = getObjectTypeId(con, typeName, false);
			int rc = deleteChilds(con, parent.getId(), typeId, null, null);
			con.commit();
			return rc;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	int deleteObjects(UM_Object parent, UM_GUID typeId) throws UM_Exception {
		UM_Log.getLogger().trace();
		Connection con = null;
		try {
			con = getConnectionUM();
			// Passes the type id as given with a null filter.
			int rc = deleteChilds(con, parent.getId(), typeId, null, null);
			con.commit();
			return rc;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	int deleteObjects(UM_Object parent, UM_GUID typeId, UM_ValueFilter filter)
			throws UM_Exception {
		UM_Log.getLogger().trace();
		Connection con = null;
		try {
			con = getConnectionUM();
			// The only deleteObjects overload that forwards a filter.
			int rc = deleteChilds(con, parent.getId(), typeId, filter, null);
			con.commit();
			return rc;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	int deleteObjects(UM_Object parent) throws UM_Exception {
		UM_Log.getLogger().trace();
		Connection con = null;
		try {
			con = getConnectionUM();
			// Passes null for both the type and the filter.
			int rc = deleteChilds(con, parent.getId(), null, null, null);
			con.commit();
			return rc;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	UM_Object getProperty(UM_Object parent, UM_GUID typeId) throws UM_Exception {
		UM_Log.getLogger().trace();
		Connection con = null;
		try {
			con = getConnectionUM();
			ResultSet rs = null;
			// Only the first child returned by getNextChild is used. Further children of the same
			// type are ignored, and since the read loops elsewhere end on null, a parent without
			// such a child yields null.
			rs = getFirstChild(con, parent.getId(), typeId, null);
			UM_Object newObject = getNextChild(rs);
			con.commit();
			return newObject;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	/**
	 * Get a Property of an Object.
	 */
	private UM_Object getProperty(Connection con, UM_Object parent,
			UM_GUID typeId) throws UM_Exception {
		UM_Log.getLogger().trace();
		try {
			// Same single-child read as the public overload, but on the caller's connection and
			// without a commit.
			ResultSet rs = getFirstChild(con, parent.getId(), typeId, null);
			UM_Object newObject = getNextChild(rs);
			return newObject;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		}
	}

	/**
	 * Get the UM_DATABASE property of an Object.
	 */
	private UM_Database getPropertyDatabase(Connection con, UM_Object parent)
			throws UM_Exception {
		UM_Log.getLogger().trace();
		try {
			ResultSet rs = getFirstChild(con, parent.getId(), UM_Usermanagement
					.getObjectTypeId("UM_DATABASE"), null);
			// Unchecked cast; a non-UM_Database child raises ClassCastException, which the catch
			// below passes to ExceptionHandler.
			UM_Database newObject = (UM_Database) getNextChild(rs);
			return newObject;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		}
	}

	/**
	 * Get the UM_SERVER property of an Object.
	 */
	private UM_Server getPropertyServer(Connection con, UM_Object parent)
			throws UM_Exception {
		UM_Log.getLogger().trace();
		try {
			ResultSet rs = getFirstChild(con, parent.getId(), UM_Usermanagement
					.getObjectTypeId("UM_SERVER"), null);
			// Same as getPropertyDatabase for the UM_SERVER type, with the same unchecked cast.
			UM_Server newObject = (UM_Server) getNextChild(rs);
			return newObject;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		}
	}

	UM_Object getProperty(UM_Object parent, String typeName) throws UM_Exception {
		UM_Log.getLogger().trace();
		// The one-argument getObjectTypeId is called outside any connection here. The property
		// read then opens its own connection, so the lookup and the read are separate steps.
		UM_GUID typeId = getObjectTypeId(typeName);
		return getProperty(parent, typeId);
	}

	/**
	 * set a Property.
	 * 
	 * @param parent
	 * @param typeId
	 * @param value
	 */
	UM_Object setProperty(UM_Object parent, UM_GUID typeId, UM_Value value)
			throws UM_Exception {
		UM_Log.getLogger().trace();
		Connection con = null;
		try {
			con = getConnectionUM();
			UM_Object newObject = setProperty(con, parent, typeId, value);
			con.commit();
			return newObject;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	/**
	 * Does not commit; setProperty(UM_Object, UM_GUID, UM_Value) commits after calling it. The
	 * returned object is built from the arguments and the id returned by the five-argument
	 * setProperty helper.
	 */
	UM_Object setProperty(Connection con, UM_Object parent, UM_GUID typeId,
			UM_Value value) throws UM_Exception {
		UM_Log.getLogger().trace();
		UM_GUID objectId = setProperty(con, m_User.m_Id, parent.getId(),
				typeId, value);
		UM_Object newObject = new UM_Object(this, m_User.m_Id, parent
				.getId(), objectId, typeId, value);
		return newObject;
	}

	/**
	 * set a Property.
	 * 
	 * @param parent
	 * @param typeName
	 * @param value
	 */
	UM_Object setProperty(UM_Object parent, String typeName, String value)
			throws UM_Exception {
		UM_Log.getLogger().trace();
		Connection con = null;
		try {
			con = getConnectionUM();
			// The String is wrapped in a UM_Value before the type lookup. The same UM_Value
			// instance is both stored and placed in the returned object.
			UM_Value objectValue = new UM_Value(value);
			UM_GUID objectTypeId = getObjectTypeId(con, typeName, false);
			UM_GUID objectId = setProperty(con, m_User.m_Id, parent.getId(),
					objectTypeId, objectValue);
			UM_Object newObject = new UM_Object(this, m_User.m_Id, parent
					.getId(), objectId, objectTypeId, objectValue);
			con.commit();
			return newObject;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	/**
	 * set a Property.
	 * 
	 * @param parent
	 * @param typeId
	 * @param value
	 */
	UM_Object setProperty(UM_Object parent, UM_GUID typeId, String value)
			throws UM_Exception {
		UM_Log.getLogger().trace();
		Connection con = null;
		try {
			con = getConnectionUM();
			// Same as the String-type overload but with an already resolved type id, so no lookup
			// is made.
			UM_Value objectValue = new UM_Value(value);
			UM_GUID objectId = setProperty(con, m_User.m_Id, parent.getId(),
					typeId, objectValue);
			UM_Object newObject = new UM_Object(this, m_User.m_Id, parent
					.getId(), objectId, typeId, objectValue);
			con.commit();
			return newObject;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	/**
	 * Add an Object as Link to a Parent Object.
	 * 
	 * @param parentObject
	 * @param childObject
	 */
	void addObjectLink(UM_Object parentObject, UM_Object childObject)
			throws UM_Exception {
		UM_Log.getLogger().trace();
		// Defaults: the link takes the child's type id and value as its name, with no referential
		// integrity.
		addObjectLink(parentObject, childObject, childObject.getTypeId(),
				childObject.getValue(),
				UM_Object.REFERENTIAL_INTEGRATIY_TYPE_NONE);
	}

	void addObjectLink(UM_Object parentObject, UM_Object childObject,
			UM_Value name) throws UM_Exception {
		UM_Log.getLogger().trace();
		// The caller supplies the name; the type comes from the child and the integrity defaults
		// to NONE.
		addObjectLink(parentObject, childObject, childObject.getTypeId(), name,
				UM_Object.REFERENTIAL_INTEGRATIY_TYPE_NONE);
	}

	void addObjectLink(UM_Object parentObject, UM_Object childObject,
			UM_Value name, int referentialIntegrity) throws UM_Exception {
		UM_Log.getLogger().trace();
		// The caller supplies the name and integrity; the type comes from the child.
		addObjectLink(parentObject, childObject, childObject.getTypeId(), name,
				referentialIntegrity);
	}

	void addObjectLink(UM_Object parentObject, UM_Object childObject,
			UM_GUID typeId, UM_Value name) throws UM_Exception {
		UM_Log.getLogger().trace();
		// The caller supplies the type and name; the integrity defaults to NONE.
		addObjectLink(parentObject, childObject, typeId, name,
				UM_Object.REFERENTIAL_INTEGRATIY_TYPE_NONE);
	}

	void addObjectLink(UM_Object parentObject, UM_Object childObject,
			UM_GUID typeId, UM_Value name, int referentialIntegrity)
			throws UM_Exception {
		UM_Log.getLogger().trace();
		Connection con = null;
		try {
			con = getConnectionUM();
			// Only ids are passed, and nothing is created in memory; the child object itself is
			// left unchanged.
			addChildLink(con, m_User.m_Id, parentObject.getId(),
					childObject.getId(), typeId, name, referentialIntegrity);
			con.commit();
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	/**
	 * Delete the Link of a child Object from a Parent Object.
	 * 
	 * @param parentObject
	 * @param childObject
	 */
	void deleteObjectLink(UM_Object parentObject, UM_Object childObject)
			throws UM_Exception {
		UM_Log.getLogger().trace();
		Connection con = null;
		try {
			con = getConnectionUM();
			// The link is identified only by the parent and child ids.
			deleteChildLink(con, parentObject.getId(), childObject.getId());
			con.commit();
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	/**
	 * Add a Object Type to the Usermanagement Storage
	 * 
	 * @param objectTypeName
	 * @param objectTypeDescription
	 */
	UM_ObjectType addObjectType(UM_Value objectTypeName,
			UM_Value objectTypeDescription) throws UM_Exception {
		UM_Log.getLogger().trace();
		Connection con = null;
		try {
			con = getConnectionUM();
			// The returned UM_ObjectType is built from the arguments and the id from
			// addObjectTypeToStorage.
			UM_GUID objectTypeId = addObjectTypeToStorage(con,
					objectTypeName, objectTypeDescription);
			UM_ObjectType newObjectType = new UM_ObjectType(this,
					objectTypeId, objectTypeName, objectTypeDescription);
			con.commit();
			return newObjectType;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	UM_ObjectType getObjectType(UM_Value objectTypeName) throws UM_Exception {
		UM_Log.getLogger().trace();
		Connection con = null;
		try {
			con = getConnectionUM();
			// The name becomes a UM_ValueFilter, and only the first matching row is read. Example:
			// a name that matches no row makes getNextObjectType return false, so null is
			// returned.
			ResultSet rs = getFirstObjectType(con, new UM_ValueFilter(
					objectTypeName.toString()));
			UM_ObjectType newObjectType = new UM_ObjectType(this);
			if (!getNextObjectType(rs, newObjectType))
				newObjectType = null;
			con.commit();
			return newObjectType;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	UM_ObjectType getObjectType(UM_GUID objectTypeId) throws UM_Exception {
		UM_Log.getLogger().trace();
		Connection con = null;
		try {
			con = getConnectionUM();
			UM_ObjectType newObjectType = new UM_ObjectType(this);
			// getObjectTypeById fills the passed instance and reports whether a row was found;
			// false gives a null result.
			if (!getObjectTypeById(con, objectTypeId, newObjectType))
				newObjectType = null;
			con.commit();
			return newObjectType;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	int deleteObjectType(UM_Value objectTypeName) throws UM_Exception {
		UM_Log.getLogger().trace();
		Connection con = null;
		try {
			con = getConnectionUM();
			// Builds a name filter as getObjectType(UM_Value) does and returns the count reported
			// by deleteObjectTypesFromStorage.
			int rc = deleteObjectTypesFromStorage(con, new UM_ValueFilter(
					objectTypeName.toString()));
			con.commit();
			return rc;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	int deleteObjectTypes(UM_ValueFilter filter) throws UM_Exception {
		UM_Log.getLogger().trace();
		Connection con = null;
		try {
			con = getConnectionUM();
			int rc = deleteObjectTypesFromStorage(con, filter);
			con.commit();
			return rc;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	int isInUseObjectType(UM_ValueFilter filter) throws UM_Exception {
		UM_Log.getLogger().trace();
		Connection con = null;
		try {
			con = getConnectionUM();
			// Returns the int from isObjectTypesInUse as is, after the commit.
			int rc = isObjectTypesInUse(con, filter);
			con.commit();
			return rc;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	UM_ObjectTypes getObjectTypes() throws UM_Exception {
		UM_Log.getLogger().trace();
		// Delegates with a null filter.
		return getObjectTypes(null);
	}

	UM_ObjectTypes getObjectTypes(UM_ValueFilter filter) throws UM_Exception {
		UM_Log.getLogger().trace();
		Connection con = null;
		try {
			con = getConnectionUM();
			UM_ObjectTypes objectTypes = new UM_ObjectTypes(this, filter);
			UM_ObjectType newObjectType = null;
			ResultSet rs = getFirstObjectType(con, filter);
			newObjectType = new UM_ObjectType(this);
			// getNextObjectType fills the instance it is given, so a new UM_ObjectType is created
			// after each add. Reusing one instance would make every list entry the same object.
			// The last instance, for which false came back, is discarded.
			while (getNextObjectType(rs, newObjectType) == true) {
				objectTypes.addToList(newObjectType);
				newObjectType = new UM_ObjectType(this);
			}
			con.commit();
			return objectTypes;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

}
