/*
 * Integer category values used to order the menu entries of repository, container, folder,
 * collection, file and extension elements. As interface fields they are implicitly public, static
 * and final, so implementors and callers read them as compile-time constants. The values repeat
 * across element kinds: 1100, 1200 and 1300 each appear several times. A value therefore does not
 * identify its element kind, and equal values give no order between the entries that carry them.
 */
package com.sap.sdb.tools.resources.repository;

/**
 * <p>Title: IRepositoryCategories</p>
 * 
 * <p>Description: categories for ordering menu entries 
 * of the elements like repository, collection, folder...</p>
 */
public interface IRepositoryCategories {
	/**
	 * The only value in the 2000 range; every other category in this interface is 1100, 1200 or
	 * 1300, so repository entries always compare above all of them.
	 */
	final int CATEGORY_REPOSITORY  							=  2000;
	/******************************************************************************
	 * WebDAVContainer
	 *****************************************************************************/
	
	final int CATEGORY_REP_WEBDAV_CONTAINER 				=  1100;
	
	/******************************************************************************
	 * LocalConnectRoot
	 *****************************************************************************/
	
	final int CATEGORY_REP_LOCAL_CONNECT_ROOT 				=  1100;
	
	/******************************************************************************
	 * RemoteConnectRoot
	 *****************************************************************************/
	
	final int CATEGORY_REP_REMOTE_CONNECT_ROOT 				=  1200;

	/******************************************************************************
	 * MYOBJECTS 
	 *****************************************************************************/
	
	final int CATEGORY_REP_MYOBJECTS 						=  1100;
	
	/******************************************************************************
	 * SHAREDOBJECTS
	 *****************************************************************************/
	
	final int CATEGORY_REP_SHAREDOBJECTS 					=  1200;
	
	/******************************************************************************
	 * LOCALFOLDER
	 *****************************************************************************/
	
	final int CATEGORY_REP_LOCALFOLDER 						=  1300;

	/**
	 * Lower than CATEGORY_REP_OTHER_LOCALFOLDER (1100 against 1200), so the user's own local
	 * folder compares before other local folders. It shares 1100 with several unrelated
	 * categories.
	 */
	final int CATEGORY_REP_MY_LOCALFOLDER 					=  1100;
	
	/**
	 * One step above CATEGORY_REP_MY_LOCALFOLDER. Changing either value can swap the relative
	 * position of the two folder kinds.
	 */
	final int CATEGORY_REP_OTHER_LOCALFOLDER				=  1200;
	
	/******************************************************************************
	 * COLLECTION
	 *****************************************************************************/
	
	final int CATEGORY_REP_COLLECTION 						=  1100;
	
	/******************************************************************************
	 * FILE
	 *****************************************************************************/
	
	final int CATEGORY_REP_FILE 							=  1200;
	
	/******************************************************************************
	 * MEMFILE
	 *****************************************************************************/
	
	final int CATEGORY_REP_MEMFILE 							=  1300;
	
	/******************************************************************************
	 * MAXDB
	 *****************************************************************************/
	
	final int CATEGORY_REP_MAXDB 							=  1100;
	
	/******************************************************************************
	 * HTTP
	 *****************************************************************************/
	
	final int CATEGORY_REP_HTTP 							=  1200;
	
	/******************************************************************************
	 * UMCONTAINER
	 *****************************************************************************/
	
	final int CATEGORY_REP_UMCONTAINER 						=  1100;
	
	
	/******************************************************************************
	 * ADD Extension
	 *****************************************************************************/
	
	final int CATEGORY_REP_ADD_MAXDB_REP_SCHEMA				=  1100;
	
	/**
	 * Set 100 above CATEGORY_REP_ADD_MAXDB_REP_SCHEMA, so the add-node entry compares after the
	 * add-schema entry within the same menu.
	 */
	final int CATEGORY_REP_ADD_MAXDB_REP_ADDNODE			=  1200;	
}
