/*
 * Unlocks the first selected repository resource in a background RepositoryJob. The job unlocks a
 * collection or a remote file under the name of the extension's current user. It reports the
 * outcome through its own done call as a RepositoryJobResult, holding either the resource or the
 * exception. The action registers itself as the job's listener, so its done(IJobChangeEvent)
 * receives that result. On success it shows an info message and refreshes the resource and its
 * lock decoration; on failure it maps the exception type to an error message. Dialogs go through
 * syncExec because the listener may be called away from the UI thread.
 */
package com.sap.sdb.tools.ui.repository.actions;

import com.sap.sdb.tools.jrs.api.JrsAncestorLockedException;
import com.sap.sdb.tools.jrs.api.JrsInternalException;
import com.sap.sdb.tools.jrs.api.JrsMalformedURLException;
import com.sap.sdb.tools.jrs.api.JrsNotImplementedException;
import com.sap.sdb.tools.jrs.api.JrsResourceLockedException;
import com.sap.sdb.tools.jrs.api.JrsResourceNotFoundException;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.Resource;
import com.sap.sdb.tools.resources.repository.impl.RepLog;
import com.sap.sdb.tools.resources.repository.impl.RepositoryFile;
import com.sap.sdb.tools.resources.repository.impl.RepositoryGenerellCollection;
import com.sap.sdb.tools.resources.repository.impl.RepositoryRemoteFile;
import com.sap.sdb.tools.resources.repository.impl.RepositoryResource;
import com.sap.sdb.tools.resources.repository.job.RepositoryJob;
import com.sap.sdb.tools.resources.repository.job.RepositoryJobResult;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.repository.RepositoryMyRepositoryExtension;
import com.sap.sdb.tools.ui.repository.RepositoryUIPlugin;
import com.sap.sdb.tools.ui.repository.decorators.ResourceLockedDecorator;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.jface.dialogs.MessageDialog;

public class UnlockAction extends BaseResourceAction  implements IJobChangeListener{

	/**
	 * Both fields are overwritten on each run, so they describe the latest job only.
	 */
	private String alias;
	private String jobName;
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.IAction#run()
	 */
	public void run() {
		
		RepLog.getLogger().trace();
		
		List selected = this.getSelectedResources();
		
		if(selected!=null && selected.size()>0){
			
			// Only the first selected resource is unlocked; any others are ignored.
			Resource resource = (Resource)selected.get(0);
			
			// The selection is expected to hold RepositoryResource objects, since the alias is
			// read through that type.
			alias = ((RepositoryResource)resource).getContainerDescriptor().getAlias();
			
			// For example, a resource at /dir/a.txt gives the job name "Unlock /dir/a.txt".
			jobName = "Unlock " + resource.getPath();
				
			RepositoryJob job = new RepositoryJob(alias,(RepositoryResource)resource,jobName){		
				protected void run(String alias, RepositoryResource resource) throws Exception{		
					
					RepLog.getLogger().trace();
					
					try {
						// A resource that is neither a collection nor a remote file is not
						// unlocked, yet it still reaches the success result below.
						if( resource instanceof RepositoryGenerellCollection ){
							
							RepositoryMyRepositoryExtension landscapeExtension = RepositoryMyRepositoryExtension.getInstance();
							RepositoryGenerellCollection col = ((RepositoryGenerellCollection)resource);
							// The lock is released in the name of the extension's current user,
							// taken from the user's user object.
							col.unlock( landscapeExtension.getUser().getUser().getName() );
						}
						else if( resource instanceof RepositoryRemoteFile ){
							RepositoryMyRepositoryExtension landscapeExtension = RepositoryMyRepositoryExtension.getInstance();
							
							RepositoryRemoteFile file = ((RepositoryRemoteFile)resource);
							file.unlock( landscapeExtension.getUser().getUser().getName() );
						}
		
						// This call resolves to the job's own done method, not the listener method
						// of this action, because the anonymous class's inherited members come
						// first in lookup.
						done( new RepositoryJobResult( resource ) );
						
					} catch (Exception e) {
						// Every exception is turned into an error result instead of propagating,
						// so the listener sees the cause inside a RepositoryJobResult.
						done( new RepositoryJobResult(e,resource) );
					}
		
				}
			};
	
			// The listener is added before schedule, so no job event is missed.
			job.addJobChangeListener(this);
			job.schedule();	
		}
	}
    
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.jobs.IJobChangeListener#done(org.eclipse.core.runtime.jobs.IJobChangeEvent)
	 */
	public void done(IJobChangeEvent event) {
		RepLog.getLogger().trace();
		
		// Only RepositoryJobResult statuses are handled; any other result type is ignored without
		// a message.
		IStatus wrappedresult = event.getResult();
		
		if(wrappedresult instanceof RepositoryJobResult){
			
			RepositoryJobResult result = (RepositoryJobResult)wrappedresult;
		
			if(result.isOK()){				
				IResource mResource = result.getResource();
				
				// Info messages exist only for collections and remote files; other types are
				// refreshed without a message.
				if(mResource instanceof RepositoryGenerellCollection){
					sendInfoMessageBox("Directory '" + mResource.getName() + "' unlocked successfully.");
				}else if(mResource instanceof RepositoryRemoteFile){	
					sendInfoMessageBox("File '" + mResource.getName() + "' unlocked successfully.");
				}
				// The resource is refreshed first, then the lock decorator for just this resource,
				// so the lock icon reflects the new state.
				mResource.refresh();
                
                ResourceLockedDecorator.getDecorator().refresh( new Object[]{ mResource } );
			}
			else{
				IResource mResource = result.getResource();
				
				// Locked and ancestor-locked errors get specific messages and are written at trace
				// level, not as errors.
				if(result.getException() instanceof JrsResourceLockedException){
					String message = "";
					
					if(mResource instanceof RepositoryGenerellCollection){
						message = "Could not unlock directory '" + mResource.getPath() + "'. Try again later.";
					}
					else if(mResource instanceof RepositoryFile){
						message = "Could not unlock file '" + mResource.getPath() + "'. Try again later.";
					}
					else{
						message = "Could not unlock resource. Try again later.";
					}
					
					RepLog.getLogger().trace(message, result.getException());
					sendErrorMessageBox(message);
				}
				else if(result.getException() instanceof JrsAncestorLockedException){
					// The message again depends on the resource type, with a generic text for any
					// other type.
					String message = "";
					
					if(mResource instanceof RepositoryGenerellCollection){
						message = "Could not unlock directory '" + mResource.getPath() + "'. An ancestor directory is locked.";
					}
					else if(mResource instanceof RepositoryFile){
						message = "Could not unlock file '" + mResource.getPath() + "'. An ancestor directory is locked.";
					}
					else{
						message = "Could not unlock directory. An ancestor directory is locked.";
					}
					
					RepLog.getLogger().trace(message, result.getException());
					sendErrorMessageBox(message);
				}
				else if (result.getException() instanceof JrsResourceNotFoundException){
					// A not-found error shows the exception's own message and then calls delete on
					// the local resource.
					RepLog.getLogger().trace(result.getException().getMessage(), result.getException());
					sendErrorMessageBox(result.getException().getMessage());
					mResource.delete();
				}
				else if (result.getException() instanceof JrsInternalException){
					// Internal, malformed URL, not-implemented and any other errors share one
					// generic message, with details only in the log.
					RepLog.getLogger().error("Severe error occured while performing unlock action.", result.getException());
					// Internal, malformed-URL, not-implemented and any other errors all log at
					// error level with the same text.
					sendErrorMessageBox( "Severe error occured while performing unlock action." );
				}
				else if (result.getException() instanceof JrsMalformedURLException){
					RepLog.getLogger().error("Severe error occured while performing unlock action.", result.getException());
					sendErrorMessageBox( "Severe error occured while performing unlock action." );
				}
				else if (result.getException() instanceof JrsNotImplementedException){	
					RepLog.getLogger().error("Severe error occured while performing unlock action.", result.getException());
					sendErrorMessageBox( "Severe error occured while performing unlock action." );
				}
				else {
					// Also covers a result with no exception of a listed type.
					RepLog.getLogger().error("Severe error occured while performing unlock action.", result.getException());
					sendErrorMessageBox( "Severe error occured while performing unlock action." );
				}					
			}
		}
	}	
	
	private void sendErrorMessageBox(final String message){
		RepLog.getLogger().trace();
		final String finalmsg = message;
		// syncExec shows the dialog on the UI thread and blocks until it closes;
		// sendInfoMessageBox does the same with an information dialog.
		RepositoryUIPlugin.getDefault().getWorkbench().getDisplay().syncExec(new 
		Runnable(){
			public void run(){
				RepLog.getLogger().trace();
				MessageDialog.openError(RepositoryUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(),
				"Error",
		        		
				finalmsg);
		}});	   
	}
	
	private void sendInfoMessageBox(final String message){
		RepLog.getLogger().trace();
		final String finalmsg = message;
		RepositoryUIPlugin.getDefault().getWorkbench().getDisplay().syncExec(new 
		Runnable(){
			public void run(){
				RepLog.getLogger().trace();
				MessageDialog.openInformation(RepositoryUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(),
				"Information",		        		
				finalmsg);
		}});	   
	}
	
	/**
	 * The remaining job-change callbacks only write trace entries.
	 */
	public void aboutToRun(IJobChangeEvent event) {
		RepLog.getLogger().trace();
	}

	public void awake(IJobChangeEvent event) {
		RepLog.getLogger().trace();
	}

	public void running(IJobChangeEvent event) {
		RepLog.getLogger().trace();
	}

	public void scheduled(IJobChangeEvent event) {
		RepLog.getLogger().trace();
	}

	public void sleeping(IJobChangeEvent event) {
		RepLog.getLogger().trace();
	}	
}
