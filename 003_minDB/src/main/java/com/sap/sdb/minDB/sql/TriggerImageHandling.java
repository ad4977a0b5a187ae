/*
 * Gives a trigger read access to one row change: the changed table's column metadata plus the row
 * as it was before and after the change. Metadata calls go straight to the table, while each
 * getOld*, getNew*, isOldNull and isNewNull call first runs checkImage on the before or after row
 * and then reads the typed column value from that row. A null image stands for the kind of change:
 * no before image means an insert, no after image means a delete, and both present means an
 * update. The three references are set once by the constructor and not changed afterwards.
 */
package com.sap.sdb.minDB.sql;

import com.sap.sdb.minDB.common.DatabaseRow;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTable;
import com.sap.sdb.minDB.triggerInterface.TriggerImageSet;
import com.sap.sdb.minDB.util.ErrorMsg;

import java.sql.SQLException;

public class TriggerImageHandling implements TriggerImageSet {

	private DatabaseTable  m_table;
	private DatabaseRow    m_beforeImage;
	private DatabaseRow    m_afterImage;

	
	/**
	 * Either image may be null, and that null is what isInsert, isDelete and isUpdated later test.
	 */
	TriggerImageHandling (DatabaseTable  table,
						  DatabaseRow    beforeImage,
						  DatabaseRow    afterImage) {
		m_table       = table;
		m_beforeImage = beforeImage;
		m_afterImage  = afterImage;
	}

	/**
	 * Column numbers are 1-based: for an image whose getMaxColNo is 3, columns 1 to 3 pass, while
	 * 0 or 4 raise the unknown-column error. A null image raises an RC_UNKNOWN_OBJECT error, so
	 * asking for an old value during an insert fails with an SQLException rather than a
	 * NullPointerException.
	 */
	private void checkImage (DatabaseRow imageRow, int colNo) throws SQLException {
		if (imageRow == null) {
			throw ErrorMsg.newSQLException(
				"Undefined before/after image", ErrorMsg.RC_UNKNOWN_OBJECT);
		}
		
		if (colNo < 1 || colNo > imageRow.getMaxColNo()) {
			throw ErrorMsg.unknownColumn (
				"Invalid column number: " + colNo);
		}
	}

	
	/**
	 * @see com.sap.sdb.minDB.triggerInterface.TriggerImageSet#findColumn(String)
	 */
	public int findColumn(String columnName) throws SQLException {
		// The lookup uses the table, not an image, so it works the same for inserts, updates and
		// deletes.
		return m_table.getColumnNo (columnName);
	}

	
	/**
	 * @see com.sap.sdb.minDB.triggerInterface.TriggerImageSet#getColumnCount()
	 */
	public int getColumnCount() {
		return m_table.getMaxColNo ();
	}

	
	/**
	 * @see com.sap.sdb.minDB.triggerInterface.TriggerImageSet#getColumnName(int)
	 */
	public String getColumnName(int columnNo) throws SQLException {
		// The column number is not checked here; getColumnDesc on the table decides what an
		// out-of-range number does.
		return m_table.getColumnDesc (columnNo).getColumnName ();	
	}

	
	/**
	 * @see com.sap.sdb.minDB.triggerInterface.TriggerImageSet#getColumnType(int)
	 */
	public int getColumnType(int columnNo) throws SQLException {
		return m_table.getColumnDesc (columnNo).getSQLColumnType ();
	}

	
	/**
	 * @see com.sap.sdb.minDB.triggerInterface.TriggerImageSet#getNewBytes(int)
	 */
	public byte[] getNewBytes(int columnNo) throws SQLException {
		checkImage (m_afterImage, columnNo);
		return m_afterImage.getBinaryCol (columnNo);
	}

	
	/**
	 * @see com.sap.sdb.minDB.triggerInterface.TriggerImageSet#getNewDouble(int)
	 */
	public double getNewDouble(int columnNo) throws SQLException {
		checkImage (m_afterImage, columnNo);
		return m_afterImage.getDoubleCol (columnNo);
	}

	
	/**
	 * @see com.sap.sdb.minDB.triggerInterface.TriggerImageSet#getNewLong(int)
	 */
	public long getNewLong(int columnNo) throws SQLException {
		checkImage (m_afterImage, columnNo);
		return m_afterImage.getNumericCol (columnNo);
	}

	
	/**
	 * @see com.sap.sdb.minDB.triggerInterface.TriggerImageSet#getNewObject(int)
	 */
	public Object getNewObject(int columnNo) throws SQLException {
		checkImage (m_afterImage, columnNo);
		return m_afterImage.getObjectCol (columnNo);
	}

	
	/**
	 * @see com.sap.sdb.minDB.triggerInterface.TriggerImageSet#getNewString(int)
	 */
	public String getNewString(int columnNo) throws SQLException {
		checkImage (m_afterImage, columnNo);
		return m_afterImage.getCharCol (columnNo);
	}

	
	/**
	 * @see com.sap.sdb.minDB.triggerInterface.TriggerImageSet#getOldBytes(int)
	 */
	public byte[] getOldBytes(int columnNo) throws SQLException {
		checkImage (m_beforeImage, columnNo);
		return m_beforeImage.getBinaryCol (columnNo);
	}

	
	/**
	 * @see com.sap.sdb.minDB.triggerInterface.TriggerImageSet#getOldDouble(int)
	 */
	public double getOldDouble(int columnNo) throws SQLException {
		checkImage (m_beforeImage, columnNo);
		return m_beforeImage.getDoubleCol (columnNo);
	}

	
	/**
	 * @see com.sap.sdb.minDB.triggerInterface.TriggerImageSet#getOldLong(int)
	 */
	public long getOldLong(int columnNo) throws SQLException {
		checkImage (m_beforeImage, columnNo);
		return m_beforeImage.getNumericCol (columnNo);
	}

	
	/**
	 * @see com.sap.sdb.minDB.triggerInterface.TriggerImageSet#getOldObject(int)
	 */
	public Object getOldObject(int columnNo) throws SQLException {
		checkImage (m_beforeImage, columnNo);
		return m_beforeImage.getObjectCol (columnNo);
	}

	
	/**
	 * @see com.sap.sdb.minDB.triggerInterface.TriggerImageSet#getOldString(int)
	 */
	public String getOldString(int columnNo) throws SQLException {
		checkImage (m_beforeImage, columnNo);
		return m_beforeImage.getCharCol (columnNo);
	}

	
	/**
	 * @see com.sap.sdb.minDB.triggerInterface.TriggerImageSet#getSchemaName()
	 */
	public String getSchemaName() {
		return m_table.getSchemaName();
	}


	/**
	 * @see com.sap.sdb.minDB.triggerInterface.TriggerImageSet#getTableName()
	 */
	public String getTableName() {
		return m_table.getTableIdentifier();
	}

	
	/**
	 * @see com.sap.sdb.minDB.triggerInterface.TriggerImageSet#isDelete()
	 */
	public boolean isDelete() {
		// For an update both images are set, so isDelete and isInsert are both false.
		return m_afterImage == null;
	}

	
	/**
	 * @see com.sap.sdb.minDB.triggerInterface.TriggerImageSet#isInsert()
	 */
	public boolean isInsert() {
		return m_beforeImage == null;
	}

	
	/**
	 * @see com.sap.sdb.minDB.triggerInterface.TriggerImageSet#isNewNull(int)
	 */
	public boolean isNewNull(int columnNo) throws SQLException {
		checkImage (m_afterImage, columnNo);
		return m_afterImage.isNull (columnNo);
	}

	
	/**
	 * @see com.sap.sdb.minDB.triggerInterface.TriggerImageSet#isOldNull(int)
	 */
	public boolean isOldNull(int columnNo) throws SQLException {
		checkImage (m_beforeImage, columnNo);
		return m_beforeImage.isNull (columnNo);
	}

	
	/**
	 * @see com.sap.sdb.minDB.triggerInterface.TriggerImageSet#isUpdated(int)
	 */
	public boolean isUpdated(int columnNo) throws SQLException {
		// For an insert or a delete this returns false instead of throwing, so a caller can test
		// any column without first checking the kind of change.
		if (m_beforeImage == null  ||  m_afterImage == null) {
			return false;
		}
		
		// With both images present, these calls only validate the column number against each row.
		checkImage (m_beforeImage, columnNo);
		checkImage (m_afterImage, columnNo);
		
		// The same column number is compared in both rows; a column counts as updated whenever the
		// two values are not identical.
		return ! m_beforeImage.isColumnIdentical (columnNo, 
												  m_afterImage, 
												  columnNo);
	}

}
