package com.sap.sdb.tools.ui.dbm.widgets;

import com.sap.sdb.tools.resources.ResourceImages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Special composite for displaying messages with an icon and text
 */
public class MessageComposite extends Composite {

	/**
	 * Any other type value falls back to the info icon.
	 */
	public static final int INFO 	  = 1;
	public static final int WARNING   = 2;
	public static final int ERROR	  = 3;
	
	/**
	 * Constructor
	 * 
	 * @param parent Parent composite
	 * @param type Message type, e.g. INFO, WARNING, ERROR
	 * @param message Message text
	 */
	public MessageComposite (Composite parent, int type, String message) {
		super(parent, SWT.NONE);
		
		GridLayout layout = new GridLayout(2,false);
		setLayout(layout);
		GridData gd = null;
		Label image = new Label(this, SWT.NONE);
		String id = "obj16/info";
		switch (type) {
		case INFO:
			id = "obj16/info";
			break;
		case WARNING:
			id = "obj16/warning";
			break;
		case ERROR:
			id = "obj16/error";
			break;
		default:
			id = "obj16/info";
			break;
		}
		image.setImage(ResourceImages.getImage(id));
		// The icon keeps its natural size while the label takes the remaining width.
		gd = new GridData(SWT.NONE, SWT.NONE, false, false);
		image.setLayoutData(gd);
	    
		Label label = new Label(this, SWT.NONE);
		// Without SWT.WRAP, a long message is not wrapped to the available width.
		label.setText(message);
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		label.setLayoutData(gd);
	}
	
}
