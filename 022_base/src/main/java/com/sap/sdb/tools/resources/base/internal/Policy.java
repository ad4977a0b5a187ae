/*
 * Supplies fixed work amounts for progress reporting and wraps monitors so callers never handle
 * null. A null monitor becomes a NullProgressMonitor, and subMonitorFor hands the given ticks of
 * that monitor to a SubProgressMonitor.
 */
package com.sap.sdb.tools.resources.base.internal;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Work amounts and monitor helpers of the workspace operations.
 */
public class Policy {

	public static final int opWork = 100;
	public static final int totalWork = 100;

	public static IProgressMonitor monitorFor(IProgressMonitor monitor) {
		return monitor == null ? new NullProgressMonitor() : monitor;
	}

	public static IProgressMonitor subMonitorFor(IProgressMonitor monitor, int ticks, int style) {
		return new SubProgressMonitor(monitorFor(monitor), ticks, style);
	}
}
