/*
 * Menu or toolbar action that closes the given application window, taking its label, tooltip and
 * image from the ExitAction keys of the supplied properties.
 */
package com.sap.sdb.tools.util.jface;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.ApplicationWindow;

public class ExitAction extends Action
{
	ApplicationWindow myWindow;

	public ExitAction(ApplicationWindow w, IProperties properties)
	{
		myWindow = w;

		// All strings are configured in a bundle
		setText(properties.getString("ExitAction.Text"));
		setToolTipText(properties.getString("ExitAction.ToolTipText"));
		setImageDescriptor(Utilities.newImageDescriptor(properties.getString("ExitAction.Image")));
	}

	public void run()
	{
		myWindow.close();
	}
}
