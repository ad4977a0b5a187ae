/*
 * Startup hook for the workbench whose earlyStartup does nothing.
 */
package com.sap.sdb.tools.ui.loader;

import org.eclipse.ui.IStartup;

public class LoaderUIStartup implements IStartup
{
	public LoaderUIStartup()
	{
		super();
	}
	
	public void earlyStartup()
	{
	}
}
