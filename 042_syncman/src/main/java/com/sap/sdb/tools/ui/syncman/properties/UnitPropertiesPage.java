/*
 * Shows and edits a sync unit's participant: its name, its unit type and, for non-master units,
 * the server, database, user and password used to reach it. setElement binds the unit and, for
 * non-master units, copies the master unit's participant type into the participant. createContents
 * then builds its controls from those values, so it must run after setElement. performOk checks
 * the name and user, then applyParticpantUnit writes the participant through DesignSQLLayer and
 * commits, putting the in-memory fields back when it fails. After a successful OK on a non-master
 * unit, the entries are recorded in the two history tables that feed the name, server and database
 * combos.
 */
package com.sap.sdb.tools.ui.syncman.properties;

import com.sap.sdb.syncMan.design.DesignSQLLayer;
import com.sap.sdb.syncMan.design.Participant;
import com.sap.sdb.syncMan.design.ParticipantConfig;
import com.sap.sdb.syncMan.tool.ConDataBase;
import com.sap.sdb.tools.ui.syncman.IUnit;
import com.sap.sdb.tools.ui.syncman.PluginResources;
import com.sap.sdb.tools.ui.syncman.SyncManUIPlugin;
import com.sap.sdb.tools.ui.syncman.dialogs.LogonHistoryData;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * 
 * Defines the sync unit properties page
 * 
 *
 */
public class UnitPropertiesPage extends PropertyPage implements 
                                                        IWorkbenchPropertyPage  {

	/**
	 * Width hint in pixels, shared by labels and input fields.
	 */
	private static final int LABEL_WIDTH = 100;
    
    private Combo m_participantName;
    private Combo m_server;
    private Combo m_database;
    private Text m_user;
    private Text m_password;
    private Button m_storePWButton;
    private Combo m_unitType;
    
    /**
     * Both are set by setElement; m_participant is the model object the page reads and changes in
     * place.
     */
    Participant m_participant = null;
    IUnit m_unit = null;
    /**
     * Maps a server name to a table from database name to LogonHistoryData. It is filled only by a
     * successful performOk on a non-master unit.
     */
    Hashtable<String, Hashtable> m_serverHistory = null;
	/**
	 * Holds each unit name as both key and value, so it works as a set of names entered before.
	 */
	Hashtable<String, String> m_unitNameHistory = null;
    
    /**
     * Constructor
     *
     */
    public UnitPropertiesPage() {

    	m_serverHistory = new Hashtable<String, Hashtable>();
    	m_unitNameHistory = new Hashtable<String, String>();
    }
    
    /**
     * 
     * Creates the content for the properties pages
     */
	protected Control createContents(Composite parent) {
		
		final Composite page = new Composite(parent,SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.verticalSpacing = 10;
		gridLayout.horizontalSpacing = 10;
		
		page.setLayout(gridLayout);
		
		final Group machineGroup = new Group(page,SWT.NONE);
	
		machineGroup.setText("");
		gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.verticalSpacing = 10;
		gridLayout.horizontalSpacing = 10;
		machineGroup.setLayout(gridLayout);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		machineGroup.setLayoutData(gridData);
	
		final Label participantLabel = new Label(machineGroup,SWT.NONE);
		participantLabel.setText(PluginResources.getString(
		                "Participant.ParticipantName"));
		GridData participantGridData = new GridData();
		participantGridData.widthHint = LABEL_WIDTH;
		participantLabel.setLayoutData(participantGridData);
		
		m_participantName = new Combo(machineGroup,SWT.BORDER);
		// An empty participant name marks a unit not yet stored; applyParticpantUnit uses the same
		// test to choose insert over alter.
		m_participantName.setText(m_participant.getParticipantName());
		// Installed participants are shown read-only: every input field is disabled for them.
		m_participantName.setEnabled(!m_participant.isInstalled());
		
		participantGridData = new GridData(GridData.FILL_HORIZONTAL);
		participantGridData.widthHint = LABEL_WIDTH;;
		m_participantName.setLayoutData(participantGridData);
	
		// Hashtable enumeration has no defined order, so the remembered names may appear in any
		// order.
		Enumeration enumHistory = m_unitNameHistory.elements();
		while (enumHistory.hasMoreElements())
		{
			String data = (String)enumHistory.nextElement();
			m_participantName.add(data);
		}
		Group accountGroup = null;
		// Master units get no server, database, user, password or save-password controls, and
		// those fields stay null for them. Every later use of these fields sits behind an isMaster
		// check.
		if(!m_participant.isMaster()) {
		    
		    accountGroup = new Group(page,SWT.NONE);
		    
		    accountGroup.setText("");
		    gridLayout = new GridLayout();
		    gridLayout.numColumns = 2;
		    gridLayout.verticalSpacing = 10;
		    gridLayout.horizontalSpacing = 10;
		    accountGroup.setLayout(gridLayout);
		    gridData = new GridData(GridData.FILL_BOTH);
		    accountGroup.setLayoutData(gridData);
		    
		    final Label serverLabel = new Label(machineGroup,SWT.NONE);
		    serverLabel.setText(PluginResources.getString(
		                    "Participant.Server"));
		    gridData = new GridData();
		    gridData.widthHint = LABEL_WIDTH;
		    serverLabel.setLayoutData(gridData);
	
		    m_server = new Combo(machineGroup,SWT.DROP_DOWN|SWT.BORDER);
		    m_server.setEnabled(!m_participant.isInstalled());
		    if(m_participant.getParticipantName().length()>0)
		    	m_server.setText(m_participant.getHost());
		    
		    gridData = new GridData(GridData.FILL_HORIZONTAL);
		    gridData.widthHint = LABEL_WIDTH;;
		    m_server.setLayoutData(gridData);
		    
		    m_server.addSelectionListener(new SelectionAdapter() 
		    {
		    	public void widgetSelected(SelectionEvent e)
				{
					// Picking a server replaces the database list with the databases remembered
					// for it, selects the first one and fills user and password from that entry. A
					// server with no history leaves the fields unchanged.
					if (m_server.getItemCount() > 0)
					{
						String key=m_server.getItem(m_server.getSelectionIndex());
						Hashtable databases = m_serverHistory.get(key);
						if (databases != null)
						{
							m_database.removeAll();
							Enumeration enumHistory = databases.elements();
							while (enumHistory.hasMoreElements())
							{
								LogonHistoryData data = (LogonHistoryData)enumHistory.nextElement();
								m_database.add(data.database());
							}
							
							m_database.select(0);
							
							LogonHistoryData data=(LogonHistoryData)databases.get(
							m_database.getItem(m_database.getSelectionIndex()));
							m_user.setText(data.user());
							m_password.setText(data.password());
						}
					}
				}
		    });
		    
		    enumHistory = this.m_serverHistory.keys();
		    while (enumHistory.hasMoreElements())
		    {
			    String data = (String)enumHistory.nextElement();
			    m_server.add(data);
		    }
			
		    final Label databaseLabel = new Label(machineGroup,SWT.NONE);
		    databaseLabel.setText(PluginResources.getString(
		                    "Participant.Database"));
		    
		    m_database = new Combo(machineGroup,SWT.BORDER);
			m_database.setText(m_participant.getDataBase());
			m_database.setEnabled(!m_participant.isInstalled());
			gridData = new GridData(GridData.FILL_HORIZONTAL);
			m_database.setLayoutData(gridData);
			
			m_database.addSelectionListener(new SelectionAdapter() 
			{
				// Looks up the chosen database under the currently selected server to fill user
				// and password.
				public void widgetSelected(SelectionEvent e)
				{
					if (m_database.getItemCount() > 0)
					{
						String key=m_server.getItem(m_server.getSelectionIndex());
						Hashtable databases = m_serverHistory.get(key);
						if (databases != null)
						{
							LogonHistoryData data=(LogonHistoryData)databases.get(
							m_database.getItem(m_database.getSelectionIndex()));
							m_user.setText(data.user());
							m_password.setText(data.password());
						}
					}
				}
			});		    
	
			final Label userLabel = new Label(accountGroup,SWT.NONE);
			userLabel.setText(PluginResources.getString(
							"Participant.User"));
			gridData = new GridData();
			gridData.widthHint = LABEL_WIDTH;;
			userLabel.setLayoutData(gridData);
			
			m_user = new Text(accountGroup,SWT.BORDER);
			m_user.setText(m_participant.getUser());
			if(m_user.getText()==null || m_user.getText().length()<1)
			    m_user.setText(
			                 					PluginResources.getString("DefaultUser"));
			m_user.setEnabled(!m_participant.isInstalled());
			gridData = new GridData(GridData.FILL_HORIZONTAL);
			gridData.widthHint = LABEL_WIDTH;;
			m_user.setLayoutData(gridData);
			// Typed text is upper-cased unless the field's current text starts with a double
			// quote, or, when the field is empty, unless the typed text does. For example, typing
			// abc into an empty field gives ABC, while typing "abc keeps its case, and so does
			// anything added after that leading quote.
			m_user.addVerifyListener(new VerifyListener ()
				{
					public void verifyText(VerifyEvent e) 
					{
						if(	(m_user.getText()!=null&&m_user.getText().length()>0&&m_user.getText().charAt(0)!='"') ||
							((m_user.getText()==null||m_user.getText().length()<1)&&e.text.length()>0&&e.text.charAt(0)!='"'))
							e.text=e.text.toUpperCase();
					}
				});
		    
			final Label passwordLabel = new Label(accountGroup,SWT.NONE);
			passwordLabel.setText(PluginResources.getString(
							"Participant.Password"));
			m_password = new Text(accountGroup,SWT.BORDER);
			m_password.setText(m_participant.getPassWord());
			m_password.setEnabled(!m_participant.isInstalled());
			gridData = new GridData(GridData.FILL_HORIZONTAL);
			gridData.widthHint = LABEL_WIDTH;;
			m_password.setLayoutData(gridData);
			m_password.setEchoChar('*');
			// Applies the same double-quote rule as the user field, here to the password.
			m_password.addVerifyListener(new VerifyListener ()
										{
											public void verifyText(VerifyEvent e) 
											{
												if(	(m_password.getText()!=null&&m_password.getText().length()>0&&m_password.getText().charAt(0)!='"') ||
													((m_password.getText()==null||m_password.getText().length()<1)&&e.text.length()>0&&e.text.charAt(0)!='"'))
													e.text=e.text.toUpperCase();
											}
										});
		    
			m_storePWButton = new Button(accountGroup,SWT.CHECK);
			m_storePWButton.setText(
										 		PluginResources.getString("ParticipantDialog.Save_Password"));
			m_storePWButton.setEnabled(!m_participant.isInstalled());
			gridData = new GridData(GridData.FILL_HORIZONTAL);
			gridData.widthHint = LABEL_WIDTH;;
			m_storePWButton.setLayoutData(gridData);
	
			// Checked when the participant already holds a stored password.
			m_storePWButton.setSelection(m_participant.getPassWord().length()>0);
			
		    final Label plain = new Label(accountGroup,SWT.NONE);
		    plain.setText("");
		    
		}
		
		// Masters put the unit type row into machineGroup and non-masters into accountGroup;
		// accountGroup is null for masters.
		Group tmp=accountGroup;
		
		if(m_participant.isMaster())
			tmp = machineGroup;
		
	    final Label plainUnit = new Label(tmp,SWT.NONE);
	    plainUnit.setText(
	                    PluginResources.getString("ParticipantDialog.Unit_Type"));
	    
	    m_unitType = new Combo(tmp,SWT.DROP_DOWN | SWT.READ_ONLY);
	    m_unitType.setText("");
	    gridData = new GridData(GridData.FILL_HORIZONTAL);
	    gridData.widthHint = LABEL_WIDTH;;
	    m_unitType.setLayoutData(gridData);

	    // participant types: 0 = out, 1 = in, 2 = in/out
	    if(!m_participant.isMaster()) {
	        // The offered types depend on the master's type. Master type 0 offers only In, type 1
	        // only Out, and type 2 offers In and In/Out. The participant's own type 0 or 1 selects
	        // the first entry and any other type selects the second.
	        if(m_participant.getMasterParticipantType()==0) {
	            m_unitType.add(PluginResources.getString("Unit.In"),0);
	        }
	        if(m_participant.getMasterParticipantType()==1) {
	            m_unitType.add(PluginResources.getString("Unit.Out"),0);
	        }
	        if(m_participant.getMasterParticipantType()==2) 
	        {
	            m_unitType.add(PluginResources.getString("Unit.In"),0);
	            m_unitType.add(PluginResources.getString("Unit.In/Out"),1);
	        }
	        if(m_participant.getParticipantType()==0 ||
	           m_participant.getParticipantType()==1) {
	            m_unitType.select(0);
	        } else {
	            m_unitType.select(1);
	        }
	    } else if(m_participant.isMaster()) {
	        // A master unit offers Out and In/Out, and type 2 selects In/Out.
	        m_unitType.add(PluginResources.getString("Unit.Out"),0);
		    m_unitType.add(PluginResources.getString("Unit.In/Out"),1);
		    
		    if(m_participant.getParticipantType()==2)
		        m_unitType.select(1);
		    else 
		        m_unitType.select(0);
	    }
	
		// Enabled only for non-master units that are not yet installed.
		m_unitType.setEnabled(!(m_participant.isInstalled() ||
		                m_participant.isMaster()));
		m_participantName.setFocus();
		return page;
	}
	
	/**
	 * execute the "OK" response
	 */
	@Override
	public boolean performOk() {
		
		String temp=m_participantName.getText ();
		// Rejects an empty name and the reserved name allunits in any letter case.
		if(temp.length()<1||
			temp.equalsIgnoreCase("allunits"))
		{
			MessageDialog.openError(getShell(),
				PluginResources.getString("Error"),
				PluginResources.getString("ParticipantDialog.Enter_Valid_Unit_Name"));
			m_participantName.setFocus();
			return false;
		}
		
		// check the characters
		for (int i=0;i<temp.length();i++)
		{
			
			// Every character must be allowed inside a Java identifier, so letters, digits,
			// underscore and dollar pass. A space or hyphen is rejected, and the message shows
			// that character and the full name.
			if (!Character.isJavaIdentifierPart(temp.charAt(i)))
			{
				MessageDialog.openError(getShell(),
				PluginResources.getString("Error"),
				PluginResources.getString("ParticipantDialog.Character")
				+ " '" + temp.charAt(i) + "' " 
				+ PluginResources.getString("ParticipantDialog.Not_Allowed_In_Unit_Name")
				+ temp);
				
				m_participantName.setFocus();								
				return false;								
			}
		}
		
		if(!m_participant.isMaster()) {
		    temp=m_user.getText ();
		    if(temp.length()<1)
		    {
		        MessageDialog.openError(getShell(),
		                        PluginResources.getString("Error"),
		                        PluginResources.getString("ParticipantDialog.Enter_Valid_User_Name"));    
		        
		        m_user.setFocus();
		        return false;
		    }
		    
		}
		// apply settings
		String oldName = m_participant.getParticipantName();
		if(!applyParticpantUnit()) 
		{
		    // applyParticpantUnit may already have copied the typed name into the model. Restoring
		    // it makes the next attempt take the same insert or alter branch again.
		    m_participant.setParticipantName(oldName);
			return false;
		}
		
		if(!m_participant.isMaster()) {
		    // add server & database to hashtables
		    LogonHistoryData data = new LogonHistoryData(m_server.getText(),
		                    m_database.getText(),
		                    m_user.getText(),
		                    m_password.getText());
		
		    // Creates the per-server table on first use; saving the same server and database again
		    // replaces the earlier entry.
		    Hashtable<String, LogonHistoryData> databases=(Hashtable<String, LogonHistoryData>)m_serverHistory.get(data.server());
		    if(databases==null)
		    {
		        databases=new Hashtable<String, LogonHistoryData>();
		        m_serverHistory.put(data.server(),databases);
		    }
		    databases.put(data.database(),data);
		    m_unitNameHistory.put(m_participantName.getText(),
		                    m_participantName.getText());
		}
		
		// Refreshes the unit so that its view reflects the changed participant.
		m_unit.refresh();
		return super.performOk();
	}
	
	/**
	* set the unit element
	*/
	public void setElement(IAdaptable element) {
		m_unit = (IUnit)element;
		m_participant = m_unit.getData();
		
		// non-master units need the participant type of
		// the master unit to offer the allowed unit types
		if(!m_participant.isMaster()) {
		    // Takes the unit's grandparent as the master unit; its participant type limits which
		    // unit types the page offers.
		    IUnit masterUnit = (IUnit)m_unit.getParent().getParent();
		    m_participant.setMasterParticipantType(
		                    masterUnit.getData().getParticipantType());
		}
	}
	
	/**
	 * Resets only the name to its stored value; the other controls keep their edits.
	 */
	protected void performDefaults() {
		m_participantName.setText(m_participant.getParticipantName());
	}
	
	private boolean applyParticpantUnit()
	{
		// Installed participants skip the database entirely. Only a non-master's password is
		// copied into the model, and the method returns true.
		if(m_participant.isInstalled()) 
		{
			// the master unit has no password field
			if(!m_participant.isMaster())
				m_participant.setPassWord(m_password.getText());
			return true;
		}
		
		ConDataBase con 
			= SyncManUIPlugin.getConDataBase(
						m_unit.getDatabase());
		// Keeps the old values so the catch block can put the model back as it was.
		int oldType = m_participant.getParticipantType();
		String oldHost = m_participant.getHost();
		String oldDataBase = m_participant.getDataBase();
		String oldUser = m_participant.getUser();
		String oldPassWord = m_participant.getPassWord();
		try
		{
			ParticipantConfig config = null;
			
			// The config is looked up with the stored host and database before they are
			// overwritten below, so it names the existing row. It stays null for a new unit.
			if(m_participant.getParticipantName().length()>0)
				config = DesignSQLLayer.selectParticipantConfig(
											con,
											m_participant.getHost(),
											m_participant.getDataBase());
		
			
			// Maps the displayed label back to a type: Out becomes 0, In becomes 1 and anything
			// else, that is In/Out, becomes 2.
			if(m_unitType.getText().equals
			                (PluginResources.getString("Unit.Out")))
			{
				m_participant.setParticipantType(0);
			}
			else if(m_unitType.getText().equals
			               (PluginResources.getString("Unit.In")))
			{	
				m_participant.setParticipantType(1);
			}
			else
			{
				m_participant.setParticipantType(2);
			}
			
			if (!m_participant.isMaster())
			{
				m_participant.setHost(m_server.getText());
				m_participant.setDataBase(m_database.getText());
				m_participant.setUser(m_user.getText());
				
				// Without the save-password box the stored password becomes empty, which leaves
				// that box unchecked when the page is opened again.
				if (m_storePWButton.getSelection())
				{
				
					m_participant.setPassWord(m_password.getText());
				}
				else
					m_participant.setPassWord("");
	
			}
			// An empty stored name means the unit is new, so it is inserted. Otherwise it is
			// altered, and its config row is moved from the old host and database to the new pair.
			if(m_participant.getParticipantName().length() < 1)
			{
				// first set name
				m_participant.setParticipantName(m_participantName.getText());
				DesignSQLLayer.insertParticipant(con,
							m_participant,
							!m_participant.isMaster(),
							SyncManUIPlugin.getMessageVersion());
				
			} else {
				
				m_participant.setParticipantName(m_participantName.getText());
				DesignSQLLayer.alterParticipant(con,
						m_participant);

				// host and/or database may have changed:
				// delete old config and insert new one
				DesignSQLLayer.deleteParticipantConfig(con,
				                config.getHost(),
				                config.getDataBase());
			
				config.setHost(m_participant.getHost());
				config.setDataBase(m_participant.getDataBase());
				
				DesignSQLLayer.insertParticipantConfigWithCheck(con,config);
				
			}
			
			// A single commit covers the insert or the alter together with the config changes. On
			// failure the catch block rolls back whatever was not yet committed.
			con.getConnection().commit();
			
			return true;
		}
		
		catch (Exception ex)
		{
			try {
				if (ex instanceof SQLException)
				{
					// SQL error code 250 shows the unit-name-in-use message; other SQL errors show
					// the exception text.
					if (((SQLException)ex).getErrorCode()==250)
					{
						MessageDialog.openError(getShell(),
						PluginResources.getString("Error"),
						PluginResources.getString("Unit_Name_In_Use"));            	
					}
					else
					{
						MessageDialog.openError(getShell(),
						PluginResources.getString("Error"),
	                    ex.toString());
					}
				}
				con.getConnection().rollback();
			} catch (SQLException ex2) {
				MessageDialog.openError(getShell(),
					PluginResources.getString("Error"),
					ex2.toString());
			}
			
			// Non-SQL failures get their dialog only after the rollback attempt.
			if(! (ex instanceof SQLException))
				MessageDialog.openError(getShell(),
					PluginResources.getString("Error"),
					ex.toString());
			
			// Puts the saved type, host, database, user and password back into the model; the name
			// is put back by performOk.
			m_participant.setParticipantType(oldType);
			m_participant.setHost(oldHost);
			m_participant.setDataBase(oldDataBase);
			m_participant.setUser(oldUser);
			m_participant.setPassWord(oldPassWord);
		
		}
		
		return false;
	}
}
