/*
 * Abstract base for sync manager editors that registers itself for workspace resource events and
 * core events when constructed and removes both registrations in dispose. init installs a
 * selection provider and looks up the ConDataBase for the database of the input's resource.
 * createPartControl then puts that connection's user into the EditorHeader that createHeader
 * supplies and hands the input's database to the header. A core event of type 2 closes the editor
 * asynchronously on the display thread.
 */
package com.sap.sdb.tools.ui.syncman.editor;

import com.sap.sdb.syncMan.tool.ConDataBase;
import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.ICoreEvent;
import com.sap.sdb.tools.core.ICoreEventListener;
import com.sap.sdb.tools.resources.base.BaseResourcesPlugin;
import com.sap.sdb.tools.resources.base.IResourceEvent;
import com.sap.sdb.tools.resources.base.IResourceEventListener;
import com.sap.sdb.tools.ui.UIPlugin;
import com.sap.sdb.tools.ui.database.editors.DatabaseEditor;
import com.sap.sdb.tools.ui.forms.widgets.FormHeader;
import com.sap.sdb.tools.ui.syncman.ISyncResource;
import com.sap.sdb.tools.ui.syncman.SyncManUIPlugin;
import com.sap.sdb.tools.ui.util.TitleUtil;
import com.sap.sdb.tools.usermanagement.UM_DatabaseCommon;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.ManagedForm;

public abstract class SyncManEditor extends DatabaseEditor implements IResourceEventListener, ICoreEventListener
{
    protected Menu m_contextMenu;
    /**
     * Stays null when the input has no resource; it is set in init and read again in
     * createPartControl.
     */
    protected ConDataBase m_conDataBase;
    /**
     * Created by createContent; setFocus checks it for null and disposal before using it.
     */
    protected Composite m_container;

    public SyncManEditor()
    {
	BaseResourcesPlugin.getWorkspace().addResourceEventListener(this, -1);

	CorePlugin.getDefault().getCoreEventManager().addListener(this, 15);
    }

    @Override
    public void dispose()
    {
	// Removes both listeners registered in the constructor before the superclass disposes, so no
	// further events reach this editor.
	BaseResourcesPlugin.getWorkspace().removeResourceEventListener(this);
	CorePlugin.getDefault().getCoreEventManager().removeListener(this);

	super.dispose();
    }

    public ConDataBase getConDataBase()
    {
	return m_conDataBase;
    }

    protected void updateActionBars()
    {
	// Returns without doing anything when no site is set yet, for example before init.
	if (getEditorSite() == null)
	    return;

	IEditorActionBarContributor actionBarContributor = getEditorSite().getActionBarContributor();
	// Only a SyncManEditorActionBarContributor is told about this editor; any other contributor is
	// left untouched.
	if (actionBarContributor instanceof SyncManEditorActionBarContributor)
	{
	    SyncManEditorActionBarContributor synActionBarContributor = (SyncManEditorActionBarContributor) actionBarContributor;
	    synActionBarContributor.setActiveEditor(this);
	}
    }

    @Override
    public void init(IEditorSite site, IEditorInput input_) throws PartInitException
    {
	super.init(site, input_);

	site.setSelectionProvider(new SyncManEditorSelectionProvider());

	// Throws a ClassCastException if the input is not a SyncManEditorInput.
	SyncManEditorInput synManInput = (SyncManEditorInput) input_;
	ISyncResource sync = (ISyncResource) synManInput.getResource();

	if (sync != null)
	{
	    m_conDataBase = SyncManUIPlugin.getConDataBase(sync.getDatabase());
	}
    }

    public void createContent(ManagedForm parent_)
    {
	// The form body gets a grid layout so that the FILL_BOTH layout data on the container can take
	// effect.
	parent_.getForm().getBody().setLayout(new GridLayout());
	m_container = toolkit.createComposite(parent_.getForm().getBody());

	m_container.setLayoutData(new GridData(GridData.FILL_BOTH));

	GridLayout gridLayoutMain = new GridLayout();
	gridLayoutMain.numColumns = 1;

	m_container.setLayout(gridLayoutMain);
    }

    @Override
    public void createPartControl(Composite parent_)
    {
	super.createPartControl(parent_);

	// Without a ConDataBase the header keeps whatever text it already has.
	if (m_conDataBase != null)
	{
	    ((EditorHeader) getHeader()).setText(m_conDataBase.getUser());
	}

	((EditorHeader) getHeader()).setUMDatabase(((SyncManEditorInput) getEditorInput()).getDatabase());
    }

    protected void fillContextMenu(IMenuManager menuMgr)
    {
	// Adds an empty "additions" group marker as the named slot for later menu contributions.
	menuMgr.add(new GroupMarker("additions"));
    }

    /**
     * Resource events are ignored here; subclasses may override this method.
     */
    public void resourceEvent(IResourceEvent event)
    {
    }

    protected FormHeader createHeader(Composite parent)
    {
	return new EditorHeader(parent, toolkit);
    }

    @Override
    public void coreEvent(ICoreEvent event)
    {
	int type = event.getType();

	// the database instance was removed
	if (type == 2)
	{
	    close();
	}
    }

    public void close() 
    {
	Display display = getSite().getShell().getDisplay();

	// Posting with asyncExec closes the editor on the UI thread after the current event returns,
	// whatever thread delivered the core event; false closes without saving.
	display.asyncExec(new Runnable()
	{
	    public void run()
	    {
		getSite().getPage().closeEditor(SyncManEditor.this, false);
	    }
	});
    }

    public void setFocus()
    {
	// Does nothing before createContent has run or after the container has been disposed.
	if (m_container == null || m_container.isDisposed())
	{
	    return;
	}

	m_container.setFocus();
    }

    public void setMyPartName(String name)
    {
	String dbName = "";
	UM_DatabaseCommon umDataBase = ((SyncManEditorInput) getEditorInput()).getDatabase();

	if (umDataBase != null)
	{
	    dbName = umDataBase.getName();
	}

	// The given name goes in slot 0 and the database name in slot 2, which is empty when there is
	// no database; the other slots are empty.
	String[] args = { name, "", dbName, "", "" };

	// The same arguments fill both the title template and the tooltip template taken from the
	// appearance preferences.
	String title_ = TitleUtil.getTitle(UIPlugin.getAppearancePreferences().getEditorTitle(), args);
	setPartName(title_);

	String tooltip_ = TitleUtil.getTitle(UIPlugin.getAppearancePreferences().getEditorTooltip(), args);
	setTitleToolTip(tooltip_);
    }
}
