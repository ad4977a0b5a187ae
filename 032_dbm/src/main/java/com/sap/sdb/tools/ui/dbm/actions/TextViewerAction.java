package com.sap.sdb.tools.ui.dbm.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextViewer;

/**
 * Runs one text operation (cut, copy, paste, select all) on a text viewer; enabled while the
 * viewer can do it.
 */
public class TextViewerAction extends Action {

	private int operationCode;

	private ITextOperationTarget operationTarget;

	public TextViewerAction(ITextViewer viewer, int operationCode) {
		this.operationCode = operationCode;
		this.operationTarget = viewer.getTextOperationTarget();
		update();
	}

	public void update() {
		setEnabled(operationTarget != null && operationTarget.canDoOperation(operationCode));
	}

	public void run() {
		if (operationTarget != null) {
			operationTarget.doOperation(operationCode);
		}
	}
}
