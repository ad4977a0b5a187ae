/*
 * CatalogExecuteJob that runs an SQL statement for a catalog object and also carries data for the
 * visual editor: a name prefix, table coordinates and whether to resolve references. The
 * constructor passes null and false for the parent's remaining parameters.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor;

import com.sap.sdb.tools.resources.catalog.ICatalogObject;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.CatalogExecuteJob;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import org.eclipse.swt.graphics.Point;

public class VisualExecuteJob extends CatalogExecuteJob {

	private String m_namePrefix;

	private Point m_tableCoordinates;
	
	private boolean m_resolveReferences;
	
	public VisualExecuteJob(Object identifier, int jobType, ICatalogObject resource, String namePrefix, 
			UM_SessionSQL session, String sql, Point tableCoordinates, boolean resolveReferences) {
		super(identifier, jobType, resource, session, null, sql, false);
		m_namePrefix	= namePrefix;
		m_tableCoordinates = tableCoordinates;
		m_resolveReferences = resolveReferences;
	}
	
	/**
	 * Package-private; only code in this package reads the stored coordinates.
	 */
	Point getTableCoordinates() {
		return m_tableCoordinates;
	}
	
	public boolean getResolveReferences(){
		return m_resolveReferences;
	}

	public String getNamePrefix() {
		return m_namePrefix;
	}
}
