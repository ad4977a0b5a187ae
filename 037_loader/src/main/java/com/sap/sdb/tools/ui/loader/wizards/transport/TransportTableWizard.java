package com.sap.sdb.tools.ui.loader.wizards.transport;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.loader.transport.TransportPackage;
import com.sap.sdb.tools.ui.loader.ILoaderProperties;
import com.sap.sdb.tools.ui.loader.LoaderUIPlugin;
import com.sap.sdb.tools.ui.loader.util.LoaderDBUtils;
import com.sap.sdb.tools.ui.loader.util.LoaderTable;
import com.sap.sdb.tools.ui.loader.wizards.TableWizard;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

/**
 * The wizard controls the transport of a single table.
 */
public class TransportTableWizard extends TableWizard {
	/* Wizard pages */
	protected TransportTableWizardTargetPage m_TargetPage = null;
	protected TransportTableWizardPartPage m_PartPage = null;
	/* Columns of the source table, read when changing to the next wizard page */
	private Vector m_Columns = null;

	/**
	 * Create the wizard.
	 */
	public TransportTableWizard(UM_ConnectionKey connectionKey, TransportPackage TransportPackage, String userName, String schemaName, String tableName) {
		super(connectionKey, TransportPackage, userName, schemaName, tableName);
		/* Set the transport direction */
		getTransportPackage().setTransportDirection(ILoaderProperties.TRANSPORT_DIRECTION_TRANSPORT);
		m_Columns = new Vector();
		setWindowTitle("Transport Table " + tableName);
	}

	/**
	 * Creating the pages in the correct order.
	 */
	public void addPages() {
		/* Page 1: Target selection */
		m_TargetPage = new TransportTableWizardTargetPage("");
		addPage(m_TargetPage);
		/* Page 2: Table part selection */
		m_PartPage = new TransportTableWizardPartPage("Catalog and data");
		addPage(m_PartPage);
	}

	/**
	 * Only leaving the target page with a connection check result of 1 leads to the part page. Any
	 * other page, any other result or any exception returns null, so the part page is always the
	 * last page.
	 */
	public IWizardPage getNextPage(IWizardPage page) {
		WizardPage _page = null;
		
		try {
			if (m_TargetPage == page) {
				if (1 == m_TargetPage.checkConnection()) {
					/* Get the list of columns to display -> may require a backend call which
					 * is executed with a busy cursor
					 */
					IProgressService _progressService = PlatformUI.getWorkbench().getProgressService();
					
					// The columns must be in the transport package before setTableViewerContent
					// runs, because the viewer reads them from there. busyCursorWhile returns only
					// after the runnable has finished.
					_progressService.busyCursorWhile(new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) {
							fillColumnsArray(); }
					});
					/* Fill the viewer with content */
					m_PartPage.setTableViewerContent();
					/* Return PartPage */
					_page = m_PartPage;
				}
			}
		}
		catch (Exception e) {
			// The exception is only logged, and _page stays null.
			CorePlugin.logConsoleError("Error in TransportTableWizard::getNextPage: " + e.toString());
		}
		
		return (_page);
	}
	
	/**
	 * Finish works from either page. From the target page it also needs a connection check result
	 * of 1. The source connection data is written first, then the page data. When the catalog is
	 * to be transported, the user may be asked about an existing destination table.
	 */
	public boolean performFinish() {
		boolean rc = false;
		IWizardPage _page = getContainer().getCurrentPage();
		
		if (m_TargetPage == _page) {
			if ((true == m_TargetPage.canFinish()) && (1 == m_TargetPage.checkConnection())) {
				rc = true;
			}
		} else if (m_PartPage == _page) {
			if (true == m_PartPage.canFinish()) {
				rc = true;
			}
		}
		/* Write the source to the model */
		if (true == rc) {
			getTransportPackage().setSourceSchemaName(getSchemaName());
			getTransportPackage().setSourceTableName(getTableName());
			getTransportPackage().setSourceHostName(getNodeName());
			getTransportPackage().setSourceDB(getDBName());
			getTransportPackage().setSourceUserName(getUserName());
			getTransportPackage().setSourceUserPw(getUserPassword());
		}
		/* Write to the model */
		if (true == rc) {
			// The page data must be saved before the existence check, because that check reads
			// TransformCatalog, which these calls set.
			m_TargetPage.saveDataToModel();
			if (m_PartPage == _page) {
				m_PartPage.saveDataToModel();
			}
			else {
				// Finish was pressed on the target page, so the defaults apply: catalog, data and
				// all columns.
				m_PartPage.saveDefaultDataToModel();
			}
		}
		/* If catalog must be transformed:
		 * Check, if the destination table exists already. If yes, ask if it should be deleted.
		 */ 
		if ((true == rc) && (true == getTransportPackage().getTransformCatalog())) {
			// The destination is looked up with the source schema and table name. A lookup error
			// also yields false, so the transport continues without asking.
			boolean rcCHECK = checkForTableExistence(getSchemaName(), getTableName());
			
			if (false == rcCHECK) {
				rc = true;
			}
			else {
				MessageDialog msgDialog = null;
				int buttonPressed;
				
				msgDialog = new MessageDialog (
						PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						"Table Transport",
						null,
						"Table exists already. Drop and recreate it?",
						MessageDialog.ERROR,
						new String[] {"Yes", "No"},
						0);
				/* Open the dialog */
				buttonPressed = msgDialog.open();
				
				// Index 0 is "Yes", which is also the default button.
				if (0 == buttonPressed) {
					rc = true;
					/* Set DropTableBeforeImport == true */
					getTransportPackage().setDropTableBeforeImport(true);
				}
				else {
					// This keeps the wizard open. On the next Finish, the cleared flag is
					// overwritten when the page data is saved again, so the question is asked
					// again.
					rc = false;
					/* Set TransformCatalog == false */
					getTransportPackage().setTransformCatalog(false);
				}
			}
		}
		
		return rc;
	}

	public boolean performCancel() {
		// Cancel is always allowed, and the transport package is left as it is.
		return true;
	}
	
	/**
	 * Fill the array containing the table's columns
	 */
	private void fillColumnsArray() {
		// Columns are read only while the list is empty. Going back and pressing Next again reuses
		// the first result unless that result was empty.
		if ((true == m_Columns.isEmpty()) || (null == m_Columns)) {
			if (null == m_Columns) {
				m_Columns = new Vector();
			}
			
			/* Get a SQL session */
			UM_SessionSQL _SQLSession = getSQLSession();
			
			try {
				/* Create a new loader table object */
				LoaderTable _Table = new LoaderTable(_SQLSession, getSchemaName(), getTableName());
				/* Get the column list */
				m_Columns = _Table.getColumns();
				/* Set the source catalog */
				getTransportPackage().setSourceColumns(m_Columns);
				/* Get the kernel version */
				String _version = LoaderDBUtils.getKernelVersion(_SQLSession);
				
				// Without a version, any earlier source version in the package is kept.
				if (null != _version) {
					getTransportPackage().setSourceVersion(_version);
				}
			}
			catch (SQLException ex) {
				// A failure is only logged. The package keeps whatever source columns it held
				// before.
				CorePlugin.logConsole(ex);
			}
			finally {
				/* Free the SQL session */	
				freeSQLSession();
				_SQLSession = null;
			}
		}
	}
	
	/**
	 * Check on table's existence -> Returns true, if table is found, otherwise false. 
	 */
	private boolean checkForTableExistence(String schemaName, String tableName) {
		boolean rc = false;
		
		/* Get database parameters for destination and create new session */
		UM_SessionSQL _session = null;
		ResultSet _rs = null;
		
		try {
			_session = LoaderUIPlugin.getLoaderSession (
					getTransportPackage().getTargetHostName(),
					getTransportPackage().getTargetDB(),
					getTransportPackage().getTargetUserName(),
					getTransportPackage().getTargetUserPw());
			/* Look for table with exactly this schema and table name */
			_rs = _session.getDatabaseMetaData().getTables(null, schemaName, tableName, null);
			/* Move cursor to the first record */
			rc = _rs.first();
		}
		catch (SQLException sqlEx) {
			CorePlugin.logConsole(sqlEx);
		}
		catch (UM_Exception umEx) {
			CorePlugin.logConsole(umEx);
		}
		finally {
			if (null != _rs) {
				try {
					_rs.close();
				}
				catch (SQLException ex) {
					CorePlugin.logConsole(ex);
				}
				_rs = null;
			}
			if (null != _session) {
				// The connection is returned whether the lookup succeeded or failed.
				_session.putConnection();
				_session = null;
			}
		}
		
		return rc;
	}
}
