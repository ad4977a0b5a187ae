/*
 * Shows a boolean state as an on or off icon followed by a text label, with a horizontal separator
 * beneath when the style includes SWT.SEPARATOR.
 */
package com.sap.sdb.tools.ui.dbm.widgets;

import com.sap.sdb.tools.resources.ResourceImages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class StateComposite extends Composite {

	/**
	 * Kept so createContent can check for SWT.SEPARATOR.
	 */
	private int style;

	private Label image;
	private Label text;
	
	public StateComposite(Composite parent, int style) {
		this(parent, style, false, null);
	}
	
	public StateComposite(Composite parent, int style, boolean state, String text) {
		super(parent, style);
		this.style = style;
		// createContent must run first, because setState and setText write into the labels it
		// creates.
		createContent();
		setState(state);
		setText(text);
	}

	public void setState(boolean state) {
		if (state) {
			image.setImage(ResourceImages.getImage("obj16/on"));
		} else {
			image.setImage(ResourceImages.getImage("obj16/off"));
		}
	}
	
	public void setText(String text) {
		// A null text shows as an empty label.
		this.text.setText(text==null ? "" : text); //$NON-NLS-1$
	}
	
	private void createContent() {
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.numColumns = 2;
		setLayout(layout);
		
		GridData gd = null;	
		image = new Label(this, SWT.NONE);
		gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		image.setLayoutData(gd);
		
		text = new Label(this, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		text.setLayoutData(gd);
		
		// The separator spans both grid columns, forming a second row under the icon and the text.
		if ((style & SWT.SEPARATOR) > 0) {
			Label separator = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
			gd = new GridData(SWT.FILL, 0, true, false);
			gd.horizontalSpan = 2;
			separator.setLayoutData(gd);
		}
	}
}
