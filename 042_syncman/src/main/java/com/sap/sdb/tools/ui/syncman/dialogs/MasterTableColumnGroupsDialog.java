/*
 * Shows a dialog that embeds a UnitTableContainer for a unit design table's master table. The
 * constructor only stores the connection, design table and installed flag. configureShell titles
 * the window from the master table name, and createDialogArea passes the stored values to the
 * container and shows the table. OK and Cancel keep the base Dialog behaviour.
 */
package com.sap.sdb.tools.ui.syncman.dialogs;

import com.sap.sdb.syncMan.design.UnitDesignTable;
import com.sap.sdb.syncMan.tool.ConDataBase;
import com.sap.sdb.tools.ui.syncman.editor.UnitTableContainer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class MasterTableColumnGroupsDialog extends Dialog {

	private ConDataBase 		 m_con = null;
	private boolean              m_parentIsInstalled;
	private UnitDesignTable      m_unitDesignTable;

	public MasterTableColumnGroupsDialog(Shell _parentShell,
                                         ConDataBase 	con,
                                         UnitDesignTable unitDesignTable,
										 boolean parentIsInstalled) {
		super(_parentShell);
		m_con             = con;
		m_unitDesignTable = unitDesignTable;
        m_parentIsInstalled = parentIsInstalled;
	}

	public void configureShell(Shell _newShell) {
		super.configureShell(_newShell);
		String tableName = m_unitDesignTable.getMasterName();
		// A non-empty name gets the ": " separator. An empty or missing name adds
		// nothing to the title.
		if(tableName != null && tableName.length() > 0){
			tableName = ": " + tableName;
		} else {
			tableName = "";
		}
		_newShell.setText("Choose Column Groups for Master Table" + tableName);
	}


	/**
	 * The container itself is the dialog area. It fills both directions and is populated by
	 * createContainerArea and then showUnitDesignTable, in that order.
	 */
	protected Control createDialogArea(Composite _parent) {
		UnitTableContainer unitTableContainer =
			new UnitTableContainer(_parent, null, m_con, m_unitDesignTable, false,m_parentIsInstalled);

		unitTableContainer.setLayout(new GridLayout());
		unitTableContainer.setLayoutData(new GridData(GridData.FILL_BOTH));
		unitTableContainer.createContainerArea();
		unitTableContainer.showUnitDesignTable();

		return unitTableContainer;
	}


	protected void okPressed() {
		super.okPressed();
	}

}
