/*
 * Wraps one database-management diagnosis file as a resource that shows its details in a table and
 * in the Eclipse Properties view, and that can open the file as a structured trace. The table path
 * and the properties path meet in getDetailsValue: property ids 0 to 4 are the same numbers as the
 * detail columns, so getPropertyValue only unboxes the id and asks for that column. The trace path
 * maps the file type to a trace-model type name, builds a trace name from server, database and
 * file ID, and hands the file's input stream to the shared trace model.
 */
package com.sap.sdb.tools.resources.management.internal;

import com.sap.sdb.tools.analysis.trace.model.TraceModel;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTrace;
import com.sap.sdb.tools.analysis.trace.model.api.ITraceModel;
import com.sap.sdb.tools.analysis.trace.model.api.TMCancelledException;
import com.sap.sdb.tools.analysis.trace.model.api.TMFileNotFoundException;
import com.sap.sdb.tools.analysis.trace.model.api.TMInternalException;
import com.sap.sdb.tools.analysis.trace.model.api.TMNameInUseException;
import com.sap.sdb.tools.analysis.trace.model.api.TMNotFoundException;
import com.sap.sdb.tools.analysis.trace.model.api.TMWrongTraceException;
import com.sap.sdb.tools.databasemanagement.IDM_DiagnosisFile;
import com.sap.sdb.tools.databasemanagement.values.IDM_DateValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_SizeValue;
import com.sap.sdb.tools.resources.management.IDiagnosisFile;
import com.sap.sdb.tools.resources.management.IManagementExtension;
import com.sap.sdb.tools.resources.management.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class DiagnosisFile extends ManagementResource implements IDiagnosisFile {
	private static final String CATEGORY_DETAILS = "Details";
	
	private IDM_DiagnosisFile dmDiagnosisFile;
	/**
	 * Shared by every instance and built once in the static block. The Integer id of each
	 * descriptor must equal the column index getDetailsValue understands, because getPropertyValue
	 * casts the id back to an int. setAlwaysIncompatible(true) keeps these properties out of the
	 * view when several objects are selected.
	 */
	protected static IPropertyDescriptor[] propertyDescriptors = new IPropertyDescriptor[5];
	static {
		PropertyDescriptor descriptor;

		descriptor = new PropertyDescriptor(new Integer(0), "Name");
		descriptor.setAlwaysIncompatible(true);
		descriptor.setCategory(CATEGORY_DETAILS);
		propertyDescriptors[0] = descriptor;
		
		descriptor = new PropertyDescriptor(new Integer(1), "Size");
		descriptor.setAlwaysIncompatible(true);
		descriptor.setCategory(CATEGORY_DETAILS);
		propertyDescriptors[1] = descriptor;
		
		descriptor = new PropertyDescriptor(new Integer(2), "Type");
		descriptor.setAlwaysIncompatible(true);
		descriptor.setCategory(CATEGORY_DETAILS);
		propertyDescriptors[2] = descriptor;
		
		descriptor = new PropertyDescriptor(new Integer(3), "Modified");
		descriptor.setAlwaysIncompatible(true);
		descriptor.setCategory(CATEGORY_DETAILS);
		propertyDescriptors[3] = descriptor;
		
		descriptor = new PropertyDescriptor(new Integer(4), "File ID");
		descriptor.setAlwaysIncompatible(true);
		descriptor.setCategory(CATEGORY_DETAILS);
		propertyDescriptors[4] = descriptor;
	}

	public DiagnosisFile(IDM_DiagnosisFile dmDiagnosisFile, IManagementExtension managementExtension) {
		// The name passed up here is the DM file name, which is the key fillFolder uses to look up
		// existing children.
		super(dmDiagnosisFile.getName(), managementExtension);
		this.dmDiagnosisFile = dmDiagnosisFile;
	}

	public IDM_DiagnosisFile getDMDiagnosisFile() {
		return dmDiagnosisFile;
	}

	public boolean canRefresh() {
		return true;
	}
	
	public String getIcon() {
		// Any type not listed, the folder type included, falls back to the plain file icon.
		switch (dmDiagnosisFile.getType()) {
		case IDM_DiagnosisFile.DM_DIAGNOSIS_FILE_TYPE_ASC:
			return "res://obj16/file";
		case IDM_DiagnosisFile.DM_DIAGNOSIS_FILE_TYPE_XML:
			return "res://obj16/file_xml";
		case IDM_DiagnosisFile.DM_DIAGNOSIS_FILE_TYPE_BIN:
			return "res://obj16/file_bin";
		default:
			return "res://obj16/file";
		}
	}
	
	public IStructuredTrace getTMStructuredTrace(IProgressMonitor progress) throws TMInternalException, TMNameInUseException, TMFileNotFoundException, TMWrongTraceException, TMNotFoundException, TMCancelledException {
		try {
			IDM_DiagnosisFile dmFile = getDMDiagnosisFile();
			
			ITraceModel tm = TraceModel.getInstance();
			// Every branch below overwrites this start value. A folder maps to "FOLDER" and an
			// unrecognised type to "<unknown>", and both are passed on to the trace model as they
			// are.
			String fileType = "PLAINTEXT";
			if (dmFile.getType() == IDM_DiagnosisFile.DM_DIAGNOSIS_FILE_TYPE_BIN)
				fileType = "BINARY";
			else if (dmFile.getType() == IDM_DiagnosisFile.DM_DIAGNOSIS_FILE_TYPE_FLD)
				fileType = "FOLDER";
			else if (dmFile.getType() == IDM_DiagnosisFile.DM_DIAGNOSIS_FILE_TYPE_XML)
				fileType = "XML";
			else if (dmFile.getType() == IDM_DiagnosisFile.DM_DIAGNOSIS_FILE_TYPE_ASC)
				fileType = "PLAINTEXT";
			else
				fileType = "<unknown>";

			// The trace name is server-database-fileID, with each of < > # " { } [ ] ^ ` | : and
			// backslash in the server and database names replaced by an underscore. For example,
			// server "srv:1", database "DB1" and file ID "F1" give "srv_1-DB1-F1". The file ID
			// itself is not filtered.
			return tm.open(dmFile.getDatabase().getServerName().replaceAll("[<>#\"{}\\[\\]\\^`\\|:\\\\]", "_") + 
					"-" + dmFile.getDatabase().getDatabaseName().replaceAll("[<>#\"{}\\[\\]\\^`\\|:\\\\]", "_") + 
					"-" + dmFile.getFileID(), 
					fileType, dmFile.getInputStream(), true, progress);
		}
		catch (TMInternalException e) {
			// Each checked trace-model exception is logged and rethrown unchanged. Unchecked
			// exceptions from the calls above pass through without being logged.
			Logger.log(e);
			throw e;
		}
		catch (TMCancelledException e) {
			Logger.log(e);
			throw e;
		}
		catch (TMNameInUseException e) {
			Logger.log(e);
			throw e;
		}
		catch (TMFileNotFoundException e) {
			Logger.log(e);
			throw e;
		}
		catch (TMWrongTraceException e) {
			Logger.log(e);
			throw e;
		}
		catch (TMNotFoundException e) {
			Logger.log(e);
			throw e;
		}
	}

	public int getCategory() {
		return 1200;
	}

	public String getDetailsValue(int columnIndex) {
		switch(columnIndex) {
		case 0:
			return getName();
		case 1:
			// The size is rendered by the DM size value in kilobyte units.
			return dmDiagnosisFile.getSize().getText(IDM_SizeValue.DM_SIZE_UNIT_KB);
		case 2:
			return getDetailValueType();
		case 3:
			// Uses the shared DM date format, unlike DiagnosisFolder, which formats with a
			// default-locale formatter of its own.
			return IDM_DateValue.DATEFORMAT.format(this.dmDiagnosisFile.getDate());
		case 4:
			// Column 4 shows the file ID.
			return dmDiagnosisFile.getFileID();
		default:
			// Any other column, for example 5 or -1, yields an empty string rather than an
			// exception.
			return "";
		}
	}

	private String getDetailValueType() {
		// These labels differ from the trace-type names: a plain-text file shows as "ASCII"
		// instead of "PLAINTEXT", and an unknown type shows as an empty string.
		switch (this.dmDiagnosisFile.getType()) {
		case IDM_DiagnosisFile.DM_DIAGNOSIS_FILE_TYPE_FLD:
			return "FOLDER";
	
		case IDM_DiagnosisFile.DM_DIAGNOSIS_FILE_TYPE_XML:
			return "XML";

		case IDM_DiagnosisFile.DM_DIAGNOSIS_FILE_TYPE_BIN:
			return "BINARY";

		case IDM_DiagnosisFile.DM_DIAGNOSIS_FILE_TYPE_ASC:
			return "ASCII";
	
		default:
			return "";
		}
	}

	public Object getEditableValue() {
		// Returning null here, and ignoring set and reset below, keeps all five properties
		// read-only.
		return null;
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		return propertyDescriptors;
	}

	public Object getPropertyValue(Object id) {
		// id must be one of the Integer ids from propertyDescriptors; any other object fails the
		// cast.
		return getDetailsValue(((Integer)id).intValue());
	}

	public boolean isPropertySet(Object id) {
		return false;
	}

	public void resetPropertyValue(Object id) {
	}

	public void setPropertyValue(Object id, Object value) {
	}
}
