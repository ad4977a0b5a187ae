/*
 * Starts an export from the first selected tree resource. First it works out which part to export
 * and which connection key to use: a whole database needs a SYSDBA session, while a login, schema
 * list, schema or table needs its key to support an SQL session. It then builds the matching
 * transport package and export wizard, marks the package for export and opens the wizard. If the
 * user finishes the wizard and answers Yes to a confirmation, the package is handed to the
 * plugin's transport.
 */
package com.sap.sdb.tools.ui.loader.action;

import com.sap.sdb.tools.loader.transport.TransportPackage;
import com.sap.sdb.tools.loader.transport.TransportPackageDB;
import com.sap.sdb.tools.loader.transport.TransportPackageSchema;
import com.sap.sdb.tools.loader.transport.TransportPackageTable;
import com.sap.sdb.tools.loader.transport.TransportPackageUser;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.catalog.ISchemaMaxDB;
import com.sap.sdb.tools.resources.catalog.ISchemas;
import com.sap.sdb.tools.resources.catalog.ITableMaxDB;
import com.sap.sdb.tools.resources.usermanagement.impl.ConnectionKey;
import com.sap.sdb.tools.resources.usermanagement.impl.DatabaseMaxDB;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.loader.ILoaderProperties;
import com.sap.sdb.tools.ui.loader.LoaderUIPlugin;
import com.sap.sdb.tools.ui.loader.wizards.LoaderWizard;
import com.sap.sdb.tools.ui.loader.wizards.export.DBExportWizard;
import com.sap.sdb.tools.ui.loader.wizards.export.ExportTableWizard;
import com.sap.sdb.tools.ui.loader.wizards.export.SchemaExportWizard;
import com.sap.sdb.tools.ui.loader.wizards.export.UserExportWizard;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/*
 * Resource action that starts the export wizard 
 * for the selected database, user, schema or table.
 */
public class ExportAction extends BaseResourceAction {
    /**
     * Hold the package and wizard built by the latest run, so a later run replaces them.
     */
    private TransportPackage m_TransportPackage = null;
    private LoaderWizard m_LoaderWizard = null;

    /**
     * Performs the action 
     */
    public void run() {

    	Shell _shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        IResource _res = getFirstSelectedResource();

        UM_ConnectionKey _UMConnectionKey = null;
        String _schemaName = "";
        String _userName = "";
        String _tableName = "";
        
        String _msgDialogTitle = ""; // filled before wizard is created!
        
        // Stays -1 until one of the branches below recognizes the resource type.
        int _partToExport = -1;
        if (_res instanceof DatabaseMaxDB) {
            DatabaseMaxDB _database = (DatabaseMaxDB) _res;

            /* need SYSDBA */
            UM_SessionSQL _sqlSession = null;
            try {
            	// A database export needs SYSDBA; only the session's connection key is kept, and
            	// the session itself is returned at once.
            	_sqlSession = ((UM_DatabaseMaxDB) _database.getDatabase()).getSessionSYSDBA();
            	_UMConnectionKey = _sqlSession.getConnectionKey();
			} catch (UM_Exception e) {
				
				MessageDialog.openError(
						_shell, "Export DB",
						"No SYSDBA login!\nLogin as SYSDBA and/or check the database state and restart the Export.");
				return;
			} finally {
                // The null check covers the case where getSessionSYSDBA threw before a session was
                // assigned; otherwise the session is returned on both the success and the error
                // path.
                if (null != _sqlSession) {
                	_sqlSession.putConnection();
                	_sqlSession = null;
                }
            }
                        
            _partToExport = ILoaderProperties.TRANSPORT_PART_DB;

        }                
        else {        	        	
        	if (_res instanceof ConnectionKey) {
        		_UMConnectionKey = ((ConnectionKey)_res).getConnectionKey();
        		_partToExport = ILoaderProperties.TRANSPORT_PART_USER;
        	}
        	else if ( _res instanceof ISchemas ) {
            	// A schema-list node exports the whole user, the same as a login node.
            	_UMConnectionKey = ((ISchemas)_res).getConnectionKey().getConnectionKey();
            	_partToExport = ILoaderProperties.TRANSPORT_PART_USER;
            }
        	else if ( _res instanceof ISchemaMaxDB ) {
            	_schemaName = _res.getName();
            	_UMConnectionKey = ((ISchemaMaxDB)_res).getConnectionKey().getConnectionKey();
            	_partToExport = ILoaderProperties.TRANSPORT_PART_SCHEMA;
            }
        	else if ( _res instanceof ITableMaxDB ) {
        		
        		// Walks up the parents until a schema node turns up, so a table is expected to sit
        		// somewhere below a schema node.
        		IResource _schemaResource = _res.getParent();
    			while ( !(_schemaResource instanceof ISchemaMaxDB) ) {
    				_schemaResource = _schemaResource.getParent();
    			}
    			_schemaName = _schemaResource.getName(); 

        		_tableName = _res.getName();
        		_UMConnectionKey = ((ITableMaxDB)_res).getDatabaseSession().getConnectionKey();
            	_partToExport = ILoaderProperties.TRANSPORT_PART_TABLE;
        	}
        	
        	// check connection
        	boolean _bConnectSQL = true;
        	try {
				// The user name is passed on to the table and schema wizards; for a database
				// export it stays empty.
				_userName = _UMConnectionKey.getUserName();				
				UM_DatabaseMaxDB _db = (UM_DatabaseMaxDB)_UMConnectionKey.getParent();
				// A key whose session type is not SQL, or any UM_Exception, ends the action with
				// an error dialog.
				_bConnectSQL = _db.isSessionTypeSQL(_UMConnectionKey);
			} catch (UM_Exception e) {
				_bConnectSQL = false;
			}		
			if (false == _bConnectSQL) {
				// The title names the part through the part constant, which the branches above
				// have already set.
				MessageDialog.openError(_shell, "Export " + ILoaderProperties.TRANSPORT_PART_Strings[_partToExport],
						"No SQL connection to database possible!\nCheck user and/or database state and restart the Export.");
				return;
			} // if 			
            
        } // else

        // Each part gets its own package subtype and wizard, and a title for the confirmation
        // dialog.
        if (ILoaderProperties.TRANSPORT_PART_TABLE == _partToExport) {
        	m_TransportPackage = new TransportPackageTable();

        	m_LoaderWizard = new ExportTableWizard(_UMConnectionKey, m_TransportPackage, _userName, _schemaName, _tableName);
            _msgDialogTitle = "Table Export";
        }
        else if (ILoaderProperties.TRANSPORT_PART_DB == _partToExport) {
        	m_TransportPackage = new TransportPackageDB();

        	m_LoaderWizard = new DBExportWizard(_UMConnectionKey, m_TransportPackage);
            _msgDialogTitle = "Database Export";
        }
        else if (ILoaderProperties.TRANSPORT_PART_USER == _partToExport) {
        	m_TransportPackage = new TransportPackageUser();

        	m_LoaderWizard = new UserExportWizard(_UMConnectionKey, m_TransportPackage);
            _msgDialogTitle = "User Export";

        }
        else if (ILoaderProperties.TRANSPORT_PART_SCHEMA == _partToExport) {
        	m_TransportPackage = new TransportPackageSchema();

        	m_LoaderWizard = new SchemaExportWizard(_UMConnectionKey, m_TransportPackage, _userName, _schemaName);
            _msgDialogTitle = "Schema Export";

        }
        
        /* Now call wizard */
        
        m_TransportPackage.setTransportDirection(ILoaderProperties.TRANSPORT_DIRECTION_EXPORT);
        
        WizardDialog dialog = new WizardDialog(_shell, m_LoaderWizard);
        dialog.create(); 
        if ( WizardDialog.OK == dialog.open() ) {        	
        	MessageDialog msgDialog = new MessageDialog(
        			_shell,
                    _msgDialogTitle,
                    null, // accept the default window icon
                    "Start the Export?",
                    MessageDialog.QUESTION,
                    new String[] { "Yes", "No" }, 
                    0); 
        	int buttonPressed = msgDialog.open();
        	// Button index 0 is "Yes" and WizardDialog.OK is 0 in JFace, so only Yes starts the
        	// export; any other result does nothing.
        	if (WizardDialog.OK == buttonPressed) {
        		//Start transport
        		LoaderUIPlugin.transport(m_TransportPackage);        		
        	}
        } // if Export 

    } // run

} // class ExportAction
