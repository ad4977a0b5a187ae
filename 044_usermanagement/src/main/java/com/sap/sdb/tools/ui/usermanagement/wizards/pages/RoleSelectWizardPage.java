/*
 * Shows a two-list picker for moving roles between an "available" set and a "granted" set. The
 * constructor takes both sets, drops each granted role from the available set, and keeps the sets
 * as the model. The SWT lists in createControl are rebuilt from the sets after every change.
 * Double-click, "grant >>" and "<< revoke" each move entries between the sets and then refresh
 * both lists. getGrantedRoles hands back the granted set, which holds every move made so far.
 */
package com.sap.sdb.tools.ui.usermanagement.wizards.pages;

import com.sap.sdb.tools.ui.usermanagement.Log;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

public class RoleSelectWizardPage extends WizardPage {
	
	/**
	 * List widgets that mirror m_AvailableRoles and m_GrantedRoles; they are only filled from the
	 * sets and never edited directly.
	 */
	private List m_ListAvailableRoles;
	private List m_ListGrantedRoles;
	
	/**
	 * The model: a role is meant to be in exactly one of these sets, and the SortedSet ordering
	 * decides the order shown in the lists.
	 */
	private SortedSet m_AvailableRoles;
	private SortedSet m_GrantedRoles;

	/**
	 * When false, both lists are created disabled.
	 */
	private boolean m_Updateable;
	
	/**
	 * Create the wizard page.
	 */
	public RoleSelectWizardPage(String pageName, String title, SortedSet availableRoles, SortedSet grantedRoles, boolean updateable) {
		super(pageName, title, null);
		Log.getLogger().trace();
		setDescription("");
		
		// The sets are kept by reference, not copied, so the caller's sets are changed here and by
		// later grant/revoke actions.
		m_AvailableRoles = availableRoles;
		m_GrantedRoles = grantedRoles;
		// A null set becomes an empty TreeSet, so the rest of the class never checks for null.
		if (m_AvailableRoles == null)
			m_AvailableRoles = new TreeSet();
		if (m_GrantedRoles == null)
			m_GrantedRoles = new TreeSet();
		
		// Roles already granted are not offered as available
		for (Iterator iter = m_GrantedRoles.iterator(); iter.hasNext();) {
			// Removal uses toString(); for example, granted {"DBA"} and available {"DBA","PUBLIC"}
			// leave available as {"PUBLIC"}.
			m_AvailableRoles.remove(iter.next().toString());
		}

		m_Updateable = updateable;
		
	}

	/**
	 * Create contents of the wizard.
	 * @param parent
	 */
	public void createControl(Composite parent) {
		Log.getLogger().trace();
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout gl_container = new GridLayout();
		gl_container.marginTop = 10;
		gl_container.marginBottom = 10;
		gl_container.verticalSpacing = 10;
		gl_container.numColumns = 2;
		container.setLayout(gl_container);

		setControl(container);

		// Three columns: the first row holds the two labels with an empty spacer between them, and
		// the second row holds the available list, the button column and the granted list.
		Group groupRoles = new Group(container, SWT.NONE);
		groupRoles.setText("Grant roles");
		groupRoles.setLayoutData(new GridData(GridData.CENTER, SWT.FILL, true, false));
		GridLayout gl_groupPermissions = new GridLayout();
		gl_groupPermissions.numColumns = 3;
		groupRoles.setLayout(gl_groupPermissions);
		
		Label lblAvailableRoles = new Label(groupRoles, SWT.NONE);
		lblAvailableRoles.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, false));
		lblAvailableRoles.setText("Available roles");
		
		// spacer above the button column
		new Label(groupRoles, SWT.NONE);
				
		Label lblGrantedRoles = new Label(groupRoles, SWT.NONE);
		GridData gd_lblGrantedRoles = new GridData();
		lblGrantedRoles.setLayoutData(gd_lblGrantedRoles);
		lblGrantedRoles.setText("Granted roles");
		
		m_ListAvailableRoles = new List(groupRoles, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
		// verticalSpan 2 lets the list reach past the button column.
		GridData gd_m_ListAvailablePermissions = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 2);
		gd_m_ListAvailablePermissions.heightHint = 180;
		gd_m_ListAvailablePermissions.widthHint = 150;
		m_ListAvailableRoles.setLayoutData(gd_m_ListAvailablePermissions);
		m_ListAvailableRoles.setEnabled(m_Updateable);
		// Every element must be a String, or toArray into a String[] throws ArrayStoreException.
		m_ListAvailableRoles.setItems((String[]) m_AvailableRoles.toArray(new String[m_AvailableRoles.size()]));
		m_ListAvailableRoles.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// getFocusIndex is -1 when no item has focus, for example in an empty list.
				if (m_ListAvailableRoles.getFocusIndex() < 0)
					return;
				String selectedItem = m_ListAvailableRoles.getItem(m_ListAvailableRoles.getFocusIndex());
				// A role is added to the granted set only if removing it from the available set
				// succeeded, so it never ends up in both sets.
				if (m_AvailableRoles.remove(selectedItem))
					m_GrantedRoles.add(selectedItem);				
				// Both lists are rebuilt from the sets, so they stay in sorted order.
				m_ListAvailableRoles.setItems((String[]) m_AvailableRoles.toArray(new String[m_AvailableRoles.size()]));
				m_ListGrantedRoles.setItems((String[]) m_GrantedRoles.toArray(new String[m_GrantedRoles.size()]));
			}
		});
				
		// The middle column holds the buttons and takes the extra vertical space, so they sit
		// between the two lists.
		Composite composite = new Composite(groupRoles, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, true));
		composite.setLayout(new GridLayout());
		
		Button btnGrant = new Button(composite, SWT.NONE);
		btnGrant.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		btnGrant.setToolTipText("Grant a permission");
		btnGrant.setText("grant >>");
		btnGrant.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// Every selected entry moves. Selecting "A" and "B" moves both, and the lists are
				// rebuilt once after the loop.
				String[] sels = m_ListAvailableRoles.getSelection();
				for (int i = 0; i < sels.length; i++) {
					if (m_AvailableRoles.remove(sels[i]))
						m_GrantedRoles.add(sels[i]);
				}
				m_ListAvailableRoles.setItems((String[]) m_AvailableRoles.toArray(new String[m_AvailableRoles.size()]));
				m_ListGrantedRoles.setItems((String[]) m_GrantedRoles.toArray(new String[m_GrantedRoles.size()]));
			}
		});
		
		Button btnRevoke = new Button(composite, SWT.NONE);
		btnRevoke.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		btnRevoke.setToolTipText("Revoke a permission");
		btnRevoke.setText("<< revoke");
		btnRevoke.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// This mirrors grant: selected granted roles go back to the available set.
				String[] sels = m_ListGrantedRoles.getSelection();
				for (int i = 0; i < sels.length; i++) {
					if (m_GrantedRoles.remove(sels[i]))
						m_AvailableRoles.add(sels[i]);
				}
				m_ListAvailableRoles.setItems((String[]) m_AvailableRoles.toArray(new String[m_AvailableRoles.size()]));
				m_ListGrantedRoles.setItems((String[]) m_GrantedRoles.toArray(new String[m_GrantedRoles.size()]));
			}
		});
		
		// It is created after the button composite, so the grid places it in the third column.
		m_ListGrantedRoles = new List(groupRoles, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
		GridData gd_m_ListGrantedPermissions = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 2);
		gd_m_ListGrantedPermissions.heightHint = 180;
		gd_m_ListGrantedPermissions.widthHint = 150;
		m_ListGrantedRoles.setLayoutData(gd_m_ListGrantedPermissions);
		m_ListGrantedRoles.setEnabled(m_Updateable);
		m_ListGrantedRoles.setItems((String[]) m_GrantedRoles.toArray(new String[m_GrantedRoles.size()]));
		m_ListGrantedRoles.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				if (m_ListGrantedRoles.getFocusIndex() < 0)
					return;
				String selectedItem = m_ListGrantedRoles.getItem(m_ListGrantedRoles.getFocusIndex());
				if (m_GrantedRoles.remove(selectedItem))
					m_AvailableRoles.add(selectedItem);				
				m_ListAvailableRoles.setItems((String[]) m_AvailableRoles.toArray(new String[m_AvailableRoles.size()]));
				m_ListGrantedRoles.setItems((String[]) m_GrantedRoles.toArray(new String[m_GrantedRoles.size()]));
			}
		});
		
	}
	
	/**
	 * Returns the live set: the caller's set, or the new TreeSet if the caller passed null.
	 */
	public SortedSet getGrantedRoles() {
		Log.getLogger().trace();
		return m_GrantedRoles;
	}
}
