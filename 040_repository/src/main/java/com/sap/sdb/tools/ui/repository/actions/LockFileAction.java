/*
 * Locks a remote repository file in a background job and reports the outcome through dialogs.
 * run() creates a RepositoryJob for the first selected element, adds this action as its change
 * listener and schedules it. The job calls lock with the current user's name and leaves the token
 * in the lockToken field. The listener's done(IJobChangeEvent) combines that field with the
 * RepositoryJobResult: on success it shows the token, refreshes the resource and updates the lock
 * decorator. On failure it chooses a message or a multi-status dialog by exception type, always
 * displaying through Display.syncExec.
 */
package com.sap.sdb.tools.ui.repository.actions;

import com.sap.sdb.tools.jrs.api.JrsAncestorLockedException;
import com.sap.sdb.tools.jrs.api.JrsInternalException;
import com.sap.sdb.tools.jrs.api.JrsMalformedURLException;
import com.sap.sdb.tools.jrs.api.JrsMultiStatusException;
import com.sap.sdb.tools.jrs.api.JrsNotImplementedException;
import com.sap.sdb.tools.jrs.api.JrsResourceLockedException;
import com.sap.sdb.tools.jrs.api.JrsResourceNotFoundException;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.Resource;
import com.sap.sdb.tools.resources.repository.impl.RepLog;
import com.sap.sdb.tools.resources.repository.impl.RepositoryRemoteFile;
import com.sap.sdb.tools.resources.repository.impl.RepositoryResource;
import com.sap.sdb.tools.resources.repository.job.RepositoryJob;
import com.sap.sdb.tools.resources.repository.job.RepositoryJobResult;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.repository.RepositoryMyRepositoryExtension;
import com.sap.sdb.tools.ui.repository.RepositoryUIPlugin;
import com.sap.sdb.tools.ui.repository.ResourceLockedDialog;
import com.sap.sdb.tools.ui.repository.ResourceMultiStatusDialog;
import com.sap.sdb.tools.ui.repository.decorators.ResourceLockedDecorator;
import com.sap.sdb.tools.ui.repository.util.RepositoryBaseUtil;

import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.webdav.client.URLTable;
import org.eclipse.webdav.internal.kernel.Status;

/**
 * 
 * Coordinates the locking of files.
 * 
 */
public class LockFileAction
	extends BaseResourceAction
	implements IJobChangeListener
{
	/**
	 * Set from the job result in done() and read by the anonymous Runnables built there.
	 */
	private IResource	mResource;
	private String		alias;
	private String		jobName;
	/**
	 * Holds the token returned by lock(); set on the job's thread and read in done(), so it
	 * remains null if lock() was never reached.
	 */
	private String		lockToken;
	/**
	 * Multi-status table stored for the dialog Runnable, which cannot see done()'s locals unless
	 * they are final.
	 */
	private URLTable	urlTable;
	/**
	 * Headline passed to ResourceMultiStatusDialog; it distinguishes only remote files from other
	 * resources.
	 */
	private String		errorMessage;

	/**
	 * 
	 * Starts the file locking job.
	 * 
	 */
	public void run()
	{
		// trace current function name for log purposes
		RepLog.getLogger().trace();
		
		// A null or empty selection leaves run() without scheduling anything; further selected
		// elements are ignored.
		List selectedResources = getSelectedResources();
		if ((selectedResources != null) && (selectedResources.size() > 0))
		{
			Resource selectedResource = (Resource)selectedResources.get(0);
			// The cast means the first selected element must be a RepositoryRemoteFile; its
			// container descriptor provides the job's alias.
			alias = ((RepositoryRemoteFile)selectedResource).getContainerDescriptor().getAlias();
			
			jobName = "Lock " + selectedResource.getPath();
			
			RepositoryJob job = new RepositoryJob( alias, (RepositoryResource)selectedResource, jobName )
			{
				protected void run( String alias, RepositoryResource resource )
					throws Exception
				{
					// trace current function name for log purposes
					RepLog.getLogger().trace();

					try
					{
						// For any other resource type lock() is skipped, lockToken is not touched
						// and the job still ends with an OK result.
						if (  resource instanceof RepositoryRemoteFile )
						{
							RepositoryMyRepositoryExtension landscapeExtension = RepositoryMyRepositoryExtension.getInstance();
							
							RepositoryRemoteFile col = (RepositoryRemoteFile)resource;
							
							// Stored on the enclosing action because the listener's done() reads
							// it after the job finishes.
							LockFileAction.this.lockToken = col.lock(landscapeExtension.getUser().getUser().getName());
						}
						
						done( new RepositoryJobResult( resource ) );
					}
					catch ( Exception e )
					{
						// Exceptions are captured in the result so done(IJobChangeEvent) can
						// choose a message by their type.
						done( new RepositoryJobResult( e, resource ) );
					}
				}
			};
			// Adding the listener before schedule() ensures this action sees the done event.
			job.addJobChangeListener( this );
			job.schedule();
		}
	}

	/**
	 * 
	 * Takes over the transitional result of the asynchronous run method in order to generate the final result.
	 * 
	 * @param event Contains the result of the asynchronous run method.
	 * 
	 */
	public void done( IJobChangeEvent event )
	{
		// trace current function name for log purposes
		RepLog.getLogger().trace();

		IStatus wrappedresult = event.getResult();
		if ( wrappedresult instanceof RepositoryJobResult )
		{
			RepositoryJobResult result = (RepositoryJobResult)wrappedresult;
			// Success needs both an OK status and a token. An OK result with a null token has no
			// exception, so every instanceof check fails and the last else branch shows "Could not
			// lock file" or the generic message.
			if ( !result.isOK() || lockToken == null )
			{
				mResource = result.getResource();
				if ( result.getException() instanceof JrsResourceLockedException )
				{
					String message = "";
					if ( mResource instanceof RepositoryRemoteFile )
					{
						message = "Could not lock file '" + ((RepositoryRemoteFile)mResource).getPath() + "'. The file is locked already.";
					}
					else
					{
						message = "Could not lock resource. The resource is locked already.";
					}

					// Lock conflicts are traced rather than logged as errors; the user is still
					// shown the message.
					RepLog.getLogger().trace( message, result.getException() );
					sendErrorMessageBox( message );
				}
				else if ( result.getException() instanceof JrsAncestorLockedException )
				{
					String message = "";
					if ( mResource instanceof RepositoryRemoteFile )
					{
						message = "Could not lock file '" + ((RepositoryRemoteFile)mResource).getPath() + "'. An ancestor directory is locked.";
					}
					else
					{
						message = "Could not lock resource. An ancestor directory is locked.";
					}

					RepLog.getLogger().trace( message, result.getException() );
					sendErrorMessageBox( message );

				}
				else if ( result.getException() instanceof JrsResourceNotFoundException )
				{
					RepLog.getLogger().trace( result.getException().getMessage(), result.getException() );
					sendErrorMessageBox( result.getException().getMessage() );
					// Once the not-found message is shown, delete() is called on the resource.
					mResource.delete();
				}
				else if ( result.getException() instanceof JrsInternalException )
				{
					RepLog.getLogger().error( "Severe error occured while performing lock file action.", result.getException() );
					sendErrorMessageBox( "Severe error occured while performing lock file action." );
				}
				else if ( result.getException() instanceof JrsMalformedURLException )
				{
					RepLog.getLogger().error( "Severe error occured while performing lock file action.", result.getException() );
					sendErrorMessageBox( "Severe error occured while performing lock file action." );
				}
				else if ( result.getException() instanceof JrsNotImplementedException )
				{
					RepLog.getLogger().error( "Severe error occured while performing lock file action.", result.getException() );
					sendErrorMessageBox( "Severe error occured while performing lock file action." );
				}
				else if ( result.getException() instanceof JrsMultiStatusException )
				{
					// The detailed message with one line per URL is assembled only when error
					// logging is on.
					if ( RepLog.getLogger().isError() )
					{
						String message = "Severe error occured while performing lock file action on resource '" + mResource.getPath() + "'";
						// Local variable shadowing the urlTable field; the field is set a few
						// lines below from the same exception.
						URLTable urlTable = ((JrsMultiStatusException)result.getException()).getStatusTable();
						Enumeration keys = urlTable.keys();
						while ( keys.hasMoreElements() )
						{
							String url = keys.nextElement().toString();
							try
							{
								// URLTable.get(String) can throw MalformedURLException; in that
								// case only the URL is appended.
								message += "\n" + url + ": " + ((Status)urlTable.get( url )).getMessage();
							}
							catch ( MalformedURLException ex )
							{
								message += "\n" + url;
							}
						}

						RepLog.getLogger().error( message, result.getException() );
					}
					
					JrsMultiStatusException e = (JrsMultiStatusException)result.getException();
					
					if ( mResource instanceof RepositoryRemoteFile )
						errorMessage = "Could not lock file '" + mResource.getName() + "'";
					else
						errorMessage = "Could not lock resource '" + mResource.getName() + "'";
					
					
					// Assigned before the Runnable is created and run, so the dialog shows this
					// failure's table.
					urlTable = e.getStatusTable();
					
					Runnable doBrowse = new Runnable()
					{
						public void run()
						{
							// The alias shown in the dialog comes from the clipped path of the
							// resource.
							String resourcePath = RepositoryBaseUtil.clipPath( (RepositoryResource)mResource );
								
							ResourceMultiStatusDialog dialog = new ResourceMultiStatusDialog( RepositoryUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(), errorMessage, urlTable, RepositoryBaseUtil.getAliasFromURI( resourcePath ), null );
							dialog.open();
						}
					};
	
					// Blocks until the multi-status dialog is closed on the UI thread.
					RepositoryUIPlugin.getDefault().getWorkbench().getDisplay().syncExec( doBrowse );
				}
				else
				{
					String message = "";
					if ( mResource instanceof RepositoryRemoteFile )
					{
						message = "Could not lock file '" + ((RepositoryRemoteFile)mResource).getPath() + "'.";
					}
					else
					{
						message = "Could not lock resource.";
					}

					RepLog.getLogger().error( message, result.getException() );
					sendErrorMessageBox( message );

				}
			}
			else
			{
				// Reached only when the status is OK and lockToken is not null.
				mResource = result.getResource();

				// show the lock token to the user
				Runnable doBrowse = new Runnable()
				{
					public void run()
					{
						// trace current function name for log purposes
						RepLog.getLogger().trace();

						// Uses the action's workbench window shell, whereas error boxes use the
						// active workbench window.
						ResourceLockedDialog dialog = new ResourceLockedDialog( getWorkbenchWindow().getShell(), (RepositoryResource)mResource, lockToken );
						dialog.open();
					}
				};

				// syncExec waits for the token dialog, so the refresh and decorator update happen
				// after it closes.
				RepositoryUIPlugin.getDefault().getWorkbench().getDisplay().syncExec( doBrowse );
				
				// Refresh comes first, so the decorator redraws the refreshed resource.
				mResource.refresh();
				
				// update the decorator
				ResourceLockedDecorator.getDecorator().refresh( new Object[] { mResource });
			}
		}
	}

	private void sendErrorMessageBox( String message )
	{
		// trace current function name for log purposes
		RepLog.getLogger().trace();

		// Final copy needed for capture by the anonymous Runnable.
		final String finalmsg = message;
		Runnable doBrowse = new Runnable()
		{
			public void run()
			{
				// trace current function name for log purposes
				RepLog.getLogger().trace();

				MessageDialog.openError( RepositoryUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(), "Error", finalmsg );
			}
		};

		// Shows the error box on the UI thread and blocks until the user closes it.
		RepositoryUIPlugin.getDefault().getWorkbench().getDisplay().syncExec( doBrowse );
	}

	/**
	 * @see IJobChangeListener#aboutToRun
	 */
	public void aboutToRun( IJobChangeEvent event )
	{
		// trace current function name for log purposes
		RepLog.getLogger().trace();
	}


	/**
	 * @see IJobChangeListener#awake
	 */
	public void awake( IJobChangeEvent event )
	{
		// trace current function name for log purposes
		RepLog.getLogger().trace();
	}


	/**
	 * @see IJobChangeListener#running
	 */
	public void running( IJobChangeEvent event )
	{
		// trace current function name for log purposes
		RepLog.getLogger().trace();
	}


	/**
	 * @see IJobChangeListener#scheduled
	 */
	public void scheduled( IJobChangeEvent event )
	{
		// trace current function name for log purposes
		RepLog.getLogger().trace();
	}


	/**
	 * @see IJobChangeListener#sleeping
	 */
	public void sleeping( IJobChangeEvent event )
	{
		// trace current function name for log purposes
		RepLog.getLogger().trace();
	}
}
