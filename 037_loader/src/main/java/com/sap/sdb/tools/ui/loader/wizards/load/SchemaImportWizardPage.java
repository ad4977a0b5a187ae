package com.sap.sdb.tools.ui.loader.wizards.load;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.ui.loader.Resources;

import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

/**
 * Base for the schema import pages. It holds the source and target schema names and a
 * schemaParameters record that checkTargetSchemaExistence fills in.
 */
public abstract class SchemaImportWizardPage extends ImportWizardPage {
	protected SchemaImportWizard m_Wizard = null;
	
	protected String             m_SourceSchemaName = null;
	protected String             m_TargetSchemaName = null;
	
	protected schemaParameters   m_schemaParameters = new schemaParameters();
	
	public SchemaImportWizardPage(String pageName, String title) {
		super(pageName, title);
	}
	
	
	/**
	 * checkTargetSchemaExistence
	 * <br>
	 * Checks via Database if a specified schema exists on the database,
	 * the user is logged in
	 * <br> 
	 * @param schemaName target schema name
	 * @param schemaDescription receives the results of the check
	 * @param checkForEmpty whether to check if the schema is empty
	 */
	protected void checkTargetSchemaExistence(final String schemaName, final schemaParameters schemaDescription, final boolean checkForEmpty) {
		// Any exception is logged to the console and not rethrown. schemaDescription then keeps
		// the values it already had, which are the defaults unless an earlier check changed them.
		try {
			final SchemaImportWizard _wizard = (SchemaImportWizard)getWizard();
			IProgressService _progressService = PlatformUI.getWorkbench().getProgressService();
								
			IRunnableWithProgress _progressRunnable = new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) {
					try {
						// -1 is IProgressMonitor.UNKNOWN, so progress is shown as indeterminate.
						monitor.beginTask("Checking for schema existence...", -1);
						
						Vector<String> _privileges = new Vector<String>();
						schemaDescription.m_bTargetSchemaExists = _wizard.existsTargetSchema(_wizard.getTransportPackage().getTargetUserName(), schemaName, _privileges);
						// Any entry returned in _privileges counts as a CREATE IN grant. The
						// entries themselves are not inspected.
						if(0 != _privileges.size()) {
							schemaDescription.m_bTargetSchemaGrantedCreatein = true;
						} else {
							schemaDescription.m_bTargetSchemaGrantedCreatein = false;
						}
						
						// Emptiness and ownership are only queried for an existing schema.
						// Otherwise those fields keep their previous values, so IsEmpty stays true
						// on a fresh record.
						if(true == schemaDescription.m_bTargetSchemaExists) {
							// check if target schema has contents, if necessary
							if(true == checkForEmpty) {
								schemaDescription.m_bTargetSchemaIsEmpty = _wizard.isTargetSchemaEmpty(_wizard.getTransportPackage().getTargetUserName(), schemaName);
							}
							
							// check if target user owns the schema
							schemaDescription.m_bTargetSchemaOwner = _wizard.isTargetSchemaOwner(_wizard.getTransportPackage().getTargetUserName(), schemaName);
						}
					} finally {
						monitor.done();
					}
				}
			};
			
			// busyCursorWhile returns only after the runnable has finished, so callers can read
			// schemaDescription right after this method.
			_progressService.busyCursorWhile(_progressRunnable);
			
		} catch(Exception e) {
			CorePlugin.logConsoleError("Error in SchemaImportWizardPage::checkTargetSchemaExistence: " + e.toString());
		}		
	}
	
	
	/**
	 * showSchemaDefMsg
	 * <br>
	 * Shows a Source/Target Schema error message depending on the error code handed over
	 */
	protected final void showSchemaDefMsg(int msgno, String schemaName) {
		// msgno 0 selects the recreate text and 1 selects the duplicates text. Any other value
		// shows the missing CREATE IN privilege message.
		if(0 == msgno) {
			setErrorMessage(Resources.getString("WIZ_IMPORT_SCHEMA_SCHEMA") + schemaName + Resources.getString("WIZ_IMPORT_SCHEMA_RECREATE"));
		} else if(1 == msgno) {
			setErrorMessage(Resources.getString("WIZ_IMPORT_SCHEMA_SCHEMA") + schemaName + Resources.getString("WIZ_IMPORT_SCHEMA_DUPLICATES"));
		} else {
			// user does not have CREATE IN privilege
			setErrorMessage(Resources.getString("WIZ_IMPORT_SCHEMA_NO_CREATEIN_PRIVILEGE") + schemaName);			
		}
	}
	
	/**
	 * showSchemaDataMsg
	 * <br>
	 * Shows a Target Schema error message depending on the flag handed over
	 */
	protected final void showSchemaDataMsg(int flag, String schemaName) {
		// A flag other than 0 or 1 leaves the current error message untouched.
		if(0 == flag) {
			setErrorMessage(Resources.getString("WIZ_IMPORT_SCHEMA_SCHEMA") + schemaName + Resources.getString("WIZ_IMPORT_SCHEMA_NONE_NO_DATA"));
		} else if(1 == flag) {
			setErrorMessage(Resources.getString("WIZ_IMPORT_SCHEMA_SCHEMA") + schemaName + Resources.getString("WIZ_IMPORT_SCHEMA_EMPTY_NO_DATA"));
		}
	}
	

	/**
	 * Holds the result of checkTargetSchemaExistence. The defaults read as "not found, empty, no
	 * privilege, not owner".
	 */
	class schemaParameters {
		public String  m_SchemaName = new String();
		public boolean m_bTargetSchemaExists = false;
		public boolean m_bTargetSchemaIsEmpty = true;
		public boolean m_bTargetSchemaGrantedCreatein = false;
		public boolean m_bTargetSchemaOwner = false;
	}
}
