/*
 * Base for sections that show a diagnosis file: it casts the section's resource to IDiagnosisFile
 * and reaches the database-management object through it.
 */
package com.sap.sdb.tools.ui.dbm.editors.sections;

import com.sap.sdb.tools.databasemanagement.IDM_DiagnosisFile;
import com.sap.sdb.tools.resources.management.IDiagnosisFile;
import com.sap.sdb.tools.ui.forms.editors.FormEditor;

import org.eclipse.swt.widgets.Composite;

public abstract class DiagnosisFileSection extends BaseSection
{
	public DiagnosisFileSection(FormEditor editor, Composite parent, String title)
	{
		super( editor, parent, title );
	}
	
	public DiagnosisFileSection(FormEditor editor, Composite parent, String title, int flags)
	{
		super( editor, parent, title, flags );
	}
	
	public IDiagnosisFile getDiagnosisFile( )
	{
		// The cast assumes the resource given to the section is an IDiagnosisFile; any other
		// resource throws ClassCastException.
		return ( IDiagnosisFile )getResource( );
	}
	
	public IDM_DiagnosisFile getDMDiagnosisFile( )
	{
		return getDiagnosisFile( ).getDMDiagnosisFile( );
	}
}
