package com.sap.sdb.syncMan.design;

import com.sap.sdb.syncMan.tool.ConDataBase;
import com.sap.sdb.syncMan.util.GenUID;

/**
 * UnitDesignTable is the implementation of a table in a design
 * (participant or master participant) of a synchronization-scenario
 *
 */
public class UnitDesignTable extends SyncTable {

	/**
	 * Id of the table this one was created from.
	 */
	private long m_repTableID;
	
	private long m_designID;
	
	private long m_participantID;

	private boolean m_isMasterTable;
	
	private String m_masterSchema;
	
	private String m_masterName;

	public UnitDesignTable(long designID,
						long participantID,
						long repTableID,
						long tableID, 
						String host,
						String dataBase,
						String schema,
						String name,
						boolean isMasterTable
) {
	 // A master table is its own master: schema and name are reused; otherwise both master fields
	 // are empty strings.
	 this(designID, participantID, repTableID, tableID, host, dataBase, schema, name, isMasterTable,
			 isMasterTable ? schema : "",
			 isMasterTable ? name : "");
	 }

	public UnitDesignTable(long designID,
			long participantID,
			long repTableID,
			long tableID, 
			String host,
			String dataBase,
			String schema,
			String name,
			boolean isMasterTable,
			String masterSchema,
			String masterMame) {
		super(tableID,
			  host, 
			  dataBase,
			  schema,
			  name);
		m_designID = designID;
		m_participantID = participantID;
		m_repTableID = repTableID;
		m_isMasterTable = isMasterTable;
		m_masterSchema = masterSchema;
		m_masterName = masterMame;
}		
	
	/**
	 * 
	 * The method adds the passed columnGroup to the table
	 * @param cg as ColumnGroup
	 */
	public void addColumnGroup(ColumnGroup cg){
		// Appends without validation or sorting, unlike ReplicationDesignTable; insertion order is
		// kept.
		m_columnGroups.add(cg);
	}
	
	/**
	 * 
	 * @return the DesignID
	 */
	public long getDesignID(){
		return m_designID;
	}
	
	/**
	 * 
	 * @return the RepTableID
	 */
	public long getRepTableID(){
		return m_repTableID;
	}
	
	/**
	 * @return TRUE, if this is a master table, and FALSE, if not
	 */
	public boolean getIsMasterTable(){
		return m_isMasterTable;
	}
	
	public void setIsMasterTable(boolean masterTable){
		m_isMasterTable = masterTable;
	}
	
	/**
	 * 
	 * set a new participantID
	 * @param participantID
	 */
	public void setParticipantID(long participantID){
		m_participantID = participantID;
	}
	
	/**
	 * 
	 * @return the ParticipantID
	 */
	public long getParticipantID(){
		return m_participantID;
	}
	
	/**
	 * loads all column groups of the table
	 * 
	 * @param dbCon: The Data Base connection
	 */
	public void loadColumnGroups(ConDataBase dbCon)
			throws Exception {
		// Clearing empties the old vector, which affects anyone still holding it, before the field
		// is replaced.
		m_columnGroups.clear();
		// the columnGroups
	    m_columnGroups = DesignSQLLayer.selectColumnGroupsOfTable(
	    		dbCon, m_participantID, m_tableID);
	}
	
		
	/**
	 * loads all columns to the column-vector
	 * 
	 * @param dbCon: The Data Base connection
	 * @param filterUsedInColGroup: if true the vector only contains columns
	 * which are used in any column group.
	 * @throws Exception
	 */
	public void loadColumns(ConDataBase dbCon, boolean filterUsedInColGroup)
			throws Exception
	{
			loadColumns(	dbCon,
							filterUsedInColGroup,
							this.getDesignID(),
							this.getParticipantID(),
							this.getIsMasterTable());
	}	

	public String getMasterName(){
		return m_masterName;
	}
	
	public String getMasterSchema(){
		return m_masterSchema;
	}

	/**
	 * 
	 * create a clone of the unit table with the new participantID
	 * 
	 * @param participantID: ParticipantID of the cloned unit table
	 * @return clientTable
	 * @throws Exception
	 */
	public UnitDesignTable createClientUnitTable(
			long participantID
	) throws Exception{
		// The client table gets a fresh id, this table's id as its repTableID, and is never a
		// master table.
		long tableID = GenUID.getNext();

		UnitDesignTable table = new UnitDesignTable(
				this.m_designID,
				participantID,
				m_tableID, 
				tableID, 
				m_host, 
				m_dataBase, 
				m_schema,
				m_name,
				false);

		//Clone all Column Groups of the Unit Table
		for (int i =0; i <this.getColumnGroups().size(); i++){
			ColumnGroup masterCG = (ColumnGroup)this.getColumnGroups().get(i);
			ColumnGroup clientCG = masterCG.cloneColumnGroup();
			table.getColumnGroups().add(clientCG);
		}
		return table;
	}
}
