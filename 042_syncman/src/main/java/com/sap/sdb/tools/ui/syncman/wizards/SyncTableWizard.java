/*
 * Collects a table's synchronization setup across up to three pages and writes it to the database
 * in one transaction when the wizard finishes. A column groups page comes first only when no
 * replication design table exists yet; the master units page and the client units page always
 * follow. getNextPage hands the checked master units and their unit tables from the master page
 * into the client page's init. performFinish inserts or alters the replication table, inserts new
 * units, registers the table at the checked masters and alters the edited unit tables and columns,
 * committing only after every step has succeeded.
 */
package com.sap.sdb.tools.ui.syncman.wizards;

import com.sap.sdb.syncMan.design.Column;
import com.sap.sdb.syncMan.design.ColumnGroup;
import com.sap.sdb.syncMan.design.DesignSQLLayer;
import com.sap.sdb.syncMan.design.Participant;
import com.sap.sdb.syncMan.design.ReplicationDesignTable;
import com.sap.sdb.syncMan.design.UnitDesignTable;
import com.sap.sdb.syncMan.tool.ConDataBase;
import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.catalog.ITableMaxDB;
import com.sap.sdb.tools.ui.syncman.IRepTable;
import com.sap.sdb.tools.ui.syncman.PluginResources;
import com.sap.sdb.tools.ui.syncman.SyncManLog;
import com.sap.sdb.tools.ui.syncman.SyncManUIPlugin;

import java.sql.SQLException;
import java.util.Enumeration;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;

public class SyncTableWizard extends Wizard
{
    private SyncTableWizardColumnsGroupsPage m_columnGroupsPage;
    private SyncTableWizardMasterUnitsPage m_masterUnitsPage;
    private SyncTableWizardClientUnitsPage m_clientUnitsPage;
    private ReplicationDesignTable m_repDesignTable;
    private IRepTable m_repTable;
    private ITableMaxDB m_table;
    /**
     * Set by addPages to either the column groups page or the master units page; getStartingPage
     * compares against it to decide which page to initialise.
     */
    private IWizardPage m_startingPage;
    /**
     * True when the design table came from an existing replicated table or was marked defined
     * through setReplicationDesignTable; it suppresses the insert in performFinish and makes the
     * column groups page read-only.
     */
    private boolean m_repDesignTableAlreadyDefined;

    /**
     * Either argument may be null. With a non-null repTable the design table is taken from it at
     * once, so addPages later leaves out the column groups page.
     */
    public SyncTableWizard(ITableMaxDB table, IRepTable repTable)
    {
        setWindowTitle("Add Table to Synchronization");
        m_table = table;
        m_repTable = repTable;
        if (repTable != null)
        {
            m_repDesignTable = repTable.getData();
            m_repDesignTableAlreadyDefined = true;
        }
        else
            m_repDesignTableAlreadyDefined = false;
    }
    
    /**
     * The method returns true once all steps have run and been committed. A failing step is logged
     * and rolled back, no further step runs, and false is returned so the wizard stays open.
     */
    public boolean performFinish() 
    {
        //write into database
        try
        {
            // The replication table is inserted only for a table that is not yet defined;
            // otherwise it is altered, and only when the column groups page exists and was left
            // editable.
            if ((m_repTable == null) && (m_repDesignTableAlreadyDefined == false))
            {
                SyncManUIPlugin.askForGrant(m_table, getConDataBase().getUser());
                DesignSQLLayer.insertRepTable(getConDataBase(), m_repDesignTable);
                CorePlugin.logConsole(PluginResources.getString("Synchronization.Add_Table") + m_table.getSchema() + "." + m_table.getName() + PluginResources.getString("Synchronization.Add_Table_2"));
            }
            else if ((m_columnGroupsPage != null) && (m_columnGroupsPage.getReadOnly() == false))
                DesignSQLLayer.alterRepTable(getConDataBase(), m_repDesignTable);
        }
        catch (SQLException ex)
        {
            // error code 250: table is already defined for replication
            if (ex.getErrorCode() != 250)
            {
                // Any other SQL error is logged, everything done on the connection so far is
                // rolled back, and the wizard stays open.
                CorePlugin.logConsoleError(PluginResources.getString("ErrorText_Metadata_Operation"));
                SyncManLog.getLogger().error(PluginResources.getString("ErrorText_Metadata_Operation"), ex);
                SyncManUIPlugin.rollBackConnection(getConDataBase());
                return false;
            }
            else
            {
                // Error 250 is not fatal here: the message is logged and the remaining steps run
                // against the existing definition, with no rollback.
                CorePlugin.logConsole(PluginResources.getString("Replication_Table_Already_Defined"));
            }
        }

        //new master units
        for (int i = 0; i < m_masterUnitsPage.getNewMasterUnits().size(); i++)
        {
            try
            {
                Participant part = (Participant)m_masterUnitsPage.getNewMasterUnits().get(i);
                // The boolean argument is true exactly when the participant is not a master;
                // client units below are inserted the same way.
                DesignSQLLayer.insertParticipant(getConDataBase(), part, part.isMaster() != true, SyncManUIPlugin.getMessageVersion());
            }
            catch (Exception ex) 
            {
                CorePlugin.logConsoleError(PluginResources.getString("ErrorText_Metadata_Operation"));
                SyncManLog.getLogger().error(PluginResources.getString("ErrorText_Metadata_Operation"), ex);
                SyncManUIPlugin.rollBackConnection(getConDataBase());
                return false;
            }
        }
        
        //new client units
        for (int i = 0; i < m_clientUnitsPage.getNewClientUnits().size(); i++)
        {
            try
            {
                Participant part = (Participant)m_clientUnitsPage.getNewClientUnits().get(i);
                DesignSQLLayer.insertParticipant(getConDataBase(), part, part.isMaster() != true, SyncManUIPlugin.getMessageVersion());
            }
            catch (Exception ex) 
            {
                CorePlugin.logConsoleError(PluginResources.getString("ErrorText_Metadata_Operation"));
                SyncManLog.getLogger().error(PluginResources.getString("ErrorText_Metadata_Operation"), ex);
                SyncManUIPlugin.rollBackConnection(getConDataBase());
                return false;
            }
        }
        
        // register the table for replication at the checked master units
        for (int i = 0; i < m_masterUnitsPage.getCheckedMasterUnits().size(); i++)
        {
            try
            {
                // Each checked master is addressed by its design ID; error 250 from this call is
                // skipped without logging, while any other failure rolls back.
                DesignSQLLayer.tableForReplication(getConDataBase(), ((Participant)m_masterUnitsPage.getCheckedMasterUnits().get(i)).getDesignID(), m_repDesignTable);
            }
            catch (SQLException ex)
            {
                if (ex.getErrorCode() != 250)
                {
                    CorePlugin.logConsoleError(PluginResources.getString("ErrorText_Metadata_Operation"));
                    SyncManLog.getLogger().error(PluginResources.getString("ErrorText_Metadata_Operation"), ex);
                    SyncManUIPlugin.rollBackConnection(getConDataBase());
                    return false;
                }
            }
            catch (Exception ex)
            {
                CorePlugin.logConsoleError(PluginResources.getString("ErrorText_Metadata_Operation"));
                SyncManLog.getLogger().error(PluginResources.getString("ErrorText_Metadata_Operation"), ex);
                SyncManUIPlugin.rollBackConnection(getConDataBase());
                return false;
            }
        }
        
        //client unit tables
        Enumeration clientUnitTables = m_clientUnitsPage.getClientUnitDesignTable().elements();
        while (clientUnitTables.hasMoreElements()) 
        {
            UnitDesignTable unitTable = (UnitDesignTable)clientUnitTables.nextElement();
            try
            {
                // The stored unit table is read back by design ID, participant ID and the
                // replicated table's schema and name. Its table ID is copied onto the edited table
                // so that alterUnitTable and alterColumn address the stored row.
                UnitDesignTable tmp = DesignSQLLayer.selectUnitTable(getConDataBase(), unitTable.getDesignID(), unitTable.getParticipantID(), m_repDesignTable.getSchema(), m_repDesignTable.getName());
                unitTable.setTableID(tmp.getTableID());
                DesignSQLLayer.alterUnitTable(getConDataBase(), unitTable);
                for (int i = 0; i < unitTable.getColumns().size(); i++)
                    DesignSQLLayer.alterColumn(getConDataBase(), tmp.getParticipantID(), tmp.getTableID(), (Column)unitTable.getColumns().get(i));
            }
            catch (Exception ex) 
            {
                CorePlugin.logConsoleError(PluginResources.getString("ErrorText_Metadata_Operation"));
                SyncManLog.getLogger().error(PluginResources.getString("ErrorText_Metadata_Operation"), ex);
                SyncManUIPlugin.rollBackConnection(getConDataBase());
                return false;
            }
        }
        
        //master unit tables
        Enumeration masterUnitTables = m_masterUnitsPage.getMasterUnitDesignTable().elements();
        while (masterUnitTables.hasMoreElements()) 
        {
            UnitDesignTable unitMasterTable = (UnitDesignTable)masterUnitTables.nextElement();
            try
            {
                // Master unit tables are not altered themselves: the stored column groups are
                // loaded, each edited group is matched by name, and only its replication flag is
                // copied before the stored group is altered.
                UnitDesignTable tmp = DesignSQLLayer.selectUnitTable(getConDataBase(), unitMasterTable.getDesignID(), unitMasterTable.getParticipantID(), m_repDesignTable.getSchema(), m_repDesignTable.getName());
                tmp.loadColumnGroups(getConDataBase());
                
                for (int i = 0; i < unitMasterTable.getColumnGroups().size(); i++)
                {
                    ColumnGroup cg = (ColumnGroup)unitMasterTable.getColumnGroups().get(i);
                    ColumnGroup tmpCg = tmp.getColumnGroupByName(cg.getColumnGroupName());
                    tmpCg.setForReplication(cg.getForReplication());
                    DesignSQLLayer.alterColumnGroup(getConDataBase(), -1L, tmp.getTableID(), tmpCg);
                }
                
                for (int i = 0; i < unitMasterTable.getColumns().size(); i++)
                    DesignSQLLayer.alterColumn(getConDataBase(), tmp.getParticipantID(), tmp.getTableID(), (Column)unitMasterTable.getColumns().get(i));
            }
            catch (Exception ex) 
            {
                CorePlugin.logConsoleError(PluginResources.getString("ErrorText_Metadata_Operation"));
                SyncManLog.getLogger().error(PluginResources.getString("ErrorText_Metadata_Operation"), ex);
                SyncManUIPlugin.rollBackConnection(getConDataBase());
                return false;
            }
        }
        
        // Nothing is committed until every step above has succeeded; a failed commit is also
        // rolled back and keeps the wizard open.
        if (!SyncManUIPlugin.commitConnection(getConDataBase()))
        {
            SyncManUIPlugin.rollBackConnection(getConDataBase());
            return false;
        }
        return true;
    }

    /**
     * Pages are added as column groups (only without a design table), master units, client units;
     * the starting page is the first one added.
     */
    public void addPages()
    {
        //columns and groups not defined yet
        if (m_repDesignTable == null)
        {
            m_columnGroupsPage = new SyncTableWizardColumnsGroupsPage("Column Groups");
            addPage(m_columnGroupsPage);
            m_startingPage = m_columnGroupsPage;
        }

        //master units
        m_masterUnitsPage = new SyncTableWizardMasterUnitsPage("Choose Master Unit");
        addPage(m_masterUnitsPage);

        if (m_repDesignTable != null)
            m_startingPage = m_masterUnitsPage;

        //client units
        m_clientUnitsPage = new SyncTableWizardClientUnitsPage("Define Client Units");
        addPage(m_clientUnitsPage);
    }
    
    /**
     * The starting page is initialised every time the framework asks for it. After addPages,
     * m_startingPage always equals one of the two pages checked here.
     */
    public IWizardPage getStartingPage()
    {
        if (m_startingPage == m_masterUnitsPage)
            m_masterUnitsPage.init();
        else if (m_startingPage == m_columnGroupsPage)
            m_columnGroupsPage.init();
        return m_startingPage;
    }

    /**
     * Navigation is fixed here rather than by page order: master units leads to client units,
     * column groups leads to master units, and any other page, including the client units page,
     * has no next page.
     */
    public IWizardPage getNextPage(IWizardPage page)
    {
        WizardPage newPage = null;

        if (page == m_masterUnitsPage)
        {
            newPage = m_clientUnitsPage;
            // The client page is initialised again on every advance, so checked masters and master
            // unit tables changed after going back are picked up.
            m_clientUnitsPage.init(m_masterUnitsPage.getCheckedMasterUnits(), m_masterUnitsPage.getMasterUnitDesignTable());
        }
        else if (page == m_columnGroupsPage)
        {
            // The column groups become read-only when the design table is already defined or once
            // any master or client unit table exists. For example, after going back from the
            // client page with one edited client table, the size is 1 and readOnly is true.
            boolean readOnly = m_repDesignTableAlreadyDefined;
            if ((m_masterUnitsPage != null) && (readOnly == false))
                readOnly = m_masterUnitsPage.getMasterUnitDesignTable().size() > 0;
            if ((m_clientUnitsPage != null) && (readOnly == false))
                readOnly = m_clientUnitsPage.getClientUnitDesignTable().size() > 0;
            m_columnGroupsPage.setReadOnly(readOnly);

            newPage = m_masterUnitsPage;
            if (m_repDesignTable != null)
                m_masterUnitsPage.init();
        }

        return newPage;
    }

    /**
     * Uses the database of the catalog table, or of the replicated table when no catalog table was
     * given; returns null when both are null.
     */
    public ConDataBase getConDataBase()
    {
        if (m_table != null)
            return SyncManUIPlugin.getConDataBase(m_table.getDatabase());
        else if (m_repTable != null)
            return SyncManUIPlugin.getConDataBase(m_repTable.getDatabase());
        return null;
    }

    ITableMaxDB getTable()
    {
        return m_table;
    }

    IRepTable getRepTable()
    {
        return m_repTable;
    }

    ReplicationDesignTable getReplicationDesignTable()
    {
        return m_repDesignTable;
    }
    
    /**
     * Lets a page supply the design table; alreadyDefined decides whether performFinish inserts it
     * and whether the column groups page turns read-only.
     */
    void setReplicationDesignTable(ReplicationDesignTable repDesignTable, boolean alreadyDefined)
    {
             m_repDesignTable = repDesignTable;
             m_repDesignTableAlreadyDefined = alreadyDefined;
    }
}
