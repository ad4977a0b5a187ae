/*
 * Collects a sync participant's name, connection data (server, database, user, password) and unit
 * type in a JFace dialog, prefilled from the Participant and from logon and unit-name history
 * tables. The dialog type decides which widgets exist and which are editable. On OK the name and
 * user are checked, and then the values are written into the same Participant object. For a
 * participant that is not yet installed, the changes also go to the design tables through
 * DesignSQLLayer and are committed or rolled back on the shared connection. Only after that
 * succeeds does the dialog record the entered server, database and unit name in the history
 * tables.
 */
package com.sap.sdb.tools.ui.syncman.dialogs;

import com.sap.sdb.syncMan.design.DesignSQLLayer;
import com.sap.sdb.syncMan.design.Participant;
import com.sap.sdb.syncMan.design.ParticipantConfig;
import com.sap.sdb.syncMan.tool.ConDataBase;
import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.syncman.PluginResources;
import com.sap.sdb.tools.ui.syncman.SyncManUIPlugin;
import com.sap.sdb.tools.ui.usermanagement.UM_UIPlugin;
import com.sap.sdb.tools.usermanagement.UM_DatabaseSession;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

import org.eclipse.jface.dialogs.Dialog;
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Edits the Participant passed to the constructor in place, so the caller sees the new values once
 * the dialog closes with OK.
 */
public class ParticipantDialog extends Dialog
{
    private static final int LABEL_WIDTH = 100;
    /**
     * The three dialog modes. NEW_MASTER shows no connection or account widgets,
     * NEW_CLIENT_FROM_MASTER limits the unit types to what the participant's current type allows,
     * and ASK_PARTICIPANT_PASSWORD leaves only the password editable.
     */
    public static final int NEW_MASTER              = 0;
    public static final int NEW_CLIENT_FROM_MASTER  = 1;
    public static final int ASK_PARTICIPANT_PASSWORD = 2;

    private Combo 		    m_participantName;
    private Combo           m_server;
    private Combo 		    m_database;
    private Text            m_user;
    private Text            m_password;
    private Button 		    m_chooseConnection;
    private Button		    m_storePWButton;
    private Combo           m_unitType;
    private int             m_dialogType;           // NEW_MASTER, NEW_CLIENT_FROM_MASTER or ASK_PARTICIPANT_PASSWORD

    /**
     * Connection used for every DesignSQLLayer call and for the commit or rollback that ends
     * applyParticpantUnit.
     */
    private ConDataBase 		    m_con;
    private Participant	 		    m_participant;
    /**
     * Maps a server name to a table of database name to LogonHistoryData. The combo listeners read
     * it and okPressed adds to it.
     */
    private Hashtable<String, Hashtable> 	    m_serverHistory;
    /**
     * Unit names keyed by themselves. Only the values are used, to fill the participant-name
     * combo.
     */
    private Hashtable<String, String> 	    m_unitNameHistory;
    /**
     * When true, a participant that had no name yet is inserted into the design tables on OK. When
     * false, it is only changed in memory.
     */
    private boolean			   	    m_persistNewParticipant;
    /**
     * Passed to the connection chooser so it can offer sessions for this resource.
     */
    private IResource			    m_sourceResource;


    /**
     * Only stores its arguments. No widget exists until createDialogArea runs.
     */
    public ParticipantDialog (Shell parentShell, ConDataBase con, Hashtable<String, Hashtable> serverHistory, Hashtable<String, String> unitNameHistory, IResource resource, Participant particpant, int dialogType, boolean persistNewParticipant)
    {
        super(parentShell);
        m_con = con;
        m_serverHistory = serverHistory;
        m_unitNameHistory = unitNameHistory;
        m_participant = particpant;
        m_dialogType = dialogType;
        m_persistNewParticipant = persistNewParticipant;
        m_sourceResource = resource;
    }

    /**
     * The title depends only on whether the participant is the master, not on the dialog type.
     */
    public void configureShell(Shell shell)
    {
        super.configureShell(shell);
        if (m_participant.isMaster())
        {
            shell.setText(PluginResources.getString("ParticipantDialog.MasterUnit"));
        }
        else
        {
            shell.setText(PluginResources.getString("ParticipantDialog.ClientUnit"));
        }
    }

    /**
     * @see Dialog#createButtonBar(Composite)
     */
    protected Control createButtonBar(Composite parent)
    {
        // create normal Ok and Cancel buttons by default
        return super.createButtonBar(parent);
    }

    /**
     * The machine group holds the name, server and database rows. The account group holds the
     * user, password, chooser button, save check box and unit type. In NEW_MASTER mode the account
     * group is never built, so m_server, m_database, m_user, m_password and m_storePWButton stay
     * null, and okPressed and applyParticpantUnit check the dialog type before touching them.
     */
    protected Control createDialogArea(Composite parent)
    {
        Composite page = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.verticalSpacing = 10;
        gridLayout.horizontalSpacing = 10;
        page.setLayout(gridLayout);

        Group machineGroup = new Group(page, SWT.NONE);
        machineGroup.setText("");
        gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        gridLayout.verticalSpacing = 10;
        gridLayout.horizontalSpacing = 10;
        machineGroup.setLayout(gridLayout);
        machineGroup.setLayoutData(
                new GridData(GridData.FILL_BOTH));

        Label participantLabel = new Label(machineGroup, SWT.NONE);
        participantLabel.setText(PluginResources.getString("Participant.ParticipantName"));
        GridData gridData = new GridData();
        gridData.widthHint = LABEL_WIDTH;
        participantLabel.setLayoutData(gridData);

        m_participantName = new Combo(machineGroup, SWT.BORDER);
        m_participantName.setText(m_participant.getParticipantName());
        // Editable only while the participant is not installed and the dialog is not just asking
        // for a password. Most fields below follow the same rule.
        m_participantName.setEnabled(!m_participant.isInstalled() && m_dialogType != ASK_PARTICIPANT_PASSWORD);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.widthHint = LABEL_WIDTH;
        m_participantName.setLayoutData(gridData);

        // Adds each stored unit name as a suggestion. Hashtable enumeration order is not defined,
        // so the list is not sorted.
        Enumeration enumHistory = m_unitNameHistory.elements();
        while (enumHistory.hasMoreElements())
        {
            String data = (String)enumHistory.nextElement();
            m_participantName.add(data);

        }
        Group accountGroup = null;
        if( m_dialogType != NEW_MASTER )
        {
            accountGroup = new Group( page, SWT.NONE );
            accountGroup.setText( "" );
            gridLayout = new GridLayout();
            gridLayout.numColumns = 2;
            gridLayout.verticalSpacing = 10;
            gridLayout.horizontalSpacing = 10;
            accountGroup.setLayout( gridLayout );
            accountGroup.setLayoutData( new GridData( GridData.FILL_BOTH ));

            // The server and database rows go into the machine group, beside the name row,
            // although they are built inside the non-master branch.
            Label serverLabel = new Label( machineGroup, SWT.NONE );
            serverLabel.setText( PluginResources.getString("Participant.Server" ));
            gridData = new GridData();
            gridData.widthHint = LABEL_WIDTH;
            serverLabel.setLayoutData( gridData );

            m_server = new Combo( machineGroup, SWT.DROP_DOWN | SWT.BORDER );
            m_server.setEnabled( !m_participant.isInstalled() && m_dialogType != ASK_PARTICIPANT_PASSWORD );
            if (m_participant.getHost() != null && m_participant.getHost().length() >0)
            {
                m_server.setText( m_participant.getHost() );
            }
            gridData = new GridData( GridData.FILL_HORIZONTAL );
            gridData.widthHint = LABEL_WIDTH;
            m_server.setLayoutData( gridData );
            // Picking a known server rebuilds the database list from that server's history and
            // selects the first entry. It then copies that entry's user and password into the
            // account fields, so picking a server fills the whole login.
            m_server.addSelectionListener( new SelectionAdapter()
                {
                    public void widgetSelected( SelectionEvent e )
                    {
                        if( m_server.getItemCount() > 0 )
                        {
                            // The item is read through the selection index because the combo text
                            // may not yet reflect the selection.
                            String key = m_server.getItem( m_server.getSelectionIndex() );
                            Hashtable databases = m_serverHistory.get( key );
                            if( databases != null )
                            {
                                m_database.removeAll();
                                Enumeration enumDataBases = databases.elements();
                                while( enumDataBases.hasMoreElements() )
                                {
                                    LogonHistoryData data = (LogonHistoryData)enumDataBases.nextElement();
                                    m_database.add( data.database() );
                                }
                                // Which database lands at index 0 depends on Hashtable enumeration
                                // order, not on which login was used last.
                                m_database.select( 0 );
                                LogonHistoryData data =
                                    (LogonHistoryData)databases.get(
                                    m_database.getItem(
                                    m_database.getSelectionIndex() ) );
                                m_user.setText( data.user() );
                                m_password.setText( data.password() );
                            }
                        }
                    }
                } );

            // Server names come from the history keys, so only servers saved by an earlier
            // successful OK appear here.
            Enumeration enumServers = m_serverHistory.keys();
            while( enumServers.hasMoreElements() )
            {
                String data = (String)enumServers.nextElement();
                m_server.add( data );
            }

            Label databaseLabel = new Label( machineGroup, SWT.NONE );
            databaseLabel.setText( PluginResources.getString("Participant.Database" ));

            m_database = new Combo( machineGroup, SWT.BORDER );
            m_database.setText( m_participant.getDataBase());
            m_database.setEnabled( !m_participant.isInstalled() && m_dialogType != ASK_PARTICIPANT_PASSWORD );
            gridData = new GridData( GridData.FILL_HORIZONTAL );
            m_database.setLayoutData( gridData );
            // Picking a database looks it up under the server currently typed in the server combo.
            // When that server has no history entry, the user and password fields are left
            // unchanged.
            m_database.addSelectionListener( new SelectionAdapter()
                {
                    public void widgetSelected( SelectionEvent e )
                    {
                        if(m_database.getItemCount() > 0)
                        {
                            String key = m_server.getText();
                            Hashtable databases = m_serverHistory.get( key );
                            if( databases != null )
                            {
                                LogonHistoryData data = (LogonHistoryData)databases.get(
                                    m_database.getItem(
                                        m_database.getSelectionIndex() ) );
                                m_user.setText( data.user() );
                                m_password.setText( data.password() );
                            }
                        }
                    }
                } );

            Label userLabel = new Label( accountGroup, SWT.NONE );
            userLabel.setText( PluginResources.getString("Participant.User" ));
            gridData = new GridData();
            gridData.widthHint = LABEL_WIDTH;
            userLabel.setLayoutData( gridData );

            m_user = new Text( accountGroup, SWT.BORDER );
            m_user.setText( m_participant.getUser() );
            // An empty stored user is replaced by the resource default, so the user check in
            // okPressed passes unless the field is cleared.
            if (m_user.getText() == null || m_user.getText().length() <1)
                m_user.setText(PluginResources.getString("DefaultUser"));
            m_user.setEnabled( !m_participant.isInstalled() && m_dialogType != ASK_PARTICIPANT_PASSWORD );
            gridData = new GridData( GridData.FILL_HORIZONTAL );
            gridData.widthHint = LABEL_WIDTH;
            m_user.setLayoutData( gridData );

            // input is upper-cased unless the value starts with a double quote
            m_user.addVerifyListener(new VerifyListener(){
                // The check looks at the text before this edit. Typing abc into an empty field
                // gives ABC, typing "abc into an empty field keeps its case, and any later
                // insertion into a field that starts with a quote is left alone. Deletions carry
                // empty text and are not changed.
                public void verifyText(VerifyEvent e)
                {
                    if (((m_user.getText() != null && m_user.getText().length() > 0) && (m_user.getText().charAt(0) != '"'))
                          || (((m_user.getText() == null) || (m_user.getText().length() < 1)) && (e.text.length() > 0) &&  e.text.charAt(0) != '"'))
                        e.text = e.text.toUpperCase();
                }
            });

            Label passwordLabel = new Label( accountGroup, SWT.NONE );
            passwordLabel.setText( PluginResources.getString("Participant.Password" ));
            m_password = new Text( accountGroup, SWT.BORDER );
            m_password.setText( m_participant.getPassWord() );
            // Unlike the other fields, this one is enabled in ASK_PARTICIPANT_PASSWORD mode even
            // for an installed participant, because that mode exists to enter the password.
            m_password.setEnabled( !m_participant.isInstalled() || m_dialogType == ASK_PARTICIPANT_PASSWORD );
            gridData = new GridData( GridData.FILL_HORIZONTAL );
            gridData.widthHint = LABEL_WIDTH;
            m_password.setLayoutData( gridData );
            m_password.setEchoChar( '*' );
            // Upper-cases the password by the same quote rule as the user field.
            m_password.addVerifyListener(new VerifyListener(){
                public void verifyText(VerifyEvent e)
                {
                    if (((m_password.getText() != null && m_password.getText().length() > 0) && (m_password.getText().charAt(0) != '"'))
                            || (((m_password.getText() == null) || (m_password.getText().length() < 1)) && (e.text.length() > 0) &&  e.text.charAt(0) != '"'))
                        e.text = e.text.toUpperCase();
                }
            });
            // The chooser button and the save-password check box exist only when a full login can
            // be edited. applyParticpantUnit reads the check box only outside
            // ASK_PARTICIPANT_PASSWORD mode.
            if(m_dialogType != ASK_PARTICIPANT_PASSWORD)
            {
                m_chooseConnection = new Button(accountGroup, SWT.NONE);
                gridData = new GridData(GridData.FILL_HORIZONTAL);
                gridData.widthHint = LABEL_WIDTH;
                m_chooseConnection.setText ("Choose Login");
                m_chooseConnection.setLayoutData(gridData);
                m_chooseConnection.addSelectionListener(new SelectionAdapter()
                {
                    public void widgetSelected(SelectionEvent e)
                    {
                        chooseConnection();
                    }
                });

                m_storePWButton = new Button( accountGroup, SWT.CHECK );
                m_storePWButton.setText( PluginResources.getString("ParticipantDialog.Save_Password") );
                m_storePWButton.setEnabled(!m_participant.isInstalled());
                gridData = new GridData(GridData.FILL_HORIZONTAL);
                gridData.widthHint = LABEL_WIDTH;
                m_storePWButton.setLayoutData( gridData );
                // Starts checked when the participant already carries a stored password.
                m_storePWButton.setSelection( m_participant.getPassWord().length() > 0 );
            }
        }

        // In NEW_MASTER mode there is no account group, so the unit-type row falls back to the
        // machine group.
        Group tmp = accountGroup;
        if ( m_dialogType == NEW_MASTER)
            tmp = machineGroup;
        Label plainUnit = new Label(tmp, SWT.NONE);
        plainUnit.setText(PluginResources.getString("ParticipantDialog.Unit_Type"));

        // Read-only, so its text can only be one of the added items. applyParticpantUnit turns
        // that text back into a type number.
        m_unitType = new Combo(tmp, SWT.DROP_DOWN | SWT.READ_ONLY);
        m_unitType.setText("");
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.widthHint = LABEL_WIDTH;
        m_unitType.setLayoutData(gridData);
        // participant types: 0 = out, 1 = in, 2 = in/out
        if(m_dialogType == NEW_CLIENT_FROM_MASTER)
        {
            // The choices follow the participant's current type. Type 1 offers only In and type 0
            // offers only Out. Type 2 offers In and In/Out and preselects In/Out at index 1.
            if(m_participant.getParticipantType() == 1)
                m_unitType.add(PluginResources.getString("Unit.In"),0 );
            if(m_participant.getParticipantType() == 0)
                m_unitType.add(PluginResources.getString("Unit.Out"),0 );
            if(m_participant.getParticipantType() == 2)
            {
                m_unitType.add(PluginResources.getString("Unit.In"),0 );
                m_unitType.add(PluginResources.getString("Unit.In/Out"),1 );
            }

            if((m_participant.getParticipantType() == 1) ||
               (m_participant.getParticipantType() == 0))
                m_unitType.select(0);
            else
                m_unitType.select(1);

        }
        else if (m_dialogType == ASK_PARTICIPANT_PASSWORD)
        {
            // Shows just the participant's current type as the single, preselected entry, because
            // this mode does not allow the type to change.
            if(m_participant.getParticipantType() == 1)
                m_unitType.add(PluginResources.getString("Unit.In"),0 );
            if(m_participant.getParticipantType() == 0)
                m_unitType.add(PluginResources.getString("Unit.Out"),0 );
            if(m_participant.getParticipantType() == 2)
            {
                m_unitType.add(PluginResources.getString("Unit.In/Out"),0 );
            }
            m_unitType.select(0);
        }
        else if(m_dialogType == NEW_MASTER)
        {
            // A master can be Out or In/Out. Type 2 preselects In/Out, and any other type
            // preselects Out.
            m_unitType.add(PluginResources.getString("Unit.Out"),0);
            m_unitType.add(PluginResources.getString("Unit.In/Out"),1);
            if (m_participant.getParticipantType() == 2)
                m_unitType.select(1);
            else
                m_unitType.select(0);
        }

        m_unitType.setEnabled(!m_participant.isInstalled() && m_dialogType != ASK_PARTICIPANT_PASSWORD);
        m_participantName.setFocus();
        return page;
    }

    /**
     * Checks the input first and returns early, keeping the dialog open, on any failure. Only
     * after applyParticpantUnit succeeds are the histories updated and the dialog closed.
     */
    protected void okPressed()
    {
        String temp = m_participantName.getText();

        // Rejects an empty name and the name allunits in any letter case.
        if( temp.length() < 1 ||
            temp.equalsIgnoreCase( "allunits" ))
        {
            MessageDialog.openError(
                getShell(),
                PluginResources.getString("Error"),
                PluginResources.getString("ParticipantDialog.Enter_Valid_Unit_Name"));
            m_participantName.setFocus();
            return;
        }
        else
        {
            // Every character must be legal inside a Java identifier. For example, unit_1 passes,
            // while my-unit fails at '-' and the error names that character.
            for( int i = 0; i < temp.length(); i++ )
            {
                if( !Character.isJavaIdentifierPart( temp.charAt( i )))
                {
                    MessageDialog.openError(
                        getShell(),
                        PluginResources.getString("Error"),
                        PluginResources.getString("ParticipantDialog.Character") + " '" + temp.charAt( i ) + "' " + PluginResources.getString("ParticipantDialog.Not_Allowed_In_Unit_Name") + temp );
                    m_participantName.setFocus();
                    return;
                }
            }
        }
        // Outside NEW_MASTER the user field exists and must not be empty. The password may be
        // empty.
        if( m_dialogType != NEW_MASTER )
        {
            temp = m_user.getText();
            if( temp.length() < 1 )
            {
                MessageDialog.openError(
                    getShell(),
                    PluginResources.getString("Error"),
                    PluginResources.getString("ParticipantDialog.Enter_Valid_User_Name"));
                m_user.setFocus();
                return;
            }
        }

        // Taken before applyParticpantUnit, which overwrites these fields in the participant
        // before it touches the database.
        String oldName = m_participant.getParticipantName();
        String oldHost = m_participant.getHost();
        String oldDataBase = m_participant.getDataBase();
        if(! applyParticpantUnit())
        {
            // A failed apply keeps the dialog open and restores the name, host and database, so
            // the next OK takes the same path as this one.
            m_participant.setParticipantName(oldName);
            m_participant.setHost(oldHost);
            m_participant.setDataBase(oldDataBase);
            return;
        }

        // Records the login under server then database, replacing any earlier entry for the same
        // pair. The password stored here is the typed text, independent of the save-password check
        // box.
        if( m_dialogType != NEW_MASTER )
        {
            LogonHistoryData data = new LogonHistoryData(
                m_server.getText(),
                m_database.getText(),
                m_user.getText(),
                m_password.getText());

            Hashtable databases = (Hashtable<String,LogonHistoryData>) m_serverHistory.get( data.server());
            if( databases == null )
            {
                databases = new Hashtable<String,LogonHistoryData>();
                m_serverHistory.put( data.server(), databases );
            }
            databases.put( data.database(), data );
            // Stores the entered unit name so the name combo offers it next time.
            m_unitNameHistory.put(m_participantName.getText(), m_participantName.getText());
        }
        super.okPressed();
    }

    /**
     *	Apply changes in Participant unit
     */
    private boolean applyParticpantUnit()
    {
        // Writes to the database only for a participant that is not installed and outside
        // ASK_PARTICIPANT_PASSWORD mode. Otherwise only the password is copied into the
        // participant.
        if ( !m_participant.isInstalled() && m_dialogType!=  ASK_PARTICIPANT_PASSWORD )
        {
            try
            {

                // A participant with a name already exists in the design tables. Its config row is
                // loaded with the old host and database before they are overwritten below, so the
                // later delete removes the old row.
                ParticipantConfig config = null;
                if (m_participant.getParticipantName().length() > 0 )
                    config = DesignSQLLayer.selectParticipantConfig( m_con,
                                m_participant.getHost(),
                                m_participant.getDataBase());

                // Matches the localized combo text. Out maps to 0, In maps to 1, and any other
                // text, In/Out included, maps to 2.
                if (m_unitType.getText().equals(PluginResources.getString("Unit.Out")))
                    m_participant.setParticipantType(0);
                else if (m_unitType.getText().equals(PluginResources.getString("Unit.In")))
                    m_participant.setParticipantType(1);
                else
                    m_participant.setParticipantType(2);

                if( m_dialogType != NEW_MASTER )
                {
                    m_participant.setHost( m_server.getText() );
                    m_participant.setDataBase( m_database.getText() );
                    m_participant.setUser( m_user.getText() );
                    // The password is kept in the participant only when the save check box is
                    // ticked. Otherwise it is cleared to an empty string.
                    if( m_storePWButton.getSelection() )
                        m_participant.setPassWord( m_password.getText() );
                    else
                        m_participant.setPassWord( "" );
                }
                // A host that CorePlugin treats as the local machine is stored as localhost.
                if (CorePlugin.isLocalHost(m_participant.getHost()))
                {
                    m_participant.setHost("localhost");
                }
                {
                    // An empty stored name marks a new participant. It is inserted, when
                    // persisting is on, as a client exactly when it is not the master.
                    if (m_participant.getParticipantName().length() < 1 )
                    {
                        m_participant.setParticipantName(m_participantName.getText());
                        if (m_persistNewParticipant) 
                        {
                            DesignSQLLayer.insertParticipant(
                                m_con,
                                m_participant,
                                !m_participant.isMaster(),
                                SyncManUIPlugin.getMessageVersion());
                        }   
                    }
                    else
                    {
                        // Renames and alters the existing participant, then moves its config by
                        // deleting the row under the old host and database and inserting it again
                        // under the new ones.
                        m_participant.setParticipantName(m_participantName.getText());
                        DesignSQLLayer.alterParticipant( m_con,m_participant );
                        DesignSQLLayer.deleteParticipantConfig(m_con, config.getHost(), config.getDataBase());
                        config.setHost(m_participant.getHost());
                        config.setDataBase(m_participant.getDataBase());
                        DesignSQLLayer.insertParticipantConfigWithCheck(m_con, config);
                    }
                }
                // All statements above commit together, and any exception jumps to the rollback
                // below.
                m_con.getConnection().commit();                

            }
            catch( Exception ex )
            {
                try
                {
                    // A SQLException is reported right away, with a dedicated message for the
                    // name-in-use code. Any other exception is reported after the rollback
                    // attempt.
                    if (ex instanceof SQLException)
                    {
                        if( (((SQLException)ex).getErrorCode() == 250) ) // error Participant Name is in used alredy
                        {
                            MessageDialog.openError(
                                getShell(),
                                PluginResources.getString("Error"),
                                PluginResources.getString("Unit_Name_In_Use"));
                        }
                        else
                        {
                            MessageDialog.openError(
                                getShell(),
                                PluginResources.getString("Error"),
                                ex.toString());
                        }
                    }
                    // The rollback runs for every kind of exception. If the rollback itself fails,
                    // that error is shown too.
                    m_con.getConnection().rollback();
                }
                catch ( SQLException ex2 )
                {
                    MessageDialog.openError(
                        getShell(),
                        PluginResources.getString("Error"),
                        ex2.toString());
                }
                if (!(ex instanceof SQLException))
                {
                    MessageDialog.openError(
                        getShell(),
                        PluginResources.getString("Error"),
                        ex.toString());
                }

                // False makes okPressed restore the old name, host and database and keep the
                // dialog open.
                return false;
            }
        }
        else
        {
            // Installed participants and the password prompt change only the password, with no
            // database access.
            m_participant.setPassWord( m_password.getText() );
        }
        return true;
    }

    /**
     * Fills the connection fields from a session the user picks. It is reachable only where
     * m_server, m_database, m_user and m_password exist.
     */
    public void chooseConnection()
    {
        try
        {

            UM_DatabaseSession databaseSession = null;
                databaseSession = UM_UIPlugin.selectConnection(m_sourceResource);

            // A null session means nothing was chosen, and the fields keep their values.
            if (databaseSession == null)
            {
                return;
            }
            // A local node name is shown as localhost, the same way applyParticpantUnit stores it.
            String host = databaseSession.getDatabase().getNodeName();
            if (CorePlugin.isLocalHost(host))
            {
                host = "localhost";
            }
            m_server.setText(host);
            m_database.setText(databaseSession.getDatabase().getName());
            m_user.setText(databaseSession.getConnectionKey().getUserName());
            m_password.setText(databaseSession.getConnectionKey().getUserPassword());
        }
        catch (Exception ex)
        {
            // Failures are logged to the console and the plugin logger only, with no dialog, and
            // the fields keep whatever was set before the error.
            CorePlugin.logConsoleError(PluginResources.getString("ErrorText_Session"));
            SyncManUIPlugin.getLogger().error(PluginResources.getString("ErrorText_Session"), ex);
        }

    }
}
