/*
 * Opens a transport wizard for the database, user, schema or table selected in the resource tree,
 * then starts the transport once the user confirms. run() first works out which part of the
 * database to transport from the selected resource's type, and gets a connection key for it. For a
 * database this is a SYSDBA session; for every other selection it is the resource's own key, which
 * must also allow an SQL session. A transport package of the matching kind is then created and
 * handed to the matching wizard. After the wizard ends with OK and the user answers Yes,
 * LoaderUIPlugin.transport runs on that same package.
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
import com.sap.sdb.tools.ui.loader.wizards.transport.DBTransportWizard;
import com.sap.sdb.tools.ui.loader.wizards.transport.SchemaTransportWizard;
import com.sap.sdb.tools.ui.loader.wizards.transport.TransportTableWizard;
import com.sap.sdb.tools.ui.loader.wizards.transport.UserTransportWizard;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class TransportAction extends BaseResourceAction
{
	/**
	 * Set anew on each run(); the wizard and the later transport call share this one package
	 * object.
	 */
	private TransportPackage m_TransportPackage = null;
	private LoaderWizard	 m_LoaderWizard = null;

	public TransportAction()
	{
		super();
	}
	
	/**
	 * Each branch below only gathers names, a connection key and a part; no wizard is built until
	 * the part is known.
	 */
	public void run()
	{
		Shell			_shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

		IResource		_res = getFirstSelectedResource();		
		String			_userName = "";
		String			_schemaName = "";
		String			_dbName = "";
		String			_tableName = "";
		String			_msgDialogTitle = "";
		int				_partToTransport = -1;
		UM_ConnectionKey _UMConnectionKey = null;

		if(_res instanceof DatabaseMaxDB)							// db selected???
		{
			DatabaseMaxDB _database = (DatabaseMaxDB)_res;
			UM_SessionSQL _sqlSession = null;
			
			try
			{
				// The session is opened only to read its connection key; failure means no SYSDBA
				// login is available, so the action stops with an error.
				_sqlSession = ((UM_DatabaseMaxDB)_database.getDatabase()).getSessionSYSDBA();
				_UMConnectionKey = _sqlSession.getConnectionKey();
			}
			catch(UM_Exception UMe)
			{
				MessageDialog.openError(_shell, "Transport DB", "No SYSDBA login!\nLogin as SYSDBA and/or check the database state and restart the Transport.");
				return;
			}
			finally
			{
				// The finally block runs even after the return in the catch, so an opened session
				// is always handed back through putConnection.
				if ( null != _sqlSession )
				{
					_sqlSession.putConnection();
					_sqlSession = null;
				}
			}
			
			_dbName = _database.getName();
			_partToTransport = ILoaderProperties.TRANSPORT_PART_DB;
		}
		else
		{
			if(_res instanceof ConnectionKey)		// user selected???
			{
				_userName = _res.getName();
				_UMConnectionKey = ((ConnectionKey)_res).getConnectionKey();
				_partToTransport = ILoaderProperties.TRANSPORT_PART_USER;
			}
			else if( _res instanceof ISchemas ) // tables folder selected???
			{
				_UMConnectionKey = ((ISchemas)_res).getConnectionKey().getConnectionKey();
				_partToTransport = ILoaderProperties.TRANSPORT_PART_USER;
			}	
			else if(_res instanceof ISchemaMaxDB)		// schema selected???
			{
				_schemaName = _res.getName();
				_UMConnectionKey = ((ISchemaMaxDB)_res).getConnectionKey().getConnectionKey();
				_partToTransport = ILoaderProperties.TRANSPORT_PART_SCHEMA;
			}
			else if(_res instanceof ITableMaxDB)		// table selected???
			{
				// Walks up the ancestors until the first ISchemaMaxDB; that schema's name is
				// passed to the table wizard.
				IResource _hlpRes = _res.getParent();
				for(;;)
				{
					if(_hlpRes instanceof ISchemaMaxDB)	// schema found???
					{
						break;
					}
					_hlpRes = _hlpRes.getParent();
				}
				
				_schemaName = _hlpRes.getName();
				_tableName = _res.getName();
				_UMConnectionKey = ((ITableMaxDB)_res).getDatabaseSession().getConnectionKey();
				_partToTransport = ILoaderProperties.TRANSPORT_PART_TABLE;
			}

			boolean _bConnectSQL = true;
			
			try
			{
				// Overwrites any user name set above, so the user name always comes from the
				// connection key for non-database selections.
				_userName = _UMConnectionKey.getUserName();
				UM_DatabaseMaxDB _db = (UM_DatabaseMaxDB)_UMConnectionKey.getParent();
				// A false result and a UM_Exception both end the action with the same error, so no
				// wizard opens without an SQL session.
				_bConnectSQL = _db.isSessionTypeSQL(_UMConnectionKey);
			}
			catch(UM_Exception e)
			{
				_bConnectSQL = false;
			}

			if ( false == _bConnectSQL )
			{
				// The dialog title uses the part chosen above as an index into
				// TRANSPORT_PART_Strings.
				MessageDialog.openError(_shell, "Transport " + ILoaderProperties.TRANSPORT_PART_Strings[_partToTransport],
							"No SQL connection to database possible!\nCheck user and/or database state and restart the Transport.");
				return;
			}
		}
		
		if(ILoaderProperties.TRANSPORT_PART_TABLE == _partToTransport)											// table???
		{
			m_TransportPackage = new TransportPackageTable();
			m_LoaderWizard = new TransportTableWizard(_UMConnectionKey, m_TransportPackage, _userName, _schemaName, _tableName);
			_msgDialogTitle = "Table Transport";
		}
		else if(ILoaderProperties.TRANSPORT_PART_DB == _partToTransport)										// database???
		{
			m_TransportPackage = new TransportPackageDB();
			m_LoaderWizard = new DBTransportWizard(_UMConnectionKey, m_TransportPackage, _dbName);
			_msgDialogTitle = "Database Transport";
		}
		else if(ILoaderProperties.TRANSPORT_PART_USER == _partToTransport)										// user???
		{
			m_TransportPackage = new TransportPackageUser();
			m_LoaderWizard = new UserTransportWizard(_UMConnectionKey, m_TransportPackage);
			_msgDialogTitle = "User Transport";

		}
		else if(ILoaderProperties.TRANSPORT_PART_SCHEMA == _partToTransport)									// schema???
		{
			m_TransportPackage = new TransportPackageSchema();
			m_LoaderWizard = new SchemaTransportWizard(_UMConnectionKey, m_TransportPackage, _userName, _schemaName);
			_msgDialogTitle = "Schema Transport";
		}
	
		// Marks the package as a transport, as opposed to a plain export or import, before the
		// wizard sees it.
		m_TransportPackage.setTransportDirection(ILoaderProperties.TRANSPORT_DIRECTION_TRANSPORT);

		WizardDialog dialog = new WizardDialog(_shell, m_LoaderWizard);

		dialog.create();

		if (dialog.open() == Window.OK) // OK pressed
		{			
			// Button index 0 is Yes and is also the default, so the transport starts only when
			// open() returns 0.
			MessageDialog _msgDialog = new MessageDialog(_shell, _msgDialogTitle, null, "Start the Transport?", MessageDialog.QUESTION, new String[]{"Yes", "No"}, 0);
			int _dialogResult = _msgDialog.open();
			if (0 == _dialogResult) // YES ???
			{
				LoaderUIPlugin.transport(m_TransportPackage);
			}		
		}
	}
}
