/*
 * A multi-page form editor embedded in a ViewEditor. Pages 0 to 3 show the view's columns, the
 * indexes of its base tables, their optimizer statistics and the view's create statement. Content
 * is loaded in pageChange. The index page gets its own SQL session on its first visit, the
 * statistics page loads missing table statistics under a busy cursor, and the column and statement
 * pages are refreshed from the view. The parent's catalog object is cast to MaxDBView, so the
 * parent must hold one. Saving does nothing.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.vieweditor;

import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioLog;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBCatalogObject;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBTable;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBView;
import com.sap.sdb.tools.ui.sqlstudio.editor.CatalogSQLEditor;
import com.sap.sdb.tools.ui.sqlstudio.editor.indexeditor.IndexesEditor;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_SessionAttributesSQL;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.progress.IProgressService;

public class ViewDefFormEditor extends FormEditor {
	
	private ViewEditor 					m_parent;
	private ViewDefFormPage				m_viewColumnFormPage;
	private CatalogSQLEditor			m_sqlEditor;
	private IndexesEditor				m_indexesEditor;
	private Menu 						m_contextMenu;
	private ViewStatisticFormPage		m_optimizerStatistics;
	  	  
	public ViewDefFormEditor(ViewEditor parent) {
		super();
		m_parent = parent;
	}
	
	/**
	 * The fixed page indices 0 to 3 used by setPageImage, setPageText and pageChange depend on the
	 * order of these addPage calls. A PartInitException stops the remaining pages from being
	 * added, leaving their fields null, and is reported to the console and the log.
	 */
	protected void addPages() {	
		try {
			((CTabFolder)getContainer()).setTabPosition(SWT.TOP);
			getToolkit().adapt(getContainer(), false, false);
			GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
			gridData.widthHint = 50;
			((CTabFolder)getContainer()).setLayoutData(gridData);

			m_viewColumnFormPage = new ViewDefFormPage(this);
			addPage(m_viewColumnFormPage);
			setPageImage(0, Resources.getImage("view"));
			
			m_indexesEditor = new IndexesEditor(true);
			addPage(m_indexesEditor, getEditorInput());
			setPageText(1, "Indexes");
		
			m_optimizerStatistics = new ViewStatisticFormPage(this);
			addPage(m_optimizerStatistics);
			setPageText(2, Resources.getString("StatisticFormPage.Optimizer_Statistics"));
			
			m_sqlEditor = new CatalogSQLEditor(true);
			addPage(m_sqlEditor, getEditorInput());
			setPageText(3, "Create Statement");		
		} catch (PartInitException ex) {
			m_parent.logConsoleError(Resources.getString("ErrorText_Init_Editor"));
			SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Init_Editor"), ex);
		}
	}

	public void doSave(IProgressMonitor monitor) {
	}

	public void doSaveAs() {
		doSave(new NullProgressMonitor());
	}

	public boolean isSaveAsAllowed() {
		return false;
	}
	
	
	/**
	 * Keeps the menu so pageChange can reattach it each time the columns or statistics page is
	 * shown. This must follow addPages, because both pages are dereferenced here.
	 */
	public void setMenu(Menu menu) {
		m_contextMenu = menu;
		m_viewColumnFormPage.setMenu(menu);
		m_optimizerStatistics.setMenu(menu);		
	}
	
	public void setMyLayoutData(Object layoutData) {
		getContainer().setLayoutData(layoutData);
	}
	
	
	public ViewEditor getParent() {
		return m_parent;
	}	
	
	
	protected void pageChange(int newPageIndex) {
		MaxDBView maxDBView = (MaxDBView)m_parent.getMaxDBCatalogObject();
		
		if(newPageIndex == 1) {
			UM_SessionSQL newSession = null;
			try {
				// The session is created only once, so later visits find it set and skip
				// reloading. It copies the isolation level and SQL mode from the parent session
				// but turns autocommit off. If the parent has no session, nothing is loaded and
				// the next visit tries again.
				if(m_indexesEditor.getSQLSession() == null) {
					UM_SessionSQL parentSession = m_parent.getSQLSession();				
					if(parentSession != null) {			
						UM_SessionAttributesSQL sessionAttributes = new UM_SessionAttributesSQL();
						sessionAttributes.setAutocommit("OFF");
						sessionAttributes.setIsolation(parentSession.getSessionAttributes().getIsolation());
						sessionAttributes.setSqlMode(parentSession.getSessionAttributes().getSqlMode());
						newSession = ((UM_DatabaseMaxDB)parentSession.getDatabase()).getSessionSQL(parentSession.getConnectionKey(), sessionAttributes);
						m_parent.putConnectionRememberAttributes();
						m_indexesEditor.setSQLSession(newSession);
						m_indexesEditor.setRequestedTables(maxDBView.getBaseTables());
						m_indexesEditor.executeSQL();					
					}
				}
			} catch (UM_Exception e) {
				m_parent.logConsoleError(Resources.getString("ErrorText_Load_CatalogObject"));
				SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Load_CatalogObject"), e);
			}			
		}
		
		if (newPageIndex == 2) {
			// Only tables whose characteristics are not yet populated are loaded, each in its own
			// busy-cursor run. If the parent has no session, the loop stops at the first such
			// table.
			for(int x=0; x<maxDBView.getBaseTables().size(); x++) {
				if(!maxDBView.getBaseTables().get(x).getCharacteristicPopulated()) {
					final MaxDBTable table = maxDBView.getBaseTables().get(x);
					final UM_SessionSQL tmpSession = m_parent.getSQLSession();			 
					if(tmpSession == null)
						break;
					try {
						IProgressService progressService = PlatformUI.getWorkbench().getProgressService();
						progressService.busyCursorWhile(new IRunnableWithProgress() {
							public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
								try {
									if (table instanceof MaxDBTable)	{
										MaxDBTable maxDBTable = table;
										maxDBTable.populateTablePartial(tmpSession, table.getSchema(), table.getName(), false, false, false, false, false, false, true);
									}
								} catch (SQLException ex) {
									m_parent.logConsoleError(Resources.getString("ErrorText_Load_CatalogObject"));
									SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Load_CatalogObject"), ex);			
								} finally {
									// Runs after every load attempt, whether it failed or not.
									m_parent.putConnectionRememberAttributes();
								}
							}
						});
					} catch (Exception ex) {
						m_parent.logConsoleError(Resources.getString("ErrorText_Load_CatalogObject"));
						SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Load_CatalogObject"), ex);							
					}
				}
			}
		}
		
		// The base class switches the page first; the visible page is refreshed from the view
		// afterwards.
		super.pageChange(newPageIndex);
		// mode 2 marks a read-only catalog object
		boolean readOnly =  maxDBView.getMode()== MaxDBCatalogObject.MODE_SHOW;
					
		// The columns page is refreshed only once the view's columns have been loaded.
		if (newPageIndex == 0 && maxDBView.getColumnsPopulated()) {
			m_viewColumnFormPage.setMenu(m_contextMenu);
			m_viewColumnFormPage.setMaxDBView(maxDBView, readOnly);			
		}
		if (newPageIndex == 2) {						
			m_optimizerStatistics.setMaxDBView(maxDBView);
			m_optimizerStatistics.setMenu(m_contextMenu);
		}
		if (newPageIndex == 3) {
			maxDBView.clearSQL();
			m_sqlEditor.setText(maxDBView.getViewDefinition());				
		}
	}
	
	/**
	 * setPage and setSelectedPageIndex both only activate the page, which leads through the base
	 * editor to pageChange.
	 */
	void setPage(final int pageIndex) {
		setActivePage(pageIndex);		
	}	
	
	/**
	 * Requires addPages to have created the columns page and the SQL editor. The index and
	 * statistics pages are skipped when they are absent.
	 */
	public void clear() {
		m_viewColumnFormPage.clear();
		if(m_indexesEditor != null)
			m_indexesEditor.clear();
		if(m_optimizerStatistics != null)
			m_optimizerStatistics.clear();
		m_sqlEditor.setText("");
	}

	public void updateStatistics(boolean columns) {
		if(m_optimizerStatistics != null)
			m_optimizerStatistics.updateStatistics(columns);		
	}
	
	void setSelectedPageIndex(int pageIndex) {
		setActivePage(pageIndex);
	}
	
	int getSelectedPageIndex() {
		return getActivePage();
	}

	/**
	 * Unlike updateStatistics, this calls through without a null check, so the statistics page
	 * must exist.
	 */
	public void updateStatistic() {
		m_optimizerStatistics.updateStatistic();
	}
}
