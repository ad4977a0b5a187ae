/*
 * Shows a read-only property panel for one diagnosis file. The constructor stores the file and
 * then calls createContents once, so what is shown is fixed at construction time. That method
 * fills a two-column grid with label and non-editable Text pairs for the name, size, type,
 * modification date and file ID. The type selects the icon on the name label and also the type
 * string.
 */
package com.sap.sdb.tools.ui.dbm.widgets;

import com.sap.sdb.tools.databasemanagement.IDM_DiagnosisFile;
import com.sap.sdb.tools.databasemanagement.values.IDM_DateValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_SizeValue;
import com.sap.sdb.tools.resources.ResourceImages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Properties overview of a diagnosis file
 */
public class DiagnosisFileProperties extends Composite {

	/**
	 * Read by createContents, so it has to be assigned before createContents is called.
	 */
	private IDM_DiagnosisFile dmDiagnosisFile;

	private Text textName;
	private Text textSize;
	private Text textType;
	private Text textFileID;
	private Text textDate;

	/**
	 * Constructor
	 * 
	 * @param parent Parent composite
	 * @param style SWT style bits
	 * @param dmDiagnosisFile Diagnosis file
	 */
	public DiagnosisFileProperties(Composite parent, int style, IDM_DiagnosisFile dmDiagnosisFile) {
		super(parent, style);
		this.dmDiagnosisFile = dmDiagnosisFile;
		// Runs after the field assignment; reversing the two lines would make createContents read
		// a null file.
		createContents();
	}

	/**
	 * Create contents of the composite
	 */
	private void createContents() {
		// Two columns keep each caption and its value on one row, and zero margins let the panel
		// sit flush inside its parent.
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.numColumns = 2;
		setLayout(layout);
		
		// Name
		CLabel labelName = new CLabel(this, SWT.NONE);
		
		// Symbol depending on the file type
		switch (dmDiagnosisFile.getType()) {
		// An unknown type falls through to default, so the label shows "Name:" with no icon.
		case IDM_DiagnosisFile.DM_DIAGNOSIS_FILE_TYPE_FLD:
			labelName.setImage(ResourceImages.getImage("obj16/folder"));
			break;
		case IDM_DiagnosisFile.DM_DIAGNOSIS_FILE_TYPE_ASC:
			labelName.setImage(ResourceImages.getImage("obj16/file"));
			break;
		case IDM_DiagnosisFile.DM_DIAGNOSIS_FILE_TYPE_BIN:
			labelName.setImage(ResourceImages.getImage("obj16/file_bin"));
			break;
		default:
			break;
		}
		
		labelName.setText("Name:");
		textName = new Text(this, SWT.NONE);
		textName.setEditable(false);
		textName.setText(dmDiagnosisFile.getName());
		// Each value field grabs spare horizontal space but not vertical space, and is centred
		// vertically next to its caption.
		GridData gd = new GridData(SWT.NONE,SWT.CENTER, true,false);
		textName.setLayoutData(gd);
		
		// Size
		Label labelSize = new Label(this, SWT.NONE);
		labelSize.setText("Size:");
		textSize = new Text(this, SWT.NONE);
		textSize.setEditable(false);

		// KB is always shown, and larger units are appended only when the size is strictly above
		// one of them. For example, 500 KB shows only the KB text, while about 3 GB shows "KB / MB
		// / GB". Exactly 1 MB shows only KB because the test uses >.
		StringBuffer size = new StringBuffer(dmDiagnosisFile.getSize().getText(IDM_SizeValue.DM_SIZE_UNIT_KB));
		if (dmDiagnosisFile.getSize().doubleValue(IDM_SizeValue.DM_SIZE_UNIT_MB) > 1.0) {
			size.append(" / ");
			size.append(dmDiagnosisFile.getSize().getText(IDM_SizeValue.DM_SIZE_UNIT_MB));
		}
		if (dmDiagnosisFile.getSize().doubleValue(IDM_SizeValue.DM_SIZE_UNIT_GB) > 1.0) {
			size.append(" / ");
			size.append(dmDiagnosisFile.getSize().getText(IDM_SizeValue.DM_SIZE_UNIT_GB));
		}
		textSize.setText(size.toString());
		gd = new GridData(SWT.NONE,SWT.CENTER, true,false);
		textSize.setLayoutData(gd);

		// Type
		Label labelType = new Label(this, SWT.NONE);
		labelType.setText("Type:");
		textType = new Text(this, SWT.NONE);
		textType.setEditable(false);
		// Uses the same cases as the icon switch; for an unknown type the Text stays empty.
		switch (dmDiagnosisFile.getType()) {
		case IDM_DiagnosisFile.DM_DIAGNOSIS_FILE_TYPE_FLD:
			textType.setText("FOLDER");
			break;
		case IDM_DiagnosisFile.DM_DIAGNOSIS_FILE_TYPE_ASC:
			textType.setText("ASCII");
			break;
		case IDM_DiagnosisFile.DM_DIAGNOSIS_FILE_TYPE_BIN:
			textType.setText("BINARY");
			break;
		default:
			break;
		}
		gd = new GridData(SWT.NONE,SWT.CENTER, true,false);
		textType.setLayoutData(gd);
		
		// Date
		Label labelDate = new Label(this, SWT.NONE);
		labelDate.setText("Modified:");
		textDate = new Text(this, SWT.NONE);
		textDate.setEditable(false);
		// Uses the shared DATEFORMAT from IDM_DateValue, so dates look the same as elsewhere that
		// formatter is used.
		textDate.setText(IDM_DateValue.DATEFORMAT.format(dmDiagnosisFile.getDate()));
		gd = new GridData(SWT.NONE,SWT.CENTER, true,false);
		textDate.setLayoutData(gd);
		
		// File ID
		Label labelFileID = new Label(this, SWT.NONE);
		labelFileID.setText("File ID:");
		textFileID = new Text(this, SWT.NONE);
		textFileID.setEditable(false);
		// The field captioned "File ID" is filled from the file's path ID.
		textFileID.setText(dmDiagnosisFile.getPathID());
		gd = new GridData(SWT.NONE,SWT.CENTER, true,false);
		textFileID.setLayoutData(gd);
	}

}
