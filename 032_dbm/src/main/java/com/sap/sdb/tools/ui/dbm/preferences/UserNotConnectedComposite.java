/*
 * Builds a two-column row for the preference pages when no core user is open: an error icon in the
 * first column and the fixed text "No user connected" in the second.
 */
package com.sap.sdb.tools.ui.dbm.preferences;

import com.sap.sdb.tools.resources.ResourceImages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class UserNotConnectedComposite extends Composite {
	
	public UserNotConnectedComposite(Composite parent) {
		super(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		this.setLayout(layout);
		GridData gd = null;

		Label image = new Label(this, SWT.NONE);
		image.setImage(ResourceImages.getImage("obj16/error"));
		// The icon keeps its natural size and does not grab extra space.
		gd = new GridData(SWT.NONE, SWT.NONE, false, false);
		image.setLayoutData(gd);

		Label label = new Label(this, SWT.NONE);
		label.setText("No user connected");		
		// The text column fills and takes all the extra horizontal width.
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		label.setLayoutData(gd);
	}
	
}
