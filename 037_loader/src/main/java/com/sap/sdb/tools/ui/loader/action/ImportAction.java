/*
 * Starts an import for the first selected tree resource. It first picks a connection key: for a
 * whole database it tries SYSDBA and otherwise uses the first key with an SQL session type; for
 * other resources the key must support SQL. Except for tables, it asks the database whether
 * schemas are supported and lets the user choose the import granularity in a dialog, so the part
 * imported can differ from the node selected. It then builds the matching package and wizard,
 * marks the package for import and, after the wizard and a Yes confirmation, hands package and
 * resource to the plugin's transport.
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
import com.sap.sdb.tools.ui.loader.dialogs.ImportGranularityDialog;
import com.sap.sdb.tools.ui.loader.util.LoaderDBUtils;
import com.sap.sdb.tools.ui.loader.wizards.LoaderWizard;
import com.sap.sdb.tools.ui.loader.wizards.load.DBImportWizard;
import com.sap.sdb.tools.ui.loader.wizards.load.SchemaImportWizard;
import com.sap.sdb.tools.ui.loader.wizards.load.TableImportWizard;
import com.sap.sdb.tools.ui.loader.wizards.load.UserImportWizard;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKeys;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/*
 * Resource action that starts the import wizard 
 * for the selected database, user, schema or table.
 */
public class ImportAction extends BaseResourceAction {
    private TransportPackage m_TransportPackage = null;
    private LoaderWizard m_LoaderWizard = null;

    /**
     * Performs the action 
     */
    public void run() {

        Shell _shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                .getShell();

        IResource _res = getFirstSelectedResource();

        UM_ConnectionKey _UMConnectionKey = null;
        String _schemaName = "";
        String _userName = "";
        String _tableName = "";
        
        String _msgDialogTitle = ""; // filled before wizard is created!
        
        // A failed SYSDBA login is only recorded here; it is enforced later, and only if the user
        // chooses a database import.
        boolean _bConnectAsSysdbaFailed = false;
        
        int _partToImport = -1;
        if (_res instanceof DatabaseMaxDB) {
            DatabaseMaxDB _database = (DatabaseMaxDB) _res;

            /* try to get SYSDBA, ignore failure */
            UM_SessionSQL _sqlSession = null;
            try {
            	_sqlSession = ((UM_DatabaseMaxDB) _database.getDatabase()).getSessionSYSDBA();
            	_UMConnectionKey = _sqlSession.getConnectionKey();
			} catch (UM_Exception e) {
				// No dialog is shown yet, because the import may still go ahead at user, schema or
				// table level.
				_bConnectAsSysdbaFailed = true;
			} finally {
                if (null != _sqlSession) {
                	// The session is returned right away; only its connection key is kept.
                	_sqlSession.putConnection();
                	_sqlSession = null;
                }
            }

            /* at least one login? */
            boolean _bLogins = false;
            try {
                int _keyCnt = ((DatabaseMaxDB) _res).getDatabase().getConnectionKeys().getSize();
                // With no keys at all the action stops below with the "no user login" error.
                if (0 == _keyCnt) {
                	_bLogins = false;
                }
                else {
                    UM_ConnectionKeys _keys = ((DatabaseMaxDB) _res).getDatabase().getConnectionKeys();
                    UM_ConnectionKey _key;
                    for ( int i = 0; i < _keyCnt; i++) {
                        _key = _keys.getConnectionKey(i);
                        // The short-circuit stops checking once one SQL login is found, and the
                        // key where that happens is taken only when SYSDBA gave none. Example:
                        // keys A (not SQL), B (SQL), C: _bLogins turns true at B, B becomes the
                        // key if needed, and C is never checked.
                        _bLogins = _bLogins || _database.getDatabaseMaxDB().isSessionTypeSQL(_key);
                        if (_bLogins && null == _UMConnectionKey) {
                        	_UMConnectionKey = _key;
                        }
                    } // for
                } // else

                
            } catch (UM_Exception e) {
				// Any error while reading the keys counts as having no login.
				_bLogins = false;
			}
			if (false == _bLogins) {
				MessageDialog.openError(_shell, "Import",
						"No user login available.\nAt least one user must be logged in before running import.");
				return;
			} // if 				

            
            _partToImport = ILoaderProperties.TRANSPORT_PART_DB;

        }                
        else {        	        	
        	if (_res instanceof ConnectionKey) {
        		_UMConnectionKey = ((ConnectionKey)_res).getConnectionKey();
        		_partToImport = ILoaderProperties.TRANSPORT_PART_USER;
        	}
        	else if ( _res instanceof ISchemas ) {
            	_UMConnectionKey = ((ISchemas)_res).getConnectionKey().getConnectionKey();
            	// A schema-list node starts as a schema import with an empty schema name, unlike
            	// export, which treats it as a user export.
            	_partToImport = ILoaderProperties.TRANSPORT_PART_SCHEMA;
            }
        	else if ( _res instanceof ISchemaMaxDB ) {
            	_schemaName = _res.getName();
            	_UMConnectionKey = ((ISchemaMaxDB)_res).getConnectionKey().getConnectionKey();
            	_partToImport = ILoaderProperties.TRANSPORT_PART_SCHEMA;
            }
        	else if ( _res instanceof ITableMaxDB ) {
        		
        		IResource _schemaResource = _res.getParent();
    			// Walks up the parents until a schema node turns up, so a table is expected to sit
    			// below a schema node.
    			while ( !(_schemaResource instanceof ISchemaMaxDB) ) {
    				_schemaResource = _schemaResource.getParent();
    			}
    			_schemaName = _schemaResource.getName(); 

        		_tableName = _res.getName();
        		_UMConnectionKey = ((ITableMaxDB)_res).getDatabaseSession().getConnectionKey();
            	_partToImport = ILoaderProperties.TRANSPORT_PART_TABLE;
        	}
        	
        	// check connection
        	boolean _bConnectSQL = true;
        	try {
				// For a database node this block is skipped, so _userName stays empty even if the
				// dialog later switches to a user import.
				_userName = _UMConnectionKey.getUserName();				
				UM_DatabaseMaxDB _db = (UM_DatabaseMaxDB)_UMConnectionKey.getParent();
				_bConnectSQL = _db.isSessionTypeSQL(_UMConnectionKey);
			} catch (UM_Exception e) {
				_bConnectSQL = false;
			}		
			if (false == _bConnectSQL) {
				MessageDialog.openError(_shell, "Import " + ILoaderProperties.TRANSPORT_PART_Strings[_partToImport],
						"No SQL connection to database possible!\nCheck user and/or database state and restart the Import.");
				return;
			} // if 			
            
        } // else
        
        boolean _bDoIt = false;
        
        // Every part except a table goes through the granularity dialog first.
        if (ILoaderProperties.TRANSPORT_PART_TABLE != _partToImport) {
	
			/* database supports schemas? for import dialog */
	        boolean _bDBSupportsSchemas; 
			UM_SessionSQL _sqlSession = null;
			try {
				// An SQL session is opened only to ask whether the database supports schemas, and
				// that answer shapes the choices offered in the dialog.
				_sqlSession = ((UM_DatabaseMaxDB)_UMConnectionKey.getParent()).getSessionSQL(_UMConnectionKey);
				_bDBSupportsSchemas = LoaderDBUtils.supportsSchemas(_sqlSession);
			} catch (UM_Exception e) {
				MessageDialog.openError(
						_shell, "Import " + ILoaderProperties.TRANSPORT_PART_Strings[_partToImport], "Failed to retrieve the status of schema support from database: " + e.getMessage());
				return;
			} finally {
				if (null != _sqlSession) {
					// The session is returned whether or not the query succeeded.
					_sqlSession.putConnection();
					_sqlSession = null;
				}
			} // finally
			
	        
	        /* ImportGranularityDialog */
			ImportGranularityDialog dialogG = new ImportGranularityDialog(_shell, _partToImport, _bDBSupportsSchemas);
			
			dialogG.create();
			// On Cancel _bDoIt stays false, so no wizard opens and the action ends quietly.
			if ( dialogG.open() != WizardDialog.CANCEL ) {
	
				_bDoIt = true;
				// The user's choice replaces the part worked out from the selection, so a database
				// node can end up as a user, schema or table import.
				_partToImport = dialogG.getPart();
				
				/* which import wizard? */
		        if (ILoaderProperties.TRANSPORT_PART_DB == _partToImport) {
		        	/* action valid if SYSDBA available */
		        	if (_bConnectAsSysdbaFailed) {
						// A database import needs the SYSDBA login tried earlier; without it the
						// action stops here.
						MessageDialog.openError(_shell, "Import DB", "No SYSDBA login; Login as SYSDBA and _restart the import");
						return;
		        	}		        	
		        	m_TransportPackage = new TransportPackageDB();
		        	
		        	m_LoaderWizard = new DBImportWizard(_UMConnectionKey, m_TransportPackage);
		            _msgDialogTitle = "Database Import";
		        }
		        else if (ILoaderProperties.TRANSPORT_PART_USER == _partToImport) {
		        	m_TransportPackage = new TransportPackageUser();

		        	m_LoaderWizard = new UserImportWizard(_UMConnectionKey, m_TransportPackage, _userName);
		            _msgDialogTitle = "User Import";

		        }
		        else if (ILoaderProperties.TRANSPORT_PART_SCHEMA == _partToImport) {
		        	m_TransportPackage = new TransportPackageSchema();

		        	m_LoaderWizard = new SchemaImportWizard(_UMConnectionKey, m_TransportPackage, _userName, _schemaName);
		            _msgDialogTitle = "Schema Import";

		        }
		        else if (ILoaderProperties.TRANSPORT_PART_TABLE == _partToImport) {
		        	m_TransportPackage = new TransportPackageTable();

		        	m_LoaderWizard = new TableImportWizard(_UMConnectionKey, m_TransportPackage, _userName, _schemaName, _tableName);
		            _msgDialogTitle = "Table Import";

		        }
		
	        } // if Cancel
        
        } else {
        	/* table import without dialog */
            m_TransportPackage = new TransportPackageTable();
        	m_LoaderWizard = new TableImportWizard(_UMConnectionKey, m_TransportPackage, _userName, _schemaName, _tableName);        	
            _msgDialogTitle = "Table Import";
			// A table selection skips the granularity dialog and goes straight to the table
			// wizard.
			_bDoIt = true;
        }
	        
        /* Now call wizard, if not cancelled */
        if (_bDoIt) {
        
	        // The direction is set on the package object the wizard shares, before the wizard
	        // opens.
	        m_TransportPackage.setTransportDirection(ILoaderProperties.TRANSPORT_DIRECTION_IMPORT);
	        
	        WizardDialog dialog = new WizardDialog(_shell, m_LoaderWizard);
	        dialog.create(); 
	        if ( WizardDialog.OK == dialog.open() ) {        	
	
	        	MessageDialog msgDialog = new MessageDialog(
	        			_shell,
	                    _msgDialogTitle,
	                    null, // accept the default window icon
	                    "Start the import?",
	                    MessageDialog.QUESTION,
	                    new String[] { "Yes", "No" }, 
	                    0); 
	        	int buttonPressed = msgDialog.open();
	        	// Button index 0 is "Yes" and WizardDialog.OK is 0 in JFace, so only Yes starts
	        	// the import.
	        	if (WizardDialog.OK == buttonPressed) {
	        		//Start transport
	        		LoaderUIPlugin.transport(m_TransportPackage, _res);
	        	}
	        } // if Import
        }

    } // run

} // class ImportAction
