/*
 * Shows and edits the JDBC driver class and SSL flag stored in a sync participant's configuration.
 * setElement must run before createContents, because the page reads the participant's config to
 * preselect a driver and to set the SSL checkbox. Choosing a MinDB driver in the combo clears and
 * disables SSL. On OK, performOk rejects an empty driver. applyParticpantConfig then copies both
 * values into the config, writes it through DesignSQLLayer and commits, rolling back and showing
 * the error if anything throws.
 */
package com.sap.sdb.tools.ui.syncman.properties;

import com.sap.sdb.syncMan.design.DesignSQLLayer;
import com.sap.sdb.syncMan.tool.ConDataBase;
import com.sap.sdb.tools.ui.syncman.PluginResources;
import com.sap.sdb.tools.ui.syncman.SyncManUIPlugin;
import com.sap.sdb.tools.ui.syncman.internal.SyncParticipant;

import java.sql.SQLException;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 *
 * The class displays a sync participant properties page
 *
 */
public class SyncParticipantPropertiesPage extends PropertyPage implements IWorkbenchPropertyPage {


    /**
     * The combo is editable, so its text may be a driver class that is none of the four listed
     * entries; performOk saves whatever text it holds.
     */
    private Combo m_JDBCDriverText;
    private Button m_UseSSLButton;
    /**
     * Set by setElement; every other method dereferences it, so it must be non-null before the
     * page builds its controls.
     */
    private SyncParticipant m_syncParticipant;
 
  
    /**
     * 
     * Creates the contents for the properties page
     */
	protected Control createContents(Composite parent) {
		
		final Composite page = new Composite(parent,SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.verticalSpacing = 5;
		gridLayout.horizontalSpacing = 5;
		
		page.setLayout(gridLayout);
		
		final Group configGroup = new Group(page,SWT.NONE);
	
		configGroup.setText(PluginResources.getString("Participant.PropPage.Configuration"));
		gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.verticalSpacing = 5;
		gridLayout.horizontalSpacing = 5;
		configGroup.setLayout(gridLayout);
		
		m_UseSSLButton = new Button(configGroup,SWT.CHECK);
		m_UseSSLButton.setText(PluginResources.getString("SyncParticipantPropertiesPage.SSL_Connection"));
		// The initial SSL state comes from the stored config; the driver branch further down may
		// force it to false.
		m_UseSSLButton.setSelection(m_syncParticipant.getData().getConfig().getUseSSL());
		
		Label lblJDBCDriverText = new Label(configGroup, SWT.NONE);
		lblJDBCDriverText.setText(PluginResources.getString("Participant.PropPage.JDBC_Driver"));
	
		m_JDBCDriverText = new Combo(configGroup,SWT.BORDER);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.widthHint = 300;
		m_JDBCDriverText.add("com.sap.dbtech.jdbc.DriverSapDB");
		m_JDBCDriverText.add("com.sap.sdb.minDB.DriverMinDB");
		m_JDBCDriverText.add("com.sap.sdb.minDB.DriverEmbeddedMinDB");
		m_JDBCDriverText.add("com.mysql.jdbc.Driver");
		m_JDBCDriverText.addSelectionListener(new SelectionListener() {
			
			public void widgetSelected(SelectionEvent e) {
				
				// Indexes 1 and 2 are the MinDB drivers, given the add order above. Selecting either
				// clears and disables SSL, and any other choice re-enables the checkbox. Reordering the add
				// calls changes which drivers this test matches.
				if (m_JDBCDriverText.getSelectionIndex() == 1 || m_JDBCDriverText.getSelectionIndex() == 2)
				{
					m_UseSSLButton.setSelection(false);
					m_UseSSLButton.setEnabled(false);
				}
				else
				{
					m_UseSSLButton.setEnabled(true);
				}
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		
		});
		m_JDBCDriverText.setLayoutData(gridData);
		// Maps the stored driver class, ignoring case, to its combo index, and forces SSL off for
		// the MinDB drivers as the selection listener does. An unrecognized driver shows the first
		// entry, so pressing OK unchanged saves that entry.
		if ((m_syncParticipant.getData().getConfig().getJDBCDriver().equalsIgnoreCase("com.sap.dbtech.jdbc.DriverSapDB")))
		{
			m_JDBCDriverText.select(0);
		}
		else if ((m_syncParticipant.getData().getConfig().getJDBCDriver().equalsIgnoreCase("com.sap.sdb.minDB.DriverMinDB")))
		{
			m_UseSSLButton.setSelection(false);
			m_UseSSLButton.setEnabled(false);
			m_JDBCDriverText.select(1);
		}
		else if ((m_syncParticipant.getData().getConfig().getJDBCDriver().equalsIgnoreCase("com.sap.sdb.minDB.DriverEmbeddedMinDB")))
		{
			m_UseSSLButton.setSelection(false);
			m_UseSSLButton.setEnabled(false);
			m_JDBCDriverText.select(2);
		}
		else if ((m_syncParticipant.getData().getConfig().getJDBCDriver().equalsIgnoreCase("com.mysql.jdbc.Driver")))
		{
			m_JDBCDriverText.select(3);
		}
		else
		{
			m_JDBCDriverText.select(0);
		}
			
		return page;
	}
	
	/**
	 * Press the ok button
	 */
	@Override
	public boolean performOk() {
		
		
		// Only emptiness is checked, so any non-empty typed class name is accepted; returning
		// false keeps the page open.
		if(m_JDBCDriverText.getText().length()<1)
		{
			MessageDialog.openError(getShell(),
					PluginResources.getString("Error"),
					PluginResources.getString("Enter.Valid_Data"));
			
			m_JDBCDriverText.setFocus();
			return false;
		}
		
		// The database write runs before super.performOk, so a failed write leaves the page open
		// with the user's input intact.
		if(!applyParticpantConfig())
			return false;
		
		return super.performOk();
	}
	
	/**
	 * The selected element is cast to SyncParticipant, so an element of any other type fails here.
	 */
	public void setElement(IAdaptable element) {
		m_syncParticipant = (SyncParticipant)element;

	}
	/**
	 * Resets the controls to the first driver with SSL off and enabled; nothing is written until
	 * OK.
	 */
	protected void performDefaults() {
		m_JDBCDriverText.select(0);
		m_UseSSLButton.setSelection(false);
		m_UseSSLButton.setEnabled(true);
	}
	
	private boolean applyParticpantConfig()
	{
		ConDataBase dbCon = null;
		try{
			dbCon = SyncManUIPlugin.getConDataBase(
				m_syncParticipant.getDatabase());
			
			m_syncParticipant.getData().getConfig().setJDBCDriver(m_JDBCDriverText.getText());
			m_syncParticipant.getData().getConfig().setUseSSL(m_UseSSLButton.getSelection());
			DesignSQLLayer.alterParticipantConfig(dbCon, m_syncParticipant.getData().getConfig());
			// The commit comes last, so the alter becomes permanent only after it succeeded.
			dbCon.getConnection().commit();
			return true;
		}
		catch (Exception ex)
		{
			try {
				// The exception may come from getConDataBase itself, so dbCon can still be null
				// here. A failing rollback shows its own dialog before the dialog for the main
				// error.
				if(dbCon != null && dbCon.getConnection() != null)
					dbCon.getConnection().rollback();
			} catch (SQLException ex2) {
				MessageDialog.openError(getShell(),
					PluginResources.getString("Error"),
					ex2.toString());
			}
			MessageDialog.openError(getShell(),
				PluginResources.getString("Error"),
				ex.toString());
			
			return false;
		}
	}
}
