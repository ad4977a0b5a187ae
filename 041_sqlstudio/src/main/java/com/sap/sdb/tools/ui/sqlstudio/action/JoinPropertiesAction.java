package com.sap.sdb.tools.ui.sqlstudio.action;

import com.sap.sdb.tools.ui.sqlstudio.dialogs.JoinDialog;
import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.model.Join;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchPart;

/**
 * An action class that opens the properties dialog of the selected join.
 * 
 */

public class JoinPropertiesAction extends SelectionAction {
	/**
	 * Set only by calculateEnabled. When several joins are selected, it holds the last one.
	 */
	Join m_join = null;
	
	/**
	 * The constructor of the class.
	 */
	public JoinPropertiesAction(IWorkbenchPart part) {
		super(part);

	}

	/**
	 * Override superclass to decide what State the action should be in by default.
	 */
	protected boolean calculateEnabled() {
		// The action is enabled only when every selected object is an EditPart whose model is a
		// Join. Any other object clears m_join.
		if (getSelectedObjects().isEmpty()){
			return false;
		}

		List parts = getSelectedObjects();
		Object o;
		for (int i=0; i<parts.size(); i++){
			o = parts.get(i);
		
			if (o instanceof EditPart) {
				EditPart part = (EditPart)o;
				if (part.getModel() instanceof Join) {
					m_join = (Join)part.getModel();
				} else {
					m_join = null;
					return false;
				}
			} else {
				m_join = null;
				return false;
			}
		}

		return true;
	}

	/**
	 * Init method to set id and text of this action.
	 */
	protected void init() {

		// The class name serves as the action id.
		setId(this.getClass().getName());
		setText("Join Properties");
	}

	/**
	 * @see org.eclipse.jface.action.IAction#run()
	 */
	public void run() {
		// The dialog opens on the join found by the last enablement check.
		JoinDialog dialog = new JoinDialog(getWorkbenchPart().getSite().getShell(), m_join);
	    if (dialog.open() == Window.OK) {
	    	
	    }
	}
}
