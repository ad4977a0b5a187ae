/*
 * Builds a property page for editing a connection key's alias, user name and password.
 * createContents passes the key and a modify listener to an EditLoginComposite, and every edit
 * rechecks whether the composite is complete. performOk compares the composite's values with those
 * stored in the key and writes back only what changed. A new alias renames both the key and its
 * resource node. New credentials are stored, and the node is deleted so the parent database
 * resource can be refreshed.
 */
package com.sap.sdb.tools.ui.usermanagement.properties;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.Log;
import com.sap.sdb.tools.resources.usermanagement.impl.ConnectionKey;
import com.sap.sdb.tools.resources.usermanagement.impl.DatabaseMaxDB;
import com.sap.sdb.tools.ui.usermanagement.UM_UIPlugin;
import com.sap.sdb.tools.ui.usermanagement.composites.EditLoginComposite;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_Exception;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

public class EditConnectionKey extends PropertyPage implements IWorkbenchPropertyPage {
	/**
	 * Composite that allows editing of properties of a connection
	 */
    private EditLoginComposite	m_EditConnectionKeyComposite	= null;
    /**
     * Key being edited; it stays null if the element was not a ConnectionKey.
     */
    private UM_ConnectionKey	m_ConnectionKey			= null;
    /**
     * Resource tree node wrapping the key; performOk renames or deletes it.
     */
    private ConnectionKey		m_ResConnectionKey		= null;

	public EditConnectionKey() {
		super();
	}

	/**
	 *  @see org.eclipse.jface.preference.IPreferencePage#createContents(Composite)
	 */
	@Override
	protected Control createContents(final Composite parent) {
	    Log.getLogger().trace();
	    
	    noDefaultAndApplyButton();
	    
		final IResource resource = (IResource)getElement();
		
		if (resource instanceof ConnectionKey) {
			m_ResConnectionKey = (ConnectionKey)resource;
			m_ConnectionKey = m_ResConnectionKey.getConnectionKey();
			ModifyListener modifyListener = new ModifyListener() {
				public void modifyText(final ModifyEvent e) {
					checkComplete();
				}
			};
			m_EditConnectionKeyComposite = new EditLoginComposite(parent, m_ConnectionKey, modifyListener);
			return m_EditConnectionKeyComposite;
		}
		return null;
	}
	
	/*
	 * @see IPreferencePage#performOk()
	 */
	@Override
	public boolean performOk() {
	    Log.getLogger().trace();
	    
		try {
			// Link keys are left unchanged, and the page returns true without calling
			// super.performOk.
			if (m_ConnectionKey.isLink()) {
				return true;
			}
			String newAlias = m_EditConnectionKeyComposite.getAlias();
			String newUserName = m_EditConnectionKeyComposite.getUserName();
			String newPassword = m_EditConnectionKeyComposite.getPassword();
			String alias = m_ConnectionKey.getName().toString();
			String userName = m_ConnectionKey.getUserName();
			String password = m_ConnectionKey.getUserPassword();
			boolean replace = true;
			if (!alias.equals(newAlias) || !userName.equals(newUserName) || !password.equals(newPassword)) {
				if (m_ConnectionKey.isLink()) {
					replace = MessageDialog.openQuestion(null, "Edit connection...",
					        "You are going to update a login template\n" +
							"If you want to update the login template press yes, otherwise press no");
				}
			}
			if (replace) {
				// Alias and credential changes are handled independently. If both changed, the
				// rename happens first and then the credentials are stored.
				if (!alias.equals(newAlias)) {
					m_ConnectionKey.update(newAlias);
					m_ResConnectionKey.setName(newAlias);
				}
				if (!userName.equals(newUserName) || !password.equals(newPassword)) {
					m_ConnectionKey.setConnectionParameter(newUserName, newPassword);
					// The parent is read before delete so it can still be refreshed once the node
					// is gone.
					DatabaseMaxDB resDB = (DatabaseMaxDB) m_ResConnectionKey.getParent();
					m_ResConnectionKey.delete();
					resDB.refresh();					
				}
			}
		} catch (UM_Exception e) {
		    // On error the message is logged and shown, and the page still returns
		    // super.performOk().
		    Log.getLogger().error("Update login failed:" + m_ConnectionKey.getName().toString(), e);
		    UM_UIPlugin.showException("Update login failed:" + m_ConnectionKey.getName().toString());
		}
		
		return super.performOk();
	}
	
	/**
	 * Mirrors the composite's completeness in the page's validity, which enables or disables OK.
	 */
	private void checkComplete() {
		if (m_EditConnectionKeyComposite.isComplete()) {
			setValid(true);
		}
		else {
			setValid(false);
		}
	}
}
