package com.sap.sdb.syncMan.design;

import com.sap.sdb.syncMan.tool.ConDataBase;

import java.util.Vector;

/**
 * This class represents a table inside a synchronization scenario.
 * The table is represented as a tree of column groups 
 * with all columns inside the different column groups 
 *
 */
public class SyncTable {

	// the column groups below the table
	protected Vector m_columnGroups;
	/**
	 * Flat list of the table's columns; loadColumns may replace this vector.
	 */
	protected Vector m_columns;
	// the id of the table
	protected long m_tableID;
	// the host of the table
	protected String m_host;
	// the database of the table
	protected String m_dataBase;
	// the name of the table
	protected String m_name;
	// the schema of the table
	protected String m_schema;
	/**
	 * Reserved names and ids of the two special groups; ReplicationDesignTable rejects these names
	 * for other groups and stores groups with these ids in its own fields.
	 */
	public static final String CONST_SINGLE_COLS_GROUP_NAME = "Single Columns";
	public static final String CONST_KEY_GROUP_NAME = "Key Columns";
	public static final int CONST_SINGLE_COLS_GROUP_ID = -1;
	public static final int CONST_KEY_GROUP_ID = -2;

	public SyncTable(	long tableID,
						 String host,
						 String dataBase,
						 String schema,
						 String name){
		this.m_tableID = tableID;
		this.m_host = host;
		this.m_dataBase = dataBase;
		this.m_schema = schema;
		this.m_name = name;
		m_columns = new Vector();
		m_columnGroups = new Vector();
	}

	/**
	 * 
	 * @return the ID of the table
	 */
	public long getTableID(){
		return m_tableID;
	}

	public void setTableID(long tableID){
		m_tableID = tableID;
	}

	/**
	 * 
	 * @return the name of the table
	 */
	public String getName(){
		return m_name;
	}

	public void setName(String name){
		m_name=name;
	}
	
	/**
	 * 
	 * @return the schema of the table
	 */
	public String getSchema(){
		return m_schema;
	}

	public void setSchema(String schema){
		m_schema = schema;
	}

	/**
	 * 
	 * @return the database-Name of the table
	 */
	public String getDataBase(){
		return m_dataBase;
	}

	public void setDataBase(String dataBase) {
		m_dataBase = dataBase;
	}

	/**
	 * 
	 * @return the host-Name of the database host
	 */
	public String getHost(){
		return m_host;
	}

	public void setHost(String host){
		m_host = host;
	}

	public String toString(){
		return m_name;
	}

	/**
	 * 
	 * @param name as String
	 * @return the ColumnGroup-Object named by the String-parameter
	 * @throws Exception
	 */
	public ColumnGroup getColumnGroupByName(String name)
			throws Exception
	{
		// Exact, case-sensitive match on the first group found; null if none.
		ColumnGroup cg = null;
		for (int i=0; i<m_columnGroups.size(); i++){
			ColumnGroup temp = (ColumnGroup)m_columnGroups.get(i);
			if (temp.getColumnGroupName().equals(name))
				return temp;
		}
		return cg;
	}

	/**
	 * 
	 * @param name as String
	 * @return the column JAVA object to the name
	 * @throws Exception
	 */
	public Column getColumnByName(String name)
		throws Exception
	{
		// Exact, case-sensitive match on the first column found; null if none.
		Column col = null;
		for (int i=0; i<m_columns.size(); i++){
			Column temp = (Column)m_columns.get(i);
			if (temp.getColumnName().equals(name))
				return temp;
		}
		return col;
	}

	/**
* Returns true if a node contains children, false if the node
* is a leave and does not contain children
* @return true, if the node contains children, false if not
	 */
	public boolean hasChilden(){
		return false;
	}
	
	/**
	 * Returns the live vector, not a copy; callers that add to it change the table.
	 */
	public Vector getColumnGroups(){
		return m_columnGroups;
	}
	
	public Vector getColumns(){
		return m_columns;
	}
	
	/**
	 * loads all columns to the column-vector
	 * 
	 * @param dbCon: The Data Base connection
	 * @param filterUsedInColGroup: if true the vector only contains columns
	 * which are used in any column group.
	 * @throws Exception
	 */
	public void loadColumns(ConDataBase dbCon, boolean filterUsedInColGroup, long designID, long participantID, boolean masterTable)
			throws Exception
	{

		if (m_columns != null){
			m_columns.clear();
		}

		// the columns
		Vector cols = DesignSQLLayer.selectColumnsOfUnitTable(dbCon, participantID, this.getTableID(), true);
		// When filtering, matches go into the cleared vector; otherwise the field is replaced by
		// the loaded vector, so vectors obtained earlier from getColumns no longer follow it.
		if (filterUsedInColGroup){
			for (int i=0; i < cols.size(); i++){
				Column col = (Column)cols.get(i);
				if (col.getUsedInColGroup())
					m_columns.add(col);
			}
		} else m_columns = cols;
		
		// the columns if not on master table
		if (masterTable == false){
			// Master columns are looked up with the design id in the participant position and
			// matched by column id; columns without a match keep their master name.
			Vector masterCols = new Vector(); 
			// the columns
			masterCols = DesignSQLLayer.selectColumnsOfUnitTable(dbCon, designID, this.getTableID(), true);
			// fill the master column names
			for (int i=0; i<m_columns.size(); i++){
				Column col = (Column)m_columns.get(i);
				for (int j=0; j<masterCols.size(); j++){
					Column masterCol = (Column)masterCols.get(j);
					if (col.getColumnID() == masterCol.getColumnID() ){
						col.setMasterColumnName(masterCol.getColumnName() );
						break;
					}
				}
			}
		} else {
			// For a master table, each column is its own master column.
			for (int i=0; i < m_columns.size(); i++) {
				Column col = (Column)m_columns.get(i);
				col.setMasterColumnName(col.getColumnName() );
			}
		}
	}
}
