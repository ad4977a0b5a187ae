/*
 * Shows one database table definition as a multi-page form editor whose tabs depend on the table's
 * concrete class: a MaxDBTable gets columns, constraints, indexes, foreign keys, misc and, unless
 * it is new, statistics; any other table gets only columns and indexes. The table object, SQL
 * session, part name and dirty flag all belong to the parent TableDefEditor. Parts of the table
 * are read from the database only when a tab that needs them is selected; pageChange then hands
 * the loaded table to that page. doSave writes the table as XML to a workspace file or a
 * repository file, and load reads such a file back as a new definition. Pages are addressed by
 * position, so the order in addPages must match the index checks in pageChange.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.tabledefeditor;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.catalog.ICatalogObject;
import com.sap.sdb.tools.resources.catalog.ITableSDB;
import com.sap.sdb.tools.resources.repository.IRepositoryFile;
import com.sap.sdb.tools.ui.repository.access.RepositoryAccess;
import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioLog;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioUIPlugin;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBCatalogObject;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBTable;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MinDBTable;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.SDBTable;
import com.sap.sdb.tools.ui.sqlstudio.editor.CatalogEditorInput;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

import org.eclipse.core.resources.IFile;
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

/**
 * Editor for viewing and editing table definition
 */
public class TableDefFormEditor extends FormEditor
{
    /**
     * Parent editor that owns the table object and session and receives part-name, dirty-state and
     * console-log updates from this class.
     */
    private TableDefEditor m_parent;
    /**
     * The column and index pages are created by every successful addPages call; the constraint,
     * foreign key and misc pages stay null unless the table is a MaxDBTable.
     */
    private ColumnDefFormPage m_columnDefFormPage;
    private ForeignKeyDefFormPage m_foreignKeyDefFormPage;
    private ConstraintDefFormPage m_constraintKeyDefFormPage;
    private IndexDefFormPage m_indexesDefFormPage;
    private MiscDefFormPage m_miscKeyDefFormPage;
    /**
     * Stays null for non-MaxDB tables and for tables in MODE_NEW, so code that uses it checks for
     * null.
     */
    private StatisticFormPage m_statisticFormPage;
    /**
     * Kept so pageChange can attach the menu to each page once that page's data has been loaded.
     */
    private Menu m_contextMenu;
    
    /**
     * Constructor
     * 
     * @param aParent Editor for viewing and editing table definition
     * 
     * {@link TableDefEditor}
     */
    public TableDefFormEditor(TableDefEditor aParent) 
    {
        m_parent = aParent;
    }
    
    /**
     * Resulting page indices for a MaxDBTable are 0 columns, 1 constraints, 2 indexes, 3 foreign
     * keys, 4 misc and 5 statistics; for any other table, 0 columns and 1 indexes.
     */
    protected void addPages() 
    {
        try 
        {
           ((CTabFolder)getContainer()).setTabPosition(SWT.TOP);
           // Gives the tab folder the form toolkit's colours so it matches the form pages.
           getToolkit().adapt(getContainer(), false, false); 
           GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
           gridData.widthHint = 50;
           ((CTabFolder)getContainer()).setLayoutData(gridData);
            
            m_columnDefFormPage = new ColumnDefFormPage(this);
            addPage(m_columnDefFormPage);
            // Index 0 is always the columns page, because it is the first page added.
            setPageImage(0, Resources.getImage("table"));
            
            if (m_parent.getSDBTable() instanceof MaxDBTable)
            {
                // Added before the index page, which moves the index page from 1 to 2 for MaxDB
                // tables.
                m_constraintKeyDefFormPage = new ConstraintDefFormPage(this);
                addPage(m_constraintKeyDefFormPage);
            }
            
            m_indexesDefFormPage = new IndexDefFormPage(this);
            addPage(m_indexesDefFormPage);
            
            if (m_parent.getSDBTable() instanceof MaxDBTable)
            {
                m_foreignKeyDefFormPage = new ForeignKeyDefFormPage(this);
                addPage(m_foreignKeyDefFormPage);
                m_miscKeyDefFormPage = new MiscDefFormPage(this);
                addPage(m_miscKeyDefFormPage);
                // no statistics page for a table in mode 0
                if (m_parent.getSDBTable().getMode() != MaxDBCatalogObject.MODE_NEW)
                {
                    // Index 5 exists only when this branch runs; pageChange and setMenu check
                    // m_statisticFormPage for null rather than counting pages.
                    m_statisticFormPage = new StatisticFormPage(this);
                    addPage(m_statisticFormPage);
                }
            }
        } 
        catch (PartInitException ex) 
        {
            // Pages added before the failure stay in place, and the later page fields stay null.
            m_parent.logConsoleError(Resources.getString("ErrorText_Init_Editor"));
            SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Init_Editor"), ex);
        }
    }
 
    /**
     * Chooses one of three targets: the workspace file for a normal save, the existing repository
     * file for a normal save, or a new repository file through saveFileAs. A NullProgressMonitor
     * marks a call from doSaveAs and skips both overwrite branches.
     */
    public void doSave(IProgressMonitor aMonitor) 
    {
        SDBTable table = (SDBTable)m_parent.getMaxDBCatalogObject();
        // mode 2 is read-only
        if (table.getMode() == MaxDBCatalogObject.MODE_SHOW)
            return;
        CatalogEditorInput catalogInput = (CatalogEditorInput)getEditorInput();
        ICatalogObject catObject = (ICatalogObject)catalogInput.getResource();
        try 
        {
            InputStream tableDataStream = null;
            String osql = "";
            String type = "";
            // The concrete table class selects both the stored content type and the file
            // extension, and loadSDBFromFile checks the same content types when reading a file
            // back.
            if (table instanceof MaxDBTable) 
            {
                type = "text/sdb-stored-tabledef";
                osql = "sdbtable";
                tableDataStream = ((MaxDBTable)table).toXMLStringInputStream();
            }
            else
            if (table instanceof MinDBTable) 
            {
                type = "text/sdb-stored-mintabledef";
                osql = "sdbmtable";
                tableDataStream = ((MinDBTable)table).toXMLStringInputStream();
            }
            else
            {
                CorePlugin.logConsoleError(Resources.getString("DataBase_Not_Supported"));
                SQLStudioLog.getLogger().error(Resources.getString("DataBase_Not_Supported"));
                return;
            }
            // A workspace-backed input is overwritten in place with IFile.FORCE and the method
            // returns, so the repository branches below are not reached.
            if (catalogInput.getFile() != null && !(aMonitor instanceof NullProgressMonitor))
            {
                IFile file = catalogInput.getFile();
                file.setContents(tableDataStream, IFile.FORCE, aMonitor);
                // A new table takes the saved file name as its catalog name; an existing table
                // keeps its name.
                if (table.getMode() == MaxDBCatalogObject.MODE_NEW)
                    catObject.setName(file.getName());
                m_parent.setMyPartName(file.getName(), table.getMode() == MaxDBCatalogObject.MODE_NEW);
                m_parent.setDirty(false);
                return;
            }
            
            RepositoryAccess rep = new RepositoryAccess();
            // Extension the repository dialog offers by default when saveFileAs asks the user for
            // a location.
            rep.setDefaultFileExtension(osql, Resources.getString("TableDefFormEditor.Table_Def_Ext_Description"));
            IRepositoryFile savedFile = catalogInput.getRepositoryFile();
 
            // An existing repository file is overwritten directly, with no dialog.
            if (savedFile != null && !(aMonitor instanceof NullProgressMonitor))
                savedFile.save(type, tableDataStream);
            else 
            {
                String fullFileName = "";
                // With no file yet, the name is proposed from the catalog object, with ':'
                // replaced by '.'; for example schema "A:B" and name "T" give "A.B.T".
                if (catalogInput.getFile() == null && savedFile == null)
                {
                    if (catObject.getSchema() != null && catObject.getSchema().length() > 0)
                        fullFileName = catObject.getSchema().replace(':', '.') + ".";
                    fullFileName += catObject.getName().replace(':', '.');
                }
                else
                if (catalogInput.getFile() != null) 
                {
                    fullFileName = catalogInput.getFile().getName();
                }
                else
                if (savedFile != null)
                {
                    fullFileName = savedFile.getName();
                }
                // Places the proposal in the current user's local folder, giving for example
                // "/World/<user>/My Repository/Local User Folder/A.B.T".
                fullFileName = "/World/" + CorePlugin.getCoreUser().getUser().getName() + "/My Repository/Local User Folder/" + fullFileName;
                // The extension is appended only to names built from the catalog object, so
                // "A.B.T" becomes "A.B.T.sdbtable" for a MaxDB table; names taken from existing
                // files are kept unchanged.
                if ((catalogInput.getFile() == null && savedFile == null)) {
                    String extension = "." + osql;
                    if (!fullFileName.endsWith(extension))
                        fullFileName += extension;
                } 
                savedFile = rep.saveFileAs(fullFileName, type, tableDataStream);
                // A null result means no file was written, for example when the dialog was
                // cancelled; the monitor is flagged as cancelled when there is one, and the dirty
                // state is left unchanged.
                if ( savedFile == null) 
                {
                    if (aMonitor != null) 
                        aMonitor.setCanceled(true);
                    return;
                }
            }
            // Binds the input to the written file, so the next normal save takes the overwrite
            // branch.
            catalogInput.setRepositoryFile(savedFile, false);
            if (table.getMode() == MaxDBCatalogObject.MODE_NEW)
                catObject.setName(savedFile.getName());
            m_parent.setMyPartName(savedFile.getName(), table.getMode() == MaxDBCatalogObject.MODE_NEW);
            m_parent.setDirty(false);
        } 
        catch (Exception ex) 
        {
           
            // Any failure, including one from the XML conversion, is only logged; the editor stays
            // dirty.
            m_parent.logConsoleError(Resources.getString("ErrorText_Save_Editor"));
            SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Save_Editor"), ex);
        } 
    }
 
    public void doSaveAs() 
    {
        // The NullProgressMonitor sends doSave into the saveFileAs branch, so the user is asked
        // for a target even if the input already has a file.
        doSave(new NullProgressMonitor());
    }
 
    public boolean isSaveAsAllowed() 
    {
        // The workbench therefore does not offer its Save As command for this editor.
        return false;
    }
    
    /**
     * Attaches the menu only to pages whose part is already loaded; pageChange attaches the stored
     * menu to the other pages when their data arrives.
     */
    public void setMenu(Menu aMenment)
    {
        m_contextMenu = aMenment;
        SDBTable table = (SDBTable)m_parent.getMaxDBCatalogObject();
        if (table == null)
            return;
        if (table.getColumnsPopulated())
            m_columnDefFormPage.setMenu(aMenment);
        if (table.getIndexesPopulated())
            m_indexesDefFormPage.setMenu(aMenment);
        if (table instanceof MaxDBTable)
        {
            MaxDBTable maxTable = (MaxDBTable)table;
            if (maxTable.getConstraintsPopulated())
                m_constraintKeyDefFormPage.setMenu(aMenment);
            if (maxTable.getForeignKeysPopulated())
                m_foreignKeyDefFormPage.setMenu(aMenment);
            // The misc and statistics pages both need extended attributes and characteristics
            // loaded.
            if (maxTable.getExtenedAttributesPopulated() && maxTable.getCharacteristicPopulated())
                m_miscKeyDefFormPage.setMenu(aMenment);
            if (maxTable.getExtenedAttributesPopulated() && maxTable.getCharacteristicPopulated() && m_statisticFormPage != null)
                m_statisticFormPage.setMenu(aMenment);
        }
    }
    
    public void setMyLayoutData(Object aLayoutData)
    {
        getContainer().setLayoutData(aLayoutData);
    }
    
    /** 
     * @return table defenition editor
     * 
     * {@link TableDefEditor}
     */
    public TableDefEditor getParent()
    {
        return m_parent;
    }
    
    /**
     * Lets the user open a stored table definition with either extension and loads it into this
     * editor as a new, unsaved definition.
     */
    public void load()
    {
        RepositoryAccess rep = new RepositoryAccess();
        try 
        {
            rep.setDefaultFileExtension("sdbtable", Resources.getString("TableDefFormEditor.Table_Def_Ext_Description"));
            rep.addFileExtension("sdbmtable", Resources.getString("TableDefFormEditor.Table_Def_Ext_Description"));
            IRepositoryFile file = rep.openFile("");
            if (file == null)
                return;
            SDBTable sdbTable = loadSDBFromFile(file);
            if (sdbTable != null)
            {
                // MODE_NEW makes the loaded table behave like one created in the editor, so a
                // later save treats it as a new table.
                sdbTable.setMode(MaxDBCatalogObject.MODE_NEW);
                ((CatalogEditorInput)getEditorInput()).setMaxDBCatalogObject(sdbTable);
                // The parent refreshes only after the input holds the new table, so it reads the
                // loaded object.
                m_parent.refresh();
                ((CatalogEditorInput)getEditorInput()).setRepositoryFile(file, true);
                // Copies the name and schema into the catalog resource so that the default save
                // name built in doSave matches the loaded table.
                ITableSDB table = (ITableSDB)((CatalogEditorInput)getEditorInput()).getResource();
                table.setName(sdbTable.getName());
                table.setSchema(sdbTable.getSchema());
                m_parent.setMyPartName(file.getName(), true);
                m_parent.setDirty(false);
            }
        }
        catch (Exception ex)
        {
            // Any failure while opening or parsing is reported through the parent's SQL session,
            // and the editor keeps its previous content.
            SQLStudioUIPlugin.logErrorMessage(m_parent.getSQLSession(), ex);
        }
    }
    
    /**
     * The stored content type decides first; the file name suffix is used only when the content
     * type is unknown. Returns null after logging when neither matches.
     */
    SDBTable loadSDBFromFile(IRepositoryFile aFile) throws Exception
    {
        SDBTable sdbTable = null;
        String contentType = aFile.getContentType();
        if (contentType.equals("text/sdb-stored-tabledef"))
            sdbTable = MaxDBTable.fromXML(aFile.getContent());
        else
        if (contentType.equals("text/sdb-stored-mintabledef")) 
            sdbTable = MinDBTable.fromXML(aFile.getContent());
        else
        {
            String extension = aFile.getName();
            // A name ending in "sdbmtable" does not end in "sdbtable", so the two suffix checks
            // cannot both match.
            if (extension.endsWith("sdbmtable"))
                sdbTable = MinDBTable.fromXML(aFile.getContent());
            else
            if(extension.endsWith("sdbtable"))
                sdbTable = MaxDBTable.fromXML(aFile.getContent());
            else
            {
                CorePlugin.logConsoleError(Resources.getString("DataBase_Not_Supported"));
                SQLStudioLog.getLogger().error(Resources.getString("DataBase_Not_Supported"));
            }
        }
        return sdbTable;
    }   
    
    /**
     * Same as loadSDBFromFile for workspace files, but decided only by the file name suffix;
     * returns null after logging when the suffix is unknown.
     */
    SDBTable loadFromFile(IFile aFile) throws Exception
    {
        SDBTable sdbTable = null;
        
        String name = aFile.getName();
        if (name.endsWith("sdbmtable"))
            sdbTable = MinDBTable.fromXML(aFile.getContents());
        else
        if (name.endsWith("sdbtable"))
            sdbTable = MaxDBTable.fromXML(aFile.getContents());
        else
        {
           CorePlugin.logConsoleError(Resources.getString("DataBase_Not_Supported"));
           SQLStudioLog.getLogger().error(Resources.getString("DataBase_Not_Supported"));
        }
        
        return sdbTable;
    }
 
    /**
     * Runs in three steps: work out which parts of the table the target tab still needs, load
     * those parts from the database under a busy cursor, then show the tab and give it the table
     * if its part is now loaded.
     */
    protected void pageChange(int aNewPageIndex) 
    {
        boolean createColumns = false, 
                createForeignKeys = false, 
                createConstraints = false, 
                createIndexes = false,
                createViews = false,
                createExtended = false, 
                createCharacteristic = false;
        
        final SDBTable table = (SDBTable)m_parent.getMaxDBCatalogObject();
        
        if (table != null) {
            // Index 0 is the columns page for both kinds of table.
            if (aNewPageIndex == 0 && table.getColumnsPopulated() == false)
                createColumns = true;
            if (table instanceof MaxDBTable) 
            {
                MaxDBTable maxDBTable = (MaxDBTable)table;
                if (aNewPageIndex == 1 && maxDBTable.getConstraintsPopulated() == false)
                    createConstraints = true;
                if (aNewPageIndex == 2 && maxDBTable.getIndexesPopulated() == false)
                    createIndexes = true;
                if (aNewPageIndex == 3 && maxDBTable.getForeignKeysPopulated() == false)
                    createForeignKeys = true;
                // Index 4 is the misc page, which needs both extended attributes and
                // characteristics.
                if (aNewPageIndex == 4) {
                    if (maxDBTable.getExtenedAttributesPopulated() == false)
                        createExtended = true;
                    if (maxDBTable.getCharacteristicPopulated() == false)
                        createCharacteristic = true;
                }
                // Index 5 is the statistics page when one exists, and it needs the same two parts
                // as the misc page.
                if (aNewPageIndex == 5) {
                    if (maxDBTable.getExtenedAttributesPopulated() == false)
                        createExtended = true;
                    if (maxDBTable.getCharacteristicPopulated() == false)
                        createCharacteristic = true;
                }
    
                // Because && binds tighter than ||, this reads as (index 5 with no statistics
                // page) or index 6, and in either case every MaxDB part not yet loaded is
                // requested.
                if (aNewPageIndex == 5 && m_statisticFormPage == null || aNewPageIndex == 6) {
                    if (maxDBTable.getConstraintsPopulated() == false)
                        createConstraints = true;
                    if (maxDBTable.getIndexesPopulated() == false)
                        createIndexes = true;
                    if (maxDBTable.getForeignKeysPopulated() == false)
                        createForeignKeys = true;
                    if (maxDBTable.getExtenedAttributesPopulated() == false)
                        createExtended = true;
                    if (maxDBTable.getCharacteristicPopulated() == false)
                        createCharacteristic = true;
                }
            }
            
            else 
            if (table instanceof MinDBTable) 
            {
                MinDBTable minDBTable = (MinDBTable)table;
                // For these tables index 1 is the index page; index 2 also requests indexes.
                if ( (aNewPageIndex == 1 || aNewPageIndex == 2) && minDBTable.getIndexesPopulated() == false)
                    createIndexes = true;
            } 
            else
            {
                CorePlugin.logConsoleError(Resources.getString("DataBase_Not_Supported"));
                SQLStudioLog.getLogger().error(Resources.getString("DataBase_Not_Supported"));
            }
            
            // The database is contacted only when at least one part is missing, so returning to an
            // already loaded tab costs no query.
            if ((createColumns || createForeignKeys || createConstraints || createIndexes || createExtended || createCharacteristic)) {
                try 
                {
                    // Final copies of the flags, because the anonymous runnable can capture only
                    // final locals.
                    final boolean tmpColumns = createColumns;
                    final boolean tmpForeignKeys = createForeignKeys;
                    final boolean tmpConstraints = createConstraints;
                    final boolean tmpIndexes = createIndexes;
                    final boolean tmpExtended = createExtended;
                    final boolean tmpCharacteristic = createCharacteristic;
                    IProgressService progressService = PlatformUI.getWorkbench().getProgressService();
                    // busyCursorWhile blocks until the runnable ends and shows a busy cursor
                    // meanwhile; its InvocationTargetException and InterruptedException reach the
                    // outer catch.
                    progressService.busyCursorWhile(new IRunnableWithProgress() 
                    {
                        public void run(IProgressMonitor aMonitor) throws InvocationTargetException, InterruptedException 
                        {
                            try 
                            {
                        if (table instanceof MaxDBTable) 
                        {
                            MaxDBTable maxDBTable = (MaxDBTable)table;                           
                            // Only the parts whose flag is true are read, using the table's schema
                            // and persistent name through the parent's SQL session.
                            maxDBTable.populateTablePartial(
                                    m_parent.getSQLSession(), 
                                    table.getSchema(), 
                                    table.getPersistentName(), tmpColumns, tmpForeignKeys, tmpConstraints, tmpIndexes, false, tmpExtended, tmpCharacteristic);
                            
                        }
                        else        
                        if (table instanceof MinDBTable) 
                        {
                            MinDBTable minDBTable = (MinDBTable)table;
                            minDBTable.populateTablePartial(
                                    m_parent.getSQLSession(), 
                                    table.getSchema(), 
                                    table.getPersistentName(), 
                                    tmpColumns, 
                                    tmpIndexes);
                        }
                    } 
                    catch (SQLException ex) 
                    {
                        m_parent.logConsoleError(Resources.getString("ErrorText_Load_CatalogObject"));
                        SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Load_CatalogObject"), ex);
                    }
                    finally 
                    {
                    // Runs after every load attempt, whether or not it succeeded.
                    m_parent.putConnectionRememberAttributes();
                    }
                }
            });
                }
                catch (Exception ex) 
                {
                    m_parent.logConsoleError(Resources.getString("ErrorText_Load_CatalogObject"));
                    SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Load_CatalogObject"), ex);
                }
                finally 
                {
                    m_parent.putConnectionRememberAttributes();
                }
            }
        }
        // The base class switches the tab only after loading has finished, so the page below can
        // be filled at once.
        super.pageChange(aNewPageIndex);
        //Actualize content
        boolean isReadOnly = (table != null && table.getMode() == MaxDBCatalogObject.MODE_SHOW);
        if (table != null) 
        {
        try 
        {
            if (table instanceof MaxDBTable) 
            {
                MaxDBTable maxDBTable = (MaxDBTable)table;
                // A page is filled only if its part is now populated; after a failed load it keeps
                // its previous content and menu.
                if (aNewPageIndex == 0 && maxDBTable.getColumnsPopulated()) 
                {
                    m_columnDefFormPage.setMenu(m_contextMenu);
                    m_columnDefFormPage.setSDBTable(table, isReadOnly);
                }
                if (aNewPageIndex == 1 && maxDBTable.getConstraintsPopulated()) 
                {
                    m_constraintKeyDefFormPage.setMenu(m_contextMenu);
                    m_constraintKeyDefFormPage.setMaxDBTable(maxDBTable, isReadOnly);
                }
                if (aNewPageIndex == 2 && maxDBTable.getIndexesPopulated()) 
                {
                    m_indexesDefFormPage.setMenu(m_contextMenu);
                    m_indexesDefFormPage.setSDBTable(maxDBTable, isReadOnly);
                }
                if (aNewPageIndex == 3 && maxDBTable.getForeignKeysPopulated()) 
                {
                    m_foreignKeyDefFormPage.setMenu(m_contextMenu);
                    m_foreignKeyDefFormPage.setMaxDBTable(maxDBTable, isReadOnly);
                }
                if (aNewPageIndex == 4 && maxDBTable.getCharacteristicPopulated() && maxDBTable.getExtenedAttributesPopulated()) 
                {
                    m_miscKeyDefFormPage.setMenu(m_contextMenu);
                    m_miscKeyDefFormPage.setMaxDBTable(maxDBTable, isReadOnly);
                }
                // The null check covers new tables, which have no statistics page.
                if (aNewPageIndex == 5 && m_statisticFormPage != null && maxDBTable.getCharacteristicPopulated() && maxDBTable.getExtenedAttributesPopulated()) 
                {
                    m_statisticFormPage.setMenu(m_contextMenu);
                    m_statisticFormPage.setMaxDBTable(maxDBTable, isReadOnly);
                    
                    
                }
            }
            else        
            if (table instanceof MinDBTable) 
            {
                MinDBTable minDBTable = (MinDBTable)table;
                // For these tables the index page is at index 1, matching addPages.
                if (aNewPageIndex == 0 && minDBTable.getColumnsPopulated()) 
                {
                    m_columnDefFormPage.setMenu(m_contextMenu);
                    m_columnDefFormPage.setSDBTable(minDBTable, isReadOnly);
                }
                if (aNewPageIndex == 1 && minDBTable.getIndexesPopulated()) 
                {
                    m_indexesDefFormPage.setMenu(m_contextMenu);
                    m_indexesDefFormPage.setSDBTable(minDBTable, isReadOnly);
                }
            }
       }
        catch (Exception ex) 
        {
            m_parent.logConsoleError(Resources.getString("ErrorText_Load_CatalogObject"));
            SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Load_CatalogObject"), ex);
        }
        }
    }
     
    /**
     * Package-level access to the active tab, based on the page order set in addPages.
     */
    void setSelectedPageIndex(int aPageIndex)
    {
        setActivePage(aPageIndex);
    }
    
    int getSelectedPageIndex()
    {
        return getActivePage();
    }
    
    /**
     * The column and index pages are cleared unconditionally; the optional MaxDB pages only when
     * they exist.
     */
    public void clear()
    {
        m_columnDefFormPage.clear();
        if (m_constraintKeyDefFormPage != null)
            m_constraintKeyDefFormPage.clear();
        m_indexesDefFormPage.clear();
        if (m_foreignKeyDefFormPage != null)
            m_foreignKeyDefFormPage.clear();
        if (m_miscKeyDefFormPage != null)
            m_miscKeyDefFormPage.clear();
        if (m_statisticFormPage != null)
            m_statisticFormPage.clear();
    }

    /**
     * Does nothing when there is no statistics page, such as for new or non-MaxDB tables.
     */
    public void updateStatistics(boolean aBody) 
    {
        if (m_statisticFormPage != null)
            m_statisticFormPage.updateStatistics(aBody);
    }
    
    /**
     * Unlike updateStatistics, this has no null check, so the statistics page must exist when it
     * is called.
     */
    public void updateStatistic()
    {
        m_statisticFormPage.updateStatistic();
    }
}
