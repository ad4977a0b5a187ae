/*
 * Base for resources under a management extension. Each context getter forwards to the extension
 * given at construction, so all resources created with the same extension see one connection key
 * and one DM database. The category defaults to 0 unless the three-argument constructor is used or
 * a subclass overrides getCategory, as DiagnosisFile and DiagnosisFolder do.
 */
package com.sap.sdb.tools.resources.management.internal;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.resources.base.Resource;
import com.sap.sdb.tools.resources.management.IManagementExtension;
import com.sap.sdb.tools.resources.management.IManagementResource;
import com.sap.sdb.tools.resources.usermanagement.IConnectionKey;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseCommon;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;

public abstract class ManagementResource extends Resource implements IManagementResource {
	/**
	 * Must be non-null, because every context getter dereferences it.
	 */
	private IManagementExtension managementExtension;

	private int category;

	public ManagementResource(String name, IManagementExtension managementExtension) {
		this(name, managementExtension, 0);
	}

	public ManagementResource(String name, IManagementExtension managementExtension, int category) {
		super(name);
		this.managementExtension = managementExtension;
		this.category = category;
	}

	public IManagementExtension getManagementExtension() {
		return managementExtension;
	}
	
	public IDatabaseCommon getDatabase() {
		return managementExtension.getDatabase();
	}

	public IDM_Database getDMDatabase() {
		return managementExtension.getDMDatabase();
	}

	public UM_ConnectionKey getUMConnectionKey() {
		return managementExtension.getUMConnectionKey();
	}

	public UM_DatabaseMaxDB getUMDatabase() {
		return managementExtension.getUMDatabase();
	}

	public IConnectionKey getConnectionKey() {
		return managementExtension.getConnectionKey();
	}

	public String getNamespace() {
		return "com.sap.sdb.tools.resources.management";
	}
	
	public String getIcon() {
		return "res://obj16/file";
	}

	public int getCategory() {
		return category;
	}
}
