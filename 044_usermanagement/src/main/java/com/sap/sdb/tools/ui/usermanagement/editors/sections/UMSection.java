package com.sap.sdb.tools.ui.usermanagement.editors.sections;

import com.sap.sdb.tools.ui.forms.editors.FormEditor;
import com.sap.sdb.tools.ui.forms.editors.FormPart;
import com.sap.sdb.tools.ui.usermanagement.Log;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.TableWrapData;

/**
 * Super class for all sections used in the UMPageEditor.
 */
public abstract class UMSection extends FormPart {
	
	/**
	 * Constructor.
	 * 
	 * @param editor The parent editor.
	 * @param parent The parent composite.
	 * @param title The title.
	 */
	public UMSection(FormEditor editor, Composite parent, String title) {
		super(editor, parent, title);
		Log.getLogger().trace();
		// TableWrapData takes effect only under a TableWrapLayout, so the parent must use one, as
		// UsergroupUsersPage sets up.
		getSection().setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		getSection().layout(true);
	}
		
	/**
	 * Refreshes the content. Lays out the section again if it is dirty.
	 */
	public void refresh() {
		Log.getLogger().trace();
		// Lays out again only when the part is dirty, then leaves the rest to FormPart.
		if (isDirty()) {
			getSection().layout(true);
		}
		super.refresh();
	}
}
