package com.sap.sdb.tools.resources.base;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Implementors of this interface can be passed to the
 * {@link IWorkspace#run(IWorkspaceRunnable, org.eclipse.core.runtime.IProgressMonitor)}
 * method to be executed as a single workspace operation.
 *
 */
public interface IWorkspaceRunnable {
    /**
     * Performs the actions of this runnable.
     * 
     * @param monitor
     *            a progress monitor, or <code>null</code> if progress reporting
     *            is not desired
     * @exception CoreException
     *                if this runnable execution failed.
     */
    public void run(IProgressMonitor monitor) throws CoreException;
}
