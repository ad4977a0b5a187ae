/*
 * Builds a property page for a MinDB database resource that shows its name read-only, lets the
 * user edit its port, and shows read-only embedded and DQE check boxes. createContents reads every
 * value from the UM_DatabaseMinDB behind the selected element and keeps the loaded port in
 * m_OldPort. performOk compares the port field with that stored value and calls updatePort only
 * when they differ. A failure while reading any value is logged, shown in an error dialog, and the
 * page gets no contents.
 */
package com.sap.sdb.tools.ui.usermanagement.properties;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.Log;
import com.sap.sdb.tools.resources.usermanagement.impl.DatabaseMinDB;
import com.sap.sdb.tools.ui.usermanagement.UM_UIPlugin;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMinDB;
import com.sap.sdb.tools.usermanagement.UM_Exception;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

public class DatabaseMinDBProperties extends PropertyPage implements IWorkbenchPropertyPage {
 
    private Text           m_Port      = null;
    private Text           m_Database  = null;
    private Button         m_IsEmbedded= null;
    private Button         m_IsDQE     = null;
    /**
     * Backing database object, set in createContents and used again by performOk to write the
     * port.
     */
    private UM_DatabaseMinDB    m_UMDatabase= null;
    /**
     * Port text as loaded. It starts empty, so if reading the port fails, the still-empty field
     * matches it and performOk writes nothing.
     */
    private String         m_OldPort    = "";
        
    
    /**
     * @see org.eclipse.jface.preference.PreferencePage#createContents(Composite)
     */
    @Override
    protected Control createContents(Composite parent) {
        Log.getLogger().trace();
        
        // Hides Restore Defaults and Apply, so changes are written only through performOk when OK
        // is pressed.
        noDefaultAndApplyButton();
        
        IResource resource = (IResource)getElement();
        
        // Any other element type gets no page contents.
        if (!(resource instanceof DatabaseMinDB)) {
            return null;
        }

        m_UMDatabase = ((DatabaseMinDB)resource).getDatabaseMinDB();
        
        Composite composite = new Composite(parent, SWT.NONE);
        
        // The default GridLayout has one column, so each label sits on its own row above its
        // control.
        GridLayout layout = new GridLayout();
        composite.setLayout(layout);
        
        GridData gridData = null;
        
        // database name
        Label lblDatabase = new Label(composite, SWT.NONE);
        lblDatabase.setText("Database:");
        m_Database = new Text(composite, SWT.BORDER);
        // Width hint of 440 + 16 = 456 pixels, with the height left to the default.
        gridData   = new GridData(440+16, SWT.DEFAULT);
        m_Database.setLayoutData(gridData);
        
        m_Database.setText(m_UMDatabase.getName());
        // The name is displayed but never written back.
        m_Database.setEditable(false);
        
        // port
        Label lblPort = new Label(composite, SWT.NONE);
        lblPort.setText("Port:");
        
        gridData = new GridData(36+16, SWT.DEFAULT);
        m_Port = new Text(composite, SWT.BORDER);
        // At most four characters, so the largest port this field accepts is 9999.
        m_Port.setTextLimit(4);
        m_Port.setEditable(true);
        m_Port.setLayoutData(gridData);
        
        try {
            m_Port.setText(m_UMDatabase.getPort());
            // Read back from the widget after setText, so the comparison in performOk sees exactly
            // the text the field holds.
            m_OldPort = m_Port.getText();
        }
        catch(UM_Exception ex) {
            Log.getLogger().error("Get port failed", ex);
            UM_UIPlugin.showException("Get port failed");
            
            return null;
        }
        
        // Runs on every edit. A parseable number marks the page valid, and a non-number opens an
        // error dialog and marks it invalid. An empty field leaves validity as it was. Example:
        // typing "72x" gives the dialog and invalid, and deleting the "x" gives "72" and valid
        // again.
        m_Port.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                try {
                    if (m_Port.getText().length() > 0) {
                        Integer.parseInt(m_Port.getText());
                        setValid(true);
                    }
                }
                catch(NumberFormatException ex) {
                    MessageDialog.openError(null, "Problem Occurred", "Invalid port. Please use a numeric value.");
                    setValid(false);
                }
            }});
        
        // is embedded
        m_IsEmbedded = new Button(composite, SWT.CHECK);
        gridData     = new GridData(440+38, SWT.DEFAULT);
        m_IsEmbedded.setLayoutData(gridData);
        
        m_IsEmbedded.setText("Embedded");
        // Disabled, so the embedded flag is for display only.
        m_IsEmbedded.setEnabled(false);
        
        try {
            
            if (m_UMDatabase.isEmbedded()) {
                m_IsEmbedded.setSelection(true);
            }
            else {
                m_IsEmbedded.setSelection(false);
            }
        }
        catch(UM_Exception ex) {
            Log.getLogger().error("Can not determine whether MinDB is an embedded one", ex);
            UM_UIPlugin.showException("Can not determine whether MinDB is an embedded one");
            
            return null;
        }
        
        
        // is DQE
        m_IsDQE = new Button(composite, SWT.CHECK);
        // Unlike the embedded box, this one also gets a fixed height hint of 20 pixels.
        gridData= new GridData(440+38, 20);
        m_IsDQE.setLayoutData(gridData);
        
        m_IsDQE.setText("Use as DQE");
        m_IsDQE.setEnabled(false);
        
        try {
            
            if (m_UMDatabase.isDQE()) {
                m_IsDQE.setSelection(true);
            }
            else {
                m_IsDQE.setSelection(false);
            }
        }
        catch(UM_Exception ex) {
            Log.getLogger().error("Can not determine whether MinDB can be uses as DQE", ex);
            UM_UIPlugin.showException("Can not determine whether MinDB can be uses as DQE");
            
            return null;
        }
        
        return composite;
    }
    
    /**
     * Performs the ok button action.
     */
    @Override
    public boolean performOk() {
        Log.getLogger().trace();
        
        // Writes only on a real change. If "7200" was loaded and left as is, updatePort is not
        // called.
        if (!m_OldPort.equals(m_Port.getText())) {
            try {
                m_UMDatabase.updatePort(m_Port.getText());
            }
            catch(UM_Exception ex) {
                Log.getLogger().error("Update of port failed", ex);
                // After a failed update the error is shown, but the method still returns the
                // result of super.performOk().
                UM_UIPlugin.showException("Update of port failed");
            }
        }
        
        return super.performOk();
    }
}
