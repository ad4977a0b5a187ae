/*
 * Hosts an SQL form editor inside a form page: the SQL text area sits top left, a panel for
 * prepared-statement parameters sits to its right, and a read-only log pane fills the bottom. init
 * converts repository files, already-open SQL inputs and other file-like inputs into an
 * SQLExecuteEditorInput before the superclass sees them. The ITextEditor methods all forward to
 * the inner SQLEditorFormEditor built in the constructor. Log output is appended on the UI thread
 * in black or red, and the prepared-statement methods show or hide the parameter panel while
 * locking or unlocking the SQL text. createContent must run before any log or prepared-parameter
 * method, because those use the widgets it creates.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.sqleditor;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.repository.IRepositoryFile;
import com.sap.sdb.tools.ui.forms.BorderPainter;
import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioLog;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioUIPlugin;
import com.sap.sdb.tools.ui.sqlstudio.action.ExecuteSQLAction;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.PreparedParameter;
import com.sap.sdb.tools.ui.sqlstudio.editor.SQLExecuteEditorFrame;
import com.sap.sdb.tools.ui.sqlstudio.editor.SQLExecuteEditorInput;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.lang.reflect.Method;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

public class SQLEditorFrame extends SQLExecuteEditorFrame implements ITextEditor {

	public static final String EDITOR_ID = "com.sap.sdb.tools.ui.sqlstudio.editor.sqleditor.SQLEditorFrame";
	/**
	 * Stored under the "name" key of the log widget with setData, so the widget can be identified
	 * by that key.
	 */
	private static final String SQL_EDITOR_LOG = "sqleditor.logwindow";
	
	/**
	 * Relays property changes from the inner form editor to this frame; it is created in
	 * createContent.
	 */
	private IPropertyListener m_propListener;
	private StyledText m_textLog;
    /**
     * Black for normal log text and red for errors; both colors are created by this frame and
     * released in dispose.
     */
    private Color      m_textOKColor;
    private Color      m_textErrorColor;
	/**
	 * The vertical sash stacks the editor area over the log; the horizontal sash, its first child,
	 * splits the SQL editor from the parameter panel.
	 */
	private SashForm   m_sashVertical;
	private SashForm   m_sashHorizontal;
	private PreparedParamContainer m_preparedComposite;

	public SQLEditorFrame() {
		// Created eagerly so every forwarding method below can cast m_formEditor to
		// SQLEditorFormEditor.
		m_formEditor = new SQLEditorFormEditor(this);
        m_textOKColor = new Color(null, 0, 0, 0);
        m_textErrorColor = new Color(null, 255, 0, 0);
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setLocalToolBar(true);
		try {
			// A repository file becomes a new draft resource named after the file, with no session
			// and an empty buffer; the file is then attached to the input.
			if(input instanceof IRepositoryFile) {
				IRepositoryFile repFile = (IRepositoryFile)input;
				if(repFile != null) {
					SQLResource res = new SQLResource(repFile.getName(), null);
					SQLStudioUIPlugin.addToTreeSQLEditorAndCatalogDrafts(res, true);
					
					input = new SQLExecuteEditorInput(null, null, null, res, "");
					((SQLExecuteEditorInput)input).setRepositoryFile(repFile, false);
				}
			}
			else if(input instanceof SQLExecuteEditorInput) {
				// If an editor already shows this input, a separate draft is opened instead: a new
				// session is requested with the old connection key and attributes (it stays null
				// when the old editor has none), and the buffer is copied under a default resource
				// name.
				SQLEditorFrame old = (SQLEditorFrame)com.sap.sdb.tools.ui.sqlstudio.SQLStudioUIPlugin.findInWorkspace(input);
				if(old != null) {
					UM_SessionSQL newSession = null;
					UM_SessionSQL oldSession = old.getEditor().getSQLSession();
					if(oldSession != null)
						newSession = oldSession.getDatabaseMaxDB().getSessionSQL(oldSession.getConnectionKey(), oldSession.getSessionAttributes());
					SQLExecuteEditorInput editorInput = (SQLExecuteEditorInput)input;
					SQLResource sqlRes = (SQLResource)editorInput.getResource();
					SQLResource newRes = new SQLResource(Resources.getString("SQLEditorAction.Resource_Name"), sqlRes.getDatabaseSession());
					SQLStudioUIPlugin.addToTreeSQLEditorAndCatalogDrafts(newRes, true);
					input = new SQLExecuteEditorInput(newSession, editorInput.getDatabase(), editorInput.getDatabaseCommon(), newRes, editorInput.getBuffer());
				}
			}
			else {
				// Other input types are read via reflection (getFile, getName).
				try {
					// Any other input is read reflectively; if it lacks getFile or getName, the
					// exception is logged below and the original input is passed on unchanged.
					Method method = input.getClass().getMethod("getFile");
					IFile file = (IFile)method.invoke(input);

					method = input.getClass().getMethod("getName");
					String name = (String)method.invoke(input);
					
					SQLResource res = new SQLResource(name, null);
					SQLStudioUIPlugin.addToTreeSQLEditorAndCatalogDrafts(res, true);
					
					input = new SQLExecuteEditorInput(null, null, null, res, "");
					((SQLExecuteEditorInput)input).setFile(file);
				}
				catch(Exception ex) {
					String errText = Resources.getString("Error_Editor_Input_Not_Supported") + ": " + input.getName();
					CorePlugin.logConsoleError(errText);
					SQLStudioLog.getLogger().error(errText, ex);
				}
			}
		}
		catch(Exception ex) {
			CorePlugin.logConsoleError(Resources.getString("ErrorText_Init_Editor"));
			SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Init_Editor"), ex);
		}
		
		// The converted input is set and passed to super.init, so the superclass works with the
		// SQLExecuteEditorInput rather than the raw input.
		setInput(input);
		super.init(site, input);
	}

	@Override
	public void dispose() {
		// The colors were allocated by this frame, so it disposes them itself after the superclass
		// has disposed the part.
		removePropertyListener(m_propListener);
		super.dispose();
		m_textOKColor.dispose();
		m_textErrorColor.dispose();
	}

  @Override
	protected void createContent(ManagedForm managedForm) {
		managedForm.getForm().getBody().setLayout(new GridLayout());
		
		Composite container = toolkit.createComposite(managedForm.getForm().getBody());
		container.setLayout(new FormLayout());
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		m_sashVertical   = new SashForm(container, SWT.VERTICAL);
		FormData formDataV = new FormData();
		formDataV.left   = new FormAttachment(0,0);
		formDataV.right  = new FormAttachment(100,0);
		formDataV.top    = new FormAttachment(0,0);
		formDataV.bottom = new FormAttachment(100,0);
		
		m_sashHorizontal   = new SashForm(m_sashVertical, SWT.HORIZONTAL);
		FormData formDataH = new FormData();
		formDataH.left   = new FormAttachment(0,0);
		formDataH.right  = new FormAttachment(100,0);
		formDataH.top    = new FormAttachment(0,0);
		formDataH.bottom = new FormAttachment(100,0);

		// SashForm weights follow child order, so the SQL editor created here is the first (left)
		// child and the parameter container created later is the second.
		m_formEditor.createPartControl(m_sashHorizontal);
		m_sashVertical.setLayoutData(formDataV);		
		m_sashHorizontal.setLayoutData(formDataH);		

		// Created after the horizontal sash, so the log is the lower pane of the vertical sash.
		Composite logContainer = toolkit.createComposite(m_sashVertical, SWT.NONE);
		logContainer.setLayout(new FormLayout());
		m_textLog = new StyledText(logContainer, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		m_textLog.setEditable(false);
		m_textLog.setForeground(m_textOKColor);
		m_textLog.setData("name", SQL_EDITOR_LOG);
		m_preparedComposite = new PreparedParamContainer(this, m_sashHorizontal, SWT.NONE);
		m_preparedComposite.createContent(toolkit);

		createLogPopupMenu();
		
		m_textLog.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e){
				// F2 clears the log
				if(e.keyCode == SWT.F2){
					clearConsole();
				}
			}
		});
		
		// Small offsets inset the log inside its container, leaving a margin on every side.
		FormData formData = new FormData();
		formData.left   = new FormAttachment(0, 1);
		formData.right  = new FormAttachment(100, -1);
		formData.top    = new FormAttachment(0, 2);
		formData.bottom = new FormAttachment(100, -1);
		m_textLog.setLayoutData(formData);
    new BorderPainter(m_textLog, toolkit);

		// With weights 8:1, a 900-pixel-high area gives the editor 800 pixels and the log 100.
		m_sashVertical.setWeights(new int[] {8,1});
		// A 99:1 split plus setVisible(false) keeps the parameter panel out of view until
		// drawPreparedParams opens it.
		m_sashHorizontal.setWeights(new int[] {99,1});
		
		m_preparedComposite.setVisible(false);
		
		
		// Property changes from the inner editor are fired again under this frame, so listeners on
		// the frame see them too.
		m_propListener = new IPropertyListener() {
			public void propertyChanged(Object source, int propertyId) {
				SQLEditorFrame.this.firePropertyChange(propertyId);
			}
		};
		
		m_formEditor.addPropertyListener(m_propListener);

		// add actions to the editor
		m_executeSQLAction = new ExecuteSQLAction("Execute");
		m_executeSQLAction.setActiveEditor(this);
		m_resultCloseAction = new ResultCloseAction();
		
		m_handlerService = getEditorSite().getService(IHandlerService.class);
		// Without a handler service, no command handlers are activated and the execute and
		// result-close actions get no key bindings.
		if(m_handlerService != null){
			m_executeActivation = m_handlerService.activateHandler(m_executeSQLAction.getActionDefinitionId(), new ActionHandler(m_executeSQLAction));
			m_resultCloseActivation = m_handlerService.activateHandler(m_resultCloseAction.getActionDefinitionId(), new ActionHandler(m_resultCloseAction));
	  }
	  
	  getEditorSite().getActionBars().setGlobalActionHandler(ActionFactory.REFRESH.getId(), SQLStudioUIPlugin.getGlobalRefreshAction());
  	getEditorSite().getActionBars().updateActionBars();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.texteditor.ITextEditor#getDocumentProvider()
	 */
	public IDocumentProvider getDocumentProvider() {
		// Like every ITextEditor method below, this forwards to the inner form editor.
		return ((SQLEditorFormEditor)m_formEditor).getDocumentProvider();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.texteditor.ITextEditor#isEditable()
	 */
	public boolean isEditable() {
		return ((SQLEditorFormEditor)m_formEditor).isEditable();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.texteditor.ITextEditor#doRevertToSaved()
	 */
	public void doRevertToSaved() {
		((SQLEditorFormEditor)m_formEditor).doRevertToSaved();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.texteditor.ITextEditor#setAction(java.lang.String, org.eclipse.jface.action.IAction)
	 */
	public void setAction(String actionID, IAction action) {
		((SQLEditorFormEditor)m_formEditor).setAction(actionID, action);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.texteditor.ITextEditor#getAction(java.lang.String)
	 */
	public IAction getAction(String actionId) {
		return ((SQLEditorFormEditor)m_formEditor).getAction(actionId);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.texteditor.ITextEditor#setActionActivationCode(java.lang.String, char, int, int)
	 */
	public void setActionActivationCode(String actionId, char activationCharacter, int activationKeyCode, int activationStateMask) {
		((SQLEditorFormEditor)m_formEditor).setActionActivationCode(actionId, activationCharacter, activationKeyCode, activationStateMask);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.texteditor.ITextEditor#removeActionActivationCode(java.lang.String)
	 */
	public void removeActionActivationCode(String actionId) {
		((SQLEditorFormEditor)m_formEditor).removeActionActivationCode(actionId);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.texteditor.ITextEditor#showsHighlightRangeOnly()
	 */
	public boolean showsHighlightRangeOnly() {
		return ((SQLEditorFormEditor)m_formEditor).showsHighlightRangeOnly();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.texteditor.ITextEditor#showHighlightRangeOnly(boolean)
	 */
	public void showHighlightRangeOnly(boolean showHighlightRangeOnly) {
		((SQLEditorFormEditor)m_formEditor).showHighlightRangeOnly(showHighlightRangeOnly);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.texteditor.ITextEditor#setHighlightRange(int, int, boolean)
	 */
	public void setHighlightRange(int offset, int length, boolean moveCursor) {
		((SQLEditorFormEditor)m_formEditor).setHighlightRange(offset, length, moveCursor);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.texteditor.ITextEditor#getHighlightRange()
	 */
	public IRegion getHighlightRange() {
		return ((SQLEditorFormEditor)m_formEditor).getHighlightRange();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.texteditor.ITextEditor#resetHighlightRange()
	 */
	public void resetHighlightRange() {
		((SQLEditorFormEditor)m_formEditor).resetHighlightRange();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.texteditor.ITextEditor#getSelectionProvider()
	 */
	public ISelectionProvider getSelectionProvider() {
		return ((SQLEditorFormEditor)m_formEditor).getSelectionProvider();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.texteditor.ITextEditor#selectAndReveal(int, int)
	 */
	public void selectAndReveal(int offset, int length) {
		((SQLEditorFormEditor)m_formEditor).selectAndReveal(offset, length);
	}

  /** Appends given message with error text decoration to the Console */
  @Override
  public void logConsoleError(String text) {
    setConsoleText(text, m_textErrorColor);
  }

  /** Appends given message to the Console */
  @Override
  public void logConsole(String text) {
  	setConsoleText(text, m_textOKColor);
  }
  
  /**
   * Posts the update with asyncExec, so any thread may call it; the call returns at once and the
   * update is skipped if the log is already disposed. Example: with 10 characters logged,
   * appending "OK" colors characters 10 to 11, adds two line separators, and puts the caret at 10,
   * the start of the new message.
   */
  private void setConsoleText(String text, final Color color) {
  	final String newText = text;
  	Display.getDefault().asyncExec(new Runnable() {
  		public void run () {
  			if(m_textLog.isDisposed())
  				return;
  			int currentPos = m_textLog.getCharCount();
	  	  m_textLog.append(newText);
	  		StyleRange styleRange = new StyleRange(currentPos, newText.length(), color, null, SWT.NORMAL);
	  	  m_textLog.setStyleRange(styleRange);
	  	  // This test fails only when the log and the message are both empty, so nearly every
	  	  // message ends with two separators.
	  	  if (m_textLog.getText() != null && m_textLog.getText().length() > 0)
		      m_textLog.append(SQLStudioUIPlugin.LINE_SEP + SQLStudioUIPlugin.LINE_SEP); // add 2 new line in the end
		    m_textLog.setSelection(currentPos);
  		}});				  	
  }

  public void clearConsole() {
    // Also queued with asyncExec, so appends that were already queued run before the clear.
    Display.getDefault().asyncExec(new Runnable() {
      public void run () {
        m_textLog.setText("");
      }});        
  }

  private void createLogPopupMenu() {
		// The popup menu holds Clear, a separator and Copy; the ampersand marks each mnemonic
		// letter.
		Menu logMenu = new Menu(m_textLog);
    m_textLog.setMenu(logMenu);
    MenuItem clearMenuItem = new MenuItem(logMenu, SWT.NONE);
    clearMenuItem.setText("C&lear");
    clearMenuItem.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
      	clearConsole();
      }
    });
    new MenuItem(logMenu, SWT.SEPARATOR);
    MenuItem copy = new MenuItem(logMenu, SWT.NONE);
    copy.setText("&Copy");
    copy.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
      	SQLStudioUIPlugin.copyTextToClipBoard(m_textLog);
      }
    });
  }

  /**
   * @return the log text widget
   */
  StyledText getTextLogWindow() {
    return m_textLog;
  }
    
 	/**
 	 * Shows the parameter panel at a 2:1 split and makes the SQL text read-only until
 	 * closePreparedStatement runs.
 	 */
 	void drawPreparedParams(String sql, PreparedParameter[] params){
		m_preparedComposite.setVisible(true);
		m_sashHorizontal.setWeights(new int[] {2,1});
		m_preparedComposite.drawParams(sql, params);
		((SQLEditorFormEditor)m_formEditor).getSQLEditor().setEditable(false);
	}
	
	void executePreparedStatement(){
		// Execution runs through the inner form editor; the parameter values come from the panel
		// through getPreparedParamValues.
		m_formEditor.executeSQL();
	}
	
	/**
	 * Undoes drawPreparedParams: restores the 99:1 split, hides the panel, closes the statement in
	 * the form editor, and gives the SQL text back its editing and focus.
	 */
	void closePreparedStatement(){
		m_sashHorizontal.setWeights(new int[] {99,1});
		m_preparedComposite.setVisible(false);
		m_formEditor.closePreparedStatement();
		((SQLEditorFormEditor)m_formEditor).getSQLEditor().setEditable(true);
		((SQLEditorFormEditor)m_formEditor).getSQLEditor().setFocus();
	}
	
	public PreparedParameter[] getPreparedParamValues(){
		return m_preparedComposite.getPreparedParamValues();
	}
	
	public String getPreparedSQL(){
		return m_preparedComposite.getPreparedSQL();
	}
}
