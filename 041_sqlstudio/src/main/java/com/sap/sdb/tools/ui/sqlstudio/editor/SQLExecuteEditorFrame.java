/*
 * Abstract database editor that hosts an SQLExecuteFormEditor and forwards save, save-as, dirty
 * state, adapters, focus and closing to it. init needs m_formEditor already assigned. It
 * initialises the form editor before the superclass, then builds the part name from the form
 * editor's connection state. The upper-case preference is read once in init and later applied to
 * text widgets by setUpperCaseHandling. dispose releases the handler activations and the execute
 * action held in fields.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.ui.UIPlugin;
import com.sap.sdb.tools.ui.database.editors.DatabaseEditor;
import com.sap.sdb.tools.ui.database.editors.DatabaseEditorInput;
import com.sap.sdb.tools.ui.forms.widgets.FormHeader;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioUIPlugin;
import com.sap.sdb.tools.ui.sqlstudio.action.ExecuteSQLAction;
import com.sap.sdb.tools.ui.sqlstudio.editor.resulteditor.ResultEditor;
import com.sap.sdb.tools.ui.util.TitleUtil;
import com.sap.sdb.tools.usermanagement.UM_DatabaseCommon;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;

public abstract class SQLExecuteEditorFrame extends DatabaseEditor {
	/**
	 * Preference snapshot taken in init; later preference changes do not reach an open editor.
	 */
	private boolean m_identifierUpperCase;
	protected SQLExecuteFormEditor m_formEditor;
	protected ExecuteSQLAction m_executeSQLAction;
	protected IHandlerService m_handlerService;
	protected IHandlerActivation m_executeActivation;
	protected ResultCloseAction m_resultCloseAction;
	protected IHandlerActivation m_resultCloseActivation;

	/**
	 * Close the opened Result text
	 */
	protected class ResultCloseAction extends Action {
		/**
		 * Serves as both the action id and the action definition id, which ties this action to the
		 * workbench command with the same id.
		 */
		private String ID = "com.sap.sdb.tools.ui.sqlstudio.editor.resulteditor.CloseResult"; //$NON-NLS-1$

		/**
		 * constructor
		 */
		public ResultCloseAction() {
			setId(ID);
			setText("Close"); //$NON-NLS-1$
			setActionDefinitionId(ID);

		}

		@Override
		public void run() {
			// Only a result page can be closed; with any other page active the action does
			// nothing.
			if (m_formEditor.getActiveEditor() instanceof ResultEditor) {
				((ResultEditor) m_formEditor.getActiveEditor()).close();
			}
		}
	}

	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {

		// The form editor is initialised first with the same site and input, because setMyPartName
		// below asks it whether it is connected.
		m_formEditor.init(site, input);

		super.init(site, input);

		// The input must be a DatabaseEditorInput here, and setMyPartName further casts it to
		// SQLExecuteEditorInput.
		setMyPartName(((DatabaseEditorInput) input).getResource().getName());
		m_identifierUpperCase = UIPlugin.getAppearancePreferences()
				.getIdentifierUpperCase();
		if (m_identifierUpperCase) {
			// do nothing
		}

	}

	/**
	 * Creates the content of the editor in the given managed form.
	 *
	 * @param mform
	 *            the managed form
	 */
	protected abstract void createContent(ManagedForm mform);

	public void dispose() {
		// The execute action is nulled after disposal, so getExecuteSQLAction returns null from
		// then on.
		m_formEditor.dispose();
		if (m_handlerService != null) {

			if (m_executeActivation != null) {
				m_handlerService.deactivateHandler(m_executeActivation);
			}
			if (m_resultCloseAction != null) {
				m_handlerService.deactivateHandler(m_resultCloseActivation);
			}
		}
		if (m_executeSQLAction != null) {
			m_executeSQLAction.dispose();
			m_executeSQLAction = null;
		}

	}

	public void setFocus() {
		if (m_formEditor != null) {
			m_formEditor.setFocus();
		}
	}

	/**
	 * Returns the form editor
	 *
	 * @return the form editor
	 */
	public SQLExecuteFormEditor getEditor() {
		return m_formEditor;
	}

	/**
	 * Constructs the the header for the details page. May be overridden by
	 * subclasses that have a different header.
	 *
	 * @param parent
	 *            the parent composite for the header
	 * @return the form header
	 */
	protected FormHeader createHeader(Composite parent) {
		// Uses the toolkit field inherited from the superclass chain.
		return new EditorHeader(parent, toolkit);
	}

	public void doSave(IProgressMonitor monitor) {
		m_formEditor.doSave(monitor);
	}

	public void doSaveAs() {
		m_formEditor.doSaveAs();
	}

	public boolean isSaveOnCloseNeeded() {
		return m_formEditor.isSaveOnCloseNeeded();
	}

	@SuppressWarnings("rawtypes")
	public Object getAdapter(Class type) {

		return m_formEditor.getAdapter(type);
	}

	public boolean isDirty() {
		return m_formEditor.isDirty();
	}

	public boolean isSaveAsAllowed() {

		return m_formEditor.isSaveAsAllowed();
	}

	/**
	 * @param save
	 */
	public void close(boolean save) {
		m_formEditor.close(save);
	}

	public void close() {
		m_formEditor.close();
	}

	public void setDirty(boolean dirty) {
		// No flag is stored here; PROP_DIRTY makes the workbench call isDirty again, which asks
		// the form editor, and the form editor is then told to update its actions.
		firePropertyChange(IEditorPart.PROP_DIRTY);
		m_formEditor.updateActions();
	}


	public void setMyPartName(String name) {
		// Stays empty when the input has no database, so the title templates get an empty database
		// name.
		String dbName = ""; //$NON-NLS-1$

		UM_DatabaseCommon umDataBase = ((SQLExecuteEditorInput) getEditorInput())
				.getDatabase();
		if (umDataBase != null) {
			dbName = umDataBase.getName();
		}
		// The escaped form of the name is used below for the title; the resource keeps the original name.
		String resourceName = name;
		name = SQLStudioUIPlugin.escapeForRegEx(name);

		// Template arguments by position: index 0 is the escaped name, index 2 the database name,
		// and the other slots are empty strings.
		String[] args = { name, "", //$NON-NLS-1$
				dbName, "", "" //$NON-NLS-1$ //$NON-NLS-2$
				};
		// Only a connected editor uses the configurable title and tooltip templates; a
		// disconnected one shows the escaped name in both.
		if (m_formEditor.isConnected()) {
			setPartName(TitleUtil.getTitle(UIPlugin.getAppearancePreferences()
					.getEditorTitle(), args));
			setTitleToolTip(TitleUtil.getTitle(UIPlugin
					.getAppearancePreferences().getEditorTooltip(), args));
		} else {
			setPartName(name);
			setTitleToolTip(name);

		}
		((SQLExecuteEditorInput) getEditorInput()).getResource().setName(resourceName);
		if (m_formEditor.isConnected()) {
			((SQLExecuteEditorInput) getEditorInput()).getResource().refresh();
		}
	}

	public void logConsoleError(String text) {
		CorePlugin.logConsoleError(text);
	}

	public void logConsole(String text) {
		CorePlugin.logConsole(text);
	}

	public void logConsole(Exception ex) {
		CorePlugin.logConsole(ex);
	}

	public void logConsoleErrorText(String text) {
		CorePlugin.logConsoleError(text);
	}

	/**
	 * Acts only if the preference was true at init. Each call adds another listener that converts
	 * every inserted or pasted text with toUpperCase, which uses the default locale.
	 */
	public void setUpperCaseHandling(Text text) {
		if (m_identifierUpperCase) {
			text.addVerifyListener(new VerifyListener() {
				public void verifyText(VerifyEvent e) {
					e.text = e.text.toUpperCase();

				}
			});

		}

	}

	public ExecuteSQLAction getExecuteSQLAction() {
		return m_executeSQLAction;
	}

	public void refreshResult() {
		if (m_formEditor.getActiveEditor() instanceof ResultEditor) {
			((ResultEditor) m_formEditor.getActiveEditor()).refresh();
		}

	}
}
