/*
 * Base class for the plugin's background jobs. Each instance registers itself with the core event
 * manager when constructed and cancels itself when a core event of type 2 arrives. Subclasses
 * supply the work by overriding run.
 */
package com.sap.sdb.tools.ui.syncman;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.ICoreEvent;
import com.sap.sdb.tools.core.ICoreEventListener;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

public class SyncManJob extends Job implements ICoreEventListener
{

	public SyncManJob(String name)
	{
		super(name);
		CorePlugin.getDefault().getCoreEventManager().addListener(this, 15 );
	}
	
	/**
	 * Returns null; subclasses such as CopyClientUnitJob override it with the real work.
	 */
	protected IStatus run(IProgressMonitor monitor) 
	{
		// should be overwritten
		return null;
	}

	@Override
	public void coreEvent(ICoreEvent event) 
	{
		// cancel the job on event type 2
		if( event.getType() == 2 )
		{
			// Job.cancel only requests cancellation; a job that is already running stops only when
			// its own code checks the monitor.
			cancel();
		}
	}
	
}
