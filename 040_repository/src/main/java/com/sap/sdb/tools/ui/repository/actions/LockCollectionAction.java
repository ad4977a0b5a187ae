/*
 * Locks a repository directory in the background and reports the outcome on the UI thread. run()
 * builds a RepositoryJob for the first selected resource, registers this action as the job's
 * listener and schedules it. The job body calls lock with the current user's name and stores the
 * returned token in the lockToken field. When the job ends, done(IJobChangeEvent) reads that field
 * together with the RepositoryJobResult. It then either shows the token and refreshes the resource
 * and its lock decorator, or picks an error message by exception type, and every dialog is opened
 * through Display.syncExec.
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
import com.sap.sdb.tools.resources.repository.impl.RepositoryFile;
import com.sap.sdb.tools.resources.repository.impl.RepositoryGenerellCollection;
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
 * Coordinates the locking of directories.
 * 
 */
public class LockCollectionAction
	extends BaseResourceAction
	implements IJobChangeListener
{
	/**
	 * Resource taken from the job result in done(); the Runnables created there read it, so it is
	 * a field rather than a local.
	 */
	private IResource	mResource;
	private String		alias;
	private String		jobName;
	/**
	 * Token returned by lock(); written on the job's thread and read in done() and by the token
	 * dialog, and stays null when the job never reaches lock().
	 */
	private String		lockToken;
	/**
	 * Status table of a multi-status failure, kept in a field so the dialog Runnable can read it.
	 */
	private URLTable	urlTable;
	/**
	 * Dialog headline for a multi-status failure, chosen by resource type before the Runnable that
	 * shows it is created.
	 */
	private String		errorMessage;

	/**
	 * Starts the directory locking job for the first selected resource.
	 */
	public void run()
	{
		// trace current function name for log purposes
		RepLog.getLogger().trace();
		
		// Only the first selected element is locked; a null or empty selection makes run() do
		// nothing.
		List selectedResources = getSelectedResources();
		if ((selectedResources != null) && (selectedResources.size() > 0))
		{
			Resource selectedResource = (Resource)selectedResources.get(0);
			// The cast requires the first selected element to be a RepositoryGenerellCollection;
			// its container descriptor supplies the alias the job is created with.
			alias = ((RepositoryGenerellCollection)selectedResource).getContainerDescriptor().getAlias();
			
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
						// A resource of any other type is not locked, so lockToken keeps whatever
						// value it already had and the job still finishes with an OK result.
						if (  resource instanceof RepositoryGenerellCollection )
						{
							RepositoryMyRepositoryExtension landscapeExtension = RepositoryMyRepositoryExtension.getInstance();
							
							RepositoryGenerellCollection col = (RepositoryGenerellCollection)resource;
							
							// Writes the token through the outer instance because this action's
							// done(IJobChangeEvent) reads it once the job completes.
							LockCollectionAction.this.lockToken = col.lock(landscapeExtension.getUser().getUser().getName());
						}
						
						done( new RepositoryJobResult( resource ) );
					}
					catch ( Exception e )
					{
						// Any exception is wrapped in the result instead of escaping, so
						// done(IJobChangeEvent) can branch on its type.
						done( new RepositoryJobResult( e, resource ) );
					}
				}
			};
			// Registered before scheduling so this action receives the done event of this run.
			job.addJobChangeListener( this );
			job.schedule();
		}
	}

	/**
	 * @see IJobChangeListener#done
	 */
	public void done( IJobChangeEvent event )
	{
		// trace current function name for log purposes
		RepLog.getLogger().trace();

		IStatus wrappedresult = event.getResult();
		if ( wrappedresult instanceof RepositoryJobResult )
		{
			RepositoryJobResult result = (RepositoryJobResult)wrappedresult;
			// A null token also counts as a failure, even with an OK status. For example, a
			// non-collection resource yields OK plus a null token; getException() is then null,
			// every instanceof test below is false, and the final else shows the generic message.
			if ( !result.isOK() || lockToken == null )
			{
				mResource = result.getResource();

				// The already-locked and ancestor-locked cases are logged only at trace level, but
				// the user still gets an error box.
				if ( result.getException() instanceof JrsResourceLockedException )
				{
					String message = "";
					if ( mResource instanceof RepositoryGenerellCollection )
					{
						message = "Could not lock directory '" + ((RepositoryGenerellCollection)mResource).getPath() + "'. The directory is locked already.";
					}
					else
					{
						message = "Could not lock resource. The resource is locked already.";
					}

					RepLog.getLogger().trace( message, result.getException() );
					sendErrorMessageBox( message );
				}
				else if ( result.getException() instanceof JrsAncestorLockedException )
				{
					String message = "";
					if ( mResource instanceof RepositoryGenerellCollection )
					{
						message = "Could not lock directory '" + ((RepositoryGenerellCollection)mResource).getPath() + "'. An ancestor directory is locked.";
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
					// After the user is told, delete() is called on the resource, because the lock
					// target was reported as not found.
					mResource.delete();
				}
				else if ( result.getException() instanceof JrsInternalException )
				{
					RepLog.getLogger().error( "Severe error occured while performing lock collection action.", result.getException() );
					sendErrorMessageBox( "Severe error occured while performing lock collection action." );
				}
				else if ( result.getException() instanceof JrsMalformedURLException )
				{
					RepLog.getLogger().error( "Severe error occured while performing lock collection action.", result.getException() );
					sendErrorMessageBox( "Severe error occured while performing lock collection action." );
				}
				else if ( result.getException() instanceof JrsNotImplementedException )
				{
					RepLog.getLogger().error( "Severe error occured while performing lock collection action.", result.getException() );
					sendErrorMessageBox( "Severe error occured while performing lock collection action." );
				}
				else if ( result.getException() instanceof JrsMultiStatusException )
				{
					// The per-URL detail text is built only when error logging is enabled;
					// otherwise the loop over the status table is skipped.
					if ( RepLog.getLogger().isError() )
					{
						String message = "Severe error occured while performing lock collection action on resource '" + mResource.getPath() + "'";
						// This local table shadows the urlTable field, which is assigned
						// separately below.
						URLTable urlTable = ((JrsMultiStatusException)result.getException()).getStatusTable();
						Enumeration keys = urlTable.keys();
						while ( keys.hasMoreElements() )
						{
							String url = keys.nextElement().toString();
							try
							{
								// URLTable.get(String) parses the key as a URL and can throw
								// MalformedURLException; the catch then appends the URL without a
								// status message.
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
					
					if ( mResource instanceof RepositoryGenerellCollection )
						errorMessage = "Could not lock directory '" + mResource.getName() + "'";
					else if ( mResource instanceof RepositoryFile )
						errorMessage = "Could not lock file '" + mResource.getName() + "'";
					else
						errorMessage = "Could not lock resource '" + mResource.getName() + "'";
					
					
					// Set before syncExec so the dialog Runnable sees the table of this failure.
					urlTable = e.getStatusTable();
					
					Runnable doBrowse = new Runnable()
					{
						public void run()
						{
							// The dialog's alias is derived from the clipped resource path, not
							// from the alias field.
							String resourcePath = RepositoryBaseUtil.clipPath( (RepositoryResource)mResource );
								
							ResourceMultiStatusDialog dialog = new ResourceMultiStatusDialog( RepositoryUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(), errorMessage, urlTable, RepositoryBaseUtil.getAliasFromURI( resourcePath ), null );
							dialog.open();
						}
					};
	
					// syncExec blocks this listener until the multi-status dialog is closed.
					RepositoryUIPlugin.getDefault().getWorkbench().getDisplay().syncExec( doBrowse );
				}
				else
				{
					String message = "";
					if ( mResource instanceof RepositoryGenerellCollection )
					{
						message = "Could not lock directory '" + ((RepositoryGenerellCollection)mResource).getPath() + "'.";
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
				// Success path: the result is OK and a token was stored.
				mResource = result.getResource();

				// show the lock token to the user
				Runnable doBrowse = new Runnable()
				{
					public void run()
					{
						// trace current function name for log purposes
						RepLog.getLogger().trace();

						// The shell comes from the action's own workbench window, unlike the error
						// dialogs, which use the active one.
						ResourceLockedDialog dialog = new ResourceLockedDialog( getWorkbenchWindow().getShell(), (RepositoryResource)mResource, lockToken );
						dialog.open();
					}
				};

				// Because syncExec waits for the dialog, the refresh and decorator update below
				// run only after the user dismisses it.
				RepositoryUIPlugin.getDefault().getWorkbench().getDisplay().syncExec( doBrowse );
				
				// The resource is refreshed before the decorator is asked to redraw it.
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

		// Copied into a final local because the anonymous Runnable can capture only final or
		// effectively final locals.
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

		// Runs the error box on the UI thread and waits until it is closed.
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
