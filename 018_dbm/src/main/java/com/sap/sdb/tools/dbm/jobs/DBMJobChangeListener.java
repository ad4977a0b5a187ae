package com.sap.sdb.tools.dbm.jobs;

import org.eclipse.core.runtime.jobs.JobChangeAdapter;

/**
 * Job change listener for the DBMJobs; callers override the events they need.
 */
public class DBMJobChangeListener extends JobChangeAdapter {
}
