/*
 * Shows an SQL statement and its result, split vertically into a grey, read-only text pane with
 * the statement above a ResultContainer below. The editor runs either standalone (no parent
 * editor: own header and toolbar, part name taken from the catalog object) or as a page of a
 * SQLExecuteFormEditor parent. In the page case, logging, closing and disposal are routed to that
 * parent. The result-related actions are bound to this editor through setActiveEditor, and most
 * public methods forward to the container. The context menu is rebuilt from the container's
 * current state, and checkResultMenus then sets which actions are enabled. createContent must run
 * before showResult, showDBProc, setFocus or dispose, because they use the widgets it builds.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.resulteditor;

import com.sap.sdb.tools.resources.catalog.ICatalogObject;
import com.sap.sdb.tools.resources.catalog.ITableMaxDB;
import com.sap.sdb.tools.ui.forms.BorderPainter;
import com.sap.sdb.tools.ui.forms.widgets.FormHeader;
import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioUIPlugin;
import com.sap.sdb.tools.ui.sqlstudio.action.ResultDeleteAction;
import com.sap.sdb.tools.ui.sqlstudio.action.ResultExportImportAction;
import com.sap.sdb.tools.ui.sqlstudio.action.ResultFilterAction;
import com.sap.sdb.tools.ui.sqlstudio.action.ResultGotoAction;
import com.sap.sdb.tools.ui.sqlstudio.action.ResultInsertAction;
import com.sap.sdb.tools.ui.sqlstudio.action.ResultNewAction;
import com.sap.sdb.tools.ui.sqlstudio.action.ResultRefreshAction;
import com.sap.sdb.tools.ui.sqlstudio.action.ResultZoomAction;
import com.sap.sdb.tools.ui.sqlstudio.editor.CatalogEditorActionBarContributor;
import com.sap.sdb.tools.ui.sqlstudio.editor.CatalogEditorInput;
import com.sap.sdb.tools.ui.sqlstudio.editor.CatalogObjectEditor;
import com.sap.sdb.tools.ui.sqlstudio.editor.SQLExecuteFormEditor;
import com.sap.sdb.tools.ui.sqlstudio.editor.sqleditor.SQLEditorFormEditor;
import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.VisualSQLFormEditor;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.forms.ManagedForm;

public class ResultEditor extends CatalogObjectEditor {
	public static final String EDITOR_ID = "com.sap.sdb.tools.ui.sqlstudio.editor.resulteditor.ResultEditor"; //$NON-NLS-1$

	/**
	 * Read-only display of the statement whose result is shown; runEditAction reruns whatever text
	 * it holds.
	 */
	private StyledText m_textSQL;
	/**
	 * Holds the result rows; null until createContent runs, which isExecuting guards against.
	 */
	private ResultContainer m_resultContainer;
	private ResultZoomAction m_zoomAction;
	/**
	 * Both zoom actions are ResultZoomAction instances, built in makeActions with false and true
	 * respectively.
	 */
	private ResultZoomAction m_zoomActionBinary;
	/**
	 * The three export/import actions differ only by constructor flags in makeActions: (true,
	 * true) for the cell export, (true, false) for the cell import and (false, true) for the
	 * whole-result export.
	 */
	private ResultExportImportAction m_exportCell;
	private ResultExportImportAction m_exportResult;
	private ResultExportImportAction m_importCell;
	private ResultDeleteAction m_deleteAction;
	private ResultGotoAction m_gotoAction;
	private ResultNewAction m_newAction;
	private ResultInsertAction m_insertAction;

	private ResultRefreshAction m_refreshAction;
	private ResultFilterAction m_filterAction;
	
	private ResultCopyAction m_copyCellAction;
	private ResultCopyAction m_copyRowAction;
	/**
	 * One of the two copy actions, chosen by the copy-cell preference; setFocus installs it as the
	 * global COPY handler and copyResult runs it.
	 */
	private Action m_defaultCopyAction;
	
	private ResultCloseAction m_closeAction;

	/**
	 * Null means the editor is standalone; otherwise it is a page of this parent, which changes
	 * init, header creation, focus handling, logging, close and dispose.
	 */
	private SQLExecuteFormEditor m_multiPageEditor;

	/**
	 * Standalone constructor: the read-only mode comes from the plugin preference rather than from
	 * a caller.
	 */
	public ResultEditor() {
		super();
		m_multiPageEditor = null;
		m_editorReadOnly = SQLStudioUIPlugin.getPreferences().getResultReadOnly();
		m_disableResultReadOnly = false;
	}

	/**
	 * Constructor for use as a page: the parent decides read-only mode, and no catalog-object part
	 * name is set in init.
	 */
	public ResultEditor(SQLExecuteFormEditor parent, boolean readOnly) {
		m_multiPageEditor = parent;
		m_editorReadOnly = readOnly;
		m_disableResultReadOnly = false;
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		super.init(site, input);
		// The standalone case expects a CatalogEditorInput whose resource is an ICatalogObject, so
		// a title like SCHEMA.TABLE can be built; another input type would fail the cast.
		if (m_multiPageEditor == null) {
			ICatalogObject catObj = (ICatalogObject)((CatalogEditorInput)getEditorInput()).getResource();
			setMyPartName(catObj.getSchema() + "." + catObj.getName(), false); //$NON-NLS-1$
			setLocalToolBar(true);
		} else {
			setLocalToolBar(false);
		}
	}

	@Override
	public void createContent(ManagedForm mform) {
		super.createContent(mform);
		m_container.setLayout(new GridLayout());
		// A vertical sash lets the user resize the SQL pane against the result pane.
		SashForm sash = new SashForm(m_container, SWT.VERTICAL);
		sash.setLayout(new GridLayout());
		GridData gridData = new GridData(GridData.FILL_BOTH);
		sash.setLayoutData(gridData);
		Composite tmp1 = toolkit.createComposite(sash);
		tmp1.setLayout(new GridLayout());
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.heightHint = 50;
		gridData.widthHint = 100;
		tmp1.setLayoutData(gridData);
		m_textSQL = new StyledText(tmp1, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.H_SCROLL);
		m_textSQL.setEditable(false);
		// The colour is created by this code, so the dispose listener releases it together with
		// the text widget that uses it.
		final Color sqlTextColor = new Color(null, 192, 192, 192);
		m_textSQL.setForeground(sqlTextColor);
		m_textSQL.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				sqlTextColor.dispose();
			}
		});

		new BorderPainter(m_textSQL, toolkit);

		createSQLTextPopupMenu();

		gridData = new GridData(GridData.FILL_BOTH);
		gridData.heightHint = 50;
		gridData.widthHint = 100;
		m_textSQL.setLayoutData(gridData);
		m_textSQL.setText(""); //$NON-NLS-1$

		Composite tmp2 = toolkit.createComposite(sash);
		tmp2.setLayout(new GridLayout());
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.heightHint = 100;
		gridData.widthHint = 100;
		tmp2.setLayoutData(gridData);

		// The container gets this editor so it can call back into it, and its area must be created
		// after its layout data is set.
		m_resultContainer = new ResultContainer(this, tmp2);
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.heightHint = 100;
		gridData.widthHint = 100;
		m_resultContainer.setLayoutData(gridData);
		m_resultContainer.createContainerArea();
		
		toolkit.paintBordersFor(tmp1);
		toolkit.paintBordersFor(tmp2);

		new BorderPainter(m_textSQL, toolkit);

		// A 1:8 weighting gives the SQL pane about one ninth of the height.
		sash.setWeights(new int[] { 1, 8 });

		// fillContextMenu reads the action fields, so makeActions must have run by the time the
		// menu is actually filled.
		createContextMenu();

		makeActions();

		// Only a standalone editor registers with the action bar contributor; the execute button
		// is shown as refresh because executeSQL only refreshes.
		if (m_multiPageEditor == null) {
			IEditorActionBarContributor contr = getEditorSite().getActionBarContributor();
			if (contr instanceof CatalogEditorActionBarContributor) {
				((CatalogEditorActionBarContributor)contr).setActiveEditor(this);
				((CatalogEditorActionBarContributor)contr).setExecuteIcon("refresh"); //$NON-NLS-1$
			}
		}
	}

	@Override
	public void executeSQL() {
		// The statement is never re-entered here; the current result is reloaded instead.
		refresh();
	}

	@Override
	public void setFocus() {
		// The handlers are reinstalled only for standalone use or inside a visual SQL editor, and
		// updateActionBars is called only when a handler actually changed.
		if (m_multiPageEditor == null || m_multiPageEditor instanceof VisualSQLFormEditor) {
			if (getEditorSite().getActionBars().getGlobalActionHandler(
					ActionFactory.COPY.getId()) != m_defaultCopyAction) {
				getEditorSite().getActionBars().setGlobalActionHandler(
						ActionFactory.COPY.getId(), m_defaultCopyAction);
				getEditorSite().getActionBars().updateActionBars();
			}
			if (getEditorSite().getActionBars().getGlobalActionHandler(
					ActionFactory.REFRESH.getId()) != SQLStudioUIPlugin.getGlobalRefreshAction()) {
				getEditorSite().getActionBars().setGlobalActionHandler(
						ActionFactory.REFRESH.getId(), SQLStudioUIPlugin.getGlobalRefreshAction());
				getEditorSite().getActionBars().updateActionBars();
			}
		}		
		m_resultContainer.setFocus();
	}

	@Override
	protected void createContextMenu() {
		super.createContextMenu();
		// The menu is attached to the result container so that right-clicking the grid opens it.
		m_resultContainer.setMenu(m_contextMenu);
		setMenu(m_resultContainer);
	}

	/**
	 * The early returns cover calls made before makeActions. Cell zoom and cell export need a
	 * zoomable selected column and a result that is not a DB procedure result. While the container
	 * is working, every action is disabled except filter. For example, a DB procedure result that
	 * has finished loading gets refresh enabled, but export, import, delete, goto, new and filter
	 * disabled.
	 */
	private void checkResultMenus() {
		if (m_zoomAction == null) return;
		if (m_zoomActionBinary == null) return;
		boolean dbproc = m_resultContainer.isDBProcResult();
		if (m_resultContainer.getIsSelectedColumnForZoom()) {
			m_zoomAction.setEnabled(!dbproc);
			m_zoomActionBinary.setEnabled(!dbproc);
			m_exportCell.setEnabled(!dbproc);
		} else {
			m_zoomAction.setEnabled(false);
			m_zoomActionBinary.setEnabled(false);
			m_exportCell.setEnabled(false);
		}
		if (!m_resultContainer.isWorking()) {
			m_refreshAction.setEnabled(true);
			m_exportResult.setEnabled(!dbproc);	
			if (m_importCell != null)
				m_importCell.setEnabled(!dbproc);
			if (m_deleteAction != null)
				m_deleteAction.setEnabled(!dbproc);
			m_gotoAction.setEnabled(!dbproc);
			if (m_newAction != null)
				m_newAction.setEnabled(!dbproc);
			// In this branch the container is not working, so isExecuting() is false too, and
			// editing depends only on m_disableResultReadOnly.
			if (m_editAction != null)
				m_editAction.setEnabled(!m_disableResultReadOnly && !isExecuting());
		} else {
			if (m_editAction != null)
				m_editAction.setEnabled(false);
			m_refreshAction.setEnabled(false);
			m_exportCell.setEnabled(false);
			m_exportResult.setEnabled(false);
			if (m_importCell != null)
				m_importCell.setEnabled(false);
			m_zoomAction.setEnabled(false);
			m_zoomActionBinary.setEnabled(false);
			if (m_deleteAction != null)
				m_deleteAction.setEnabled(false);
			m_gotoAction.setEnabled(false);
			if (m_newAction != null)
				m_newAction.setEnabled(false);
		}
		// Filter is handled outside both branches and needs both a non-procedure result and an
		// idle container.
		m_filterAction.setEnabled(!dbproc && !isExecuting());
	}

	@Override
	protected void fillContextMenu(IMenuManager manager) {
		// The "additions" marker gives contributed items a place in the menu.
		manager.add(new GroupMarker("additions"));  //$NON-NLS-1$
		// Editing entries appear only for a writable result. Delete is hidden on the filter row.
		// Insert appears only while a pending new row is selected, and New appears only when no
		// new row is pending.
		if (!m_resultContainer.getReadOnly()) {
			if (!m_resultContainer.isFilterRow())
				manager.add(m_deleteAction);
			if (m_resultContainer.hasNewRow()) {
				if (m_resultContainer.isSelectedRowNew())
					manager.add(m_insertAction);
			} else
				manager.add(m_newAction);
			manager.add(new Separator());
		}
		manager.add(m_gotoAction);
		// The cell submenu needs a real result column on an existing row, so it is hidden on the
		// filter row and on an unsaved new row.
		if (m_resultContainer.getIsSelectedColumnResultColumn() &&
			!m_resultContainer.isFilterRow() && !m_resultContainer.isSelectedRowNew()) {
			manager.add(new Separator());
			IMenuManager submenu = new MenuManager(Resources.getString("Cell_Export")); //$NON-NLS-1$
			manager.add(submenu);
			submenu.add(m_zoomAction);
			submenu.add(m_zoomActionBinary);
			submenu.add(m_exportCell);
		}
		manager.add(m_exportResult);
		// Cell import has the same conditions as the cell submenu and additionally needs a
		// writable result.
		if (!m_resultContainer.getReadOnly() &&  
			m_resultContainer.getIsSelectedColumnResultColumn() &&
			!m_resultContainer.isFilterRow() &&
			!m_resultContainer.isSelectedRowNew()) {
			IMenuManager submenu = new MenuManager(Resources.getString("Cell_Import")); //$NON-NLS-1$
			manager.add(submenu);
			submenu.add(m_importCell);
		}
		manager.add(m_filterAction);
		manager.add(new Separator());
		manager.add(m_refreshAction);
		// checkResultMenus, called at the end, sets the final enablement of refresh and the other
		// result actions.
		m_refreshAction.setEnabled(!isExecuting());
		manager.add(new Separator());
		// Close is offered only inside a parent editor, where it removes this page.
		if (m_multiPageEditor != null) {
			manager.add(m_closeAction);
			m_closeAction.setEnabled(!isExecuting());
		} 
		manager.add(m_copyCellAction);
		m_copyCellAction.setEnabled(!isExecuting());
		manager.add(m_copyRowAction);
		m_copyRowAction.setEnabled(!isExecuting());
		// Inherited menu entries follow the result-specific ones.
		super.fillContextMenu(manager);

		checkResultMenus();
	}

	/**
	 * The copy and close actions are inner classes that use this editor's fields directly, so they
	 * are never bound with setActiveEditor.
	 */
	private void makeActions() {
		m_newAction = new ResultNewAction();
		m_newAction.setActiveEditor(this);
		m_zoomAction = new ResultZoomAction(false);
		m_zoomAction.setActiveEditor(this);
		m_gotoAction = new ResultGotoAction();
		m_gotoAction.setActiveEditor(this);
		m_zoomActionBinary = new ResultZoomAction(true);
		m_zoomActionBinary.setActiveEditor(this);
		m_deleteAction = new ResultDeleteAction();
		m_deleteAction.setActiveEditor(this);
		m_insertAction = new ResultInsertAction();
		m_insertAction.setActiveEditor(this);
		m_exportCell = new ResultExportImportAction(true, true);
		m_exportCell.setActiveEditor(this);
		m_importCell = new ResultExportImportAction(true, false);
		m_importCell.setActiveEditor(this);
		m_exportResult = new ResultExportImportAction(false, true);
		m_exportResult.setActiveEditor(this);
		
		m_filterAction = new ResultFilterAction();
		m_filterAction.setActiveEditor(this);
		
		m_copyCellAction = new ResultCopyAction(true);
		m_copyRowAction = new ResultCopyAction(false);
		if (SQLStudioUIPlugin.getPreferences().getCopyCell())
			m_defaultCopyAction = m_copyCellAction; 
		else 
			m_defaultCopyAction = m_copyRowAction;
		
		m_closeAction = new ResultCloseAction();
		
		m_refreshAction = new ResultRefreshAction();
		m_refreshAction.setActiveEditor(this);
	}

	/**
	 * The SQL text is shown first; the container then renders the rows using the editor's session
	 * and read-only flag.
	 */
	public void showResult(String sql, ResultSet resultSet) {
		m_textSQL.setText(sql);
		m_resultContainer.showResult(sql, resultSet, getSQLSession(), m_editorReadOnly);
	}
	
	public void showDBProc(String sql, CallableStatement resultSet) {
		m_textSQL.setText(sql);
		m_resultContainer.showDBProc(sql, resultSet, getSQLSession(), m_editorReadOnly);
	}
	
	void setSQLText(String txt) {
		m_textSQL.setText(txt);
	}
	
	public String getSQLText(){
		return m_textSQL.getText();
	}

	/**
	 * Passes false for the last flag, whereas runEditAction passes true for the same call on the
	 * current SQL text.
	 */
	public void selectAndShowResult(String sql) {
		m_textSQL.setText(sql);
		m_resultContainer.selectAndShowResult(sql, getSQLSession(), m_editorReadOnly, false);
	}

	@Override
	public void dispose() {
		// The container is disposed before the editor; an embedded page calls the parent dispose
		// overload with false.
		m_resultContainer.dispose();
		if (m_multiPageEditor == null)
			super.dispose();
		else
			super.dispose(false);
	}
	
	public void deleteSelectedRow() {
		m_resultContainer.deleteSelectedRow();
	}
	
	public void gotoRow() {
		// Accepts only whole numbers of 1 or more. For example, "0", "-3" and "abc" all return the
		// Valid_Data message, and "12" returns null, which means valid.
		IInputValidator validator = new IInputValidator() {
			public String isValid(String newText) {
				int num = 0;
				try {
					num = Integer.parseInt(newText);
				} catch (NumberFormatException ex) {
					return Resources.getString("Valid_Data"); //$NON-NLS-1$
				}
				if (num >= 1)
					return null;
				else 
					return Resources.getString("Valid_Data"); //$NON-NLS-1$
			}
		};
		InputDialog dlg = new InputDialog(getSite().getShell(), "Goto Row", "Goto Row", "1", validator); //$NON-NLS-1$ //$NON-NLS-2$
		// JFace InputDialog disables OK while the validator reports an error, so the value parsed
		// after OK is a valid integer.
		if (dlg.open() == Window.OK) {
			int row = Integer.parseInt(dlg.getValue());
			m_resultContainer.gotoRow(row);
		}
	}
	
	public void zoomCell(boolean binary) {
		m_resultContainer.zoomCell(binary);
	}
	
	public void exportResult(boolean onlyCell) {
		m_resultContainer.export(onlyCell);
	}

	public void importResult() {
		m_resultContainer.importFromFile();
	}
	
	public void newRow() {
		m_resultContainer.newRow();
	}
	
	public void insertRow() {
		m_resultContainer.insertRow();
	}
	
	public void reload() {
		m_resultContainer.refresh();
	}
	
	public boolean isExecuting() {
		if (m_resultContainer == null) return false;
		return m_resultContainer.isWorking();
	}

	/**
	 * Intentionally left empty here.
	 */
	@Override
	protected void show() {
		
	}
	
	public void showFilter(boolean show) {
		m_resultContainer.showFilter(show);
	}

	/**
	 * Does nothing if makeActions has not run yet.
	 */
	public void copyResult() {
		if (m_defaultCopyAction != null)
			m_defaultCopyAction.run();
	}
	
	/**
	 * The first entry of the container's column list is skipped. For example, a list [x, ID, NAME]
	 * yields {"ID", "NAME"}.
	 */
	public String[] getResultColumnNames() {
		List cn = m_resultContainer.getColumnNames();
		String[] col_names = new String[cn.size() - 1];
		for (int i = 1; i < cn.size(); i++) {
			col_names[i - 1] = cn.get(i).toString();
		}
		return col_names;
	}

	@Override
	public void refresh() {
		m_resultContainer.refresh();
	}

	@Override
	protected FormHeader createHeader(Composite parent) {
		// Embedded pages have no form header of their own.
		if (m_multiPageEditor != null)
			return null;
		return super.createHeader(parent);
	}

	@Override
	public void pasteTable(ITableMaxDB table) {
	}

	@Override
	public void logConsole(String text) {
		// An embedded page writes to the parent's console so all output of the parent editor ends
		// up in one place.
		if (m_multiPageEditor != null)
			m_multiPageEditor.logConsole(text);
		else 
			super.logConsole(text);
	}

	@Override
	public void logConsoleError(String text) {
		if (m_multiPageEditor != null)
			m_multiPageEditor.logConsoleError(text);
		else 
			super.logConsoleError(text);
	}

	@Override
	public void close() {
		// Closing an embedded result removes only its page from the parent, not the whole editor.
		if (m_multiPageEditor != null)
			m_multiPageEditor.removeCurrentPage();
		else 
			super.close();
	}
	
	/**
	 * The definition id lets a key binding for the close command reach this action.
	 */
	private class ResultCloseAction extends Action {

		public ResultCloseAction() {
			super();
			setId(ResultEditor.class.getName() + ".close"); //$NON-NLS-1$

			setText("C&lose"); //$NON-NLS-1$
			setToolTipText("Close Result"); //$NON-NLS-1$
			setActionDefinitionId("com.sap.sdb.tools.ui.sqlstudio.editor.resulteditor.CloseResult"); //$NON-NLS-1$
		}

		@Override
		public void run() {
			close();
		}		
	}
	
	/**
	 * Both copy instances share the same id. Only the instance matching the copy-cell preference
	 * gets the workbench copy command id, so the copy key binding reaches the default action. For
	 * example, with copy-cell on, only the cell action gets it.
	 */
	private class ResultCopyAction extends Action {
		boolean m_copyCell;

		public ResultCopyAction(boolean copyCell) {
			super();
			setId(ResultEditor.class.getName() + ".copy"); //$NON-NLS-1$

			m_copyCell = copyCell;
			String text = "Copy "; //$NON-NLS-1$
			if (m_copyCell)
				text += "Cell"; //$NON-NLS-1$
			else
				text += "Row"; //$NON-NLS-1$
			setText("&" + text); //$NON-NLS-1$
			setToolTipText(text);
			if (SQLStudioUIPlugin.getPreferences().getCopyCell() && m_copyCell) {
				setActionDefinitionId("org.eclipse.ui.edit.copy"); //$NON-NLS-1$
			}
			if (!SQLStudioUIPlugin.getPreferences().getCopyCell() && m_copyCell==false) {
				setActionDefinitionId("org.eclipse.ui.edit.copy"); //$NON-NLS-1$
			}
			// getSite is used in the constructor, so the action can only be built after init, as
			// it is in makeActions from createContent.
			ISharedImages sharedImages = getSite().getWorkbenchWindow().getWorkbench().getSharedImages();
			setImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_COPY));
			setDisabledImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_COPY_DISABLED));			
		}

		@Override
		public void run() {
			// The copy source follows keyboard focus: the result grid copies a cell or a row, the
			// SQL pane copies its text, and the parent SQL editor's log window copies its text;
			// with focus anywhere else nothing is copied.
			if (!m_resultContainer.isDisposed() && 
				m_resultContainer.isFocusControl()) {
				m_resultContainer.copyResult(m_copyCell);
			} else
				if (!m_textSQL.isDisposed() && 
					m_textSQL.isFocusControl()) {
					SQLStudioUIPlugin.copyTextToClipBoard(m_textSQL);
				} else
					if (m_multiPageEditor != null && 
						m_multiPageEditor instanceof SQLEditorFormEditor) {
						StyledText logWin = ((SQLEditorFormEditor)m_multiPageEditor).getTextLogWindow();
						if (logWin != null && logWin.isFocusControl()) {
							SQLStudioUIPlugin.copyTextToClipBoard(logWin);
						}
					}
		}		
	}

	private void createSQLTextPopupMenu() {
		// The read-only SQL pane gets its own popup menu with a single Copy item, separate from
		// the result context menu.
		Menu menuLog = new Menu(m_textSQL);
		m_textSQL.setMenu(menuLog);

		MenuItem itemLogMenuClearLog = new MenuItem(menuLog, SWT.NULL);
		itemLogMenuClearLog.setText("&Copy"); //$NON-NLS-1$
		itemLogMenuClearLog.addSelectionListener(
			new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					SQLStudioUIPlugin.copyTextToClipBoard(m_textSQL);
				}
			}
		);
	}

	@Override
	protected void runEditAction() {
		// Reruns the displayed statement through the container with the last flag set to true.
		m_resultContainer.selectAndShowResult(m_textSQL.getText(), getSQLSession(), m_editorReadOnly, true);
	}
}
