/*
 * Event that carries the result of a repository copy job along with the source resource and an
 * event type. It implements the interface that RepositoryResourcesPlugin.raiseEvent hands to
 * registered listeners.
 */
package com.sap.sdb.tools.resources.repository.impl;

import com.sap.sdb.tools.core.events.Event;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.repository.IRepositoryDropEvent;
import com.sap.sdb.tools.resources.repository.job.RepositoryCopyJobResult;

public class RepositoryDropEvent extends Event implements IRepositoryDropEvent {

	private static final long serialVersionUID = -8938045053120081362L;

	private RepositoryCopyJobResult mJobResult;
	
	public RepositoryDropEvent (IResource source, RepositoryCopyJobResult jobResult, int type) {
		super(source, type);
		mJobResult = jobResult;
	}
	
	public RepositoryCopyJobResult getJobResult() { return mJobResult; }

}
