/*
 * Base for task manager sections: the constructors pass their arguments to BaseSection, and
 * getDMTaskManager returns the task manager of the database from getDMDatabase.
 */
package com.sap.sdb.tools.ui.dbm.editors.sections;

import com.sap.sdb.tools.databasemanagement.IDM_TaskManager;
import com.sap.sdb.tools.ui.forms.editors.FormEditor;

import org.eclipse.swt.widgets.Composite;

public abstract class TaskManagerSection extends BaseSection {

	public TaskManagerSection(FormEditor editor, Composite parent, String title) {
		super(editor, parent, title);
	}

	public TaskManagerSection(FormEditor editor, Composite parent, String title, int style) {
		super(editor, parent, title, style);
	}

	// -----

	public IDM_TaskManager getDMTaskManager() {
		return getDMDatabase().getTaskManager();
	}

}
