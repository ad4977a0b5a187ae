/*
 * Builds a two-list chooser that moves permission names between an "available" set and a "granted"
 * set. The two SortedSets are the model and the two SWT lists only show them. Each move removes
 * names from one set, adds them to the other only if the removal succeeded, and then reloads both
 * lists from the sets, so the lists always show the sets' sorted order. A move is started by
 * double-clicking an item or by the grant and revoke buttons, which act on the current
 * multi-selection. The sets are stored by reference, so the handlers change the caller's sets and
 * getGrantedPermissions returns that same changing object. The page is always complete, even with
 * nothing granted.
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

public class PermissionsSelectWizardPage extends WizardPage {

	private List m_ListGrantedPermissions;
	private List m_ListAvailablePermissions;
	
	/**
	 * Raw sorted sets; every element must be a String, because the lists are filled through
	 * toArray(new String[...]), which fails for any other element type.
	 */
	private SortedSet m_GrantedPermissions;
	private SortedSet m_AvailablePermissions;
	
	private boolean m_Updateable = true;
	
	/**
	 * Contructor.
	 * @param pageName Page name.
	 * @param title Page title.
	 * @param availablePermissions Available permissions.
	 * @param grantedPermissions Granted permissions.
	 * @param updateable If dialog is updateable or not.
	 */
	public PermissionsSelectWizardPage(String pageName, String title, SortedSet availablePermissions, SortedSet grantedPermissions, boolean updateable)
	{
		super(pageName, title, null);
		Log.getLogger().trace();
		setDescription("");
		
		m_AvailablePermissions = availablePermissions;
		m_GrantedPermissions = grantedPermissions;
		
		// Null arguments become empty sets, so the handlers and setters never see a null model.
		if(m_AvailablePermissions == null)
			m_AvailablePermissions = new TreeSet();
		if(m_GrantedPermissions == null)
			m_GrantedPermissions = new TreeSet();
		
		m_Updateable = updateable;
	}
	
	@Override
	public void createControl(Composite parent)
	{
		Log.getLogger().trace();

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginTop = 10;
		layout.marginBottom = 10;
		layout.verticalSpacing = 10;
		composite.setLayout(layout);

		Group grpGrantPermissions = new Group(composite, SWT.NONE);
		grpGrantPermissions.setText("Grant permissions");
		grpGrantPermissions.setLayoutData(new GridData(GridData.CENTER, SWT.FILL, true, false));
		GridLayout glGrantPermissions = new GridLayout();
		glGrantPermissions.numColumns = 3;
		grpGrantPermissions.setLayout(glGrantPermissions);

		Label lblAvailableper = new Label(grpGrantPermissions, SWT.NONE);
		lblAvailableper.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, false));
		lblAvailableper.setText("Available permissions");
		// An empty label fills the middle column of the three-column header row, so "Granted
		// permissions" lines up above the granted list in the third column.
		new Label(grpGrantPermissions, SWT.NONE);
		
		Label lblGrantedPermissions = new Label(grpGrantPermissions, SWT.NONE);
		GridData gdGrantedper = new GridData();
		lblGrantedPermissions.setLayoutData(gdGrantedper);
		lblGrantedPermissions.setText("Granted permissions");

		m_ListAvailablePermissions = new List(grpGrantPermissions, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		m_ListAvailablePermissions.addMouseListener(new MouseAdapter()
		{
			public void mouseDoubleClick(MouseEvent e)
			{
				// A double-click moves the single item that has keyboard focus, not the whole
				// selection.
				int focusIndex = m_ListAvailablePermissions.getFocusIndex();
				// No item has the focus, e.g. when the list is empty
				if (focusIndex < 0)
					return;
				String selected = m_ListAvailablePermissions.getItem(focusIndex);
				// If the name is missing from the available set, remove returns false and nothing
				// is added, so a name is never in both sets.
				if (m_AvailablePermissions.remove(selected))
					m_GrantedPermissions.add(selected);

				// Both lists are reloaded in full after each move, so they keep the sets' sorted
				// order instead of where items were clicked.
				m_ListAvailablePermissions.setItems((String[])m_AvailablePermissions.toArray(new String[m_AvailablePermissions.size()]));
				m_ListGrantedPermissions.setItems((String[])m_GrantedPermissions.toArray(new String[m_GrantedPermissions.size()]));
			}
		});
		m_ListAvailablePermissions.setCapture(true);
		GridData gdListPermissions = new GridData(SWT.FILL, SWT.FILL, false, false);
		gdListPermissions.heightHint = 180;
		gdListPermissions.widthHint = 150;
		m_ListAvailablePermissions.setLayoutData(gdListPermissions);
		m_ListAvailablePermissions.setEnabled(m_Updateable);
		m_ListAvailablePermissions.setItems((String[])m_AvailablePermissions.toArray(new String[m_AvailablePermissions.size()]));
		
		// The middle column holds the grant and revoke buttons stacked in one equal-width column
		// between the two lists.
		Composite compositeApply = new Composite(grpGrantPermissions, SWT.NONE);
		GridLayout gridLayoutApply = new GridLayout();
		gridLayoutApply.makeColumnsEqualWidth = true;
		compositeApply.setLayout(gridLayoutApply);
		GridData gdCompositeApply = new GridData(GridData.CENTER, GridData.CENTER, false, true);
		compositeApply.setLayoutData(gdCompositeApply);
		
		Button btnApplyPermission = new Button(compositeApply, SWT.NONE);
		btnApplyPermission.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		btnApplyPermission.addMouseListener(new MouseAdapter()
		{
			public void mouseUp(MouseEvent e)
			{
				// All selected names move in one click; for example, selecting "a" and "c" from
				// available {a, b, c} leaves {b} available and adds both to granted.
				String[] selectedItems = m_ListAvailablePermissions.getSelection();
				
				for(int i = 0; i < selectedItems.length; ++i)
					if (m_AvailablePermissions.remove(selectedItems[i]))
						m_GrantedPermissions.add(selectedItems[i]);

				m_ListAvailablePermissions.setItems((String[])m_AvailablePermissions.toArray(new String[m_AvailablePermissions.size()]));
				m_ListGrantedPermissions.setItems((String[])m_GrantedPermissions.toArray(new String[m_GrantedPermissions.size()]));
			}
		});
		btnApplyPermission.setToolTipText("Grant a permission");
		btnApplyPermission.setText("grant >>");
		
		Button btnRevokePermissions = new Button(compositeApply, SWT.NONE);
		GridData gdBtnRevokePermissions = new GridData(SWT.FILL, GridData.CENTER, false, false);
		btnRevokePermissions.setLayoutData(gdBtnRevokePermissions);
		btnRevokePermissions.setToolTipText("Revoke a permission");
		btnRevokePermissions.setText("<< revoke");
		btnRevokePermissions.addMouseListener(new MouseAdapter()
		{
			public void mouseUp(MouseEvent e)
			{
				// This mirrors grant: selected granted names return to the available set, and both
				// lists are reloaded in sorted order.
				String[] selectedItems = m_ListGrantedPermissions.getSelection();
				for(int i=0; i< selectedItems.length; i++)
					if (m_GrantedPermissions.remove(selectedItems[i]))
						m_AvailablePermissions.add(selectedItems[i]);

				m_ListAvailablePermissions.setItems((String[])m_AvailablePermissions.toArray(new String[m_AvailablePermissions.size()]));
				m_ListGrantedPermissions.setItems((String[])m_GrantedPermissions.toArray(new String[m_GrantedPermissions.size()]));
			}
		});
		
		m_ListGrantedPermissions = new List(grpGrantPermissions, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		GridData gdListPermissions2 = new GridData(SWT.FILL, SWT.FILL, false, false);
		gdListPermissions2.heightHint = 180;
		gdListPermissions2.widthHint = 150;
		m_ListGrantedPermissions.setLayoutData(gdListPermissions2);
		m_ListGrantedPermissions.setEnabled(m_Updateable);
		m_ListGrantedPermissions.setItems((String[])m_GrantedPermissions.toArray(new String[m_GrantedPermissions.size()]));
		m_ListGrantedPermissions.addMouseListener(new MouseAdapter()
		{
			public void mouseDoubleClick(MouseEvent e)
			{
				int focusIndex = m_ListGrantedPermissions.getFocusIndex();
				// No item has the focus, e.g. when the list is empty
				if (focusIndex < 0)
					return;
				// Like the available list's double-click, this uses the focused item, so only one
				// name moves back per double-click.
				String selected = m_ListGrantedPermissions.getItem(focusIndex);
				if (m_GrantedPermissions.remove(selected))
					m_AvailablePermissions.add(selected);

				m_ListAvailablePermissions.setItems((String[])m_AvailablePermissions.toArray(new String[m_AvailablePermissions.size()]));
				m_ListGrantedPermissions.setItems((String[])m_GrantedPermissions.toArray(new String[m_GrantedPermissions.size()]));
			}
		});

		setControl(composite);

		// No selection rule applies here, so the wizard may finish with an empty granted set.
		setPageComplete(true);
	}

	/**
	 * @return Granted permissions.
	 */
	public SortedSet getGrantedPermissions()
	{
		Log.getLogger().trace();
		// Returns the live set that the move handlers keep changing, not a snapshot.
		return m_GrantedPermissions;
	}
	
	/**
	 * @param availablePermissions Available permissions.
	 */
	public void setAvailablePermissions(SortedSet availablePermissions)
	{
		Log.getLogger().trace();
		// A null argument is ignored and the old set is kept; the list is refreshed only if
		// createControl has already built it.
		if(availablePermissions!=null)
		{
			m_AvailablePermissions = availablePermissions;
			if(m_ListAvailablePermissions!=null)
				m_ListAvailablePermissions.setItems((String[])m_AvailablePermissions.toArray(new String[m_AvailablePermissions.size()]));
		}
	}
	
	/**
	 * @param grantedPermissions Granted permissions.
	 */
	public void setGrantedPermissions(SortedSet grantedPermissions)
	{
		Log.getLogger().trace();
		// A null argument keeps the current granted set and leaves both lists as they are.
		if(grantedPermissions!=null)
		{
			m_GrantedPermissions = grantedPermissions;
			// Every granted name, in its toString form, is removed from the available set; for
			// example, available {a, b, c} with granted {b} becomes {a, c}. Calling
			// setAvailablePermissions first and this method second keeps the two sets apart,
			// whereas the reverse order leaves the new available set unfiltered.
			Iterator iter = m_GrantedPermissions.iterator();
			while(iter.hasNext())
				m_AvailablePermissions.remove(iter.next().toString());
			if(m_ListGrantedPermissions!=null)
				m_ListGrantedPermissions.setItems((String[])m_GrantedPermissions.toArray(new String[m_GrantedPermissions.size()]));
			if(m_ListAvailablePermissions!=null)
				m_ListAvailablePermissions.setItems((String[])m_AvailablePermissions.toArray(new String[m_AvailablePermissions.size()]));
		}
	}
}
