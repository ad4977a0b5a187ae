package com.sap.sdb.tools.dbm.jobs;

import com.sap.sdb.tools.databasemanagement.IDM_Database;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * Scheduling rule for the DBMJobs. For each database only one job can run.
 *
 */
public class DBMJobSchedulingRule implements ISchedulingRule {
	
	private IDM_Database dmDatabase = null;

	/**
	 * Constructor.
	 * @param dmDatabase IDM_Database instance 
	 */
	public DBMJobSchedulingRule(IDM_Database dmDatabase) {
		this.dmDatabase = dmDatabase;
	}
	
	/**
	 * Returns the Database object.
	 * @return IDM_Database instance.
	 */
	public IDM_Database getDMDatabase() {
		return dmDatabase;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.jobs.ISchedulingRule#contains(org.eclipse.core.runtime.jobs.ISchedulingRule)
	 */
	public boolean contains(ISchedulingRule rule) {
		// The identity check keeps contains() reflexive, as the job framework expects.
		if (this == rule) {
	        return true;
	    }
	    if (!(rule instanceof DBMJobSchedulingRule)) {
	        return false;
	    }
		// A rule for an equal database counts as contained, so nested rules for the same database
		// can be acquired.
		return dmDatabase.equals(((DBMJobSchedulingRule)rule).getDMDatabase());
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.jobs.ISchedulingRule#isConflicting(org.eclipse.core.runtime.jobs.ISchedulingRule)
	 */
	public boolean isConflicting(ISchedulingRule rule) {
		// Only another DBM rule on an equal database conflicts. Rules of other types never block
		// these jobs.
		if (!(rule instanceof DBMJobSchedulingRule)) {
	        return false;
	    }
		return dmDatabase.equals(((DBMJobSchedulingRule)rule).getDMDatabase());
	}

}
