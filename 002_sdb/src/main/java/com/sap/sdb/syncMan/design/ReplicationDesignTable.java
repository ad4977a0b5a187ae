package com.sap.sdb.syncMan.design;

import com.sap.sdb.syncMan.tool.ConDataBase;
import com.sap.sdb.syncMan.util.GenUID;

import java.sql.Types;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Replication-side table: named column groups are kept sorted by name in m_columnGroups, while the
 * key and single columns groups live only in their own fields and are never in that vector.
 */
public class ReplicationDesignTable extends SyncTable {


	/**
	 * Passed as the participant id when the column groups of this table are loaded;
	 * loadColumns(ConDataBase) passes the same value -1.
	 */
	public static final long DUMMY_PARTICIPANT_ID = -1L;

	/**
	 * m_singleColumnGroup represents the 'fake' column group to contain
	 * all single columns (columns not assigned to any other column group
	 * but key columns). This column group has the id -1.
	 */
	private ColumnGroup m_singleColumnGroup; 
	
	/**
	 * m_keyColumnGroup represents the 'fake' column group to contain
	 * all key columns. This column group has the id -2.
	 */
	private ColumnGroup m_keyColumnGroup;
	
	/**
	 * At most one versioned group, null when there is none; blob columns may only be assigned to
	 * it.
	 */
	private ColumnGroup m_versionedGroup;


	
	public ReplicationDesignTable(long tableID,
								 String host,
								 String dataBase,
								 String schema,
								 String tableName) {
		super(tableID,
			  host, 
			  dataBase,
			  schema,
			  tableName);
		// Must run after the super constructor, because init clears the m_columnGroups vector that
		// SyncTable creates.
		init();
	}

	/**
	 * Throws if the group is not in m_columnGroups; when it is, its columns go back to the single
	 * columns group.
	 */
	public void removeColumnGroup(ColumnGroup colGroup) throws Exception{
		boolean bRemoved = m_columnGroups.remove(colGroup);
		if (bRemoved){
			if ( (m_versionedGroup != null) && colGroup.equals(m_versionedGroup)){
				//Column Group is versioned so no versioned column group available
				m_versionedGroup = null;
			}
			/*
			 * In case the column group is removed from design table the columns
			 * have to be moved to the Single Columns
			 */
			Column col;
			Enumeration enumCol = colGroup.getColumns();
			while (enumCol.hasMoreElements()){
				col = (Column)enumCol.nextElement();
				m_singleColumnGroup.addColumn(col);
			}
		}else
			throw new Exception("Column Group not in Design Table");
	}
	
	/**
	 * add a column to the table
	 * if the column is part of the key the column will be added
	 * automatically to the key columns group, else to the 
	 * single columns group
	 * @param col the column to add
	 */
	public void addColumn(Column col) throws Exception{
		// A key position above 0 marks a key column; 0 or less puts the column among the single
		// columns.
		if (col.getKeyPos() > 0)
			m_keyColumnGroup.addColumn(col);
		else
			m_singleColumnGroup.addColumn(col);
		m_columns.add(col);
	}
	public void assignColumnToColumnGroup(ColumnGroup cg, Column col) throws Exception{
		// The lookup ignores case and covers only m_columnGroups, so the key and single columns
		// groups are never accepted as targets here.
		if (getColumnGroupByName(cg.getColumnGroupName()) == null)
			throw new Exception("Column Group not in Design Table");
		/*
		 * check if the column is already in the key column group
		 */
		if (m_keyColumnGroup.getContainsColumn(col))
			throw new Exception("Column is already in primary key group");
		if (cg.getContainsColumn(col))
			throw new Exception("Column is already in group");
		// The column leaves the single columns group only after the blob check has passed.
		// LONGVARBINARY and LONGVARCHAR count as blob columns.
		if ((col.getSQLType() == Types.LONGVARBINARY) ||
				(col.getSQLType() == Types.LONGVARCHAR)){
			//A blob column may only be added to the versioned group
			if (m_versionedGroup != null){
				if (cg.equals(m_versionedGroup)) {
					m_singleColumnGroup.removeColumn(col);
					cg.addColumn(col);
				} else
					throw new Exception("Adding blob column to a not versioned Column Group");
			}else
				throw new Exception("Adding blob column to a not versioned Column Group");
		} else {
			m_singleColumnGroup.removeColumn(col);
			cg.addColumn(col);
		}
	}
	public void withdrawColumnFromColumnGroup(ColumnGroup cg, Column col) throws Exception{
		// Same lookup as in assignColumnToColumnGroup: the key and single columns groups fail
		// here.
		if (getColumnGroupByName(cg.getColumnGroupName()) == null)
			throw new Exception("Column Group not in Design Table");
		/*
		 * check if the column is in key column group
		 * if so generate an error
		 */
		if (m_keyColumnGroup.getColumnGroupName().equals(cg.getColumnGroupName()))
			if ((m_keyColumnGroup.getContainsColumn(col)))
				throw new Exception("Column from primary key group cannot be removed");
		if (!(cg.getContainsColumn(col)))
			throw new Exception("Column is not in column group");
		// A blob column cannot leave the versioned group.
		if ((col.getSQLType() == Types.LONGVARBINARY) ||
			    (col.getSQLType() == Types.LONGVARCHAR))
			if ((m_versionedGroup != null) && (cg.equals(m_versionedGroup)))
				throw new Exception("Removing blob column from a versioned Column Group");
		cg.removeColumn(col);
		// A withdrawn column always returns to the single columns group.
		m_singleColumnGroup.addColumn(col);
	}
	
	/**
	 * Returns the insert position, or -1 when the group is taken as the single (id -1) or key (id
	 * -2) group; those two are stored in fields, not in the vector.
	 */
	public int addColumnGroup(ColumnGroup cg) throws Exception {
		if ((cg.getColumnGroupID() == -1))
			m_singleColumnGroup = cg;
		else if (cg.getColumnGroupID() == -2)
			m_keyColumnGroup = cg;
		else if (cg.getColumnGroupName().equals("Key Columns"))
			throw new Exception("Column Group has reserved word: Key Columns");
		else if (cg.getColumnGroupName().equals("Single Columns"))
			throw new Exception("Column Group has reserved word: Single Columns");
		else { 
			// The duplicate check ignores case, but the reserved-name checks above are exact.
			if (getColumnGroupByName(cg.getColumnGroupName()) != null)
				throw new Exception("Column Group already in Design Table");
			cg.setForReplication(true);
			int i = 0;
			// Finds the first group whose name sorts after the new one; equal names go after. With
			// "A","C" present, "B" stops at i=1 and returns 1. compareTo is case-sensitive, so "b"
			// sorts after "C".
			for (i=0;i<m_columnGroups.size();i++)
					if (cg.getColumnGroupName().compareTo(
							((ColumnGroup)m_columnGroups.get(i)).getColumnGroupName()) >= 0)
						continue;
					else break;
			m_columnGroups.add(i,cg);
			return i;
		}
		return -1;
	}
	
	public ColumnGroup versionedColumnGroup(){
		return m_versionedGroup;
	}
	
	public ColumnGroup singleColumnGroup(){
		return m_singleColumnGroup;
	}
	
	public ColumnGroup keyColumnGroup(){
		return m_keyColumnGroup;
	}
	
	private void setSingleColumnGroup(ColumnGroup cg){
		m_singleColumnGroup = cg;
	}
	
	private void setKeyColumnGroup(ColumnGroup cg){
		m_keyColumnGroup = cg;
	}

/**
 * creates a unit table from the replication table
 * extract all columns with column groups to a new UnitDesignTable
 *  
 * @param designID: Id of the Design Table that is created
 * @param participantID: Id of the Participant
 * @return tblDesign: the client table
 * @throws Exception thrown if the client table cannot be created
 */
public UnitDesignTable createUnitTable(long designID, long participantID) throws Exception {
	
	

	// The new unit table gets a fresh id; this table's id becomes its repTableID.
	long tableID = GenUID.getNext();

	UnitDesignTable table = new UnitDesignTable(
			designID,
			participantID,
			m_tableID, 
			tableID, 
			m_host, 
			m_dataBase, 
			m_schema,
			m_name,
			false);

	//Clone all Column Groups of the Replication Table
	table.addColumnGroup(m_keyColumnGroup.cloneColumnGroup());
	// Group order in the result: key group clone, named groups in sorted order, then one group per
	// single column.
	Enumeration enumCGS = m_columnGroups.elements();
	while (enumCGS.hasMoreElements()){
		ColumnGroup cg = (ColumnGroup)enumCGS.nextElement();
		// Throws on the first empty named group; the unit table built so far is not returned.
		if (cg.getColumnCount() < 1){
			throw new Exception("Empty Column Group "+cg.getColumnGroupName()+" not allowed.");
		}
		table.addColumnGroup(cg.cloneColumnGroup());
	}
	/*
	 * Now process remaining columns for the single columns column group
	 */
	Enumeration enumCG;
	enumCG = m_singleColumnGroup.getColumns();
	// Keyed by column name, so the new per-column groups are added sorted by name; a later column
	// with an equal name replaces the earlier one.
	TreeMap sortedCGs = new TreeMap();
	while (enumCG.hasMoreElements()){
		Column col = (Column)enumCG.nextElement();
		long columnID = GenUID.getNext();
		// Each single column becomes its own group named after the column, with a fresh id.
		ColumnGroup cg = new ColumnGroup(col.getColumnName(),columnID);
		cg.addColumn(col);
		sortedCGs.put(cg.getColumnGroupName(),cg);
	}
	Iterator iterCG = sortedCGs.values().iterator();
	while (iterCG.hasNext()){
		ColumnGroup cg = (ColumnGroup)iterCG.next();
		table.addColumnGroup(cg);
	}
	// Every column, grouped or not, is copied into a new Column that keeps the same column id.
	for (int i= 0; i< m_columns.size(); i++) {
		Column col = (Column)m_columns.get(i);
		Column newCol = new Column(
				col.getColumnID(),
				col.getColumnName(),
				col.getSQLType(),
				col.getTypeName(),
				col.getPrecision(),
				col.getScale(), 
				col.getPos(), 
				col.getKeyPos(),
				col.getConstraintType(),
				col.getConstraintValue1(),
				col.getConstraintValue2(),
				col.getUsedInColGroup());
		newCol.setMasterColumnName(col.getMasterColumnName());
		// getColumns returns the live vector, so this appends straight to the new table.
		table.getColumns().add(newCol);
	}

	return table;
}

	@Override
	public String toString() {
		return m_name;
	}

	/**
* Returns the ColumnGroup Object at the given position.
* 
* @param index position of the group
* @return ColumnGroup at the position
	 */
	public ColumnGroup getColumnGroup(int index) {
		ColumnGroup retVal = null;
		// Index into the sorted named groups only; an index out of range throws
		// ArrayIndexOutOfBoundsException.
		retVal = (ColumnGroup)m_columnGroups.get(index);
		return retVal;
	}

	/**
* Returns a ColumnGroup Object given by its name,
* ignoring case.
* 
* @param colGroupName as String
* @return ColumnGroup if a group exists, null else
	 */
	public ColumnGroup getColumnGroupByName(String colGroupName) {
		// Unlike SyncTable, the match ignores case; returns null when nothing matches.
		ColumnGroup retVal = null;
		int i=0;
		for (i=0; i< m_columnGroups.size(); i++){
			ColumnGroup colGroup = (ColumnGroup)m_columnGroups.get(i);
			if (colGroup.getColumnGroupName().equalsIgnoreCase(colGroupName)){
				retVal = (ColumnGroup)m_columnGroups.get(i);
				break;
			}
		}
		return retVal;
	}
	
	public void loadColumnGroups(ConDataBase dbCon)
		throws Exception {
		// Resets both special groups and the versioned group before loading.
		init();
		Vector temp;
		temp = DesignSQLLayer.selectColumnGroupsOfTable(
				dbCon,
				DUMMY_PARTICIPANT_ID, 
				this.m_tableID);
		int removeSingleCols = -1;
		int removeKeyCols = -1;
		for (int i=0; i<temp.size(); i++){
			ColumnGroup cg = (ColumnGroup)temp.get(i);
			// The special groups are recognized by id; every other group goes through
			// addColumnGroup, which sorts it and throws on reserved or duplicate names.
			if (cg.getColumnGroupID() == CONST_SINGLE_COLS_GROUP_ID){
				setSingleColumnGroup(cg);
				removeSingleCols = i;
			}
			else if (cg.getColumnGroupID() == CONST_KEY_GROUP_ID) {
				setKeyColumnGroup(cg);
				removeKeyCols = i;
			} else addColumnGroup(cg);
			// setVersionedColumnGroup throws if the group is not in m_columnGroups or if a
			// versioned group is already set.
			if (cg.getVersioned())
				setVersionedColumnGroup(cg,true);
		}
		if (removeKeyCols > 0){
			temp.remove(removeKeyCols);
			removeSingleCols--;
		}
		if (removeSingleCols > 0)							
			temp.remove(removeSingleCols);
}

	/**
	 * Set a Column Group as versioned, or remove versioned from
	 * current versioned Column Group.
	 * 
	 * @param cg: The column Group to be set as versioned.
	 * @param versioned: if true the Column Group will be set to versioned else 
	 * 					versioned is removed from versioned Column Group
	 * @throws Exception thrown if it is not possible to
	 * set the column group as versioned.
	 */
	public void setVersionedColumnGroup(ColumnGroup cg,  boolean versioned)
		throws Exception {

		/*
		 * check if column group is in Table
		 */
		boolean contains = m_columnGroups.contains(cg);
		// Membership uses equals on the vector.
		if (!contains)
			throw new Exception("Column Group "+cg.getColumnGroupName()+" not in Design Table");
		
		if (versioned){
			// try to set the column group to versioned
			if (m_versionedGroup != null)
			{
				// there can only be one versioned object
				throw new Exception("Column Group "+m_versionedGroup.getColumnGroupName()+" already versioned");
			}
			// The field and the group's own flag are set together and cleared together below.
			m_versionedGroup = cg;
			cg.setVersioned(true);
		} else {
			if ((m_versionedGroup == null) || (!cg.equals(m_versionedGroup)))
			{
				// the given column group is not the versioned one
				throw new Exception("Column Group "+cg.getColumnGroupName()+" not versioned");
			}
			else{
				// A group holding a blob column cannot lose its versioned state.
				if (cg.getContainsBlobColumn()){
					throw new Exception("Column Group "+cg.getColumnGroupName()+" contains blob column");
				}
				cg.setVersioned(false);
				m_versionedGroup = null;
			}
		}
	}
	
	public void loadColumns(ConDataBase dbCon)
			throws Exception {
		loadColumns(dbCon, false, -1L, -1L, false);
	}	
	
	/**
	 * resets the column groups of the table
	 *
	 */
	private void init(){
		// Fresh, empty special groups; only the key group is flagged as holding key columns, and it
		// is always replicated (the unit table editor does not let it be unchecked).
		m_singleColumnGroup = new ColumnGroup(CONST_SINGLE_COLS_GROUP_NAME,CONST_SINGLE_COLS_GROUP_ID);
		m_keyColumnGroup = new ColumnGroup(CONST_KEY_GROUP_NAME,CONST_KEY_GROUP_ID);
		m_keyColumnGroup.setKeyCols(true);
		m_keyColumnGroup.setForReplication(true);
		m_versionedGroup = null;
		// Clearing here also drops all named groups.
		m_columnGroups.clear();
	}


}
