/*
 * A read-only property page that shows a database parameter's explanation text in a wrapping text
 * box that fills the page.
 */
package com.sap.sdb.tools.ui.dbm.properties;

import com.sap.sdb.tools.databasemanagement.IDM_Parameter;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

public class ParameterDescriptionPage extends PropertyPage implements IWorkbenchPropertyPage {

	
	@Override
	protected Control createContents(Composite parent) {
		this.noDefaultAndApplyButton();		
		// The cast throws ClassCastException unless the element is an IDM_Parameter.
		IDM_Parameter dmParameter = (IDM_Parameter) this.getElement();
		
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		// Zero margins let the text box reach the page edges.
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		container.setLayout(layout);
		
		// SWT.WRAP, together with grabbing space in both directions, makes long explanations wrap
		// to the page width instead of scrolling sideways.
		Text textDescription = new Text(container, SWT.BORDER | SWT.WRAP);
		textDescription.setEditable(false);
		// SWT's setText throws IllegalArgumentException when getExplain returns null.
		textDescription.setText(dmParameter.getExplain());
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		textDescription.setLayoutData(gd);
		
		Dialog.applyDialogFont(parent);
		
		return container;
	}
	
	
}
