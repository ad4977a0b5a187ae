package com.sap.sdb.tools.analysis.performance.base.dbaccess.admin;

import com.sap.sdb.tools.analysis.performance.base.dbaccess.PaDbaLog;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.internal.DatabaseUserKey;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.internal.DbCommandMonitor;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.internal.DbResourceMonitor;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.query.IDbBottleneckCandidates;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.query.internal.DbBottleneckCandidates;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;

import java.util.Hashtable;

/**
 * This class creates all monitor objects needed on the database.
 * There is only one monitor object of each type for each database
 * user key. These monitor objects are shared between their callers.
 * If a caller wants to have a monitor object it must ask the
 * DatabaseAccessFactory for this monitor. The database access factory
 * will then look into its monitor registry if a monitor object of the
 * requested type is already available. If yes, that monitor object is
 * returned. If no, a new monitor object of the requested type will be
 * created and registered.
 */
public class DatabaseAccessFactory {
	
	
	// Caching DatabaseAccessFactory; - the actual analyzers
	// need one single instance of this class
	private static DatabaseAccessFactory mInstance;
	
	/**
	 * Caches, the hashmap containing all resource monitor objects on their
	 * respective database UserKey.
	 */
	private Hashtable<IDatabaseUserKey, IDbResourceMonitor> mResMonRegistry;
	
	/**
	 * Caches, the hashmap containing all command monitor objects on their 
	 * respective database UserKey. 
	 */
	private Hashtable<IDatabaseUserKey, IDbCommandMonitor> mCmdMonRegistry;
	
	/**
	 * Constructor for localized factory instance, initializes the monitor
	 * registries used for caching.
	 */
	private DatabaseAccessFactory() {
		PaDbaLog.getLogger().trace();
		// Hashtable rejects null keys and values, so neither a user key nor a monitor may be null
		// here.
		mResMonRegistry = new Hashtable<IDatabaseUserKey, IDbResourceMonitor> ();
		mCmdMonRegistry = new Hashtable<IDatabaseUserKey, IDbCommandMonitor>();
	}
	
	
	/**
	 * Returns single instance of this  class to caller. - Is part of a simple
	 * singleton pattern.
	 *
	 * @return the current single instance of the factory
	 */
	public static DatabaseAccessFactory getInstance() {
		PaDbaLog.getLogger().trace();
		// Created on first call; both registries live in this one instance, so monitors are shared
		// only among callers that go through getInstance.
		if (mInstance == null) {
			mInstance = new DatabaseAccessFactory();
		}
		return mInstance;
	}
	
	
	/**
	 * Returns a reference to a database user key
	 * 
	 * @param database
	 *            The database to connect to.
	 * @param conkey
	 *            The connection key to connect to the database.
	 * @return A reference to a database user key, as provided by
	 *         DatabaseUserKey.getInstance.
	 * 
	 */
	public IDatabaseUserKey getDatabaseUserKey(UM_DatabaseMaxDB database, UM_ConnectionKey conkey) {
		PaDbaLog.getLogger().trace();
		// Every call goes to DatabaseUserKey.getInstance; this factory keeps no key cache of its
		// own.
		return DatabaseUserKey.getInstance(database, conkey);
	}
	
	
	/**
	 * Returns a reference to a database resource monitor.
	 *
	 * @param database
	 *            The database to connect to.
	 * @param conkey
	 *            The connection key to connect to the database.
	 * @return A reference to a database resource monitor. If the resource
	 *         monitor registry does not contain a matching instance, a new
	 *         instance is returned. If the registry already contains a matching
	 *         instance, that instance is given to the caller.
	 *
	 */
	public IDbResourceMonitor getResourceMonitor(UM_DatabaseMaxDB database, UM_ConnectionKey conkey) {
		PaDbaLog.getLogger().trace();
		// A hit needs the new key to match the stored one under hashCode and equals(Object);
		// lookup and insertion are separate Hashtable calls.
		IDbResourceMonitor dbResMon = mResMonRegistry.get
		                        (getDatabaseUserKey(database, conkey));
		// On a miss the new monitor is registered, so later calls with an equal key get this same
		// object.
		if (dbResMon == null) {
			dbResMon = new DbResourceMonitor(database, conkey);
			// The stored key comes from a second getInstance call; it must equal the lookup key,
			// or every call would register another monitor.
			mResMonRegistry.put(DatabaseUserKey.getInstance(database, conkey), dbResMon);
			}
		return dbResMon;
	}
	
	
	/**
	 * Returns a reference to a database command monitor.
	 *
	 * @param database
	 *            The database to connect to.
	 * @param conkey
	 *            The connection key to connect to the database.
	 * @return A reference to a database command monitor. If the command
	 *         monitor registry does not contain a matching instance, a new
	 *         instance is returned. If the registry already contains a matching
	 *         instance, that instance is given to the caller.
	 *
	 */
	public IDbCommandMonitor getCommandMonitor(UM_DatabaseMaxDB database, UM_ConnectionKey conkey) {
		PaDbaLog.getLogger().trace();
		IDbCommandMonitor dbCmdMon = mCmdMonRegistry.get
		                           (getDatabaseUserKey(database, conkey));
		// Same lookup-or-create rule as getResourceMonitor, but in its own registry, so one user
		// key can hold one monitor of each type.
		if (dbCmdMon == null) {
			dbCmdMon = new DbCommandMonitor(database, conkey);
			mCmdMonRegistry.put(DatabaseUserKey.getInstance(database, conkey), dbCmdMon);
			}
		return dbCmdMon;
	}
	
	
	/**
	 * Returns a reference to the object that is able to find out what are
	 * the current bottleneck candidates.
	 *
	 * @param database
	 *            The database to connect to.
	 * @param conkey
	 *            The connection key to connect to the database.
	 * @return A reference to the bottleneck candidates, as provided by
	 *         DbBottleneckCandidates.getInstance.
	 *
	 */
	public IDbBottleneckCandidates getBottleneckCandidates(UM_DatabaseMaxDB database, UM_ConnectionKey conkey) {
		PaDbaLog.getLogger().trace();
		// Not cached here; whether instances are shared is up to
		// DbBottleneckCandidates.getInstance.
		return DbBottleneckCandidates.getInstance(database, conkey);
	}


}
