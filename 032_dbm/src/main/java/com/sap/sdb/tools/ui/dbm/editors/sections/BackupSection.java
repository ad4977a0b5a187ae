package com.sap.sdb.tools.ui.dbm.editors.sections;

import com.sap.sdb.tools.databasemanagement.IDM_Backup;
import com.sap.sdb.tools.ui.forms.editors.FormEditor;

import org.eclipse.swt.widgets.Composite;

/**
 * Abstract base class for sections of the Backup Editor.
 */
public abstract class BackupSection extends BaseSection {
	
	/**
	 * Constructor. 
	 * @param FormEditor the parent editor instance
	 * @param Composite the parent Composite.
	 * @param The title of the section
	 */
	public BackupSection(FormEditor editor, Composite parent, String title) {
		
		super(editor, parent, title);
		
	}

	/**
	 * Constructor. 
	 * @param FormEditor the parent editor instance
	 * @param Composite the parent Composite.
	 * @param The title of the section
	 * @param style the style of the Section.
	 */
	public BackupSection(FormEditor editor, Composite parent, String title, int style) {
		
		super(editor, parent, title, style);
		
	}
	
	public IDM_Backup getDMBackup() {
		
		// getDMDatabase() must not return null here. No null check is made before getBackup() is
		// called.
		return getDMDatabase().getBackup();
		
	}
	
}
