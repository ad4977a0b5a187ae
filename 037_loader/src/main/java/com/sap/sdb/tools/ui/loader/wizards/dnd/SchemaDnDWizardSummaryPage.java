/*
 * Builds the last, read-only page of the schema transport wizard and fills it from the wizard's
 * TransportPackageSchema. createControl first fetches the wizard and its package through init. It
 * then lays out source and target parameter groups side by side, and below them a transport
 * options group with four summary lines. initTextFields copies names and choices from the package
 * into those widgets, so it can only run after createControl has created them. The page always
 * reports itself complete and never allows a next page, so Finish is the only way forward.
 */
package com.sap.sdb.tools.ui.loader.wizards.dnd;

import com.sap.sdb.tools.loader.transport.TransportPackageSchema;
import com.sap.sdb.tools.ui.loader.Resources;
import com.sap.sdb.tools.ui.loader.util.LoaderIdentifier;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class SchemaDnDWizardSummaryPage extends WizardPage {

	/**
	 * Both are set by init from the owning wizard and stay null until createControl runs.
	 */
	private SchemaDnDWizard m_Wizard = null;
	private TransportPackageSchema m_TransportPackage = null;

	private Text m_textSourceDBName 		= null;
	private Text m_textSourceUserName 		= null;
	private Text m_textSourceSchemaName 	= null;
	private Text m_textTargetDBName 		= null;
	private Text m_textTargetUserName 		= null;
	private Text m_textTargetSchemaName 	= null;

	/**
	 * The meaning of lines three and four depends on schema mapping: line three holds either the
	 * mapping or the data choice, and line four holds the data choice or nothing.
	 */
	private Text m_textTextSummary1 		= null;
	private Text m_textTextSummary2 		= null;
	private Text m_textTextSummary3 		= null;
	private Text m_textTextSummary4 		= null;

	public SchemaDnDWizardSummaryPage(String pageName) {
		super(pageName, "Ready to transport schema", null);
	}

	public void createControl(Composite parent) {

		// init must run before the description is built, because the transport package is still
		// null until then.
		init();
		setDescription("Review the following summary information. Click Finish to start the transport of schema " + m_TransportPackage.getSourceSchemaName());

		// create the composite to hold the widgets
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		container.setLayout(layout);
		// Grabs extra width but not extra height, so the content stays at the top of the page.
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		Composite compSchemas = new Composite(container, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 2; //source schema, target schema
		compSchemas.setLayout(layout);
		compSchemas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));

		// Create a group for the source schema
		Group groupSourceParameters = new Group(compSchemas, SWT.NONE);
		groupSourceParameters.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		layout = new GridLayout();
		layout.numColumns = 2;
		groupSourceParameters.setLayout(layout);
		groupSourceParameters.setText("Source Schema Parameters");

		new Label(groupSourceParameters, SWT.NONE).setText(Resources.getString("WIZ_DB_NAME"));
		// Read-only, so the summary cannot be edited on this page.
		m_textSourceDBName = new Text(groupSourceParameters, SWT.READ_ONLY);

		new Label(groupSourceParameters, SWT.NONE).setText(Resources.getString("WIZ_USER_NAME"));
		m_textSourceUserName = new Text(groupSourceParameters, SWT.READ_ONLY);

		new Label(groupSourceParameters, SWT.NONE).setText(Resources.getString("WIZ_SCHEMA_NAME"));
		m_textSourceSchemaName = new Text(groupSourceParameters, SWT.READ_ONLY);

		// Create a group for the target schema
		Group groupTargetParameters = new Group(compSchemas, SWT.NONE);
		groupTargetParameters.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		layout = new GridLayout();
		layout.numColumns = 2;
		groupTargetParameters.setLayout(layout);
		groupTargetParameters.setText("Target Schema Parameters");

		new Label(groupTargetParameters, SWT.NONE).setText(Resources.getString("WIZ_DB_NAME"));
		m_textTargetDBName = new Text(groupTargetParameters, SWT.READ_ONLY);

		new Label(groupTargetParameters, SWT.NONE).setText(Resources.getString("WIZ_USER_NAME"));
		m_textTargetUserName = new Text(groupTargetParameters, SWT.READ_ONLY);

		new Label(groupTargetParameters, SWT.NONE).setText(Resources.getString("WIZ_SCHEMA_NAME"));
		m_textTargetSchemaName = new Text(groupTargetParameters, SWT.READ_ONLY);

		// Create space
		new Label(container, SWT.NONE);

		// Create a group for the transport options
		Group groupTransportOptions = new Group(container, SWT.NONE);
		groupTransportOptions.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		layout = new GridLayout();
		layout.numColumns = 1;
		groupTransportOptions.setLayout(layout);
		groupTransportOptions.setText("Transport Options");

		m_textTextSummary1 = new Text(groupTransportOptions, SWT.READ_ONLY);
		m_textTextSummary2 = new Text(groupTransportOptions, SWT.READ_ONLY);
		m_textTextSummary3 = new Text(groupTransportOptions, SWT.READ_ONLY);
		m_textTextSummary4 = new Text(groupTransportOptions, SWT.READ_ONLY);

		setControl(container);
	}

	@Override
	public boolean isPageComplete() {
		// Nothing on this page can be invalid, so Finish is enabled whenever the wizard allows it.
		return true;
	}

	public boolean canFlipToNextPage() {
		// Returning false keeps Next disabled, which makes this the final page.
		return false;
	}

	private void init() {
		// The cast assumes the page was added to a SchemaDnDWizard; any other wizard throws
		// ClassCastException here.
		m_Wizard = (SchemaDnDWizard)(this.getWizard());
		m_TransportPackage = m_Wizard.getTransportPackage();
	}

	/**
	 * Writes the widget fields directly, so it must be called after createControl; calling it
	 * again overwrites every line with the package's current values.
	 */
	public void initTextFields() {

		m_textSourceDBName.setText(m_TransportPackage.getSourceDB());
		m_textSourceUserName.setText(m_TransportPackage.getSourceUserName());
		// Schema names pass through LoaderIdentifier.makeIdentifier before display, while database
		// and user names are shown as they are.
		m_textSourceSchemaName.setText(LoaderIdentifier.makeIdentifier(m_TransportPackage.getSourceSchemaName()));

		m_textTargetDBName.setText(m_TransportPackage.getTargetDB());
		m_textTargetUserName.setText(m_TransportPackage.getTargetUserName());
		m_textTargetSchemaName.setText(LoaderIdentifier.makeIdentifier(m_TransportPackage.getTargetSchemaName()));

		// Line one is chosen from three flags. Without catalog transport, the existing schema only
		// receives data. With catalog transport, a missing target schema is created, and an
		// existing one is either recreated or extended, depending on getCreateSchemaBeforeImport.
		// For example, transformCatalog true, targetSchemaExists true and createSchemaBeforeImport
		// false give the "add definitions and/or data" line.
		if(false == m_TransportPackage.getTransformCatalog()) {
			m_textTextSummary1.setText("- Use existing schema and add data");
		} else {
			if(false == m_TransportPackage.getTargetSchemaExists()) {
				m_textTextSummary1.setText("- Create not existing schema");
			} else {
				if(true == m_TransportPackage.getCreateSchemaBeforeImport())
					m_textTextSummary1.setText("- Recreate existing schema");
				else
					m_textTextSummary1.setText("- Use existing schema and add definitions and/or data");
			}
		}
		// pack resizes the text widget to fit its new content.
		m_textTextSummary1.pack();

		if(false == m_TransportPackage.getTransformCatalog())
			m_textTextSummary2.setText("- Do not transport schema definitions.");
		else
			m_textTextSummary2.setText("- Transport schema definitions");
		m_textTextSummary2.pack();

		// With schema mapping, line three names the source-to-target mapping and the data choice
		// moves to line four; without mapping, the data choice takes line three.
		if(true == m_TransportPackage.getUseSchemaMapping()) {
			m_textTextSummary3.setText("- Map schema " + LoaderIdentifier.makeIdentifier(m_TransportPackage.getSourceSchemaName()) + " to schema " + LoaderIdentifier.makeIdentifier(m_TransportPackage.getTargetSchemaName()));
			m_textTextSummary3.pack();
			if(false == m_TransportPackage.getTransformData())
				m_textTextSummary4.setText("- Do not transport data");
			else
				m_textTextSummary4.setText("- Transport data");
			m_textTextSummary4.pack();
		} else {
			if(false == m_TransportPackage.getTransformData())
				m_textTextSummary3.setText("- Do not transport data");
			else
				m_textTextSummary3.setText("- Transport data");
			m_textTextSummary3.pack();
			// Line four is emptied so that mapping text from an earlier call does not stay
			// visible.
			m_textTextSummary4.setText("");
			m_textTextSummary4.pack();
		}
	}
}
