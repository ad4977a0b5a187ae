package com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.internal;

import com.sap.sdb.tools.analysis.performance.base.dbaccess.PaDbaLog;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.IDatabaseUserKey;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;

import java.util.Hashtable;

/**
 * <h2>Overview</h2> DatabaseUserKey is uniquely defining a database connection; one instance is kept per
 * combination of database and connection key.
 * <h2>Implements</h2>
 * <ul>
 * <li>{@link IDatabaseUserKey}</li>
 * </ul>
 * 
 */
public class DatabaseUserKey implements IDatabaseUserKey {
  /*
   * Reference to the registry: Hashtable of database objects, referencing hashtables of connectionKey objects.
   */
  private static Hashtable<UM_DatabaseMaxDB, Hashtable<UM_ConnectionKey, DatabaseUserKey>> mKeyRegistry;

  //Database object.
  private UM_DatabaseMaxDB mDatabase;

  //Connection key object.
  private UM_ConnectionKey mConnectionKey;

  /**
   * Protected constructor.
   * 
   * @param database The {@link UM_DatabaseMaxDB} database object.
   * @param conKey The {@link UM_ConnectionKey} connection key object.
   */
  protected DatabaseUserKey(UM_DatabaseMaxDB database, UM_ConnectionKey conKey) {
    PaDbaLog.getLogger().trace();

    // Both fields are assigned only in this constructor, so a registered key keeps the pair it was
    // looked up by for as long as the registry holds it.
    mDatabase = database;
    mConnectionKey = conKey;
  }

  /**
   * Gets an unique {@link IDatabaseUserKey} instance.
   * 
   * @param database The {@link UM_DatabaseMaxDB} database object.
   * @param conKey The {@link UM_ConnectionKey} connection key object.
   * @return Unique object of {@link IDatabaseUserKey}.
   */
  public static IDatabaseUserKey getInstance(UM_DatabaseMaxDB database, UM_ConnectionKey conKey) {
    PaDbaLog.getLogger().trace();

    // The registry is created on the first call, so the field stays null until getInstance runs.
    if (mKeyRegistry == null) {
      mKeyRegistry = new Hashtable<UM_DatabaseMaxDB, Hashtable<UM_ConnectionKey, DatabaseUserKey>>();
    }

    // Hashtable rejects null keys, so a null database or conKey throws NullPointerException here.
    // Lookups rely on equals and hashCode of UM_DatabaseMaxDB and UM_ConnectionKey; equal
    // arguments return the same instance on every later call.
    if (mKeyRegistry.get(database) != null) {
      // Get the registry for this database object.
      if (mKeyRegistry.get(database).get(conKey) != null) {
        // Get the registered DatabaseUserKey for this combination of db and conKey.
        return mKeyRegistry.get(database).get(conKey);
      }

      // Add another object for this combination of db and conKey.
      mKeyRegistry.get(database).put(conKey, new DatabaseUserKey(database, conKey));

      // Get the added DatabaseUserKey for this combination of db and conKey.
      return mKeyRegistry.get(database).get(conKey);
    }

    // Create registry for db.
    Hashtable<UM_ConnectionKey, DatabaseUserKey> conKeyList = new Hashtable<UM_ConnectionKey, DatabaseUserKey>();
    // Add new DatabaseUserKey for this combination of db and conKey.
    conKeyList.put(conKey, new DatabaseUserKey(database, conKey));
    // Add db including created conKey registry to masterregistry.
    mKeyRegistry.put(database, conKeyList);

    // Returns the added DatabaseUserKey for this combination of db and conKey.
    return mKeyRegistry.get(database).get(conKey);
  }

  /**
   * Compares two DatabaseUserKey objects.
   * 
   * @param key The {@link IDatabaseUserKey} instance to compare.
   * @return True - On equality of the database and connection key, otherwise false.
   */
  public boolean equals(IDatabaseUserKey key) {
    // This overloads equals(Object) rather than overriding it, so it runs only when the argument's
    // static type is IDatabaseUserKey; a null key throws NullPointerException.
    PaDbaLog.getLogger().trace();

    // Check whether whole object is equal by comparing all members.
    if (key.getDatabase().equals(mDatabase) && key.getConnectionKey().equals(mConnectionKey)) {
      return true;
    }

    // Objects are not equal at all.
    return false;
  }

  /**
   * Gets The connection key.
   * 
   * @return The connection key {@link UM_ConnectionKey}.
   */
  public UM_ConnectionKey getConnectionKey() {
    PaDbaLog.getLogger().trace();

    return mConnectionKey;
  }

  /**
   * Gets The database
   * 
   * @return The database {@link UM_DatabaseMaxDB}.
   */
  public UM_DatabaseMaxDB getDatabase() {
    PaDbaLog.getLogger().trace();

    return mDatabase;
  }
}
