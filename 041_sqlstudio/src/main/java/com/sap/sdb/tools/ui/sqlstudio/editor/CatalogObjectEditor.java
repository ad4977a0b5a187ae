/*
 * Provides the shared base for SQL Studio editors that show or create one catalog object, such as
 * a table, index or sequence, over a borrowed SQL session. The constructor registers the editor
 * for resource and core events, and dispose removes those listeners. init takes the session from
 * the editor input, or shares or duplicates the session of another editor open on the same input.
 * Session use follows a borrow-and-return cycle: getSQLSession lazily rebuilds a session from
 * remembered attributes, and putConnectionRememberAttributes hands it back after each operation
 * while the object is only shown. Subclasses supply show, pasteTable and runEditAction, and this
 * base class wires the context menu, edit toggle, execute handler, schema combo and text input
 * filters.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.ICoreEvent;
import com.sap.sdb.tools.core.ICoreEventListener;
import com.sap.sdb.tools.resources.base.BaseResourcesPlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceEvent;
import com.sap.sdb.tools.resources.base.IResourceEventListener;
import com.sap.sdb.tools.resources.catalog.ICatalogFolder;
import com.sap.sdb.tools.resources.catalog.ICatalogObject;
import com.sap.sdb.tools.resources.catalog.IIndex;
import com.sap.sdb.tools.resources.catalog.ISequence;
import com.sap.sdb.tools.resources.catalog.ITableMaxDB;
import com.sap.sdb.tools.resources.catalog.ITableSDB;
import com.sap.sdb.tools.resources.catalog.internal.Index;
import com.sap.sdb.tools.resources.catalog.internal.Sequence;
import com.sap.sdb.tools.resources.catalog.internal.TableMaxDB;
import com.sap.sdb.tools.resources.usermanagement.ICurrentWork;
import com.sap.sdb.tools.resources.usermanagement.ICurrentWorkItem;
import com.sap.sdb.tools.resources.usermanagement.UM_ResourcesPlugin;
import com.sap.sdb.tools.resources.usermanagement.impl.ConnectionKey;
import com.sap.sdb.tools.ui.UIPlugin;
import com.sap.sdb.tools.ui.database.editors.DatabaseEditor;
import com.sap.sdb.tools.ui.database.editors.DatabaseEditorInput;
import com.sap.sdb.tools.ui.forms.widgets.FormHeader;
import com.sap.sdb.tools.ui.resources.ResourceTransfer;
import com.sap.sdb.tools.ui.resources.ResourceUtil;
import com.sap.sdb.tools.ui.sqlstudio.ChoosedConnection;
import com.sap.sdb.tools.ui.sqlstudio.ISQLStudioLogger;
import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioLog;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioUIPlugin;
import com.sap.sdb.tools.ui.sqlstudio.action.ChooseConnectionAction;
import com.sap.sdb.tools.ui.sqlstudio.action.ExecuteSQLAction;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.JdbcExtended;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBCatalogObject;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBColumn;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBSchema;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MinDBTable;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.SDBTable;
import com.sap.sdb.tools.ui.util.TitleUtil;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseCommon;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMinDB;
import com.sap.sdb.tools.usermanagement.UM_DatabaseSession;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_SessionAttributesSQL;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.MultiPageEditorSite;

/**
 * An instance holds either a live session in m_session or, after giving it back, the three
 * borrowed fields that are enough to rebuild it; isConnected treats both states as connected.
 */
public abstract class CatalogObjectEditor extends DatabaseEditor implements IResourceEventListener, ICoreEventListener, ISQLStudioLogger {
    
    public static final String EDITOR_ID = "com.sap.sdb.tools.sqlstudio.editor.CatalogObjectEditor";

    protected boolean m_disableResultReadOnly;
    /**
     * Built in createContextMenu and attached to m_container and, through setMenu, to every
     * control below it.
     */
    protected Menu m_contextMenu;
    protected Text m_comment;
    protected Composite m_container;
    protected Text m_name;
    /**
     * Filled by loadSchemas; the last item is the new-schema slot that checkForNewSchema reacts
     * to.
     */
    protected CCombo m_schemas;
    
    protected ModifyListener m_nameModifyListener;
    protected ModifyListener m_txtCommentModifyListener;
    protected SelectionListener m_schemasSelectionListener;
    /**
     * Starts from the appearance preference in init and is cleared when the catalog object already
     * has lowercase identifiers; setUpperCaseHandling reads it only when it is called.
     */
    private boolean m_identifierUpperCase;
    /**
     * Shared by every field given numeric handling: each verify listener reads this field when
     * text is inserted, so a later call with another separator changes the rule for fields set up
     * earlier.
     */
    private String m_numericSeperator;
    /**
     * Null either when no session exists or when the session was handed back and only the borrowed
     * fields below remain.
     */
    private UM_SessionSQL m_session;
    /**
     * Created in the constructor from the new-item color in the SQL Studio preferences.
     */
    private Color m_alterColor;
    /**
     * Taken from the system list background in createPartControl, so it is null until the part
     * controls exist.
     */
    private Color m_tableBKGColor;
    
    /**
     * The three borrowed fields are set together in show mode by putConnectionRememberAttributes
     * and cleared together otherwise; isConnected and getSQLSession require all three to be
     * non-null.
     */
    private UM_SessionAttributesSQL m_borrowedSessionAttributes;
    private UM_ConnectionKey m_borrowedConnectionKey;
    private UM_DatabaseCommon m_borrowedDataBase;
    
    /**
     * setSQLSession resets this to true and overwrites it only when the reflective probe of the
     * driver connection succeeds.
     */
    private boolean m_isUnicodeDB;
    /**
     * True from construction; the edit action inverts its check mark into this flag in
     * setEditorActionValue.
     */
    protected boolean m_editorReadOnly;
    protected CatalogObjectEditAction m_editAction;
    
    protected ExecuteSQLAction m_executeSQLAction;
    protected IHandlerService m_handlerService;
    
    /**
     * Input dialog for a new schema name whose text field gets the editor's upper-case filter, so
     * typed schema names follow the same case rule as the name field.
     */
    private class MyInputDialog extends InputDialog {

        public MyInputDialog(Shell parentShell, String dialogTitle, String dialogMessage, String initialValue, IInputValidator validator) {
            super(parentShell, dialogTitle, dialogMessage, initialValue, validator);
        }
        
        protected Control createDialogArea(Composite parent) {
            // The text field exists only after super.createDialogArea, which is why the filter is
            // attached afterwards.
            Control control = super.createDialogArea(parent);
            setUpperCaseHandling(getText());
            return control;
        }
    }
    
    /**
     * Activation of the execute handler made in createContextMenu; dispose deactivates it.
     */
    private IHandlerActivation m_executeActivation;
    
    /**
     * Catalog changes reach the database through executeSQL, not through a save, so Save As is
     * refused.
     */
    public boolean isSaveAsAllowed(){
        return false;
    }
    
    /**
     * Always false, so the workbench never asks to save, even though the name listener fires
     * PROP_DIRTY.
     */
    public boolean isDirty(){
        return false;
    }
    
    /**
     * Listeners are registered here, before init runs, and stay registered until one of the
     * dispose methods removes them.
     */
    public CatalogObjectEditor() {
        BaseResourcesPlugin.getWorkspace().addResourceEventListener(this, IResourceEvent.RESOURCE_EVENT_MASK_ALL);
        CorePlugin.getDefault().getCoreEventManager().addListener(this, 15);
        m_alterColor = new Color (null, SQLStudioUIPlugin.getPreferences().getNewItemColor());
        // Editors open read-only; the edit action must be checked to change that.
        m_editorReadOnly = true;
    }
   
    public void init(IEditorSite site, IEditorInput input) throws PartInitException{
        
        setLocalToolBar(true);
        
        super.init(site, input);
        
        // This provider is the one registerContextMenu receives in createContextMenu.
        site.setSelectionProvider(new CatalogEditorSelectionProvider());
        
        // Example: with the preference on and a catalog object that has lowercase identifiers, the
        // flag becomes false, so typed lowercase text is not forced to uppercase.
        m_identifierUpperCase = (UIPlugin.getAppearancePreferences()).getIdentifierUpperCase();
        if (m_identifierUpperCase && getEditorInput() instanceof CatalogEditorInput) {
            MaxDBCatalogObject catalogObject = ((CatalogEditorInput)getEditorInput()).getMaxDBCatalogObject();
            if (catalogObject != null) {
                m_identifierUpperCase = !catalogObject.hasLowerCaseIdentifers();
            }
        }
        
        // Any failure while resolving the session is logged and swallowed, so init still goes on
        // to link the connection key and set the part name.
        try {    
            if (getEditorInput() instanceof CatalogEditorInput) {                
                
                CatalogEditorInput editorInput = (CatalogEditorInput)input;
                
                // Another open editor already shows this input. In mode 2 both editors share the
                // old session object; otherwise this editor works on a duplicate. A page of a
                // multi-page editor finds its own host there, which is no other editor.
                CatalogObjectEditor old = (CatalogObjectEditor)SQLStudioUIPlugin.findInWorkspace(input);
                if(old!=null && !(site instanceof MultiPageEditorSite)) {
                    
                    MaxDBCatalogObject catalogObject = editorInput.getMaxDBCatalogObject();
                    
                    // If the other editor has no session, newSession stays null and this editor
                    // starts without a connection.
                    UM_SessionSQL newSession = null;
                    UM_SessionSQL oldSession = old.getSQLSession();
                    if (oldSession != null) {
                        if (catalogObject != null && catalogObject.getMode() == MaxDBCatalogObject.MODE_SHOW) {
                            newSession = oldSession;
                        } else {
                            newSession = oldSession.duplicate();
                            // Asks the other editor to hand back its own session or drop its
                            // remembered attributes, depending on that editor's mode.
                            old.putConnectionRememberAttributes(); //remove connection from old resource
                        }
                    }

                    if (editorInput.getResource() instanceof ICatalogObject) {
                        
                        Object newObject = null;
                        ICatalogObject catalogRes = (ICatalogObject)editorInput.getResource();
                        
                        // A new-object editor gets its own draft resource so two editors never
                        // build the same draft; for tables the table type picks the view, synonym
                        // or table label, and any other type counts as a table.
                        if (editorInput.getMaxDBCatalogObject().getMode() == MaxDBCatalogObject.MODE_NEW) {
                            String name = "";
                            if (catalogRes instanceof IIndex) {
                                newObject = new Index(catalogRes.getSchema(), Resources.getString("New_Index"), ((IIndex)catalogRes).getTableName());
                            } else if (catalogRes instanceof ITableSDB) {
                                String tableType = ((ITableSDB)catalogRes).getStringTableType();
                                if (tableType.equalsIgnoreCase("VIEW")) {
                                    name = Resources.getString("Tables.New_View");
                                } else if (tableType.equalsIgnoreCase("SYNONYM")) {
                                    name = Resources.getString("Tables.New_Synonym");
                                }else {
                                    name = Resources.getString("Tables.New_Table");
                                }
                                newObject = new TableMaxDB(catalogRes.getSchema(), name, tableType);
                            } else if (catalogRes instanceof ISequence) {
                                newObject = new Sequence(catalogRes.getSchema(), Resources.getString("Sequences.New_Sequence_Initial"));
                            }
                            ((ICatalogObject)newObject).setDatabaseSession(catalogRes.getDatabaseSession());
                            // The draft is added to the resource tree and to the catalog drafts;
                            // dispose deletes it again if it is still in new mode.
                            SQLStudioUIPlugin.addToTreeSQLEditorAndCatalogDrafts((IResource)newObject, true);
                        } else {
                            newObject = catalogRes;
                        }

                        // The rebuilt input carries the chosen session and the original catalog
                        // object model; the local input variable now points to it for the steps
                        // below.
                        input = new CatalogEditorInput(newSession, editorInput.getDatabase(), editorInput.getDatabaseCommon(), (ICatalogObject)newObject, editorInput.getMaxDBCatalogObject());
                        
                    } else if(editorInput.getResource() instanceof ICatalogFolder) {
                        input = new CatalogEditorInput(newSession, (ICatalogFolder)editorInput.getResource());
                    } else {
                        // For a resource that is neither catalog object nor folder, input stays
                        // the original one, so the next line installs the session that input
                        // already carries.
                        logConsoleError(Resources.getString("ErrorText_Init_Editor"));
                        SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Init_Editor"));
                    }
                    // setSQLSession first hands back any session this editor still holds, then
                    // installs the new one; setInput then makes the rebuilt input current.
                    setSQLSession(((CatalogEditorInput)input).getSQLSession());
                    setInput(input);
                } else {
                    // No other editor shows this input, so the session carried by the input is
                    // used as is.
                    setSQLSession(((CatalogEditorInput)input).getSQLSession());
                }    
            } else if (getEditorInput() instanceof SQLExecuteEditorInput) {
                setSQLSession(((SQLExecuteEditorInput)input).getSQLSession());
            }
        } catch(Exception ex) {
            logConsoleError(Resources.getString("ErrorText_Init_Editor"));
            SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Init_Editor"), ex);
        }
                    
        // getSQLSession may rebuild a borrowed session here; the matching connection key resource
        // under the input's database is then stored on the catalog object.
        if (getSQLSession() != null) {
            ConnectionKey conKey = SQLStudioUIPlugin.findResourceConnectionKey(((DatabaseEditorInput)input).getDatabaseCommon(),
                    getSQLSession().getConnectionKey());
            IResource res = ((DatabaseEditorInput)input).getResource();
            if (res instanceof ICatalogObject)
                ((ICatalogObject)res).setConnectionKey(conKey);
        }            
        
        // Passing false retitles the editor without renaming the underlying resource.
        setMyPartName(((DatabaseEditorInput)input).getResource().getName(),false);
    }
    
    /**
     * The body gets a grid layout and m_container fills it; m_container uses FormLayout, so its
     * children are placed by FormData attachments.
     */
    public void createContent(ManagedForm parent){
        
        parent.getForm().getBody().setLayout(new GridLayout());
        
        m_container = toolkit.createComposite(parent.getForm().getBody());
        
        m_container.setLayout(new FormLayout());
        m_container.setLayoutData(new GridData(GridData.FILL_BOTH));
    }
      
    public void createPartControl(Composite parent){
        super.createPartControl(parent);
        // Calls setEditorInfos again now that the part controls exist; the call reached from
        // setSQLSession during init skips header work when no header is there yet.
        setEditorInfos();
        m_tableBKGColor = parent.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
    }
    
    protected FormHeader createHeader(Composite parent){
        // setEditorInfos and putConnection cast getHeader to EditorHeader, which holds because
        // this method returns that type.
        return new EditorHeader(parent, toolkit);
    }
    
    /**
     * With freeSession false, only the listeners are removed and the part is disposed; the session
     * is not handed back, the draft is not deleted and the execute handler stays active. With true
     * the full dispose runs.
     */
    public void dispose(boolean freeSession) {
        if (freeSession)
         dispose();
        else {
            BaseResourcesPlugin.getWorkspace().removeResourceEventListener(this);
            CorePlugin.getDefault().getCoreEventManager().removeListener(this);
            super.dispose();
        }
    }
    public void dispose(){
        
        // Listeners go first so no resource or core event reaches an editor that is being torn
        // down.
        BaseResourcesPlugin.getWorkspace().removeResourceEventListener(this);
        
        CorePlugin.getDefault().getCoreEventManager().removeListener(this);
        
        /* if connection exist, put back to connectionResource, even on persistet nodes */
        putConnection();
        
        CatalogEditorInput editorInput = (CatalogEditorInput)getEditorInput();
        
        // An unsaved new-object draft is deleted when its editor closes; objects opened in other
        // modes are kept.
        if (editorInput != null && getMaxDBCatalogObject() != null && getMaxDBCatalogObject().getMode() == MaxDBCatalogObject.MODE_NEW && (editorInput.getResource() instanceof ICatalogObject)) {
            ((ICatalogObject)editorInput.getResource()).delete();
        }
        
        if (m_handlerService != null && m_executeActivation != null) {
            m_handlerService.deactivateHandler(m_executeActivation);
        }
        if (m_executeSQLAction != null) {
            m_executeSQLAction.dispose();
            m_executeSQLAction = null;
        }
                   
        super.dispose();
        
    }
    
    /**
     * Returns null when there is no schema combo, an empty string when no listed schema equals the
     * user, and the user name when one does.
     */
    protected String loadSchemas(){
        
        if (m_schemas == null)
            return null;
        
        String connectedSchema = "";
        ResultSet result = null;
        String schema = null;
        String createin = null;
        String user = null;
        
        try{
            
            if (isConnected()) {
                
                // The schema names below are compared with this user name, taken from the
                // session's connection key with quotes removed by JdbcExtended.
                user = JdbcExtended.removeQuotes(getSQLSession().getConnectionKey().getUserName());
                
                // A MinDB table lists every schema from the JDBC metadata; otherwise, if the
                // session supports schemas, only rows whose createin column is YES are listed.
                if (getMaxDBCatalogObject() instanceof MinDBTable) {
                     result = getSQLSession().getConnection().getMetaData().getSchemas();
                     while(result.next()) {
                         schema = result.getString("TABLE_SCHEM");
                         if (schema != null && schema.length() > 0) {
                             m_schemas.add(schema);
                             // The compare is exact and case-sensitive; the newly added item is
                             // the last one, so its index is the item count minus one.
                             if (schema.equals(user)) {
                                 m_schemas.select(m_schemas.getItems().length - 1);
                                 connectedSchema = user;
                             }
                         }
                     }
                }
                else if (JdbcExtended.hasSchema(getSQLSession())) {
                         
                    result = JdbcExtended.getCreateInSchemas(getSQLSession(), user);
                    
                    while(result.next()) {
                        createin = result.getString("createin");
                        if (createin.equalsIgnoreCase("YES")) {
                            schema = result.getString("schemaname");
                            if (schema != null && schema.length() > 0) {
                                m_schemas.add(schema);
                                if (schema.equals(user)) {
                                    m_schemas.select(m_schemas.getItems().length - 1);
                                    connectedSchema = user;
                                }
                            }
                        }
                    }
                }
                
                // The new-schema placeholder is appended last, after the real schemas, which is
                // the position checkForNewSchema tests.
                m_schemas.add(Resources.getString("CatalogObjectEditor.new_schema_inital_value"));
               
            } else {
                // Without a connection the name and schema fields are disabled and the combo is
                // emptied, so no schema can be chosen.
                m_name.setEnabled(false);
                m_schemas.setEnabled(false);
                m_schemas.removeAll();
            }
        }catch(Exception ex){
            logConsoleError(Resources.getString("ErrorText_SQL_Operation"));
            SQLStudioLog.getLogger().error(Resources.getString("ErrorText_SQL_Operation"), ex);
        }finally{
            try{
                if(result != null)
                    result.close();
            }catch (SQLException sex) {
                //do nothing
            }
            // Runs even after an error: in show mode the session is handed back, while in other
            // modes the editor keeps its session and drops the borrowed fields.
            putConnectionRememberAttributes();
        }
        
        return connectedSchema;
    }
    
    public Color getTableBKGColor(){
        return m_tableBKGColor;
    }
    
    public Color getAlterColor(){
        return m_alterColor;
    }

    /**
     * Returns null for inputs that are not catalog inputs, such as an SQL execute input, so
     * callers check for null.
     */
    public MaxDBCatalogObject getMaxDBCatalogObject() {
        if ( getEditorInput() instanceof CatalogEditorInput)
            return ((CatalogEditorInput)getEditorInput()).getMaxDBCatalogObject();
        return null;
    }
    
    /**
     * Each inserted text, typed or pasted, is uppercased before it reaches the field; example:
     * typing abc inserts ABC. When the flag is false at call time no listener is added, and a
     * later change of the flag does not add one.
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
    
    /**
     * The pattern accepts an inserted text made only of digits, or, when a separator is set, an
     * empty text or a single separator. With separator "," the insertions "12" and "," pass one at
     * a time, but pasting "1,2" as one insertion is rejected.
     */
    public void setNumericHandling(Text text, String numericSeperator) {
        
        m_numericSeperator = numericSeperator;
        
        text.addVerifyListener(new VerifyListener() {
            public void verifyText(VerifyEvent e) {
                
                String regEx = "[0-9]*";
                if (m_numericSeperator != null && m_numericSeperator.length() > 0) {
                    // Pattern.quote makes a separator such as "." match literally instead of as
                    // any character.
                    regEx += "|" + Pattern.quote(m_numericSeperator)+"?";
                }
                Pattern pattern = Pattern.compile(regEx);
                Matcher m=pattern.matcher(e.text);
                if (!m.matches()) {
                    e.doit = false;
                }
            }
        });
    }
    
    public boolean getIdentifierUpperCase(){
        return m_identifierUpperCase;
    }

    /**
     * Registered for all resource event kinds; events without a resource are ignored and no event
     * type triggers any action here.
     */
    public void resourceEvent(IResourceEvent event) {
        
        IResource resource=event.getResource();
        if(resource==null)
            return;
        
        if(event.getType() == IResourceEvent.RESOURCE_EVENT_CHANGE) {
        } 

    }
    
    /**
     * Walks the control tree recursively so a right-click on any descendant, not just the
     * container, opens the same menu; controls added after this call do not get it.
     */
    public void setMenu(Composite container) {
        
        Control[] childs = container.getChildren();
        
        for (int i = 0; i < childs.length; i++) {
            childs[i].setMenu(m_contextMenu);
            if (childs[i]  instanceof Composite) {
                setMenu((Composite)childs[i]);
            }
        }
    }
    
    /**
     * A handed-back session counts as connected without checking the database, because
     * getSQLSession can rebuild it; a live session counts only while it has a connection.
     */
    public boolean isConnected() {
        if(m_session == null && m_borrowedSessionAttributes != null && m_borrowedDataBase != null && m_borrowedConnectionKey != null){
            return true;
        }
        if (m_session != null) {
            if (m_session.getConnection() == null){
                return false;
            }
            return true;
        }
        return false;
    }
        
    /**
     * Rebuilds a handed-back session from the borrowed key, attributes and database, choosing the
     * MaxDB or MinDB call by database type; any other type throws and is logged. On failure
     * m_session stays null and the borrowed fields remain, so the next call tries again.
     */
    public UM_SessionSQL getSQLSession() {
        
        if(m_session == null && m_borrowedSessionAttributes != null && m_borrowedDataBase != null && m_borrowedConnectionKey != null ) {
            try {
                if(m_borrowedDataBase.getType() == UM_DatabaseCommon.TYPE_MAXDB) {
                    m_session = ((UM_DatabaseMaxDB)m_borrowedDataBase).getSessionSQL(m_borrowedConnectionKey, m_borrowedSessionAttributes);
                }
                else if(m_borrowedDataBase.getType() == UM_DatabaseCommon.TYPE_MINDB) {
                    m_session = ((UM_DatabaseMinDB)m_borrowedDataBase).getSessionSQL(m_borrowedConnectionKey, m_borrowedSessionAttributes);
                }
                else{
                    m_session = null;
                    throw new Exception(Resources.getString("DataBase_Not_Supported"));
                }
            }catch(Exception ex) {
                SQLStudioUIPlugin.logErrorMessage(m_session, ex);
            }
        }
        
        return m_session;
    }
    
    /**
     * Acts only with a live session and a catalog object. In show mode it remembers key,
     * attributes and database, hands the connection back and nulls the session, so isConnected
     * stays true. In other modes it clears the borrowed fields but keeps the session, so a new
     * object holds its connection while being edited.
     */
    public void putConnectionRememberAttributes(){
        
        if (m_session != null && getMaxDBCatalogObject() != null) {
        
            if (getMaxDBCatalogObject().getMode() == MaxDBCatalogObject.MODE_SHOW) {
                m_borrowedSessionAttributes = m_session.getSessionAttributes();
                m_borrowedConnectionKey = m_session.getConnectionKey();
                m_borrowedDataBase = m_session.getDatabase();
                m_session.putConnection();
                m_session = null;
            } else {
                m_borrowedSessionAttributes = null;
                m_borrowedConnectionKey = null;
                m_borrowedDataBase = null;
            }
        }
        
    }
    
    /**
     * Full release: clears the borrowed fields, hands back the live session and blanks the
     * header's session text; afterwards isConnected returns false.
     */
    private void putConnection(){
        
        if (m_session != null) { //...destroy all informations, see setSQLSession 
            m_borrowedSessionAttributes = null;
            m_borrowedConnectionKey = null;
            m_borrowedDataBase = null;
            m_session.putConnection();
            m_session = null;
        }
        
        EditorHeader header = (EditorHeader)getHeader();
        if (header!=null)
            header.setTextFromSession(null);
    }
    
    public void setSQLSession(UM_SessionSQL session) {
        
        /* save connection before replace with an other */
        putConnection();
        
        m_session = session;
        // The Unicode flag defaults to true; the probe calls getInnermost on the connection and
        // then isUnicodeSupported on the result, and any reflection failure, for example a driver
        // without these methods, leaves the default.
        m_isUnicodeDB = true;
        if (m_session != null && m_session.getConnection() != null) {
            try {    
                Method inner = m_session.getConnection().getClass().getMethod("getInnermost");
                if (inner != null) {
                    Object innerConnection = inner.invoke(m_session.getConnection());
                    if (innerConnection != null) {
                        Method method = innerConnection.getClass().getMethod("isUnicodeSupported", (Class[])null);
                        Boolean isUnicodeDB = (Boolean)method.invoke(innerConnection);
                        m_isUnicodeDB = isUnicodeDB.booleanValue();
                    }
                }
            } catch (Exception e) {
                //do nothing 
            }
        }
        // Refreshing the action bars and editor infos runs even for a null session, so actions and
        // header reflect the disconnected state.
        updateActionBars();
        setEditorInfos();
    }
    
    /**
     * set schemas, connect and user, must be called also on an second connect
     */
    private void setEditorInfos(){
        
        // Schemas are loaded only for a new object with a connection; the header text comes from
        // getSQLSession, which may rebuild a borrowed session, and the last step hands it back
        // again in show mode.
        if (getMaxDBCatalogObject() != null && getMaxDBCatalogObject().getMode() == MaxDBCatalogObject.MODE_NEW && isConnected()) {
            loadSchemas();
            setSchemaInWidget(getMaxDBCatalogObject());
        }
        
        EditorHeader header = (EditorHeader)getHeader();
        if (header!=null)
            header.setTextFromSession(getSQLSession());
        
        putConnectionRememberAttributes();
    }
    
    /**
     * A core event of type 2 closes the editor; all other types are ignored.
     */
    public void coreEvent(ICoreEvent event) {
        if(event.getType() == 2) {
            close();
        }       
    }
    
    protected abstract void show();
    
    public void close() {
        // The close is queued with asyncExec, so it runs on the UI thread after the current event
        // handling returns; false closes without saving.
        Display display = getSite().getShell().getDisplay();
        display.asyncExec (new Runnable() {
            public void run() {
                getSite().getPage().closeEditor (CatalogObjectEditor.this, false);
            }
        });
    }
    
    /**
     * Selecting the last combo item opens a dialog prefilled with that item's text. Cancel or an
     * empty name returns at once and leaves the object's new schema as it was; choosing any other
     * item clears the new schema.
     */
    protected void checkForNewSchema(MaxDBCatalogObject maxdbCatalogObject) {

        if ( m_schemas.getSelectionIndex() == m_schemas.getItemCount()-1) {

            String newName = null;
            
            MyInputDialog dialog = new MyInputDialog(getSite().getShell(), Resources.getString("CatalogObjectEditor.New_Schema"),
                    Resources.getString("CatalogObjectEditor.Dialog_Schema_1"), m_schemas.getItem(m_schemas.getSelectionIndex()), null );
            
          if (dialog.open() == InputDialog.OK)
                newName = dialog.getValue();
            else
                return;
            if ( newName == null || newName.length() < 1)
                return;

            MaxDBSchema schema = new MaxDBSchema();
            schema.setName(newName);

            maxdbCatalogObject.setNewSchema(schema);

            // The typed name replaces the last item, which stays the new-schema slot, so selecting
            // it again reopens the dialog with that name.
            m_schemas.setItem(m_schemas.getItemCount()-1, newName);

            String[] items = m_schemas.getItems();
            // If the name also matches an earlier schema, the last match wins and the last item
            // ends up selected.
            for (int i = 0; i < items.length; i++) {
                if (items[i].equals(newName)) {
                    m_schemas.select(i);
                    m_schemas.setText(newName);
                }
            }
        }
        else {
            maxdbCatalogObject.setNewSchema(null);
        }
    }
    
    /**
     * This actually triggers the associated contributor
     * to think about which actions are supported.
     */
    protected void updateActionBars() {
        
        // Does nothing before the editor site exists, and only a CatalogEditorActionBarContributor
        // is told about this editor.
        if (getEditorSite() == null) {
            return;
        }
        IEditorActionBarContributor actionBarContributor = getEditorSite().getActionBarContributor();
        
        if (actionBarContributor instanceof CatalogEditorActionBarContributor) {
            ((CatalogEditorActionBarContributor)actionBarContributor).setActiveEditor(this);
        }
    }
    
    /**
     * Called each time the menu opens, since the manager removes all items before showing. New
     * objects get a choose-connection entry; connected editors of existing objects other than
     * MinDB tables get a fresh edit action whose check shows the current read-only state.
     */
    protected void fillContextMenu(IMenuManager menuMgr) {
        
        menuMgr.add(new GroupMarker("additions"));
        
        if (getMaxDBCatalogObject() != null && getMaxDBCatalogObject().getMode() == MaxDBCatalogObject.MODE_NEW) {
            menuMgr.add (new Separator());
            ChooseConnectionAction chooseConnectionAction = new ChooseConnectionAction();
            chooseConnectionAction.setActiveEditor(this);
            menuMgr.add (chooseConnectionAction);    
        }

        if (isConnected() && (getMaxDBCatalogObject() == null || getMaxDBCatalogObject().getMode() != MaxDBCatalogObject.MODE_NEW) && !(getMaxDBCatalogObject() instanceof   MinDBTable)) {
            menuMgr.add (new Separator());
            // m_editAction is replaced each time the menu is built, so setEditorActionValue and
            // disableResultReadOnly work on the most recent one.
            m_editAction = new CatalogObjectEditAction();
            if (m_editAction != null){
                menuMgr.add (new Separator());
                menuMgr.add(m_editAction);
                m_editAction.setChecked(!m_editorReadOnly);
            }
        }
        
    }
        
    /**
     * Example: items A, B and the placeholder with schema B selects index 1 with the selection
     * listener removed, so the combo's selection handler does not run. A schema that is not listed
     * leaves the selection unchanged; an object without a schema gets the first item selected and
     * written into it.
     */
    protected void setSchemaInWidget(MaxDBCatalogObject c) {
        
        if (m_schemas == null)
            return;
        
        m_schemas.setEnabled(true);
        String[] items = m_schemas.getItems();
        
        if (c != null && c.getSchema() != null && c.getSchema().length() > 0) {
            for (int i = 0; i < items.length; i++) {
                if (items[i].equals(c.getSchema())) {
                    m_schemas.removeSelectionListener(m_schemasSelectionListener);
                    m_schemas.select(i);
                    m_schemas.addSelectionListener(m_schemasSelectionListener);
                    return;
                }
            }
        }
        else {
            if (m_schemas.getItemCount() > 0) {
                m_schemas.select(0);
                if (c != null)
                    c.setSchema(m_schemas.getItem(0));
            }
        }
    }
    
    public void executeSQL(){
        
        // Without a connection the user is asked to choose one; if none results, nothing is
        // executed.
        if (!isConnected()) {
            chooseConnection();
            if (!isConnected()) {
                return;
            }
        }
        setFocus();
        
        final MaxDBCatalogObject maxdbCatObj = getMaxDBCatalogObject();
        if (maxdbCatObj != null) {
            // An object without a name is rejected; a table must have at least one column, and
            // every column must have a name, before any SQL runs.
            if (maxdbCatObj.getName() == null || maxdbCatObj.getName().length() < 1) {
                logConsoleError(Resources.getString("ErrorText_Enter_Valid_Name"));
                return;
            } 
            else if(maxdbCatObj instanceof SDBTable) {
                Vector<MaxDBColumn> columns = ((SDBTable)maxdbCatObj).getColumns();
                if ( columns == null || columns.size() < 1) {
                    logConsoleError(Resources.getString("Table_Warning_1"));
                    return;
                }
                for ( int i = 0; i < columns.size(); i++) {
                    if ( columns.get(i).getName() == null || columns.get(i).getName().length() < 1) {
                        logConsoleError(Resources.getString("Table_Warning_2"));
                        return;
                    }
                }   
            }
            ICatalogObject catalogObject = (ICatalogObject)((CatalogEditorInput)getEditorInput()).getResource();
            try {
                // The catalog object model runs its SQL on the session and resource; any failure
                // is logged to the console and log, and in every case the finally block hands the
                // session back in show mode.
                maxdbCatObj.executeCatalogSQL(getSQLSession(), catalogObject);
            } catch (Exception ex) {
                logConsoleError(Resources.getString("ErrorText_SQL_Operation"));
                SQLStudioLog.getLogger().error(Resources.getString("ErrorText_SQL_Operation"), ex);
                return;
            } finally {
                putConnectionRememberAttributes();
            }
        }
    }

    /**
     * The name is passed through escapeForRegEx, and that escaped form is also what the plain
     * title receives; setName receives the name as given. In args the name is at index 0 and the
     * database name at index 2; the other slots stay empty.
     */
    public void setMyPartName(String name, boolean setResourceName){

        // The database name comes from either input type; for any other input it stays empty in
        // the title arguments.
        String dbName = "";
        UM_DatabaseCommon umDataBase = null;
        DatabaseEditorInput editorInput = (DatabaseEditorInput)getEditorInput();
        
        if (editorInput instanceof SQLExecuteEditorInput) {
           umDataBase = ((SQLExecuteEditorInput)getEditorInput()).getDatabase();
        } else if (editorInput instanceof CatalogEditorInput) {
           umDataBase = ((CatalogEditorInput) getEditorInput()).getDatabase();
        }
        
        if(umDataBase != null){
            dbName = umDataBase.getName();
        }

        String resourceName = name;
        name = SQLStudioUIPlugin.escapeForRegEx(name);
        
        String[] args = new String[] {name, "", dbName, "", ""};
        
        // With a connection the title and tooltip come from the appearance preference templates;
        // without one both show the plain escaped name.
        if(isConnected()){
            setPartName(TitleUtil.getTitle(UIPlugin.getAppearancePreferences().getEditorTitle(), args));
            setTitleToolTip(TitleUtil.getTitle(UIPlugin.getAppearancePreferences().getEditorTooltip(), args));
        }
        else{
            setPartName(name);
            setTitleToolTip(name);
        }
        
        // Renaming the resource uses the unescaped name; the resource is refreshed only while
        // connected.
        if(setResourceName) {
            editorInput.getResource().setName(resourceName);
            if(isConnected())
                editorInput.getResource().refresh();
        }
    }
    
    public void chooseConnection() {
        chooseConnection(((CatalogEditorInput)getEditorInput()).getResource());
    }
    
    /**
     * Builds session attributes from the SQL Studio preferences with no timeout and opens a
     * session on the chosen database session. On success the input's database, the resource's
     * database session and connection key are updated and the title and current-work label follow;
     * on any failure the session is dropped from both the input and the editor.
     */
    public void useConnection(ChoosedConnection choosedConnection){
        
        UM_SessionSQL session = null;
        CatalogEditorInput editorInput = (CatalogEditorInput)getEditorInput();
        
        try {   
            session = null;
            UM_SessionAttributesSQL sessionAttributesSQL = new UM_SessionAttributesSQL();
            sessionAttributesSQL.setAutocommit(SQLStudioUIPlugin.getPreferences().getAutoCommitMode());
            sessionAttributesSQL.setIsolation(SQLStudioUIPlugin.getPreferences().getIsolationLevelMode());
            sessionAttributesSQL.setSqlMode(SQLStudioUIPlugin.getPreferences().getSQLModeMode());
            sessionAttributesSQL.setTimeout("0");//no timeout
            
            session = choosedConnection.getDatabaseSession().getSessionSQL(sessionAttributesSQL);

            if (session != null) {
                editorInput = (CatalogEditorInput)getEditorInput();
                editorInput.setDatabase(choosedConnection.getDatabaseSession().getDatabase());
                editorInput.setDatabaseCommon(SQLStudioUIPlugin.findResourceDataBase(choosedConnection));
                ICatalogObject editorResource = (ICatalogObject)editorInput.getResource();
                editorResource.setDatabaseSession(choosedConnection.getDatabaseSession());
                
                setSQLSession(session);
                
                ConnectionKey conKey = SQLStudioUIPlugin.findResourceConnectionKey(editorInput.getDatabaseCommon(), getSQLSession().getConnectionKey());
                editorResource.setConnectionKey(conKey);
                
                setMyPartName(getEditorInput().getName(), false);
                
                ICurrentWork cw = UM_ResourcesPlugin.getCurrentWork();
                if (cw != null ) {
                    // The current-work child is looked up by a slash followed by the editor input
                    // name, and its label is rebuilt from the resource title.
                    ICurrentWorkItem cwi = (ICurrentWorkItem)cw.getChild("/" + getEditorInput().getName());
                    cwi.setLabel(ResourceUtil.getTitle((IResource)editorResource));
                    cwi.refresh();
                }
            }
        } catch (Exception ex) {
            SQLStudioUIPlugin.logErrorMessage(choosedConnection.getDatabaseSession(), ex);
            putConnectionRememberAttributes();
            if(editorInput != null)
                editorInput.setSQLSession(null);
            // setSQLSession(null) goes through putConnection first, so any session this editor
            // still held is handed back.
            setSQLSession(null);
        }
    }
    
    /**
     * When the input knows its database, the connection dialog is preselected by the matching
     * connection key if connected and found, else by that database; otherwise it starts from the
     * given resource. A null choice, as from a cancelled dialog, leaves the connection unchanged.
     */
    public void chooseConnection(IResource resource) {

        CatalogEditorInput editorInput = (CatalogEditorInput)getEditorInput();
        ChoosedConnection choosedConnection = null;

        if (editorInput.getDatabaseCommon() != null) {
            if(isConnected()) {
                ConnectionKey conKey = SQLStudioUIPlugin.findResourceConnectionKey(editorInput.getDatabaseCommon(), getSQLSession().getConnectionKey());
                if(conKey != null) {
                    choosedConnection = SQLStudioUIPlugin.selectConnection(conKey);
                }
                else {
                   choosedConnection = SQLStudioUIPlugin.selectConnection(editorInput.getDatabaseCommon());
                }
            } else {
                choosedConnection = SQLStudioUIPlugin.selectConnection(editorInput.getDatabaseCommon());
            }        
        } else {
            choosedConnection = SQLStudioUIPlugin.selectConnection(resource);
        }
        if (choosedConnection == null)
            return;
        
        useConnection(choosedConnection);
    }
    
    public abstract void pasteTable(final ITableMaxDB table);
    
    /**
     * Works only for new objects; each ITableMaxDB found in the clipboard's resource array is
     * passed to pasteTable in clipboard order, other resources are skipped, and the clipboard is
     * disposed afterwards.
     */
    protected void paste() {
        
        MaxDBCatalogObject catalogObject = ((CatalogEditorInput)getEditorInput()).getMaxDBCatalogObject();
        if ( catalogObject.getMode() != MaxDBCatalogObject.MODE_NEW)
            return;
        
        Clipboard clipboard = new  Clipboard(null);
        Object data = clipboard.getContents(ResourceTransfer.getInstance());
        if(data instanceof  IResource[]){
            IResource[] resources = (IResource[])data;
            for ( int i = 0; i < resources.length; i++) {
                if ( resources[i] instanceof ITableMaxDB) {
                    ITableMaxDB table = (ITableMaxDB)resources[i];
                    pasteTable(table);
                } 
            }
        }
        clipboard.dispose();
    }
    
    /**
     * check if current targetDatabse is the same as the IResource used to open sourceDatabase
     * means, host, name and user are identical
     * 
     * @param table
     * @param withWarning
     */
    protected boolean checkSession(ITableMaxDB table, boolean withWarning) {
        
        // Without a session nothing is compared and false is returned.
        if(getSQLSession() == null) {
            logConsoleError((Resources.getString("No_Valid_SQL_Session")));
            return false;
        }
        
        UM_DatabaseSession databaseSession = table.getDatabaseSession();
        UM_DatabaseCommon db = databaseSession.getDatabase();
        
        try {
            // Node name, database name and user name must all be equal with exact, case-sensitive
            // compares; the warning is written to the console only when withWarning is set.
            if(!getSQLSession().getDatabase().getNodeName().equals(db.getNodeName()) || !getSQLSession().getDatabase().getName().equals(db.getName()) || 
                    !getSQLSession().getConnectionKey().getUserName().equals(databaseSession.getConnectionKey().getUserName())) { 
                if(withWarning)
                    logConsoleError(Resources.getString("Only_Tables_From_Database")+ " " +getSQLSession().getDatabase().getNodeName()+":"+getSQLSession().getDatabase().getName()+ " " +Resources.getString("Can_Be_Pasted"));
                
                return false;
            }

        }catch(UM_Exception ex) {
            logConsoleError(Resources.getString("ErrorText_3"));
            SQLStudioLog.getLogger().error(Resources.getString("ErrorText_3"), ex);
            return false;
        } finally {
            // Runs after both the true and false outcomes, so the session is handed back in show
            // mode after every check.
            putConnectionRememberAttributes();
        }
        return true;
    }
    
    /**
     * The three logging methods pass their argument straight to CorePlugin's console logging.
     */
    public void logConsoleError(String text) {
         CorePlugin.logConsoleError(text);
    }
    
    public void logConsole(String text) {
         CorePlugin.logConsole(text);
    }
    
    public void logConsole(Exception ex) {
        CorePlugin.logConsole(ex);
    }
    
    /**
     * True unless setSQLSession's probe read a false value from the driver connection.
     */
    public boolean getIsUnicodeDB() {
        return m_isUnicodeDB;
    }
    
    protected abstract void runEditAction()throws Exception;
    
    public void setFocus() {
        if (m_name != null) {
            m_name.setFocus();
        }
    }
    
    /**
     * Resets the object model and empties the name and comment fields that are not yet disposed;
     * emptying the name field also fires the name listener, which writes an empty name into the
     * model.
     */
    public void clear() {
        CatalogEditorInput editorInput = (CatalogEditorInput)getEditorInput();
        if (editorInput != null && getMaxDBCatalogObject() != null) {
            getMaxDBCatalogObject().clear();
        }
        if (m_name != null && !m_name.isDisposed()) {
            m_name.setText("");
        }
        if (m_comment != null && !m_comment.isDisposed()) {
            m_comment.setText("");
        }
    }
    
    /**
     * The read-only flag is the inverse of the edit action's check mark; the second line writes
     * that same state back onto the action.
     */
    protected void setEditorActionValue() {
        m_editorReadOnly = !m_editAction.isChecked();
        m_editAction.setChecked(!m_editorReadOnly);
    }
    
    /**
     * Needs m_name to exist; every change of the name field is copied into the catalog object
     * model and PROP_DIRTY is fired, although isDirty stays false.
     */
    protected void setNameModifyListener() {
        
      m_nameModifyListener = 
        new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                MaxDBCatalogObject catalogObject = ((CatalogEditorInput)getEditorInput()).getMaxDBCatalogObject();
                if (catalogObject != null)
                   catalogObject.setName(m_name.getText());
                firePropertyChange(IEditorPart.PROP_DIRTY);
            }
      };
      
      m_name.addModifyListener(m_nameModifyListener);
    }
    
    /**
     * Stores the flag and, when it is true and an edit action exists, sets the action's check to
     * value without changing m_editorReadOnly.
     */
    public void disableResultReadOnly(boolean disableResultReadOnly, boolean value) {
        m_disableResultReadOnly = disableResultReadOnly;
        
        if (disableResultReadOnly && m_editAction != null) {
            m_editAction.setChecked(value);
        }
    }
    
    public void handleResultDoubleClick() {
        
    }
    
    /**
     * Must run after m_container and its children exist, because setMenu only reaches controls
     * present now. It also activates the execute action as a handler for its command id, which
     * dispose deactivates, registers the menu for contributions and routes the global refresh
     * action.
     */
    protected void createContextMenu() {
        
        MenuManager menuMgr = new MenuManager(getEditorSite().getId(), getSite().getId());
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                fillContextMenu(manager);
            }
        });
        
        m_contextMenu = menuMgr.createContextMenu(m_container);
         
        m_container.setMenu (m_contextMenu);
        setMenu(m_container);

        m_executeSQLAction = new ExecuteSQLAction("Execute");
        m_executeSQLAction.setActiveEditor(this);
        m_handlerService = getEditorSite().getService(IHandlerService.class);
        if (m_handlerService != null) {
            m_executeActivation =
            m_handlerService.activateHandler(m_executeSQLAction.getId(), new ActionHandler(m_executeSQLAction));
        }
        getSite().registerContextMenu (menuMgr, getSite().getSelectionProvider());
        getEditorSite().getActionBars().setGlobalActionHandler(ActionFactory.REFRESH.getId(), SQLStudioUIPlugin.getGlobalRefreshAction());
        getEditorSite().getActionBars().updateActionBars();
    }
    
    /**
     * Menu action that toggles editing; its check mark mirrors the inverse of m_editorReadOnly
     * when built.
     */
    public class CatalogObjectEditAction extends Action {

        public CatalogObjectEditAction() {
            setText("&Edit");
            setChecked(!m_editorReadOnly);
        }

        /**
         * The flag is updated before the subclass switches modes, and the action bars follow; an
         * exception is only printed, so the flag keeps its new value after a failed switch.
         */
        public void run() {
            try {
                setEditorActionValue();
                runEditAction();
                updateActionBars();
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Takes text, images, accelerator, id and command definition from the workbench paste action
     * so it looks and binds like standard paste; it needs the site, so it can only be built after
     * init.
     */
    public class PasteAction extends Action{
        
        public PasteAction(){
            ActionFactory.IWorkbenchAction dummy = ActionFactory.PASTE.create(getSite().getWorkbenchWindow());
            setAccelerator(dummy.getAccelerator());
            setActionDefinitionId(dummy.getActionDefinitionId());
            setDescription(dummy.getDescription());
            setDisabledImageDescriptor(dummy.getDisabledImageDescriptor());
            setId(dummy.getId());
            setImageDescriptor(dummy.getImageDescriptor());
            setText(dummy.getText());
            setToolTipText(dummy.getToolTipText());
        }
        
        public void run(){
            // Delegates to paste, which does nothing unless the object is in new mode.
            paste();
        }
    }
    
    public ExecuteSQLAction getExecuteAction(){
        return m_executeSQLAction;
    }
    
    public void refresh() {
        // Refresh redisplays the object through the subclass's show.
        show();
    }
}
