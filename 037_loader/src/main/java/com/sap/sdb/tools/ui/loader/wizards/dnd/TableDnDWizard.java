/*
 * Runs a one-page wizard that transports a single dragged table, holding the source and target
 * connection keys and the TransportPackageTable that the page fills. The drop part decides the
 * page. A value of 3 means the table was dropped onto a user, so that user's schemas are loaded
 * and TableDnDOnUserWizardFirstPage is shown. Any other value loads source and target columns and
 * shows TableDnDWizardFirstPage. Database work borrows a session from the connection's database
 * and hands it back with putConnection in a finally block. performFinish lets the page write its
 * choices into the package.
 */
package com.sap.sdb.tools.ui.loader.wizards.dnd;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.loader.transport.TransportPackage;
import com.sap.sdb.tools.loader.transport.TransportPackageTable;
import com.sap.sdb.tools.ui.loader.util.LoaderDBUtils;
import com.sap.sdb.tools.ui.loader.util.LoaderTable;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

public class TableDnDWizard extends Wizard {

	protected WizardPage m_FirstPage = null;
	protected TableDnDWizardMapColumnsPage m_MapColumnsPage = null;

	private TransportPackageTable m_TransportPackage 	= null;
	private UM_ConnectionKey 	m_ConnectionKeySource	= null;
	private UM_ConnectionKey 	m_ConnectionKeyTarget 	= null;

	private Vector 				m_SourceTableColumns 	= null;
	private Vector 				m_TargetTableColumns 	= null;
	private Vector				m_TargetUserSchemas		= null;
	/**
	 * Only the value 3 is told apart; every other value takes the TableDnDWizardFirstPage path.
	 */
	private int m_DropPart								= 1;

	public TableDnDWizard(
			UM_ConnectionKey srcConnectionKey,
			UM_ConnectionKey tgtConnectionKey,
			TransportPackage TransportPackage,
			int dropPart
	) {
		// The cast requires a TransportPackageTable; any other TransportPackage subtype throws
		// ClassCastException here.
		m_TransportPackage = (TransportPackageTable)TransportPackage;
		m_ConnectionKeySource = srcConnectionKey;
		m_ConnectionKeyTarget = tgtConnectionKey;

		m_DropPart = dropPart;

		m_SourceTableColumns = new Vector();
		m_TargetTableColumns = new Vector();

		setWindowTitle("Transport Table " + m_TransportPackage.getSourceTableName());
	}

	public void addPages() {
		// drop part 3: table dropped onto a user, target schema has to be chosen
		if(3 == m_DropPart) {
			m_FirstPage = new TableDnDOnUserWizardFirstPage("");
			// Loaded here so the list is ready when the page's createControl reads it through
			// getSchemas.
			fillSchemaArray(m_ConnectionKeyTarget);
		} else {
			m_FirstPage = new TableDnDWizardFirstPage("");
			fillColumnArrays();
		}
		addPage(m_FirstPage);
	}

	public boolean canFinish() {
		// Finish depends only on the single page's own completeness check.
		return m_FirstPage.isPageComplete();
	}

	public boolean performFinish() {

		boolean rc = false;

		IWizardPage _page = this.getContainer().getCurrentPage();
		// Saves only when the first page is showing and complete; otherwise it returns false and
		// the dialog stays open.
		if (m_FirstPage == _page) {
			if (m_FirstPage.isPageComplete())
				rc = true;
		}

		//Save selected data to model
		if (true == rc) {
			// The cast must match the page type that addPages created for the same drop part.
			if(3 == m_DropPart) {
				((TableDnDOnUserWizardFirstPage)m_FirstPage).saveDataToModel();
			} else {
				((TableDnDWizardFirstPage)m_FirstPage).saveDataToModel();
			}
		}

		return rc;
	}

	public TransportPackageTable getTransportPackage() {
		return m_TransportPackage;
	}

	public Vector getSchemas() {
		return m_TargetUserSchemas;
	}

	public void setSchemas(Vector schemas) {
		m_TargetUserSchemas = schemas;
	}

	public void fillColumnArrays() {

		try {
			IProgressService _progressService = PlatformUI.getWorkbench().getProgressService();
			// busyCursorWhile shows a busy cursor while the work runs; exceptions it rethrows are
			// logged to the console, not shown to the user.
			_progressService.busyCursorWhile(new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) {
					fillColumnArray(m_SourceTableColumns, m_TransportPackage.getSourceSchemaName(),  m_TransportPackage.getSourceTableName(), m_ConnectionKeySource, true);
					fillColumnArray(m_TargetTableColumns, m_TransportPackage.getTargetSchemaName(),  m_TransportPackage.getTargetTableName(), m_ConnectionKeyTarget, false);
				}
			});

		} catch (Exception e) {
			CorePlugin.logConsoleError(e.toString());
		}
	}

	private void fillColumnArray(Vector columnVector, String schemaName, String tableName, UM_ConnectionKey connKey, boolean bSource) {

		// Queries only when the given vector is empty.
		if (true == columnVector.isEmpty() || null == columnVector) {
			if (null == columnVector) {
				columnVector = new Vector();
			}

			UM_SessionSQL _SQLSession = null;
			try {
				_SQLSession = ((UM_DatabaseMaxDB)connKey.getParent()).getSessionSQL(connKey);
				LoaderTable _Table = new LoaderTable(_SQLSession, schemaName, tableName);
				// Columns come from LoaderTable and are stored in the package as source or target
				// columns, according to bSource.
				columnVector = _Table.getColumns();
				if(true == bSource) {
					m_TransportPackage.setSourceColumns(columnVector);
				} else {
					m_TransportPackage.setTargetColumns(columnVector);
				}
			    // The kernel version is recorded only when one is returned, so an earlier value is
			    // never overwritten with null.
			    String _version = LoaderDBUtils.getKernelVersion(_SQLSession);
			    if(null != _version) {
					if(true == bSource)
						m_TransportPackage.setSourceVersion(_version);
					else
						m_TransportPackage.setTargetVersion(_version);
			    }
			} catch (Exception ex) {
				// Errors are logged and swallowed, so the package keeps whatever columns and
				// version it already had.
				CorePlugin.logConsole(ex);
			} finally {
				if (null != _SQLSession) {
					// Returning the session in finally frees it even when the query fails.
					_SQLSession.putConnection();
				}
				_SQLSession = null;
			}
		}
	}

	private void fillSchemaArray(final UM_ConnectionKey key) {

		try {
			IProgressService _progressService = PlatformUI.getWorkbench().getProgressService();
			_progressService.busyCursorWhile(new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) {
					// Loads at most once. A list set earlier through setSchemas skips the query.
					// On failure the list is left empty, so the on-user page still gets a list.
					if (null == m_TargetUserSchemas) {
						UM_SessionSQL _sqlSession = null;
						try {
							_sqlSession = ((UM_DatabaseMaxDB)key.getParent()).getSessionSQL(key);
							m_TargetUserSchemas = LoaderDBUtils.getSchemas(_sqlSession, key.getUserName());
						} catch (Exception ex) {
							CorePlugin.logConsoleError("Error in TableDnDWizard:fillSchemaArray: " + ex.toString());
							m_TargetUserSchemas = new Vector();
						} finally {
							if (null != _sqlSession) {
								_sqlSession.putConnection();
							}
							_sqlSession = null;
						}
					}
				}
			});
		} catch (Exception e) {
				CorePlugin.logConsole(e.toString());
		}
	}

	public boolean existsTargetTable(String schemaName) {
		boolean rc = false;
		UM_SessionSQL _sqlSession = null;
		try {
			_sqlSession = ((UM_DatabaseMaxDB)m_ConnectionKeyTarget.getParent()).getSessionSQL(m_ConnectionKeyTarget);
			// Looks up the target table name in the given schema, scoped to the target
			// connection's user; any error is logged and yields false.
			rc = LoaderDBUtils.existsTable(_sqlSession, m_ConnectionKeyTarget.getUserName(), schemaName, m_TransportPackage.getTargetTableName());
		} catch (Exception ex) {
			CorePlugin.logConsoleError("Error in TableDnDWizard::existsTargetTable: " + ex.toString());
		} finally {
			if (null != _sqlSession) {
				_sqlSession.putConnection();
			}
			_sqlSession = null;
		}
		return rc;
	}

}
