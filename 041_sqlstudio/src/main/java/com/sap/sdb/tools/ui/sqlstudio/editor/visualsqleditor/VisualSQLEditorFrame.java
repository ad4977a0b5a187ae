/*
 * Hosts the visual SQL editor, which turns whatever input the workbench opens into a
 * VisualSQLEditorInput and then builds a form with an optional view-definition header above the
 * visual editor part. init normalizes the input, registers a new draft resource for it and hands
 * the result to the superclass. createContent must run after init, because it casts
 * getEditorInput() to VisualSQLEditorInput. Both the header's initial layout and loadSchemas act
 * only when the editor type is VisualJoinViewAction. The setters skip their work until
 * createContent has built the header widgets.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.catalog.ITableMaxDB;
import com.sap.sdb.tools.resources.repository.IRepositoryFile;
import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioLog;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioUIPlugin;
import com.sap.sdb.tools.ui.sqlstudio.action.ExecuteSQLAction;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.JdbcExtended;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBSQLTypes;
import com.sap.sdb.tools.ui.sqlstudio.editor.CatalogEditorActionBarContributor;
import com.sap.sdb.tools.ui.sqlstudio.editor.SQLExecuteEditorFrame;
import com.sap.sdb.tools.ui.sqlstudio.editor.SQLExecuteEditorInput;
import com.sap.sdb.tools.ui.sqlstudio.editor.SQLExecuteResource;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.handlers.IHandlerService;

public class VisualSQLEditorFrame extends SQLExecuteEditorFrame {

	/**
	 * Header composite holding the view name, schema, check boxes and comment; its
	 * GridData.exclude flag and its visibility together decide whether it occupies space.
	 */
	private Composite m_tableIdentifier;
	private Text m_tableName;
	private CCombo m_schemas;
	private Button m_replaceExistingView;
	private Button m_checkOnInsertOrUpdate;
	private Text m_comment;

	public VisualSQLEditorFrame() {

		super();

		// The form editor is created here so that it already exists when createContent calls
		// createPartControl on it.
		m_formEditor = new VisualSQLFormEditor(this);
	}

	/**
	 * Replaces the incoming input with a VisualSQLEditorInput before passing it on; if the
	 * conversion throws, the error is logged and whatever input had been reached so far still goes
	 * to setInput and super.init.
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		
		// Force the toolbar to be displayed locally
		setLocalToolBar(true);
		
		try {
			// A repository file opens as a plain visual SQL editor with an empty buffer, no
			// session and no table, and the file is attached afterwards with false as the second
			// argument.
			if (input instanceof IRepositoryFile) {
				IRepositoryFile repFile = (IRepositoryFile) input;
				if (repFile != null) {
					SQLExecuteResource visualRes = new SQLExecuteResource(repFile.getName(), null);
					SQLStudioUIPlugin.addToTreeSQLEditorAndCatalogDrafts(visualRes, true);
					input = new VisualSQLEditorInput(null, null, null, visualRes, "", null,
							VisualSQLEditorInput.VisualSQLAction);
					((VisualSQLEditorInput) input).setRepositoryFile(repFile, false);
				}
			} else if (input instanceof VisualSQLEditorInput) {
				// When an editor for this input is already open, the new editor gets a duplicate
				// of the old editor's session (null if the old one has none) and a fresh draft
				// resource on the same database session, so the two editors do not share a session
				// object.
				VisualSQLEditorFrame old = (VisualSQLEditorFrame) SQLStudioUIPlugin.findInWorkspace(input);
				if (old != null) {
					UM_SessionSQL newSession = null;
					UM_SessionSQL oldSession = old.getEditor().getSQLSession();
					if (oldSession != null)
						newSession = oldSession.duplicate();
					VisualSQLEditorInput editorInput = (VisualSQLEditorInput) input;
					SQLExecuteResource visualRes = (SQLExecuteResource) editorInput.getResource();
					String xmlBuffer = "";
					ITableMaxDB table = null;
					String name = Resources.getString("Visual_SQL");
					// Ref and join-view editors carry the input's table and start with an empty
					// buffer, while every other type copies the buffer. The draft name is chosen
					// by the type.
					if (editorInput.getEditorType() == VisualSQLEditorInput.VisualRefAction) {
						table = editorInput.getTable();
						name = Resources.getString("Visual_Join_Ref");
					} else if (editorInput.getEditorType() == VisualSQLEditorInput.VisualJoinViewAction) {
						table = editorInput.getTable();
						name = Resources.getString("Visual_Join_View");
					} else
						xmlBuffer = editorInput.getBuffer();
					SQLExecuteResource newRes = new SQLExecuteResource(name, visualRes.getDatabaseSession());
					SQLStudioUIPlugin.addToTreeSQLEditorAndCatalogDrafts(newRes, true);
					input = new VisualSQLEditorInput(newSession, editorInput.getDatabase(), null, newRes, xmlBuffer,
							table, editorInput.getEditorType());
				}
			} else {
				try {
					// Take the file reference of the input and create a new SQL Studio
					// editor input with that resource file; the input's methods are
					// looked up by reflection
					Method method = input.getClass().getMethod("getFile");
					Object file = method.invoke(input);

					method = input.getClass().getMethod("getName");
					String name = (String) method.invoke(input);

					SQLExecuteResource visualRes = new SQLExecuteResource(name, null);
					SQLStudioUIPlugin.addToTreeSQLEditorAndCatalogDrafts(visualRes, true);
					input = new VisualSQLEditorInput(null, null, null, visualRes, "", null,
							VisualSQLEditorInput.VisualSQLAction);
					((SQLExecuteEditorInput) input).setFile((IFile) file);
				} catch (Exception ex) {
					// Reached when the input has no getFile or getName method, or when the file is
					// not an IFile; the error is logged and the input reached so far is kept.
					String errText = Resources.getString("Error_Editor_Input_Not_Supported") + ": " + input.getName();
					CorePlugin.logConsoleError(errText);
					SQLStudioLog.getLogger().error(errText, ex);
				}
			}
		} catch (Exception ex) {
			logConsoleError(Resources.getString("ErrorText_Init_Editor"));
			SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Init_Editor"));
		}

		// Now call the basic sql editor:
		setInput(input);
		super.init(site, input);
	}

	/**
	 * Create the view header fields and the visual editor part
	 *
	 * @param managedForm
	 */
	@Override
	protected void createContent(ManagedForm managedForm) {
		Composite body = managedForm.getForm().getBody();

		body.setLayout(new GridLayout());

		Composite container = toolkit.createComposite(body);

		// The execute and result-close actions are created per editor, and when a handler service
		// exists they are activated as command handlers so their commands reach this editor.
		m_executeSQLAction = new ExecuteSQLAction("Execute");
		m_executeSQLAction.setActiveEditor(this);
		m_resultCloseAction = new ResultCloseAction();

		m_handlerService = getEditorSite().getService(IHandlerService.class);
		if (m_handlerService != null) {

			// Translate the execute action to an eclipse handler
			m_executeActivation = m_handlerService.activateHandler(m_executeSQLAction.getActionDefinitionId(),
					new ActionHandler(m_executeSQLAction));

			// Translate the result close action to an eclipse handler
			m_resultCloseActivation = m_handlerService.activateHandler(m_resultCloseAction.getActionDefinitionId(),
					new ActionHandler(m_resultCloseAction));
		}

		// Routes the workbench Refresh command to the plugin's global refresh action.
		getEditorSite().getActionBars().setGlobalActionHandler(ActionFactory.REFRESH.getId(),
				SQLStudioUIPlugin.getGlobalRefreshAction());
		getEditorSite().getActionBars().updateActionBars();

		m_tableIdentifier = toolkit.createComposite(container);

		FormLayout formLayout = new FormLayout();

		m_tableIdentifier.setLayout(formLayout);

		// Only join-view editors lay out the header at first; for other types exclude removes it
		// from the grid calculation, and showSchemaAndTable can switch it later.
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		if (((VisualSQLEditorInput) getEditorInput())
				.getEditorType() != VisualSQLEditorInput.VisualJoinViewAction)
			data.exclude = true;
		m_tableIdentifier.setLayoutData(data);

		FormData formData = new FormData();

		// The name label and name field sit at the left, with the field reaching 75% of the width.
		// The schema label and combo sit to their right, up to 5 px from the edge. The two check
		// boxes and the comment label stack below the name field, and the comment text stretches
		// to the bottom.
		formData.left = new FormAttachment(0, 5);
		formData.top = new FormAttachment(0, 5);
		Label lblTableName = toolkit.createLabel(m_tableIdentifier,
				com.sap.sdb.tools.ui.sqlstudio.Resources.getString("ViewEditor.ViewName"));

		lblTableName.setLayoutData(formData);

		formData = new FormData();

		formData.left = new FormAttachment(0, 5);
		formData.right = new FormAttachment(75, 0);
		formData.top = new FormAttachment(lblTableName, 6);

		m_tableName = toolkit.createText(m_tableIdentifier, "");
		// The view name is capped at 32 characters.
		m_tableName.setTextLimit(32);
		m_tableName.setLayoutData(formData);
		m_tableName.setEditable(true);

		formData = new FormData();

		formData.left = new FormAttachment(m_tableName, 5);
		formData.right = new FormAttachment(100, -5);
		formData.top = new FormAttachment(0, 5);

		Label lblSchemaName = toolkit.createLabel(m_tableIdentifier,
				com.sap.sdb.tools.ui.sqlstudio.Resources.getString("CatalogObjectEditor.Schema"));

		lblSchemaName.setLayoutData(formData);

		formData = new FormData();

		formData.left = new FormAttachment(m_tableName, 5);
		formData.right = new FormAttachment(100, -5);
		formData.top = new FormAttachment(lblSchemaName, 5);

		// Read-only and disabled at first; loadSchemas fills the combo and enables it only when
		// connected.
		m_schemas = new CCombo(m_tableIdentifier, SWT.READ_ONLY | SWT.FLAT);
		m_schemas.setLayoutData(formData);
		m_schemas.setEnabled(false);
		m_schemas.setTextLimit(MaxDBSQLTypes.MAXDB_MAX_SCHEMA_LENGTH);
		toolkit.adapt(m_schemas, false, false);

		formData = new FormData();

		formData.left = new FormAttachment(0, 5);
		formData.top = new FormAttachment(m_tableName, 5);

		m_checkOnInsertOrUpdate = toolkit.createButton(m_tableIdentifier,
				com.sap.sdb.tools.ui.sqlstudio.Resources.getString("ViewColumnFormPage.Check_On_I_U"), SWT.CHECK);

		m_checkOnInsertOrUpdate.setLayoutData(formData);

		formData = new FormData();

		formData.left = new FormAttachment(0, 5);
		formData.top = new FormAttachment(m_checkOnInsertOrUpdate, 5);

		m_replaceExistingView = toolkit.createButton(m_tableIdentifier,
				com.sap.sdb.tools.ui.sqlstudio.Resources.getString("ViewColumnFormPage.Replace_Existing_View"),
				SWT.CHECK);

		m_replaceExistingView.setLayoutData(formData);

		formData = new FormData();

		formData.left = new FormAttachment(0, 5);

		formData.top = new FormAttachment(m_replaceExistingView, 5);

		Label comment = toolkit.createLabel(m_tableIdentifier, "Comment");

		comment.setLayoutData(formData);

		formData = new FormData();

		formData.left = new FormAttachment(0, 5);
		formData.right = new FormAttachment(100, -5);
		formData.top = new FormAttachment(comment, 5);
		formData.bottom = new FormAttachment(100, -5);

		// Single-style text with no border style flag; paintBordersFor below draws its border.
		m_comment = toolkit.createText(m_tableIdentifier, "", SWT.NONE);
		m_comment.setLayoutData(formData);
		m_comment.setEditable(true);

		// Call methods to show the page in the UI
		m_formEditor.createPartControl(container);

		// Set the layout parameters of the controls
		container.setLayout(new GridLayout());
		// Container and form editor both fill the body so the visual part takes the remaining
		// space under the header.
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		m_formEditor.setMyLayoutData(new GridData(GridData.FILL_BOTH));

		// Adjust the borders
		toolkit.paintBordersFor(container);
		toolkit.paintBordersFor(m_tableIdentifier);

		updateActionBars();

		setUpperCaseHandling(m_tableName);
	}

	/**
	 * Returns early when there is no editor site. The two instanceof checks are independent, so a
	 * contributor of both types is told about this editor twice.
	 */
	protected void updateActionBars() {

		if (getEditorSite() == null)
			return;

		IEditorActionBarContributor actionBarContributor = getEditorSite().getActionBarContributor();
		if (actionBarContributor instanceof CatalogEditorActionBarContributor) {
			((CatalogEditorActionBarContributor) actionBarContributor).setActiveEditor(this);
		}

		if (actionBarContributor instanceof VisualActionBarContributor) {
			((VisualActionBarContributor) actionBarContributor).setActiveEditor(this);
		}
	}

	/**
	 * Intentionally empty override.
	 */
	public void clearConsole() {
		// Visual Editor does not have a SQL console
	}

	/**
	 * Show or hide the schema and table fields in the editor header
	 */
	public void showSchemaAndTable(boolean show) {

		((GridData) m_tableIdentifier.getLayoutData()).exclude = !show;
		// Both steps are needed: exclude alone leaves the controls drawn, and hiding alone leaves
		// their space reserved. The parent relayout then applies the change.
		m_tableIdentifier.setVisible(show);
		m_tableIdentifier.getParent().layout(true);
		m_tableIdentifier.redraw();
	}

	/**
	 * Returns the table name specified by the user
	 * 
	 * @return tableName
	 */
	public String getTableName() {
		return m_tableName.getText();
	}

	/**
	 * Set the table name
	 * 
	 * @param table
	 *            name
	 */
	public void setTableName(String table) {
		// Ignored before createContent has created the field.
		if (m_tableName != null) {
			m_tableName.setText(table);
		}
	}

	public String getSchemaName() {
		return m_schemas.getText();
	}

	public void setSchemaName(String schema) {
		if (m_schemas != null) {
			m_schemas.setText(schema);
		}
	}

	public boolean getReplaceExistingView() {
		return m_replaceExistingView.getSelection();
	}

	public void setReplaceExistingView(boolean replaceExistingView) {
		if (m_replaceExistingView != null) {
			m_replaceExistingView.setSelection(replaceExistingView);
		}
	}

	public boolean getCheckOnInsertOrUpdate() {

		return m_checkOnInsertOrUpdate.getSelection();
	}

	public void setCheckOnInsertOrUpdate(boolean checkOnInsertOrUpdate) {
		if (m_checkOnInsertOrUpdate != null) {
			m_checkOnInsertOrUpdate.setSelection(checkOnInsertOrUpdate);
		}
	}

	/**
	 * Fills the schema combo only for join-view editors. The default schema is the unquoted user
	 * name, or the input table's schema when a table is given. Rows marked createin YES are
	 * appended in result order, and while the combo text is still empty the first one equal to the
	 * default is selected. Example: user MONA, table in SALES, rows (HR,YES) and (SALES,YES) add
	 * both and select index 1. When disconnected, the combo is disabled and keeps its items.
	 */
	protected void loadSchemas(boolean isConnected, UM_SessionSQL session) {
		if (m_schemas == null)
			return;
		VisualSQLEditorInput editorInput = (VisualSQLEditorInput) getEditorInput();
		if (editorInput.getEditorType() != VisualSQLEditorInput.VisualJoinViewAction)
			return;
		ResultSet result = null;
		String schema = null;
		String createin = null;
		String user = null;
		try {
			if (isConnected) {
				user = JdbcExtended.removeQuotes(session.getConnectionKey().getUserName());
				String defaultSchema = user;
				if (editorInput.getTable() != null) {
					defaultSchema = editorInput.getTable().getSchema();
				}

				// Without schema support nothing is added, but the combo is still enabled below.
				if (JdbcExtended.hasSchema(session)) {
					result = JdbcExtended.getCreateInSchemas(session, user);
					while (result.next()) {
						createin = result.getString("createin");
						if (createin.equalsIgnoreCase("YES")) {
							schema = result.getString("schemaname");
							if (schema != null && schema.length() > 0) {
								m_schemas.add(schema);
								// Once any text is shown, whether from a match or from
								// setSchemaName, later rows are added without changing the
								// selection.
								if (null == m_schemas.getText() || m_schemas.getText().length() < 1) {
									if (schema.equals(defaultSchema)) {
										m_schemas.select(m_schemas.getItems().length - 1);
									}
								}
							}
						}
					}
				}

				m_schemas.setEnabled(true);
			} else {
				m_schemas.setEnabled(false);
			}

		} catch (Exception ex) {
			// Any failure, including a null createin value, is only logged; the finally block
			// still closes the result set and ignores a failure to close it.
			logConsoleError(Resources.getString("ErrorText_SQL_Operation"));
			SQLStudioLog.getLogger().error(Resources.getString("ErrorText_SQL_Operation"), ex);
		} finally {
			try {
				if (result != null)
					result.close();
			} catch (SQLException ex) {

			}
		}
	}

	/**
	 * Editor identifier; it equals this class's fully qualified name.
	 */
	public static final String EDITOR_ID = "com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.VisualSQLEditorFrame";

	/**
	 * Reads the comment field of the header, which exists only after createContent.
	 */
	public String getComment() {

		return m_comment.getText();
	}

}
