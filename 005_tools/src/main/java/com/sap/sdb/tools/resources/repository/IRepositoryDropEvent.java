package com.sap.sdb.tools.resources.repository;

import com.sap.sdb.tools.core.events.IEvent;

/**
 * <p>Title: IRepositoryDropEvent</p>
 * 
 * <p>Description: Resource drop event for {@link com.sap.sdb.tools.gui.views.repository.UserRepositoryView}.</p>
 * 
 * @see com.sap.sdb.tools.core.events.IEvent
 */
public interface IRepositoryDropEvent extends IEvent{

	/**
	 * A repository resource was dropped.
	 */
	static int   REPOSITORY_EVENT_RESOURCE_DROPPED  =  1;

}
