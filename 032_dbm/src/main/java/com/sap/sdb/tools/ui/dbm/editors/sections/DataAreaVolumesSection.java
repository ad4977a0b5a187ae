/*
 * Specialises the volume table for data volumes: it supplies the data-volume label provider, the
 * extra column specs from Used to Pages Writes, and the volumes of the database's data area.
 */
package com.sap.sdb.tools.ui.dbm.editors.sections;

import com.sap.sdb.tools.databasemanagement.IDM_Volumes;
import com.sap.sdb.tools.ui.dbm.model.DataVolumesLabelProvider;
import com.sap.sdb.tools.ui.forms.editors.FormEditor;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.swt.widgets.Composite;

public class DataAreaVolumesSection extends VolumesSection {
	
	public DataAreaVolumesSection(FormEditor editor, Composite parent) {
		super(editor, parent, "Data Volumes");
	}
	
	public IBaseLabelProvider getLabelProvider() {
		return new DataVolumesLabelProvider();
	}
	
	/**
	 * Each spec is one string holding the header text after a leading marker and a number after
	 * the comma.
	 */
	public String[] getTypeSpecificColumns() {
		return new String[] { 
			">Used,60",
			">Free,60",
			">Filling,60",
			">Reads,60",
			">Pages Reads,90",
			">Writes,60",
			">Pages Writes,90"
		};
	}
	
	/**
	 * Unlike getDMDataArea there is no null check here, so the database and its data area must
	 * exist when this is called.
	 */
	public IDM_Volumes getDMVolumes() {
		return getDMDatabase().getDataArea().getVolumes();
	}
	
}
