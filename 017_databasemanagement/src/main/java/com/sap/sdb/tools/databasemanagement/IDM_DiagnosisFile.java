package com.sap.sdb.tools.databasemanagement;

import com.sap.sdb.tools.databasemanagement.values.IDM_SizeValue;

import java.io.InputStream;
import java.util.Date;

/**
 * interface of a diagnosis file
 * 
 */
public interface IDM_DiagnosisFile extends IDM_DatabaseObject, IDM_MonitorObject {

	/**
	 * defines a diagnosis file of type ascii
	 */
	public static final int DM_DIAGNOSIS_FILE_TYPE_ASC = 0;

	/**
	 * defines a diagnosis file of type xml
	 */
	public static final int DM_DIAGNOSIS_FILE_TYPE_XML = 1;

	/**
	 * defines a diagnosis file of type binary
	 */
	public static final int DM_DIAGNOSIS_FILE_TYPE_BIN = 2;

	/**
	 * defines a diagnosis file of type folder
	 */
	public static final int DM_DIAGNOSIS_FILE_TYPE_FLD = 3;

	/**
	 * folder name of the diagnosis file
	 * 
	 * @return folder name of the diagnosis file
	 */
	String getFolderID();

	/**
	 * file name of the diagnosis file
	 * 
	 * @return file name of the diagnosis file
	 */
	String getFileID();

	/**
	 * path of the folder name of the diagnosis file
	 * 
	 * @return path of the folder name of the diagnosis file
	 */
	String getPathID();

	/**
	 * name of the diagnosis file
	 * 
	 * @return name of the diagnosis file
	 */
	String getName();

	/**
	 * type of the diagnosis file
	 * 
	 * @return type of the diagnosis file
	 */
	int getType();

	/**
	 * size of the diagnosis file
	 * 
	 * @return size of the diagnosis file
	 */
	IDM_SizeValue getSize();

	/**
	 * modification date of the diagnosis file
	 * 
	 * @return modification date of the diagnosis file
	 */
	Date getDate();

	/**
	 * text of the diagnosis file
	 * 
	 * @return text of the diagnosis file
	 */
	String getText();

	/**
	 * the diagnosis files enumerator
	 * 
	 * @return the diagnosis files enumerator
	 */
	IDM_DiagnosisFiles getDiagnosisFiles();

	/**
	 * opens a diagnosis file
	 * 
	 * @throws DM_Exception
	 */
	void open() throws DM_Exception;

	/**
	 * reads a diagnosis file
	 * 
	 * @return the read content of the diagnosis file
	 * @throws DM_Exception
	 */
	String read() throws DM_Exception;

	/**
	 * closes a diagnosis file
	 */
	void close();

	/**
	 * Getter for the total amount
	 * 
	 * @return the total amount of data
	 */
	int getTotal();

	/**
	 * Getter for the amount of already read data
	 * 
	 * @return the amount of already read data
	 */
	int getReaded();

	/**
	 * Getter for the amount of already processed data
	 * 
	 * @return the amount of already processed data
	 */
	int getWorked();

	/**
	 * Flag for completed task
	 * 
	 * @return the completed status
	 */
	boolean isCompleted();

	/**
	 * the content of the diagnosis file as string buffer
	 * 
	 * @return the content of the diagnosis file as string buffer
	 */
	StringBuffer getBuffer();

	/**
	 * Getter for the input stream on the diagnosis file
	 * 
	 * @return the input stream on the diagnosis file
	 */
	InputStream getInputStream();
}
