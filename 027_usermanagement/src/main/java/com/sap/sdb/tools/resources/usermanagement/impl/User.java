/*
 * A tree node for one UM_User with a fixed category number. Whenever a user is present, the node
 * name follows that user's name: in the constructor, in setUser and after refresh. Two nodes that
 * both hold a user are equal when the user names match.
 */
package com.sap.sdb.tools.resources.usermanagement.impl;

import com.sap.sdb.tools.resources.base.IResourceCategory;
import com.sap.sdb.tools.resources.base.Resource;
import com.sap.sdb.tools.resources.usermanagement.IUser;
import com.sap.sdb.tools.resources.usermanagement.Log;
import com.sap.sdb.tools.usermanagement.UM_User;

public class User extends Resource implements IUser, IResourceCategory {

	private UM_User m_User;
	
	private int m_Category;
	
	public User(UM_User user, int category) {
		Log.getLogger().trace();
		m_User = user;
		if(m_User != null)
			setName(m_User.getName());
		m_Category = category;
	}

	/**
	 * Category stays 0 here, and there is no user until setUser is called.
	 */
	public User(String name) {
		super(name);
		Log.getLogger().trace();
		m_User = null;
	}

	public String getIcon() {
		Log.getLogger().trace();
		return "icons/user.gif";
	}

	public boolean canDelete() {
		Log.getLogger().trace();
		return true;
	}

	public String getNamespace() {
		Log.getLogger().trace();
		return "com.sap.sdb.tools.resources.usermanagement";
	}

	public UM_User getUser() {
		Log.getLogger().trace();
		return m_User;
	}
	
	public void setUser(UM_User user) {
		Log.getLogger().trace();
		m_User = user;
		// The name follows the user, as in the constructor and refresh.
		if(m_User != null)
			setName(m_User.getName());
	}
	
	/**
	 * Returns true 
	 */
	public boolean canRefresh() {
		Log.getLogger().trace();
		return true;
	}
	
	@Override
	public void refresh() {
		Log.getLogger().trace();
		super.refresh();
		// The name is set again after the base refresh, so it matches the user.
		if(m_User != null) {
			setName(m_User.getName());
		}
	}	


	/**
	 * Returns the category.
	 * @return int
	 */
	public int getCategory() {
		Log.getLogger().trace();
		return m_Category;
	}

	@Override
	public boolean equals(Object obj){
		if(obj instanceof IUser){
			// Without its own user this node falls back to the base equality. With one, it equals
			// only IUser objects whose user has the same name, compared case-sensitively.
			if(m_User == null)
				return super.equals(obj);
			UM_User otherUser = ((IUser)obj).getUser();
			if(otherUser == null)
				return false;
			return ((IUser)obj).getUser().getName().equals(m_User.getName());
		}
		return false;
	};
}
