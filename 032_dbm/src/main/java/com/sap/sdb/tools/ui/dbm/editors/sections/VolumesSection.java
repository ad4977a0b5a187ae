/*
 * Abstract base for form sections that list database volumes in a tree, with New, Edit and Delete
 * buttons, a context menu and action bar entries, all backed by one VolumeActionGroup. Subclasses
 * supply the label provider, the extra columns shown while online, and the IDM_Volumes to list.
 * createContent must run first: it builds the viewer, the action group the buttons and menu call
 * into, and a job listener. doRefresh then matches the columns to the database state and sets or
 * refreshes the input. While an add or delete volume job for this section's database is scheduled,
 * the section is disabled; it is enabled again when that job is done.
 */
package com.sap.sdb.tools.ui.dbm.editors.sections;

import com.sap.sdb.tools.databasemanagement.IDM_State;
import com.sap.sdb.tools.databasemanagement.IDM_Volumes;
import com.sap.sdb.tools.dbm.jobs.AddVolumeJob;
import com.sap.sdb.tools.dbm.jobs.DBMJob;
import com.sap.sdb.tools.dbm.jobs.DeleteVolumeJob;
import com.sap.sdb.tools.ui.dbm.actiongroups.BaseActionGroup;
import com.sap.sdb.tools.ui.dbm.actiongroups.IBaseActionGroupContributor;
import com.sap.sdb.tools.ui.dbm.actiongroups.VolumeActionGroup;
import com.sap.sdb.tools.ui.dbm.editors.plaintext.PlainTextWriter;
import com.sap.sdb.tools.ui.dbm.model.VolumesContentProvider;
import com.sap.sdb.tools.ui.dbm.viewer.ViewerUtil;
import com.sap.sdb.tools.ui.forms.editors.FormEditor;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.actions.ActionContext;

/**
 * This class provides some basic functions for all volume sections.
 */
public abstract class VolumesSection extends BaseSection implements IBaseActionGroupContributor {

	/**
	 * Has no overrides, so it uses ViewerSorter's default ordering by label text.
	 */
	class NameSorter extends ViewerSorter {
	}
	
    private TreeViewer viewer;
    
    private Button buttonNew;
    private Button buttonEdit;
    private Button buttonDelete;
    
    private VolumeActionGroup actionGroup;
    
    /**
     * Registered with the platform-wide job manager, so it hears jobs for every database and has
     * to be removed again in dispose.
     */
    private IJobChangeListener volumeJobChangeListener;

    public VolumesSection(FormEditor editor, Composite parent, String title) {
    	super(editor, parent, title);
    }
    
    public void createContent(Composite parent) {
    	// create content
    	GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.numColumns = 2;
		parent.setLayout(layout);
    	
    	viewer = new TreeViewer(parent);

    	// These four columns are the fixed base set; doRefresh treats every column from index 4 on
    	// as type-specific.
    	String[] columns = new String[] {
    			"Name,100", ">Size,80", "Type,40", "Device/File,160"
    	};
    	ViewerUtil.addTreeViewerColumns(viewer, columns);
    	
		viewer.getTree().setHeaderVisible(true);
		viewer.getTree().setLinesVisible(false);

		viewer.setContentProvider(new VolumesContentProvider());
		viewer.setLabelProvider(getLabelProvider());
		viewer.setSorter(new NameSorter());
		
		// makeActions must run before fillActionBars below and before any button or menu listener
		// fires, because they all use actionGroup.
		initListener();
		makeActions();		
		initContextMenu();
		
		// create buttons
		int buttons = 0;

		buttonNew = editor.getToolkit().createButton(parent, "New...", SWT.NONE);
		buttonNew.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
		buttonNew.addSelectionListener(new SelectionAdapter() { public void widgetSelected(SelectionEvent e) { actionGroup.runNewVolumeAction(); } });
		buttons++;
		
		buttonEdit = editor.getToolkit().createButton(parent, "Edit...", SWT.NONE);
		buttonEdit.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
		buttonEdit.addSelectionListener(new SelectionAdapter() { public void widgetSelected(SelectionEvent e) { actionGroup.runEditVolumeAction(); } });
		buttons++;
		
		// The Delete button is created only when the volumes allow deletion; otherwise the field
		// stays null and updateActionGroup skips it.
		if(getDMVolumes().isDeletePossible()) {
			buttonDelete = editor.getToolkit().createButton(parent, "Delete...", SWT.NONE);
			buttonDelete.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
			buttonDelete.addSelectionListener(new SelectionAdapter() { public void widgetSelected(SelectionEvent e) { actionGroup.runDeleteVolumeAction(); } });
			buttons++;
		} else {
			buttonDelete = null;
		}
		
		// set layout data - span vertical depending on buttons
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.heightHint = 80;
		gd.minimumWidth = 100;
		// The tree spans one grid row per button, 2 or 3, so the buttons stack in the second
		// column beside it.
		gd.verticalSpan = buttons;
		viewer.getTree().setLayoutData(gd);
		
		// update the action bar
		actionGroup.fillActionBars(editor.getEditorSite().getActionBars());
		updateActionGroup((IStructuredSelection)viewer.getSelection());
    }
    
    protected void handleOpen(OpenEvent event) {
		// run default action on open
    	actionGroup.runDefaultAction();
	}

    public void setFocus() {
    	viewer.getControl().setFocus();
    }
    
    public void dispose() {
		Job.getJobManager().removeJobChangeListener(volumeJobChangeListener);
    	
        if(actionGroup != null) {
        	actionGroup.dispose();
        	actionGroup = null;
        }
        
        super.dispose();
    }
    
    public BaseActionGroup getActionGroup() {
    	return actionGroup;
    }
    
    public void write(PlainTextWriter writer) {
    	super.write(writer);
		writer.increaseIndent();
    	writer.writeTreeViewer(viewer);
		writer.decreaseIndent();
    }
    
	protected void doRefresh() {
		// Stops a refresh that arrives after the section's widget has been disposed.
		if(getSection().isDisposed()) {
			return;
		}
		
		// check state
		IDM_State dmState = getDMDatabase().getState();
		
		if(dmState.isOnline()) {
			// online

			// only if number of columns <= 4 (could have been changed on offline)
			if(viewer.getTree().getColumnCount()<=4) {
				// Type-specific columns are appended only while at most the four base columns
				// exist, so repeated online refreshes do not add them twice; a null result adds
				// nothing.
				String[] columns = getTypeSpecificColumns();
				if(columns!=null) {
					ViewerUtil.addTreeViewerColumns(viewer, columns);
				}
			}
			
		} else {
			// not online
			
			// only if number of columns > 4 (could have been changed on online)
			if(viewer.getTree().getColumnCount()>4) {
				// Disposes from the last column down to index 4, so the four base columns stay and
				// indexes not yet reached stay valid; with 7 columns it disposes 6, then 5, then
				// 4.
				for(int i=viewer.getTree().getColumnCount()-1; i>=4; i--) {
					viewer.getTree().getColumn(i).dispose();
				}
			}
		}
		
		// The first refresh sets the volumes as input; later ones refresh the viewer starting from
		// that volumes element.
		if(viewer.getInput()==null) {
			viewer.setInput(getDMVolumes());
		} else {
			viewer.refresh(getDMVolumes());
		}
		
		super.doRefresh();
	}

	public abstract IBaseLabelProvider getLabelProvider();
	
	public abstract String[] getTypeSpecificColumns();
	
	public abstract IDM_Volumes getDMVolumes();
	
	private void initListener() {
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				handleSelectionChanged(event);
			}
		});
		viewer.addOpenListener(new IOpenListener() {
			public void open(OpenEvent event) {
				handleOpen(event);
			}
		});
		
		volumeJobChangeListener = new JobChangeAdapter() {
			public void scheduled(IJobChangeEvent event) {
				// Only add and delete volume jobs count; both are cast to DBMJob to reach the
				// database they work on.
				if(event.getJob() instanceof AddVolumeJob || event.getJob() instanceof DeleteVolumeJob ) {
					DBMJob dbmJob = (DBMJob)event.getJob();
					// Jobs for other databases leave this section untouched.
					if(dbmJob.getDMDatabase().equals(getDMDatabase())) {
						handleVolumeJob(false);
					}
				}
			};
			public void done(IJobChangeEvent event) {
				if(event.getJob() instanceof AddVolumeJob || event.getJob() instanceof DeleteVolumeJob) {
					DBMJob dbmJob = (DBMJob)event.getJob();
					if(dbmJob.getDMDatabase().equals(getDMDatabase())) {
						handleVolumeJob(true);
					}
				}
			}
		};
		Job.getJobManager().addJobChangeListener(volumeJobChangeListener);
	}
	
	protected void handleSelectionChanged(SelectionChangedEvent event) {
		IStructuredSelection selection = (IStructuredSelection)event.getSelection();
		updateActionGroup(selection);
	}
	
	protected void handleVolumeJob(final boolean enabledSection) {
		// Job change callbacks may arrive on threads other than the UI thread, so the enablement
		// change is posted to the display thread to run later.
		getSection().getDisplay().asyncExec(new Runnable() { public void run() {
			getSection().setEnabled(enabledSection);
		} });
	}

	protected void updateActionGroup(IStructuredSelection selection) {
		// Nothing happens until makeActions has created the group.
		if(actionGroup!=null) {
			actionGroup.setContext(new ActionContext(selection));
			actionGroup.updateActionBars();
			if(buttonNew!=null) {
				// New needs a running database, Edit needs an offline database and a selection,
				// and Delete needs an online database and a selection.
				buttonNew.setEnabled(getDMDatabase().getState().isRunning());
			}
			if(buttonEdit!=null) {
				buttonEdit.setEnabled(getDMDatabase().getState().isOffline() && !selection.isEmpty());
			}
			if(buttonDelete!=null) {
				buttonDelete.setEnabled(getDMDatabase().getState().isOnline() && !selection.isEmpty());
			}
		}
	}
	
	private void makeActions() {
		actionGroup = new VolumeActionGroup(editor.getSite(), viewer, getDMVolumes());
	}

	private void initContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(viewer.getTree());
		viewer.getTree().setMenu(menu);
		editor.getEditorSite().registerContextMenu(menuMgr, viewer);
	}

	private void fillContextMenu(IMenuManager menu) {
		IStructuredSelection selection = (IStructuredSelection)viewer.getSelection();
		// The context is set again from the current selection because the menu is emptied and
		// refilled every time it shows.
		actionGroup.setContext(new ActionContext(selection));
		actionGroup.fillContextMenu(menu);
	}
}
