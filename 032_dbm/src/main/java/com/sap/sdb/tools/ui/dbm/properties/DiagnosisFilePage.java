/*
 * A read-only property page that shows a diagnosis file through a DiagnosisFileProperties widget.
 * It accepts either an IDiagnosisFile, which is unwrapped with getDMDiagnosisFile, or an
 * IDM_DiagnosisFile that is used as it is. It has no Default or Apply buttons.
 */
package com.sap.sdb.tools.ui.dbm.properties;

import com.sap.sdb.tools.databasemanagement.IDM_DiagnosisFile;
import com.sap.sdb.tools.resources.management.IDiagnosisFile;
import com.sap.sdb.tools.ui.dbm.widgets.DiagnosisFileProperties;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

public class DiagnosisFilePage extends PropertyPage implements IWorkbenchPropertyPage {

	private DiagnosisFileProperties diagnosisFileProperties;
	
	
	@Override
	protected Control createContents(Composite parent) {
		this.noDefaultAndApplyButton();		
		// For an element of any other type this stays null and is passed to the widget that way.
		IDM_DiagnosisFile dmDiagnosisFile = null;
		
		Object element = this.getElement();
		if (element instanceof IDiagnosisFile) {
			dmDiagnosisFile = ((IDiagnosisFile) element).getDMDiagnosisFile();
		}
		else if (element instanceof IDM_DiagnosisFile) {
			dmDiagnosisFile = (IDM_DiagnosisFile) element;
		}

		// The widget is returned directly as the page control.
		diagnosisFileProperties = new DiagnosisFileProperties(parent, SWT.NONE, dmDiagnosisFile);
		
		Dialog.applyDialogFont(parent);
		
		return diagnosisFileProperties;
	}
	
	
}
