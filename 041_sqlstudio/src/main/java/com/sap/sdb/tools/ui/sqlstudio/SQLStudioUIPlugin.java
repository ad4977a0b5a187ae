/*
 * Activates the SQL Studio UI plugin and also serves as a static toolbox for its editors. On start
 * it creates the shared Resources, registers itself for core events and for dropped-resource
 * events, and builds one XML DocumentBuilder that rejects warnings as well as errors; stop removes
 * both registrations. Static state (plugin instance, preferences, statement history, draft
 * counter, drafts tree, last file dialog path and refresh action) is shared by every caller and is
 * set up by the constructor, by start or on first use. The helpers walk the landscape, server,
 * database and connection-key resource tree to preset the connection wizard, find or add catalog
 * nodes and open SQL and catalog editors. Other helpers shorten JDBC exception text and show it in
 * an error dialog.
 */
package com.sap.sdb.tools.ui.sqlstudio;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.ICoreEvent;
import com.sap.sdb.tools.core.ICoreEventListener;
import com.sap.sdb.tools.core.logging.SdbLogger;
import com.sap.sdb.tools.core.logging.SdbLoggingException;
import com.sap.sdb.tools.resources.base.BaseResourcesPlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceEvent;
import com.sap.sdb.tools.resources.base.IResourceEventListener;
import com.sap.sdb.tools.resources.base.ITree;
import com.sap.sdb.tools.resources.catalog.ICatalogFolder;
import com.sap.sdb.tools.resources.catalog.ICatalogObject;
import com.sap.sdb.tools.resources.catalog.ISchemaSDB;
import com.sap.sdb.tools.resources.catalog.ISchemas;
import com.sap.sdb.tools.resources.catalog.ISequences;
import com.sap.sdb.tools.resources.catalog.ITableSDB;
import com.sap.sdb.tools.resources.catalog.ITables;
import com.sap.sdb.tools.resources.catalog.internal.SchemaSDB;
import com.sap.sdb.tools.resources.catalog.internal.Sequence;
import com.sap.sdb.tools.resources.catalog.internal.SequenceSchema;
import com.sap.sdb.tools.resources.catalog.internal.TableMaxDB;
import com.sap.sdb.tools.resources.catalog.internal.TableMinDB;
import com.sap.sdb.tools.resources.catalog.internal.TableSDB;
import com.sap.sdb.tools.resources.catalog.internal.TableSchemaMaxDB;
import com.sap.sdb.tools.resources.catalog.internal.TableSchemaMinDB;
import com.sap.sdb.tools.resources.repository.IRepositoryFile;
import com.sap.sdb.tools.resources.repository.impl.RepositoryFile;
import com.sap.sdb.tools.resources.usermanagement.IConnectionKey;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseCommon;
import com.sap.sdb.tools.resources.usermanagement.ILandscape;
import com.sap.sdb.tools.resources.usermanagement.UM_ResourcesPlugin;
import com.sap.sdb.tools.resources.usermanagement.impl.ConnectedUser;
import com.sap.sdb.tools.resources.usermanagement.impl.ConnectionKey;
import com.sap.sdb.tools.resources.usermanagement.impl.DatabaseCommon;
import com.sap.sdb.tools.resources.usermanagement.impl.Landscape;
import com.sap.sdb.tools.resources.usermanagement.impl.Server;
import com.sap.sdb.tools.resources.usermanagement.impl.Servers;
import com.sap.sdb.tools.resources.usermanagement.impl.World;
import com.sap.sdb.tools.ui.sqlstudio.action.GlobalRefreshAction;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.JdbcExtended;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBCatalogObject;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBSynonym;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBTable;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBView;
import com.sap.sdb.tools.ui.sqlstudio.editor.CatalogEditorInput;
import com.sap.sdb.tools.ui.sqlstudio.editor.CatalogObjectEditor;
import com.sap.sdb.tools.ui.sqlstudio.editor.SQLExecuteEditorFrame;
import com.sap.sdb.tools.ui.sqlstudio.editor.SQLExecuteEditorInput;
import com.sap.sdb.tools.ui.sqlstudio.editor.indexeditor.IndexesEditor;
import com.sap.sdb.tools.ui.sqlstudio.editor.resulteditor.ResultEditor;
import com.sap.sdb.tools.ui.sqlstudio.editor.sqleditor.SQLResource;
import com.sap.sdb.tools.ui.sqlstudio.editor.sqleditor.SQLStatementHistory;
import com.sap.sdb.tools.ui.sqlstudio.editor.tabledefeditor.TableDefEditor;
import com.sap.sdb.tools.ui.sqlstudio.editor.vieweditor.ViewEditor;
import com.sap.sdb.tools.ui.sqlstudio.preference.SQLStudioPreferences;
import com.sap.sdb.tools.ui.usermanagement.wizards.SelectConnectionKeyWizard;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseCommon;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_DatabaseSession;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Session;
import com.sap.sdb.tools.usermanagement.UM_SessionAttributesSQL;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.progress.IProgressService;
import org.osgi.framework.BundleContext;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * The main plugin class
 */
public class SQLStudioUIPlugin extends AbstractUIPlugin implements
		ICoreEventListener, IResourceEventListener { 
    
    /**
     * Prefix of the JDBC driver exception text; logErrorMessage strips it so the dialog shows only
     * the driver's own message.
     */
    private static final String JDBCDRIVER_EXCEPTION = "com.sap.dbtech.jdbc.exceptions.JDBCDriverException: SAP DBTech JDBC:";
    
    /**
     * DB_ERROR_PREFIX is the fixed String for a database error.
     */
    public static final String DB_ERROR_PREFIX =
        "com.sap.dbtech.jdbc.exceptions.DatabaseException:";
    /**
     * Marker searched for after the prefixes are stripped; everything up to and including its
     * first occurrence past index 0 is dropped from the error message.
     */
    private static final String EXCEPTION_END = "Exception:";
    public static final int SQL_SHORT_LENGTH = 100;
    public static final String PLUGIN_ID = "com.sap.sdb.tools.ui.sqlstudio";
    public static final String DEFAULT_FOLDER_1 = "/World/"; //$NON-NLS-1$
    public static final String DEFAULT_FOLDER_2 = "/My Repository/Local User Folder/"; //$NON-NLS-1$
    
    public static final String STORED_MAX_TABLEDEF_EXTENSION = "sdbtable";
    public static final String STORED_MAX_TABLEDEF_TYPE = "text/sdb-stored-tabledef";
    public static final String STORED_MIN_TABLEDEF_EXTENSION = "sdbmtable";
    public static final String STORED_MIN_TABLEDEF_TYPE = "text/sdb-stored-mintabledef";
    public static final String STORED_SQL_TYPE = "text/sdb-stored-statement";
    public static final String STORED_SQL_EXTENSION = "sdbsql";
    public static final String STORED_VISQL_EXTENSION = "sdbvsql";
    public static final String STORED_VISQL_TYPE = "text/sdb-stored-visualsql";
    
   
    /**
     * Platform line separator, read once when the class loads.
     */
    public static final String LINE_SEP = System.getProperty("line.separator");
    /**
     * Separator between commands: a line holding only '//'; with a line separator of \n it is
     * \n//\n.
     */
    public static final String CMDS_SEP = LINE_SEP+"//"+LINE_SEP;
    /**
     * Package prefix that isMaxDBConnection(Connection) matches against the runtime class name of
     * a JDBC connection.
     */
    public static final String MAXDB_JDBC_DRIVER_PREFIX = "com.sap.dbtech.jdbc";
    
    public static final String PREF_SQL_EDITOR_FONT =
        "com.sap.sdb.tools.ui.sqlstudio.sqleditor.font";

    public static final String PREF_RESULT_EDITOR_FONT =
        "com.sap.sdb.tools.ui.sqlstudio.resulteditor.font";
	
    /**
     * SQL_EDITOR_CONTEXT_HELP is the context help id of the SQL editor.
     */
    public static final String SQL_EDITOR_CONTEXT_HELP = "sql_editor_context_help";

    /**
     * Set by the constructor, so getLogger returns null until a plugin instance exists.
     */
    private static SdbLogger logger = null; 
	
	//The shared instance.
	private static SQLStudioUIPlugin plugin;
		
	/**
	 * Created when the class loads, so getPreferences never returns null; coreEvent loads and
	 * unsets its content.
	 */
	private static SQLStudioPreferences preferences
		= new SQLStudioPreferences();
	/**
	 * Replaced with a fresh history each time the constructor runs.
	 */
	private static SQLStatementHistory statementHistory;
	/**
	 * Shared counter behind draft names; only setCurrentDraftCount changes it, by incrementing, so
	 * the numbers keep rising for the life of the class.
	 */
	private static int catalogObjectDraftCount;
	/**
	 * Created in start and handed out by getXMLDocumentBuilder; null before start has run.
	 */
	private static DocumentBuilder builder;
	/**
	 * Created lazily by getTreeSQLEditorAndCatalogDrafts, which is the only place in this class
	 * that reads it.
	 */
	private static ITree treeSQLEditorAndCatalogDrafts = null;
	/**
	 * Last path recorded by a file dialog caller; null until setLastFileDialogPath is called.
	 */
	private static String m_LastFileDialogPath = null;
	/**
	 * Created on the first getGlobalRefreshAction call and reused after that.
	 */
	private static GlobalRefreshAction  m_globalRefreshAction = null;
	
	/**
	 * The constructor.
	 */
	public SQLStudioUIPlugin() throws SdbLoggingException {
		super();
		// The static fields are overwritten by each constructed instance, so getDefault, the
		// history and the logger reflect the most recently constructed one.
		plugin = this;
		statementHistory = new SQLStatementHistory();
	    // The logger lookup can throw SdbLoggingException, which the constructor declares; plugin
	    // and statementHistory are already set when that happens.
	    logger = CorePlugin.getDefault().getPluginLogger("SQL Studio Plugin",
	        PLUGIN_ID);
	}

	/**
	 * This method is called upon plug-in activation
	 */
	public void start(BundleContext context) throws Exception {
		// The framework start runs first; only then are the Resources instance created and the
		// listeners added that feed coreEvent and resourceEvent (dropped-resource events only).
		super.start(context);
		//create resources instance
		Resources.createInstance();
		//register some events listeners
		CorePlugin.getDefault().getCoreEventManager().addListener(
		        this,
		        15);
	    BaseResourcesPlugin.getWorkspace().addResourceEventListener(
	            this,
	            IResourceEvent.RESOURCE_EVENT_DROPPED);
		
	    //Init the xml parser
	    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	    // One builder serves the whole plugin; callers get it through getXMLDocumentBuilder.
	    builder = factory.newDocumentBuilder();
	    // Each handler method rethrows the SAXParseException it receives, so a parse with this
	    // builder stops at the first warning, error or fatal error instead of continuing.
	    builder.setErrorHandler(new ErrorHandler(){

            public void warning(SAXParseException ex) throws SAXException {
                throw ex;
            }

            public void error(SAXParseException ex) throws SAXException {
                throw ex;
            }

            public void fatalError(SAXParseException ex) throws SAXException {
                throw ex;
            }
	        
	    });
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
		// The framework stop runs before the Resources instance is destroyed and both listeners
		// are removed; the XML builder and the other static fields are left as they are.
		super.stop(context);
		//destroy resources instance
		Resources.destroyInstance();
		//unregister some event listeners
		CorePlugin.getDefault().getCoreEventManager().removeListener(this);
        BaseResourcesPlugin.getWorkspace().removeResourceEventListener(this);

	}

	/**
	 * Returns the shared instance.
	 */
	public static SQLStudioUIPlugin getDefault() {
		return plugin;
	}
	
	/**
	 * Returns the preferences.
	 */
	public static SQLStudioPreferences getPreferences() {
		return preferences;
	}
	
	/**
	 * This function escapes a String for an XML attribute,
	 * i.e. replaces certain characters by their escape twin.
	 */
	public static String escapeXMLAttribute(String data) {
		// Null passes through unchanged. Ampersands are replaced first so that the '&' in the
		// entities added by the next two replacements is not escaped again; e.g. a<b becomes
		// a&#60;b, not a&#38;#60;b.
		if (data == null)
			return null;
		// Ampersands, double quotes and '<' are replaced. All other characters pass through unchanged.
		data = data.replaceAll("&", "&#38;");
		data = data.replaceAll("\"", "&#34;");
		data = data.replaceAll("<", "&#60;");
		return data;
	}
	
   /**
    * Looks for an editor already open on the given input, checking only the active page of the
    * first workbench window; gives null when there is no window, no active page or no matching
    * editor.
    */
   public static IEditorPart findInWorkspace(IEditorInput input)
    {
        IWorkbenchWindow[] windows = plugin.getWorkbench().getWorkbenchWindows();
		if (windows == null || windows.length<1)
		    return null;

		if (windows[0].getActivePage()==null)
		    return null;

        IEditorPart editor =  windows[0].getActivePage().findEditor(input);
        return editor;
    }
   
   /**
    * Returns the builder made in start; a parse with it fails on any SAX warning because of the
    * handler installed there.
    */
   public static DocumentBuilder getXMLDocumentBuilder(){
       return builder;
   }
   
    /**
     * Event type 1 loads the preferences only when none are held yet, so repeated type-1 events do
     * not reload them; type 2 unsets them; any other type is ignored.
     */
    public void coreEvent(ICoreEvent event) {
        int eventType = event.getType();
        if (eventType == 1 && !preferences.hasPreferences()) {
            preferences.getPreferences();
            preferences.loadPreferences();
        }
        if (eventType == 2) {
            preferences.unsetPreferences();
        }
     }
   
   /**
    * Returns the history created by the latest constructor call; null before any instance exists.
    */
   public static SQLStatementHistory getStatementHistory()
   {
       return statementHistory;
   }
   
   /**
    * Registers a draft resource in the SQL editor and catalog drafts tree. With setDraftCount the
    * name first gets the next counter value appended, e.g. Table becomes Table 4 when the counter
    * stood at 3; the rename happens even when the item is not added.
    */
   public static  void addToTreeSQLEditorAndCatalogDrafts(IResource item, boolean setDraftCount){
	   if (setDraftCount)
       	setCurrentDraftCount(item);
	   // Only items without a parent are attached under the root; an item that already sits in
	   // some tree is left where it is.
	   if (item.getParent() == null){
		   boolean found = false;
		   // Matches by identity, not by name, so the same object is never added twice, while two
		   // distinct objects with equal names are both added.
		   IResource [] childs = getTreeSQLEditorAndCatalogDrafts().getRoot().getChildren();
		   for (int i = 0; i < childs.length; i++ ){
			   if (childs[i] == item){
				   found = true;
				   break;
			   }
		   }
		   if (!found)
			   getTreeSQLEditorAndCatalogDrafts().getRoot().addChild(item);
	   }
			   
   }
   
   /**
    * The shared counter is incremented before it is appended, so the first draft gets 1; name and
    * number are joined by one space.
    */
   private static void setCurrentDraftCount(IResource item){
	   String oldResourceName = item.getName();
       catalogObjectDraftCount++;
       String newName = oldResourceName + ' ' + catalogObjectDraftCount;
       item.setName(newName);
   }
   
   static SdbLogger getLogger()
   {
       return logger;
   }
   
   /**
    * Builds session attributes from the given autocommit text; isolation is read committed, SQL
    * mode INTERNAL and timeout the string "0", all passed as strings.
    */
   public static UM_SessionAttributesSQL getDefaultSessionProperties(String autoCommit){
	   UM_SessionAttributesSQL sessionAttributesSQL = new UM_SessionAttributesSQL();
	   sessionAttributesSQL.setAutocommit(autoCommit);
	   sessionAttributesSQL.setIsolation("TRANSACTION_READ_COMMITTED");
	   sessionAttributesSQL.setSqlMode("INTERNAL");
	   sessionAttributesSQL.setTimeout("0");
	   return sessionAttributesSQL;
   }

   /**
    * False for a null session or for a session without a database; otherwise true only when the
    * database type equals UM_DatabaseCommon.TYPE_MAXDB.
    */
   public static boolean isMaxDBConnection(UM_SessionSQL session){
	   if (session == null)
		   return false;
	   if (session.getDatabase() == null)
		   return false;
	   return (session.getDatabase().getType() == UM_DatabaseCommon.TYPE_MAXDB); 
   }

   	/**
   	 * Decides by the connection's implementation class name, so a connection wrapped in a class
   	 * outside the com.sap.dbtech.jdbc package reports false.
   	 */
   	public static boolean isMaxDBConnection(Connection connection){
   		if (connection == null)
	   		return false;
   		return connection.getClass().getName().startsWith(MAXDB_JDBC_DRIVER_PREFIX);
   	}

   	/**
   	 * The viewer's cells are edited only when the code calls editElement (with the cell editors
   	 * it sets for that edit); a click or traversal on the table opens no editor by itself.
   	 */
   	public static void editOnRequestOnly(TableViewer viewer) {
   		TableViewerEditor.create(viewer, new ColumnViewerEditorActivationStrategy(viewer) {
   			protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
   				return event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC;
   			}
   		}, ColumnViewerEditor.DEFAULT);
   	}


   /**
    * Copies the selected text to the clipboard.
    * If the selected text length is 0, the whole
    * text will be copied to the clipboard.
    * 
    * @param text the text to copy
    */
   public static void copyTextToClipBoard(final StyledText text) {
   	
   	// x and y are the start and end offsets of the selection, and equal offsets mean there is only
   	// a caret; the point is kept so that position can be restored after copying.
   	Point sel = text.getSelection();
   	if (sel.x - sel.y == 0) {
          // we got no selection?
          // select whole text
          text.selectAll();
   	}
   	
   	text.copy();

   	// Puts back the caret position that selectAll replaced, so the whole text does not stay
   	// selected; with a real selection nothing is changed.
   	if (sel.x - sel.y == 0) {
   		text.setSelection(sel);
   	}
   }

   /**
    * Handles a drop of a repository file onto a connection key. The event must carry at least two
    * resources, the file at index 0 and a ConnectionKey at index 1; any other shape is ignored.
    */
   public void resourceEvent (IResourceEvent event) {
	   
	   @SuppressWarnings("unchecked")
	   
	   Vector<IResource> resources = (Vector<IResource>)event.getResources ();
    	if(resources.size()<2)
    		return;
    	if ( !(resources.get(0) instanceof IRepositoryFile))
    		return;
    	if ( !(resources.get(1) instanceof ConnectionKey))
    		return;

    	ConnectionKey conKey = (ConnectionKey)resources.get(1);
    	RepositoryFile repositoryFile = (RepositoryFile)resources.get(0);
    	IEditorDescriptor editorDesc = null;
    	IEditorPart editor = null;
    	try {
    		// The default editor is looked up by file name, so the extension decides it. Only
    		// editors whose id starts with com.sap.sdb.tools are accepted; any other case is
    		// thrown so it reaches the same error handling as a failed open.
    		editorDesc = plugin.getWorkbench().getEditorRegistry().getDefaultEditor(repositoryFile.getName());
    		if((editorDesc == null) || !(editorDesc.getId().startsWith("com.sap.sdb.tools"))){
    			throw new Exception(Resources.getString("Error_Editor_Not_Supported"));
    		}
    		editor = plugin.getWorkbench().getActiveWorkbenchWindow().getActivePage().
    		openEditor(repositoryFile, editorDesc.getId());
    		// The opened editor is bound to the dropped key's connection: catalog editors take it
    		// directly, SQL editor frames through their inner editor, and other editor types keep
    		// their own.
    		if(editor!=null){
    			if(editor instanceof CatalogObjectEditor){
    				((CatalogObjectEditor)editor).useConnection(createChoosedConnection(conKey));
    			}else if(editor instanceof SQLExecuteEditorFrame){
    				((SQLExecuteEditorFrame)editor).getEditor().useConnection(createChoosedConnection(conKey));
    			}
    		}
    	} catch (Exception ex) {
			// Failures are reported with the key's database session so logErrorMessage can decide
			// whether the key is an SQL session.
			logErrorMessage((conKey == null) ? null : conKey
					.getDatabaseSession(), ex);
    	}
   }
   
    public void earlyStartup() {
        
    }
    
    /**
     * Decodes a string hex value back to a byte[] .
     * E.g. "32CB06" is transfered to a byte[] { 0x32, 0xCB, 0x06 }.
     * @param value the hex String
     * @return the byte[] for the hex string
     * 
     * @throws Exception if the hex String cannot be decoded.
     * 
     */
    public static byte[] getHexBytesFromString(String value)
            throws Exception {
        // first check if the string is divisible through 2, since a byte
        // requires two hex numbers
        if (value.length() % 2 != 0) {
            // An odd length such as "ABC" is rejected before any parsing, with the offending value
            // placed between two localized message parts.
            throw new Exception(Resources
                    .getString("ResultContainer.Get_Bytes_Warning_1")
                    + value
                    + Resources
                            .getString("ResultContainer.Get_Bytes_Warning_2"));
        }
        // Each pair of characters fills one byte: for "32CB06" the loop runs 3 times, over "32",
        // "CB" and "06"; an empty string gives an empty array.
        byte[] hexVal = new byte[value.length() / 2];
        for (int i = 0; i < value.length() / 2; i++) {
            // Integer.valueOf parses the pair in base 16 and byteValue keeps the low 8 bits, so
            // "CB" gives 203 and then the signed byte -53; a pair with a non-hex character makes
            // Integer.valueOf throw NumberFormatException.
            hexVal[i] = Integer.valueOf(
                    value.substring(i * 2, i * 2 + 2), 16).byteValue();
        }
        return hexVal;
    }
    
    /**
     * Fills the caller's vector instead of returning a list, appending to whatever it already
     * holds. When the database supports schemas, every non-null schema name from domain.schemas is
     * added in name order; otherwise the only candidate is the connection key's user name.
     */
    public static void selectPossibleSchemas(UM_SessionSQL session, Vector<String> possibleSchemas) {
    	if (session == null)
    		return;
		try {
			if (JdbcExtended.hasSchema(session)) {
				PreparedStatement stmt = session
						.getConnection()
						.prepareStatement(
								"SELECT schemaname FROM domain.schemas order by schemaname");
				ResultSet result = stmt.executeQuery();
				while (result.next()) {
					String currentSchema = result.getString(1);
					if (currentSchema != null)
						possibleSchemas.add(currentSchema);
				}
				result.close();
			} else {
				possibleSchemas.add(session.getConnectionKey().getUserName());
			}
		} catch (Exception ex) {
			// An error is logged to the console and to the logger, not thrown, so the vector may
			// be left holding only the names read before the failure.
			CorePlugin.logConsoleError(Resources.getString("ErrorText_SQL_Operation"));
			getLogger().error(Resources.getString("ErrorText_SQL_Operation"), ex);
		}

    }
    
    /**
     * Returns the direct ConnectionKey child of the database whose wrapped key has the same name
     * as conKey; names are compared exactly and the first match wins. A null database gives null.
     */
    public static ConnectionKey findResourceConnectionKey(IDatabaseCommon database, UM_ConnectionKey conKey){
    	if (database == null)
    		return null;
    	IResource [] resources = database.getChildren();
    	for (int i=0; i< resources.length; i++){
    		IResource res = resources[i];
    		if (res instanceof ConnectionKey){
    			if (((ConnectionKey)res).getConnectionKey().getName().equals(conKey.getName()))
    				return (ConnectionKey)res;
    		}
    	}
    	return null;
    }
    
    /**
     * Searches three levels below parent: folders that are ITables or ISchemas, inside them
     * ISchemaSDB nodes whose name equals schema, and inside those either ITables folders holding
     * ITableSDB nodes or ITableSDB nodes placed directly. The first table with an exactly equal
     * name is returned, else null.
     */
    public static ITableSDB findResourceTable(IResource parent, String schema, String table){
    	if (parent == null)
    		return null;
    	//Schemas or Tables
    	IResource [] schemaOrTablesFolders = parent.getChildren ();
    	for (int i=0; i<schemaOrTablesFolders.length; i++){
    		IResource oneShemaOrTablesFolder = schemaOrTablesFolders[i];
    		if ((oneShemaOrTablesFolder instanceof ITables) || (oneShemaOrTablesFolder instanceof ISchemas))
    		{
    			//Schema or Table
    			IResource [] schemaItems = oneShemaOrTablesFolder.getChildren();
    			for (int a=0; a<schemaItems.length; a++){
		    		IResource oneSchema = schemaItems[a];
		    		// Items of other types in the folder, and schemas with other names, are
		    		// skipped.
		    		if (oneSchema instanceof ISchemaSDB){
		    			if (((ISchemaSDB)oneSchema).getName().equals(schema))
		    			{	//catalogFolders Folders
		    				IResource [] catalogFolders = oneSchema.getChildren();
		    				for (int b=0; b<catalogFolders.length; b++){
		    					//Single table or TableItems
			    				IResource tableItemsOrOneTable = catalogFolders[b];
			    				if (tableItemsOrOneTable instanceof ITables){
			    					// TableItems
			    					IResource [] tableItems = tableItemsOrOneTable.getChildren();
			    					for (int d=0; d<tableItems.length; d++){
					    	    		IResource oneTable = tableItems[d];
					    	    		if (oneTable instanceof ITableSDB)
					    	    			if (((ITableSDB)oneTable).getName().equals(table))
					    	    				return (ITableSDB) oneTable;
			    					}
			    				}
			    				// Covers trees where tables hang directly under the schema,
			    				// without a tables folder in between.
			    				if (tableItemsOrOneTable instanceof ITableSDB){
			    					//Single table
			    					if (((ITableSDB)tableItemsOrOneTable).getName().equals(table))
			    	    				return (ITableSDB) tableItemsOrOneTable;
			    				}
		    				}
		    			   
		    			}
		    		}
    			}
    		}
    	}
    	return null;
    }
    
    
    /**
     * Creates the drafts tree on first use, with a fresh SQLAndCatalogDraftsRoot under a fixed
     * tree id, and returns that same instance on every later call.
     */
    public static ITree getTreeSQLEditorAndCatalogDrafts(){
    	if (treeSQLEditorAndCatalogDrafts == null){
    		treeSQLEditorAndCatalogDrafts = BaseResourcesPlugin
			.getWorkspace().getNewTree("com.sap.sdb.tools.ui.sqlstudio.sqlEditorAndCatalogDrafts", new SQLAndCatalogDraftsRoot());
    	}
    	return treeSQLEditorAndCatalogDrafts;
    }
    
	/**
	 * Run the connection wizard to get a connection back.
	 * 
	 * Default entries in the wizard can be set through the given resource.
	 * 
	 * @return a connection or null if the user cancelled the selection
	 */
	public static ChoosedConnection selectConnection(IResource resource) {

		// The wizard is parented to the active workbench window's shell, so this needs an active
		// workbench window.
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getShell();	
		SelectConnectionKeyWizard wizard = new SelectConnectionKeyWizard(CorePlugin.getCoreUser().getUser());
		wizard.init(PlatformUI.getWorkbench(), null);
		WizardDialog wizardDialog = new WizardDialog(shell, wizard);
		wizardDialog.create();
		// Presets landscape, server, database and login from the resource after the dialog has
		// been created and before it opens.
		setWizardConnection(wizard, resource);
		// A cancel and a finished wizard without a database session both give null; otherwise the
		// session is returned together with the four texts the wizard shows.
		if (wizardDialog.open() != Window.CANCEL) {
			UM_DatabaseSession databaseSession = wizard.getDatabaseSession();
			if (databaseSession != null){
				return new ChoosedConnection(databaseSession,
						wizard.getLandscapeText(),
						wizard.getServerText(),
						wizard.getDatabaseText(),
						wizard.getLoginText());
			}else
				return null;
		}
		return null;
	}
	
	/**
	 * Climbs the parent chain until it reaches an ILandscape; gives null when the next parent is
	 * the root, i.e. no landscape lies above the resource.
	 */
	private static ILandscape getLandscape(IResource resource){
		if (resource.getParent().isRoot())
			return null;
		if (resource.getParent() instanceof ILandscape)
			return (ILandscape)resource.getParent();
		return getLandscape(resource.getParent());
	}

	/**
	 * Builds the connection description from a key already in the tree; getLandscape has to find a
	 * landscape above the key, since its result is dereferenced directly.
	 */
	public static ChoosedConnection createChoosedConnection(IConnectionKey conKey){
        return new ChoosedConnection(conKey.getDatabaseSession(), getLandscape(conKey).getLandscape().getName(),
        		conKey.getDatabase().getServerName(),
                conKey.getDatabase().getDatabaseName(), conKey.getName());
	}
	
	/**
	 * Works out how much of landscape, server, database and login can be preset from the resource
	 * and passes them to the wizard; levels it cannot determine stay null.
	 */
	private static void setWizardConnection(SelectConnectionKeyWizard wizard, IResource resource) {
		Object o = resource;
		String landscape = null;
		String server = null;
		String database = null;
		String login = null;
		// We got no resource set to select (via context menu),
		// so pick the first world.
		if (o == null) {
			// With no resource given, the search starts at the first world.
			o = UM_ResourcesPlugin.getFirstWorld();
		}

		// do we have a parent? If not, the first world may not exist.
		if (o != null) {
			// if the object is not usefull, try some parent
			while (!((o instanceof World) || (o instanceof ConnectionKey) || (o instanceof DatabaseCommon)
					|| (o instanceof Server) || (o instanceof Landscape) || (o instanceof ConnectedUser))) {
				// Resources of other kinds, such as catalog nodes, are climbed until a World,
				// ConnectionKey, DatabaseCommon, Server, Landscape or ConnectedUser is reached;
				// running off the top restarts at the first world.
				o = ((IResource) o).getParent();
				if (o == null)
					o = UM_ResourcesPlugin.getFirstWorld();
			}

			// determine how far we can select
			if (o instanceof Landscape) {
				landscape = ((IResource) o).getName();
			}
			if (o instanceof Server) {
				server = ((IResource) o).getName();
				landscape = ((Landscape) ((IResource) o).getParent()).getName();
			}
			if (o instanceof DatabaseCommon) {
				database = ((IResource) o).getName();
				Server resServer = (Server) ((IResource) o).getParent();
				server = resServer.getName();
				Servers resServers = (Servers) resServer.getParent();
				landscape = ((Landscape) resServers.getParent()).getName();
			}
			// For a connection key the chain is ConnectionKey, DatabaseCommon, Server, Servers,
			// Landscape, so all four fields are filled; a database fills three, a server two and a
			// landscape one.
			if (o instanceof ConnectionKey) {
				login = ((IResource) o).getName();
				DatabaseCommon resDatabase = (DatabaseCommon) ((IResource) o).getParent();
				database = resDatabase.getName();
				Server resServer = (Server) resDatabase.getParent();
				server = resServer.getName();
				Servers resServers = (Servers) resServer.getParent();
				landscape = ((Landscape) resServers.getParent()).getName();
			}
		}
		// A World or ConnectedUser ends the climb but fills no field, so in that case the wizard
		// gets four nulls.
		wizard.setConnection(landscape, server, database, login);
	}

	/**
	 * Walks from the first world through its first connected user only, matching the landscape,
	 * server and database names of the choice in that order; any missing level or unmatched name
	 * gives null.
	 */
	public static IDatabaseCommon findResourceDataBase(ChoosedConnection choosedConnection){
		
		World world = UM_ResourcesPlugin.getFirstWorld();
		ConnectedUser[] users = world.getConnectedUserResources();
		if (users == null || users.length<1)
		    return null;
		ConnectedUser user = users[0];
		Landscape[] landscapes = user.getLandscapeResources ();
		if (landscapes == null || landscapes.length<1)
			return null;
		Landscape landscape=null;
		for (int i=0; i < landscapes.length; i++){
			if (landscapes[i].getName().equals(choosedConnection.getLandscape())){
				landscape = landscapes[i];
				break;
			}
		}
		if (landscape == null)
			return null;
		Server[] servers = landscape.getServerResources();
		if (servers == null || servers.length<1)
			return null;
		Server server=null;
		for (int i=0; i < servers.length; i++){
			if (servers[i].getName().equals(choosedConnection.getServer())){
				server = servers[i];
				break;
			}
		}
		if (server == null)
			return null;
		DatabaseCommon[] dbs = server.getDatabaseResources();
		if (dbs == null || dbs.length<1)
			return null;
		DatabaseCommon db=null;
		// Names are compared exactly and the first equal one is returned.
		for (int i=0; i < dbs.length; i++){
			if (dbs[i].getName().equals(choosedConnection.getDatabase())){
				db = dbs[i];
				return db;
			}
		}
		return null;
	}
	
	/**
	 * Opens a new SQL editor on the active page and returns null when there is no active page.
	 * conKey may be null; then the editor input carries no database, no tree database and no
	 * database session. The backing SQLResource is added to the drafts tree without renaming.
	 */
	public static IEditorPart openSQLEditor(IConnectionKey conKey, UM_SessionSQL session, String sql, String title) throws PartInitException{
		SQLResource sqlRes;

		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		if (page == null)
					return null;

		UM_DatabaseSession umDataBaseSession = null;
		UM_DatabaseCommon umDataBase = null;
		IDatabaseCommon dataBase = null;
		if (conKey != null){
			umDataBase = conKey.getDatabase().getDatabase();
			dataBase =  ((IDatabaseCommon)conKey.getParent());
			umDataBaseSession = conKey.getDatabaseSession();
		}
		
		sqlRes = new SQLResource(title,umDataBaseSession);
		SQLStudioUIPlugin.addToTreeSQLEditorAndCatalogDrafts(sqlRes, false);
		
		SQLExecuteEditorInput input = new SQLExecuteEditorInput(session, umDataBase, dataBase, sqlRes, sql);
		return page.openEditor(input,  "com.sap.sdb.tools.ui.sqlstudio.editor.sqleditor.SQLEditorFrame");
	}
		
	/**
	 * Opens the editor that matches the object's catalog type. Returns null when the key, the
	 * session or the active page is missing, when the type lookup gives nothing, and for any type
	 * other than TABLE, SYSTEM, VIEW or SYNONYM.
	 */
	public static IEditorPart openTableEditor(IConnectionKey conKey, UM_SessionSQL session, final String schemaName, final String tableName, 
			boolean showStatistic) throws PartInitException, SQLException, InvocationTargetException, InterruptedException{
		if (conKey == null)
			return null;
		if ( session == null)
			return null;

		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		if (page == null)
					return null;

		String tableType = JdbcExtended.getTableType(session,schemaName,tableName);
		if ((tableType == null) || (tableType.length()<1))
		   return null;

		MaxDBCatalogObject catObj = null;
		ICatalogObject cat = null;
		String editorID = null;
		
		// Tables and system tables get a table definition editor in show mode with nothing loaded
		// here; views and synonyms are filled from the database first.
		if ( (tableType.equals("TABLE")) || (tableType.equals("SYSTEM")) ){
			catObj = new MaxDBTable();
			catObj.setSchema(schemaName);
    		catObj.setName(tableName);
    		catObj.setMode(MaxDBCatalogObject.MODE_SHOW);
    		editorID = "com.sap.sdb.tools.ui.sqlstudio.editor.tabledefeditor.TableDefEditor";
		}
		else if (tableType.equals("VIEW")){
			catObj = new MaxDBView();
			catObj.setSchema(schemaName);
			catObj.setName(tableName);
			catObj.setMode(MaxDBCatalogObject.MODE_SHOW);
			editorID = "com.sap.sdb.tools.ui.sqlstudio.editor.vieweditor.ViewEditor";
			final MaxDBView maxDBView = (MaxDBView)catObj;
    		IProgressService progressService = PlatformUI.getWorkbench().getProgressService();
    		// busyCursorWhile runs the load while the UI shows a busy cursor; an SQLException is
    		// only logged, so the editor still opens, on an object that may lack the loaded
    		// details.
    		progressService.busyCursorWhile(new IRunnableWithProgress() {
	            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
			       try{
			   		  maxDBView.populateView(session,schemaName,tableName);
			       }catch (SQLException ex){
			    	   CorePlugin.logConsoleError(Resources.getString("ErrorText_Load_CatalogObject"));
			    	   SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Load_CatalogObject"), ex);
			       }
    			}
    		});
		}
		else if (tableType.equals("SYNONYM")){
			catObj = new MaxDBSynonym();
			catObj.setSchema(schemaName);
			catObj.setName(tableName);
			catObj.setMode(MaxDBCatalogObject.MODE_SHOW);
			editorID = "com.sap.sdb.tools.ui.sqlstudio.editor.synonymeditor.SynonymEditor";
			final MaxDBSynonym maxDBSynonym = (MaxDBSynonym)catObj;
    		IProgressService progressService = PlatformUI.getWorkbench().getProgressService();
    		progressService.busyCursorWhile(new IRunnableWithProgress() {
	            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
			       try{
			    	   maxDBSynonym.populateSynonym(session,schemaName,tableName);
			       }catch (SQLException ex){
			    	   CorePlugin.logConsoleError(Resources.getString("ErrorText_Load_CatalogObject"));
			    	   SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Load_CatalogObject"), ex);
			       }
    			}
    		});
		}
		else
			return null;
		
		// The tree node for the object is reused when findResourceTable finds one below the key;
		// otherwise a detached TableSDB is created, which addToTreeSQLEditorAndCatalogDrafts then
		// places under the drafts root because it has no parent. A node already in the catalog
		// tree stays where it is.
		Object o = findResourceTable(conKey, schemaName, tableName);
		if (o == null){
			o = new TableSDB(schemaName, tableName, tableType);
		}
		((ITableSDB)o).setDatabaseSession(conKey.getDatabaseSession());
		cat = (ICatalogObject)o;
		CatalogEditorInput input = new CatalogEditorInput(session, cat, catObj);
		SQLStudioUIPlugin.addToTreeSQLEditorAndCatalogDrafts((IResource)cat, false);
		IEditorPart editor = page.openEditor(input, editorID);

		// showStatistic switches table definition and view editors to their statistics page;
		// synonym editors ignore it.
		if (showStatistic){
			if (editor instanceof TableDefEditor)
				((TableDefEditor)editor).getEditor().setActivePage("StatisticFormPage", null);
			if (editor instanceof ViewEditor)
				((ViewEditor)editor).getEditor().setActivePage("ViewStatisticFormPage", null);
		}
		return editor;
	}
	
	/**
	 * Decides whether the session is an SQL session before formatting: for MaxDB databases
	 * anything not of type DBM counts as SQL, other databases ask isSessionTypeSQL, and a failing
	 * check counts as not SQL. A null session counts as SQL.
	 */
	public static void logErrorMessage(UM_Session session, Exception ex){

    		boolean isSQLSession = false;
    		if (session != null){
    			UM_DatabaseCommon umDB = session.getDatabase();
                try{
                    if (umDB instanceof UM_DatabaseMaxDB){
                    	isSQLSession = !((UM_DatabaseMaxDB)umDB).isSessionTypeDBM(session.getConnectionKey());
                    }else{
                    	isSQLSession = umDB.isSessionTypeSQL(session.getConnectionKey());
                    }
                }catch (UM_Exception e){
                	isSQLSession = false;
                }
    		}else
    			isSQLSession = true;
    		logErrorMessage(ex, isSQLSession);	

	}
	
	/**
	 * Makes the same decision as the UM_Session overload, for a database session.
	 */
	public static void logErrorMessage(UM_DatabaseSession session, Exception ex){

    		boolean isSQLSession = false;
    		if (session != null){
    			UM_DatabaseCommon umDB = session.getDatabase();
                try{
                    if (umDB instanceof UM_DatabaseMaxDB){
                    	isSQLSession = !((UM_DatabaseMaxDB)umDB).isSessionTypeDBM(session.getConnectionKey());
                    }else{
                    	isSQLSession = umDB.isSessionTypeSQL(session.getConnectionKey());
                    }
                }catch (UM_Exception e){
                	isSQLSession = false;
                }
    		}else
    			isSQLSession = true;
		      logErrorMessage(ex, isSQLSession);
	}

	/**
	 * Treats the error as coming from an SQL session, so the exception text is shortened and shown
	 * rather than replaced by the fixed message.
	 */
	public static void logErrorMessage(Exception ex){
			logErrorMessage(ex, true);	
	}

	/**
	 * Builds the dialog text, logs it with the exception and shows it in a modal error dialog. For
	 * a non-SQL session the text is a fixed resource message; otherwise the exception text is
	 * shortened step by step. E.g. "com.sap.dbtech.jdbc.exceptions.DatabaseException: [7]: Table
	 * not found" loses the prefix, then everything through "]:", and ends as "Table not found.".
	 */
	private static void logErrorMessage(Exception ex, boolean isSQLSession){
		
		String message = "";
    	if (!isSQLSession) {
            message = Resources.getString("Editor_For_SQL_User");
    	} else {
    	    // A UM_Exception is replaced by the SQL exception it carries, so that exception's text
    	    // is shortened and that exception is the one logged.
    	    if (ex instanceof UM_Exception) {
                ex = ((UM_Exception) ex).getSQLException();
    	    }
            message = ex.toString();
			// if we got a database exception
			if (message.startsWith(DB_ERROR_PREFIX)) {
				// cut prefix to get shorter and more precise error message
				message = message.substring(DB_ERROR_PREFIX.length()).trim();
				// check for an errorcode
				int pos = message.indexOf("]:");
				// A "]:" at index 0 is left in place; only a later one marks the end of an error
				// code.
				if (pos>0)
					// cut away the error code
					message = message.substring(pos+2).trim();
			}
			// Cut the JDBC Exception part
			if (message.startsWith(JDBCDRIVER_EXCEPTION)){
				message = message.substring(JDBCDRIVER_EXCEPTION.length()).trim();
			}
				
			// Cut everything up to and including the first remaining
			// "Exception:" marker.
			int exPos = message.indexOf(EXCEPTION_END, 0);
			// Only a marker found after index 0 is cut.
			if (exPos > 0) {
				message = message.substring(exPos+EXCEPTION_END.length()).trim();
			}

			// Add an extra dot at the end of a String if the message
			// does not yet contain a dot at the end.
			if (! message.endsWith(".")) {
			    // E.g. "Table not found" becomes "Table not found." while "Done." stays as it is.
			    message = message + ".";
			}
    	}
    	// The logged message is the shortened text; for SQL sessions the exception logged is the
    	// unwrapped one.
    	SQLStudioLog.getLogger().error(message, ex);
    	
        // syncExec runs the dialog on the UI thread and the caller waits until it has run, so this
        // can be called from background threads; the dialog is parented to the shell that is
        // active at that moment.
        final String tmpMessage = message;
        // Show the message synchronously on the UI thread.
        Display.getDefault().syncExec(new Runnable() {

            public void run() {
            	MessageDialog.openError(
				        Display.getDefault().getActiveShell(),
				        Resources.getString("ErrorText_Open_Editor"),
						tmpMessage);
            }
            
        });

    }

	/**
	 * Puts a backslash before every '$' so the name can go into a regular expression or
	 * replacement string without '$' being treated specially; other metacharacters are copied
	 * unchanged. For "A$B", at index 1 the text "A" before the '$' is appended, then \$, start
	 * moves to 2, and the tail "B" is added after the loop, giving A\$B.
	 */
	public static String escapeForRegEx(String name){
		String newName = "";
		int start = 0;
		for (int i = 0; i < name.length(); i++){
			if (name.charAt(i) == '$'){
				// When '$' is the first character there is nothing before it to copy, so "$X"
				// becomes \$X.
				if (i>0)
					newName += name.substring(start,i);
				newName += "\\$";
				start = i+1;
			}	
		}
		// Appends the text after the last '$', or the whole name when it holds none.
		if (start < name.length())
			newName += name.substring(start,name.length());
		return newName;
	}
	
	/**
	 * Adds a node for a newly created table to every matching catalog folder of the key. Under a
	 * schemas folder, an existing schema gets a new table node in each of its ITables children,
	 * while a missing schema gets only a new schema node. Under a tables folder, the table is
	 * added only when its schema has no child of that name, and a missing schema again gets only
	 * the schema node. maxDBType picks the MaxDB or MinDB node classes.
	 */
	public static void addNewTableToCatalogTree(IConnectionKey conKey, String schemaName, String tableName, 
			String type, boolean maxDBType){
		if (conKey == null)
			return;
		IResource [] catalogFolder = conKey.getChildren();
		for (int a=0; a < catalogFolder.length; a++){
			if (catalogFolder[a] instanceof ISchemas){
				boolean found = false;
				ISchemaSDB schema = (ISchemaSDB)catalogFolder[a].getChild(schemaName);
				if (schema != null){
					IResource[] childs = schema.getChildren();
					for (int b=0; b < childs.length; b++){
						if (childs[b] instanceof ITables){
							addResourceTable(childs[b], schemaName, tableName, type, maxDBType);
						}
					}
					found = true;
				}
				if (!found)
					addResourceSchema((ICatalogFolder)catalogFolder[a], schemaName, maxDBType);
			}
			if (catalogFolder[a] instanceof ITables){
				// no schemas but tables directly
				ITables tables = (ITables)catalogFolder[a];
				IResource schema = tables.getChild(schemaName);
				if (schema != null) {
					IResource tableofSchema = schema.getChild(tableName);
					if(tableofSchema == null){
						addResourceTable(schema, schemaName, tableName, type, maxDBType);
					}
				}else {
					addResourceSchema((ICatalogFolder)tables, schemaName, maxDBType);
				}
				
			}
		}
	}
	
	/**
	 * Follows the same pattern as addNewTableToCatalogTree for sequences. A missing schema is
	 * added as a MaxDB table schema under a schemas folder and as a SequenceSchema under a
	 * sequences folder; in both cases the sequence itself is not added.
	 */
	public static void addNewSequenceToCatalogTree(IConnectionKey conKey, String schemaName, String seqName){
		if (conKey == null)
			return;
		IResource [] catalogFolder = conKey.getChildren();
		for (int a=0; a < catalogFolder.length; a++){
			if (catalogFolder[a] instanceof ISchemas){
				boolean found = false;
				ISchemaSDB schema = (ISchemaSDB)catalogFolder[a].getChild(schemaName);
				if (schema != null){
					IResource[] childs = schema.getChildren();
					for (int b=0; b < childs.length; b++){
						if (childs[b] instanceof ISequences){
							addResourceSequence(childs[b], schemaName, seqName);
						}
					}
					found = true;
				}
				if (!found)
					addResourceSchema((ICatalogFolder)catalogFolder[a], schemaName, true);
			}
			if (catalogFolder[a] instanceof ISequences){
				// no schemas but sequences directly
				ISequences sequences = (ISequences)catalogFolder[a];
				IResource schema = sequences.getChild(schemaName);
				if (schema != null) {
					IResource seqOfSchema = schema.getChild(seqName);
					if(seqOfSchema == null){
						addResourceSequence(schema, schemaName, seqName);
					}
				}else {
					((ICatalogFolder)catalogFolder[a]).addChild(new SequenceSchema(schemaName,null));
					
				}
				
			}
		}
	}
	
	/**
	 * Adds a new Sequence node without checking for an existing child of that name.
	 */
	private static void addResourceSequence(IResource parent, String schemaName, String seqName){
		parent.addChild(new Sequence(schemaName, seqName));
	}
	
	/**
	 * Adds a schema node of the MaxDB or MinDB kind to the folder.
	 */
	private static void addResourceSchema(ICatalogFolder catalogFolder, String schemaName, boolean maxDBType){
		
		// An empty schema name is skipped when the folder's properties show only own catalog
		// objects.
		if (((schemaName.length()<1) &&  (catalogFolder.getProperties().getShowOnlyOwnCatalogObjects())))
			// It is a table with anonymous schema (e.g. MyTable)
			return;

		SchemaSDB newSchema = null;
		if (maxDBType)
			newSchema = new TableSchemaMaxDB(schemaName, null, null, false);
		else
			newSchema = new TableSchemaMinDB(schemaName, null, null);
		catalogFolder.addChild(newSchema);	
	}

	/**
	 * Creates the MaxDB or MinDB table node with the given type text and adds it under parent
	 * without checking for an existing child of that name.
	 */
	private static void addResourceTable(IResource parent, String schemaName, String tableName, 
			String type, boolean maxDBType){
		TableSDB newTable = null;
		if (maxDBType)
			newTable = new TableMaxDB(schemaName, tableName, type);
		else
			newTable = new TableMinDB(schemaName, tableName, type);
		parent.addChild(newTable);
	}

    /**
     * The path is shared by every caller of this class and stays null until it is first set.
     */
    public static String getLastFileDialogPath() {
		return m_LastFileDialogPath;
    }
    
    
	public static void setLastFileDialogPath(String filename) {
		m_LastFileDialogPath = filename;
	}
	
	/**
	 * Refreshes the active editor of the first workbench window's active page; editor types other
	 * than the four checked below are left alone, as is the case of no window, page or editor.
	 */
	public static void refreshEditor(){
        IWorkbenchWindow[] windows = plugin.getWorkbench().getWorkbenchWindows();
        if (windows == null || windows.length<1)
            return;

        if (windows[0].getActivePage()==null)
            return;

		IEditorPart editor =
				windows[0].getActivePage().getActiveEditor();      
        if (editor != null){

            // SQL editor frames refresh their result and the other three refresh themselves; the
            // first type that matches wins.
            if (editor instanceof SQLExecuteEditorFrame){
            	((SQLExecuteEditorFrame)editor).refreshResult();
		    }else if (editor instanceof IndexesEditor){
	            ((IndexesEditor)editor).refresh();
		    }else if (editor instanceof ResultEditor){
	        	((ResultEditor)editor).refresh();
		    }else if (editor instanceof CatalogObjectEditor)
			{
				((CatalogObjectEditor)editor).refresh();
			}

        }
	}
	
	  /**
	   * Returns one shared GlobalRefreshAction, created on the first call.
	   */
	  public static IAction getGlobalRefreshAction() {
		  if (m_globalRefreshAction == null) {
			  m_globalRefreshAction =  new GlobalRefreshAction();
		  }
		    return m_globalRefreshAction;
	  
	  }
}
