/*
 * Pastes the repository extension's clipboard into the first selected resource. run first rejects
 * a locked target with an error dialog. It then builds a "Copy" or "Move" job name from the first
 * clipboard entry and the target path, and rejects a target that is not a directory. A copy into
 * the source's own parent directory is skipped. Otherwise performActionAsync hands the whole
 * clipboard list and its action to the target collection's performDrop, and clears the clipboard
 * after a move. The fields carry the target, source and names from run into performActionAsync, so
 * run must have set them first.
 */
package com.sap.sdb.tools.ui.repository.actions;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.repository.impl.RepLog;
import com.sap.sdb.tools.resources.repository.impl.RepositoryFile;
import com.sap.sdb.tools.resources.repository.impl.RepositoryGenerellCollection;
import com.sap.sdb.tools.resources.repository.impl.RepositoryResource;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.repository.RepositoryMyRepositoryExtension;
import com.sap.sdb.tools.ui.repository.RepositoryUIPlugin;
import com.sap.sdb.tools.ui.repository.util.RepositoryBaseUtil;

import java.util.List;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.webdav.client.URLTable;

public class RepositoryPasteAction extends BaseResourceAction  implements IJobChangeListener{
	
	/**
	 * Set by run from the selection and read again by performActionAsync, which casts it to a
	 * collection.
	 */
	private RepositoryResource resourcetarget = null;
	private RepositoryResource resourcesource = null;
	private RepositoryResource resourcesourceparent = null;
	private String jobName;
	private String alias;
	private String errorMessage;
	private URLTable urlTable;		
	private boolean allowOverwrite;
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.IAction#run()
	 */
	public void run() {
		RepLog.getLogger().trace();
		
		final RepositoryMyRepositoryExtension landscapeExtension = RepositoryMyRepositoryExtension.getInstance();
		
		List selected = this.getSelectedResources();
		
		if(selected!=null && selected.size()>0){
			
			resourcetarget = (RepositoryResource)selected.get(0);
			
			// check if target is locked
			if(resourcetarget instanceof RepositoryResource){
				
				try {
					// isLocked may throw. Any exception is logged, its message is shown, and the
					// paste is abandoned.
					if(resourcetarget.isLocked()){
						String msg = "";
						
						// The message names a directory or a file by the target's type, with a
						// generic text for any other type.
						if(resourcetarget instanceof RepositoryGenerellCollection){							
							msg = "Directory '" + resourcetarget.getName() + "' is locked.";
						}
						else if(resourcetarget instanceof RepositoryFile){
							msg = "File '" + resourcetarget.getName() + "' is locked.";
						}
						else{
							msg = "Target is locked.";
						}
						
						MessageDialog.openError(getWorkbenchWindow().getShell(), "Error", msg);
						
						return;
					}
				} catch (Exception e) {
                    RepLog.getLogger().error("Severe internal error while performing paste action.", e);
					MessageDialog.openError(getWorkbenchWindow().getShell(), "Error", e.getMessage());
					return;
				}
				
			}
			
			// A null clipboard ends run silently, without any dialog.
			List sourceselection = landscapeExtension.getResourcesFromClipboard();
			
			if(sourceselection!=null){				
				// Only the first clipboard entry decides the job name and the same-parent check,
				// while every entry is passed on for the paste.
				resourcesource = (RepositoryResource)sourceselection.get(0);
				resourcesourceparent = (RepositoryResource)resourcesource.getParent();				
				// For example, source /a/b.txt and target /c give "/a/b.txt to /c", which becomes
				// "Copy /a/b.txt to /c" or "Move /a/b.txt to /c" below.
				jobName = resourcesource.getPath() + " to " + resourcetarget.getPath();
				
				// clipboard action 1: copy, otherwise move
				if(landscapeExtension.getClipboardAction()==RepositoryMyRepositoryExtension.CLIPBOARD_ACTION_COPY){
					// Any action other than COPY is labelled as a move.
					jobName = "Copy " + jobName;
				}else{
					jobName = "Move " + jobName;
				}
				
				if(!(resourcetarget instanceof RepositoryGenerellCollection)){
					// Only collections can receive a paste; a file target ends with this dialog
					// and nothing is dropped.
					MessageDialog.openError(getWorkbenchWindow().getShell(), "Error", "Target '" + resourcetarget.getName() + "' is not a directory.");
					return;
				}
				
				// Both paths are clipped the same way and compared as strings in the check below.
				String resourceTargetPath = RepositoryBaseUtil.clipPath((RepositoryGenerellCollection)resourcetarget);
				String resourceSourceParentPath = RepositoryBaseUtil.clipPath( (RepositoryResource)resourcesource.getParent() );
							
				// The alias of the target's container is kept in a field and passed along with the
				// job name.
				alias = resourcetarget.getContainerDescriptor().getAlias();				
								
				// do not copy a resource into its own parent directory
				if(!(resourceTargetPath.equals(resourceSourceParentPath) && landscapeExtension.getClipboardAction()==RepositoryMyRepositoryExtension.CLIPBOARD_ACTION_COPY)){
					// A move into the source's own parent still proceeds; only a copy there is
					// skipped, silently. This first attempt passes overwrite as false.
					performActionAsync( alias, jobName, false );					
				}
							
			}			
		}		
	}
	
	/**
	 * Requires resourcetarget to be a RepositoryGenerellCollection, as run ensures before calling.
	 * The alias and jobName parameters are not read here.
	 */
	private void performActionAsync(String alias, String jobName, boolean overwrite){
        RepLog.getLogger().trace();
		
		RepositoryMyRepositoryExtension landscapeExtension = RepositoryMyRepositoryExtension.getInstance();	
		// The clipboard is read again here, and all entries are converted to an IResource array
		// for performDrop, together with the clipboard action and the overwrite flag.
		List sourceselection = landscapeExtension.getResourcesFromClipboard();
		// the target's copy job does the paste; its drop event refreshes the tree and asks before overwriting
		((RepositoryGenerellCollection)resourcetarget).performDrop(landscapeExtension.getClipboardAction(), (IResource[])sourceselection.toArray(new IResource[sourceselection.size()]), overwrite);
		// a cut is pasted once
		if(landscapeExtension.getClipboardAction()==RepositoryMyRepositoryExtension.CLIPBOARD_ACTION_MOVE){
			// Copies leave the clipboard filled, so the same copy can be pasted into several
			// directories, while a move is cleared after its paste.
			landscapeExtension.clearClipboard();
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.jobs.IJobChangeListener#aboutToRun(org.eclipse.core.runtime.jobs.IJobChangeEvent)
	 */
	public void aboutToRun(IJobChangeEvent event) {
		// The job-change callbacks here only write trace entries.
		RepLog.getLogger().trace();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.jobs.IJobChangeListener#awake(org.eclipse.core.runtime.jobs.IJobChangeEvent)
	 */
	public void awake(IJobChangeEvent event) {
		RepLog.getLogger().trace();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.jobs.IJobChangeListener#done(org.eclipse.core.runtime.jobs.IJobChangeEvent)
	 */
	public void done(IJobChangeEvent event) {
		RepLog.getLogger().trace();
	}
	

	
	private void sendErrorMessageBox(final String message){
        RepLog.getLogger().trace();
        final String finalmsg = message;
        RepositoryUIPlugin.getDefault().getWorkbench().getDisplay().syncExec(new 
		Runnable(){
			public void run(){
                RepLog.getLogger().trace();
                MessageDialog.openError(getWorkbenchWindow().getShell(), "Error", finalmsg);
		}});	   
	}
	
	/**
	 * Selects and reveals the given child in the UI thread.
	 */
	private void setSelectionAndExpand(final IResource resourcetarget, final IResource child){
        RepLog.getLogger().trace();
		final IResource finalresource = resourcetarget;
		final IResource finalchild = child;
		RepositoryUIPlugin.getDefault().getWorkbench().getDisplay().syncExec(new 
		Runnable(){
			public void run(){
                RepLog.getLogger().trace();
				selectAndReveal(finalchild);
				
		}});    	
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.jobs.IJobChangeListener#running(org.eclipse.core.runtime.jobs.IJobChangeEvent)
	 */
	public void running(IJobChangeEvent event) {
        RepLog.getLogger().trace();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.jobs.IJobChangeListener#scheduled(org.eclipse.core.runtime.jobs.IJobChangeEvent)
	 */
	public void scheduled(IJobChangeEvent event) {
        RepLog.getLogger().trace();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.jobs.IJobChangeListener#sleeping(org.eclipse.core.runtime.jobs.IJobChangeEvent)
	 */
	public void sleeping(IJobChangeEvent event) {
        RepLog.getLogger().trace();
	}
	
}
