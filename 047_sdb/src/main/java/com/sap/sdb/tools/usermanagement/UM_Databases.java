package com.sap.sdb.tools.usermanagement;

/**
 * This class represents a list of UM_Database objects.
 * The objects of this list are of class {@link UM_Database UM_Database}.
 */
public class UM_Databases extends UM_Objects {

	/**
	 * Create a new UM_Databases object.
	 * @param		storage		The storage.
	 * @param		parent			The parent object.
	 * @param		filter		Filter for objects.
	 * @exception	UM_Exception
	 */
	public UM_Databases(		UM_Storage	storage,
								UM_Object	parent,
							 	UM_ValueFilter	filter)
	throws UM_Exception {

		super ( storage, parent, filter);

		UM_Log.getLogger().trace();
	}

	/**
	 * Get the first database object from this list, addresses with
	 * {@link UM_Database UM_Database}.
	 * @exception	UM_Exception
	 * @see UM_Database
	 */
	public UM_Database
	getFirstDatabase()
	throws UM_Exception {

		UM_Log.getLogger().trace();
		// The cast throws ClassCastException if the list holds an object that is not a
		// UM_Database.
		return (UM_Database) super.getFirstObject();
	}

	/**
	 * Get the last database object from this list, addresses with
	 * {@link UM_Database UM_Database}.
	 * @exception	UM_Exception
	 * @see UM_Database
	 */
	public UM_Database
	getLastDatabase()
	throws UM_Exception {

		UM_Log.getLogger().trace();
		return (UM_Database) super.getLastObject();
	}

	/**
	 * Get the object number [index] from this list, addresses with
	 * {@link UM_Database UM_Database}.
	 * @param		index	The index of the object to get.
	 * @exception	UM_Exception
	 * @see UM_Database
	 */
	public UM_Database
	getDatabase( int index)
	throws UM_Exception {

		UM_Log.getLogger().trace();
		// The range check on index is left to UM_Objects.getObject, and the same
		// ClassCastException rule applies to the element.
		return (UM_Database) super.getObject( index);
	}

	/**
	 * Reloads the database objects of this list from the storage.
	 * @exception	UM_Exception
	 * @see getFirstDatabase()
	 * @see getLastDatabase()
	 * @see getDatabase(int)
	 */
	public void
	refresh()
	throws UM_Exception {

		// The storage reloads this list in place, so databases fetched from it before the call may
		// no longer match its contents.
		super.getStorage().refreshDatabases( this);

		UM_Log.getLogger().trace();
	}
}
