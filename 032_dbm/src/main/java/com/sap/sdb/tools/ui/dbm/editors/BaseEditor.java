/*
 * Abstract base for database editors. In init it fills the part name and tooltip from appearance
 * preference templates, using the short title, server label, database name, an empty value and the
 * label path. Its header shows hyperlinks that launch new data volume, log backup and auto log
 * actions. The header is registered with the database item for the database and unregistered on
 * dispose. The database itself is read from the editor input, which must be a BaseEditorInput.
 */
package com.sap.sdb.tools.ui.dbm.editors;

import com.sap.sdb.tools.databasemanagement.IDM_Backup;
import com.sap.sdb.tools.databasemanagement.IDM_BackupAction;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Volumes;
import com.sap.sdb.tools.dbm.DBMPlugin;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseCommon;
import com.sap.sdb.tools.ui.UIPlugin;
import com.sap.sdb.tools.ui.database.editors.DatabaseEditor;
import com.sap.sdb.tools.ui.database.editors.DatabaseEditorInput;
import com.sap.sdb.tools.ui.dbm.actions.AutoLogBackupAction;
import com.sap.sdb.tools.ui.dbm.actions.BackupAction;
import com.sap.sdb.tools.ui.dbm.actions.VolumeNewAction;
import com.sap.sdb.tools.ui.dbm.base.DBMBaseUIPlugin;
import com.sap.sdb.tools.ui.dbm.base.util.DatabaseItem;
import com.sap.sdb.tools.ui.forms.widgets.FormHeader;
import com.sap.sdb.tools.ui.util.TitleUtil;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;

public abstract class BaseEditor extends DatabaseEditor {

	private String titleToolTip;
	
	public BaseEditor() {
	}
	
	public BaseEditor(int editorType) {
		super(editorType);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.EditorPart#init(org.eclipse.ui.IEditorSite, org.eclipse.ui.IEditorInput)
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		super.init(site, input);
		setLocalToolBar(true);

		// The input must be a DatabaseEditorInput; the same five values fill both the part-name
		// and tooltip templates, with the fourth left empty.
		IDatabaseCommon database = ((DatabaseEditorInput)input).getDatabaseCommon();
		String[] args = {  
				getShortTitle(input),
				database.getServerLabel(),
				database.getName(),
				"",
				database.getLabelPath()
				};
		
		setPartName(TitleUtil.getTitle(UIPlugin.getAppearancePreferences().getEditorTitle(), args));
		setTitleToolTip(TitleUtil.getTitle(UIPlugin.getAppearancePreferences().getEditorTooltip(), args));
	}

	public String getTitleToolTip() {
		return titleToolTip;
	}

	/**
	 * Kept locally as well, so getTitleToolTip returns exactly the string last set here.
	 */
	protected void setTitleToolTip(String toolTip) {
		super.setTitleToolTip(toolTip);
		this.titleToolTip = toolTip;
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.ui.forms.editors.FormEditor#createHeader(org.eclipse.swt.widgets.Composite)
	 */
	protected FormHeader createHeader(Composite parent) {
		// The expanded-header preference switches the header style from 6 to 7.
		int style = 6;
		if(DBMPlugin.getCommonPreferences().getExpandedHeader()) {
			style = 7;
		}
		BaseEditorHeader header = new BaseEditorHeader(parent, toolkit, style);
		header.addHyperlinkListener(new IHyperlinkListener() {
			public void linkActivated(HyperlinkEvent e) {
				// Header hrefs other than these three are ignored.
				if(e.getHref().equals("NEW_DATA_VOLUME")) {
					handleLinkNewDataVolume();
				}
				else if(e.getHref().equals("LOG_BACKUP")) {
					handleLinkLogBackup();
				}
				else if(e.getHref().equals("AUTOLOG_ON")) {
					handleLinkAutoLogOn();
				}
			}

			public void linkEntered(HyperlinkEvent e) {
			}

			public void linkExited(HyperlinkEvent e) {
			}
		});
		header.setDMDatabase(getDMDatabase());
		
		// This registration is paired with unregisterHeader in dispose; neither call happens when
		// no database item exists for the database.
		DatabaseItem databaseItem = DBMBaseUIPlugin.getDatabaseItemManager().getDatabaseItem(getDMDatabase());
		if(databaseItem != null) {
			databaseItem.registerHeader();
		}
		
		return header;
	}
	
	public void dispose() {
		DatabaseItem databaseItem = DBMBaseUIPlugin.getDatabaseItemManager().getDatabaseItem(getDMDatabase());
		if(databaseItem != null) {
			databaseItem.unregisterHeader();
		}
		
		super.dispose();
	}

	public String getShortTitle(IEditorInput input) {
		return ((DatabaseEditorInput)input).getResource().getLabel();
	}

	public IDM_Database getDMDatabase() {
		// Needs the editor input to be a BaseEditorInput as well.
		return ((BaseEditorInput)getEditorInput()).getDMDatabase();
    }
	
    public IDatabaseCommon getDatabaseResource() {
    	return super.getDatabaseResource();
    }
	
    protected void handleLinkNewDataVolume() {
		VolumeNewAction action = new VolumeNewAction(IDM_Volumes.DM_VOLUME_TYPE.DATA);
		action.selectionChanged(new StructuredSelection(getDMDatabase()));
		action.init(getSite().getPart());
		action.run();			
    }

    protected void handleLinkAutoLogOn() {
		AutoLogBackupAction action = new AutoLogBackupAction();
		action.selectionChanged(new StructuredSelection(getDMDatabase()));
		action.init(getSite().getPart());
		action.run();			
    }
    
    protected void handleLinkLogBackup() {
    	// A new backup action set to log type becomes the selection, unlike the other links, which
    	// select the database; this action is also initialised with the shell rather than the
    	// part.
    	IDM_BackupAction dmBackupAction = getDMDatabase().getBackup().getNewAction();
    	dmBackupAction.setBackupType(IDM_Backup.DM_BACKUP_TYPE_LOG);
		BackupAction action = new BackupAction();
		action.init(getSite().getShell());
		action.selectionChanged(new StructuredSelection(dmBackupAction));
		action.run();
    }

}
