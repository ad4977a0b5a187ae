/*
 * Runs the two-page export of a single table: a catalog-file page, then a column page. The
 * constructor marks the transport package as an export and fills in the source host, database,
 * user credentials, schema and table. Leaving the catalog page loads the table's columns from the
 * database under a busy cursor and fills the column page with them. Finishing from either page
 * saves both pages to the model, records the database version and frees the SQL session.
 */
package com.sap.sdb.tools.ui.loader.wizards.export;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.loader.transport.TransportPackage;
import com.sap.sdb.tools.ui.loader.ILoaderProperties;
import com.sap.sdb.tools.ui.loader.util.LoaderTable;
import com.sap.sdb.tools.ui.loader.wizards.TableWizard;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.sql.SQLException;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

public class ExportTableWizard extends TableWizard {
	private String m_SchemaName = null;
	private String m_TableName = null;

	protected ExportTableWizardCatalogFilePage m_CatFilePage = null;
	protected ExportTableWizardColumnsPage m_ColumnsPage = null;

	private Vector m_Columns = null;
	
	/**
	 * The password from getUserPassword is stored in the transport package along with the other
	 * source settings.
	 */
	public ExportTableWizard(UM_ConnectionKey connectionKey, TransportPackage TransportPackage, String userName, String schemaName, String tableName) {
		super(connectionKey, TransportPackage, userName, schemaName, tableName);
		this.getTransportPackage().setTransportDirection(ILoaderProperties.TRANSPORT_DIRECTION_EXPORT);
		this.getTransportPackage().setSourceHostName(getNodeName());
		this.getTransportPackage().setSourceDB(getDBName());
		
		this.getTransportPackage().setSourceUserName(getUserName());
		this.getTransportPackage().setSourceUserPw(getUserPassword());
		
		m_SchemaName = schemaName;
		m_TableName = tableName;
		this.getTransportPackage().setSourceSchemaName(schemaName);
		this.getTransportPackage().setSourceTableName(tableName);
		
		m_Columns = new Vector();
		this.setWindowTitle("Export Table " + tableName);
	}
	
	@Override
	public void addPages() {
		m_CatFilePage = new ExportTableWizardCatalogFilePage("Catalog File");
		addPage(m_CatFilePage);
		
		m_ColumnsPage = new ExportTableWizardColumnsPage("Columns");
		addPage(m_ColumnsPage);
	}

	/**
	 * Only the catalog page has a successor; for the column page this returns null, so there is no
	 * further page.
	 */
	public IWizardPage getNextPage(IWizardPage page) {
		WizardPage _page = null;
		if (m_CatFilePage == page) {
			fillColumnsArray();
			m_ColumnsPage.setTableViewerContent();
			_page = m_ColumnsPage;
		}
		return _page;
	}
	
	public boolean canFinish() {
		if (false == m_CatFilePage.isPageComplete())
			return false;
		
		if (false == m_ColumnsPage.isPageComplete())
			return false;

		return true;
	}
	
	public boolean performFinish() {
		boolean rc = false;
		IWizardPage _page = this.getContainer().getCurrentPage();
		if (m_CatFilePage == _page) {
			if (true == m_CatFilePage.canFinish()){
				// Finishing straight from the catalog page still loads the columns, so the package
				// gets its source columns without the column page ever being shown.
				fillColumnsArray();
				rc = true;
			}
		} else if (m_ColumnsPage == _page) {
			if (true == m_ColumnsPage.canFinish())
				rc = true;
		}
		
		if (true == rc) {
			//save all data to model
			m_CatFilePage.saveDataToModel();
			m_ColumnsPage.saveDataToModel();

			String _version=this.getDBVersion();
			this.getTransportPackage().setSourceVersion(_version);
		}

		// The session is freed whether or not finishing succeeded.
		this.freeSQLSession();
		
		return rc;
	}
	
	public String getSchemaName() {
		return m_SchemaName;
	}
	
	
	/**
	 * Loads the column list and passes it to the transport package through setSourceColumns,
	 * running under the workbench busy cursor.
	 */
	private void fillColumnsArray(){
		try {
				IProgressService _progressService = PlatformUI.getWorkbench().getProgressService();
				_progressService.busyCursorWhile(new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) {
						// Columns are fetched only while the list is empty, so later page changes
						// reuse the first result.
						if (true == m_Columns.isEmpty() || null == m_Columns) {
							if (null == m_Columns) 
								 m_Columns = new Vector();
							UM_SessionSQL _SQLSession = getSQLSession();
							try {
								LoaderTable _Table = new LoaderTable(_SQLSession, m_SchemaName, m_TableName);
								m_Columns = _Table.getColumns();
								getTransportPackage().setSourceColumns(m_Columns);	
							} catch (SQLException ex) {
								// An SQL error is only logged, and the columns stay as they were;
								// the session is freed either way.
								CorePlugin.logConsole(ex);
							} finally{
								freeSQLSession();
							}
						}
					}
				});
		}
		catch (Exception e) {
			CorePlugin.logConsole(e);
		}
	}
}
