/*
 * Builds a read-only property page that shows the label and the path of the selected element,
 * which it treats as an IResource, in a two-column grid of labels and non-editable text fields.
 */
package com.sap.sdb.tools.ui.properties;

import com.sap.sdb.tools.resources.base.IResource;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

public class ResourcePage extends PropertyPage implements IWorkbenchPropertyPage {

	/**
	 * @see PreferencePage#createContents(Composite)
	 */
	protected Control createContents(Composite parent) {

		// Nothing on the page can be edited, so there are no Defaults or Apply buttons.
		noDefaultAndApplyButton();

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		// Two columns pair each caption label with its value field.
		layout.numColumns = 2;
		composite.setLayout(layout);

		// The cast throws ClassCastException if the page is opened for an element that is not an
		// IResource.
		IResource resource = (IResource)getElement();

		Label labelName = new Label(composite, SWT.NONE);
		labelName.setText("Name:");
		Text textName = new Text(composite, SWT.NONE);
		textName.setEditable(false);
		textName.setText(resource.getLabel());

		Label labelPath = new Label(composite, SWT.NONE);
		labelPath.setText("Path:");
		Text textPath = new Text(composite, SWT.NONE);
		textPath.setEditable(false);
		textPath.setText(resource.getPath());

		return composite;
	}
}
