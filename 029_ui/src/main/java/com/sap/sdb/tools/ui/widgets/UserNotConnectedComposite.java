/*
 * Builds a two-column row saying that no user is connected: an error icon at its natural size,
 * then a text label that fills the remaining width.
 */
package com.sap.sdb.tools.ui.widgets;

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
		
		Label iconLabel = new Label(this, SWT.NONE);
		iconLabel.setImage(ResourceImages.getImage("obj16/error"));
		// The icon cell grabs no extra space, so the text cell takes all spare horizontal room.
		gd = new GridData(SWT.NONE, SWT.NONE, false, false);
		iconLabel.setLayoutData(gd);
		
		Label label = new Label(this, SWT.NONE);
		label.setText("No user connected");
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);		
		label.setLayoutData(gd);
		
	}

}
