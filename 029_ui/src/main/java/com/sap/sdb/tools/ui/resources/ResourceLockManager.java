/*
 * Maps each resource to one job; every method synchronizes on the manager, so callers on different
 * threads can test, read, add and remove entries safely together. Adding for a resource that
 * already has a job replaces it.
 */
package com.sap.sdb.tools.ui.resources;

import com.sap.sdb.tools.resources.base.IResource;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.jobs.Job;

/**
 * Remembers the job that currently fetches the children of a resource.
 */
public class ResourceLockManager {

	private Map<IResource, Job> locks = new HashMap<IResource, Job>();

	public synchronized boolean isLocked(IResource resource) {
		return locks.containsKey(resource);
	}

	public synchronized Job getJob(IResource resource) {
		return locks.get(resource);
	}

	public synchronized void addLock(IResource resource, Job job) {
		locks.put(resource, job);
	}

	public synchronized void removeLock(IResource resource) {
		locks.remove(resource);
	}
}
