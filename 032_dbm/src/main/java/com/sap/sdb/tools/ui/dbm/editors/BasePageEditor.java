/*
 * Base class for database page editors. `init` builds the part name and tooltip from appearance
 * preference templates. `createHeader` builds a `BaseEditorHeader` whose initial style comes from
 * the saved expanded-header preference. It routes the header's hyperlinks to actions, binds the
 * header to the editor's management database and registers it with the matching database item, if
 * there is one. The link handlers start the new data volume, autolog and log backup actions for
 * that database.
 */
package com.sap.sdb.tools.ui.dbm.editors;

import com.sap.sdb.tools.databasemanagement.IDM_Backup;
import com.sap.sdb.tools.databasemanagement.IDM_BackupAction;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Volumes;
import com.sap.sdb.tools.dbm.DBMPlugin;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseCommon;
import com.sap.sdb.tools.ui.UIPlugin;
import com.sap.sdb.tools.ui.database.editors.DatabaseEditorInput;
import com.sap.sdb.tools.ui.database.editors.DatabasePageEditor;
import com.sap.sdb.tools.ui.dbm.actions.AutoLogBackupAction;
import com.sap.sdb.tools.ui.dbm.actions.BackupAction;
import com.sap.sdb.tools.ui.dbm.actions.VolumeNewAction;
import com.sap.sdb.tools.ui.dbm.base.DBMBaseUIPlugin;
import com.sap.sdb.tools.ui.dbm.base.util.DatabaseItem;
import com.sap.sdb.tools.ui.forms.widgets.FormHeader;
import com.sap.sdb.tools.ui.util.TitleUtil;
import com.sap.sdb.tools.usermanagement.UM_DatabaseCommon;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;

public abstract class BasePageEditor extends DatabasePageEditor {
	/**
	 * This cached copy is what `getTitleToolTip` returns; `setTitleToolTip` updates it together
	 * with the superclass value.
	 */
	private String		titleToolTip =	null;

	/***************************************************************************************
	 *	Construction / disposal
	 ***************************************************************************************/

	public BasePageEditor() {}
	
	public BasePageEditor(int style) { 
		super(style); 
	}
	
	/***************************************************************************************
	 *	Operations
	 ***************************************************************************************/

	public void init (IEditorSite site, IEditorInput input)  throws PartInitException {
		super.init(site, input);
		setLocalToolBar(true);
		// The input must be a `DatabaseEditorInput`; any other type fails with a
		// `ClassCastException`.
		IDatabaseCommon	database =	((DatabaseEditorInput)input).getDatabaseCommon();
		// The templates are filled from this array: short title, server label, database name, an
		// entry that is always empty, and the label path.
		String[]	args =	new String[] {
			getShortTitle(input),
			database.getServerLabel(),
			database.getName(),
			"",
			database.getLabelPath(),
		};
		// The same arguments fill two separate preference templates, one for the part name and one
		// for the tooltip.
		setPartName(TitleUtil.getTitle(UIPlugin.getAppearancePreferences().getEditorTitle(), args));
		setTitleToolTip(TitleUtil.getTitle(UIPlugin.getAppearancePreferences().getEditorTooltip(), args));
	}

	public String getTitleToolTip() { return this.titleToolTip; }

	/***************************************************************************************
	 *	APIs to update some widgets
	 ***************************************************************************************/

	protected void setTitleToolTip(String toolTip) { 
		super.setTitleToolTip(toolTip);
		this.titleToolTip =	toolTip; 
	}
	
	/***************************************************************************************
	 *	BaseForm overrides
	 ***************************************************************************************/

	protected FormHeader createHeader(Composite parent) {
		// When the expanded-header preference is set, the header is created with
		// `DATABASE_ICON_STYLE_LARGE` (7). Its lowest bit makes the header start in the expanded
		// layout.
		int	style =	BaseEditorHeader.DATABASE_ICON_STYLE_SMALL; 
		if (DBMPlugin.getCommonPreferences().getExpandedHeader()) { style = BaseEditorHeader.DATABASE_ICON_STYLE_LARGE; }
		BaseEditorHeader	header =	new BaseEditorHeader(parent, toolkit, style); 
		header.addHyperlinkListener(new IHyperlinkListener() {
			public void linkActivated(HyperlinkEvent e) { 
				// The href is compared against the three keys the header writes into its messages;
				// any other href is ignored.
				if (e.getHref().equals(BaseEditorHeader.HREF_NEW_DATA_VOLUME)) handleLinkNewDataVolume();
				else if (e.getHref().equals(BaseEditorHeader.HREF_LOG_BACKUP)) handleLinkLogBackup();
				else if (e.getHref().equals(BaseEditorHeader.HREF_AUTOLOG_ON)) handleLinkAutoLogOn(); }
			public void linkEntered(HyperlinkEvent e) {}
			public void linkExited(HyperlinkEvent e) {} } );
		// From this point the header listens to the database's events. Registering the header with
		// the database item happens only when an item exists for that database.
		header.setDMDatabase(getDMDatabase());
		DatabaseItem	dbItem =	DBMBaseUIPlugin.getDatabaseItemManager().getDatabaseItem(getDMDatabase());
		if (dbItem != null) { dbItem.registerHeader(); }
		return header; }

	/***************************************************************************************
	 *	Building blocks
	 ***************************************************************************************/

	public String getShortTitle(IEditorInput input) { return ((DatabaseEditorInput)input).getResource().getLabel(); }

	public UM_DatabaseCommon getUMDatabase() { return getDatabase(); }

	/**
	 * Assumes the editor input is a `BaseEditorInput`.
	 */
	public IDM_Database getDMDatabase() { return ((BaseEditorInput)getEditorInput()).getDMDatabase(); }
	
	public IDatabaseCommon getDatabaseResource() { return super.getDatabaseResource(); }
	
	/***************************************************************************************
	 *	Link actions
	 ***************************************************************************************/

	protected void handleLinkNewDataVolume() {
		// The action is given the database as its selection, then initialised with this part, and
		// then run.
		VolumeNewAction	action =	new VolumeNewAction(IDM_Volumes.DM_VOLUME_TYPE.DATA); 
		action.selectionChanged(new StructuredSelection(getDMDatabase()));
		action.init(getSite().getPart());
		action.run(); }

	protected void handleLinkAutoLogOn() {
		AutoLogBackupAction	action =	new AutoLogBackupAction(); 
		action.selectionChanged(new StructuredSelection(getDMDatabase()));
		action.init(getSite().getPart());
		action.run(); }

	protected void handleLinkLogBackup() {
		// The log backup gets a new backup action object set to the log type. That object becomes
		// the selection of a `BackupAction`, which is initialised with the shell rather than the
		// part.
		IDM_BackupAction dmBackupAction =	getDMDatabase().getBackup().getNewAction();
		dmBackupAction.setBackupType(IDM_Backup.DM_BACKUP_TYPE_LOG);
		BackupAction	action =	new BackupAction(); 
		action.init(getSite().getShell());
		action.selectionChanged(new StructuredSelection(dmBackupAction));
		action.run(); }
};
