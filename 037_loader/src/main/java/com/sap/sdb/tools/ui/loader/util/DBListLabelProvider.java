/*
 * Supplies the text for a three-column table of database connections: server, database and user,
 * with the server shown as <Local> when it matches this machine's node name. No images are
 * provided.
 */
package com.sap.sdb.tools.ui.loader.util;

import com.sap.sdb.tools.ui.loader.LoaderLog;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Session;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class DBListLabelProvider extends LabelProvider implements
		ITableLabelProvider {

	/**
	 * Column indices as the viewer passes them; any other index yields null text.
	 */
	private static final int COL_SERVER_NAME = 0;
	private static final int COL_DB_NAME = 1;
	private static final int COL_USER_NAME = 2;

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
	    if( element instanceof LoaderDBParameters )
	    {
	        String _localServer = null;
	        try
	        {
	            // Looked up on every call. If it fails, the error is logged and the value stays
	            // null, and equalsIgnoreCase(null) is false, so the raw server name is shown.
	            _localServer = UM_Session.getLocalNodeName();
	        }
	        catch ( UM_Exception e )
	        {
	            LoaderLog.getLogger().error( "Can not get column name", e );
	        }
	        LoaderDBParameters _db = (LoaderDBParameters)element;
	        
	        switch (columnIndex) {
	        case COL_SERVER_NAME:
	        {
	        	String _name = _db.ServerName;
	        	if( _name.equalsIgnoreCase( _localServer ) )
	        		_name = "<Local>";
	            return _name;
	        }
	        case COL_DB_NAME:
	            return _db.DatabaseName;
	        case COL_USER_NAME:
	            return _db.UserName;
	        }
	    }
		return null;
	}

}
